/*
 * Shows the details of one flash-sale offer, together with the user's default delivery address.
 * onCreate reads the offer summary from the "OneRmbGrabBuy" extra, hides the content and starts
 * two independent requests. LoadData fetches the full offer, and LoadView fills the text, the
 * image pager and the note-image containers before revealing the content. LoadUserLocaData fetches
 * the default address, and LoadUserLocationView places it in its slot. The pager's view and title
 * lists are fields shared with ImagePagerAdapter, so LoadView refills them in place and then
 * notifies the adapter.
 */
package com.aldador.hui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.adapter.ImagePagerAdapter;
import com.aldador.hui.location.LocationManageActivity;
import com.aldador.hui.model.Image;
import com.aldador.hui.model.Location;
import com.aldador.hui.model.OneRmbGrabBuy;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.model.User;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;
import com.aldador.hui.view.ScaleImageView;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

/**
 * 
 * @Title OneRmbGrabBuyInfoActivity
 * @Description 1元抢购详情片段
 * 
 */
public class OneRmbGrabBuyInfoActivity extends BaseActivity {
	/**
	 * Request code used when OneRmbGrabBuyActivity starts this screen.
	 */
	public static final int ACTIVITY_ID = 7;
	private FinalBitmap mFinalBitmap;

	/**
	 * The full offer returned by the server; LoadView reads only this object.
	 */
	public OneRmbGrabBuy NewOneRmbGrabBuy;
	/**
	 * Parsed from the intent extra and sent back to the server as the lookup key.
	 */
	public OneRmbGrabBuy SampleOneRmbGrabBuy;// 请求加载详情的对象

	public LinearLayout Prod_Note_Img_into;
	public LinearLayout OrGb_Note_Img_into;
	public LinearLayout Prod_Imgs_Into;
	public LinearLayout Loca_into;

	public View ContentView;
	public TextView ProductName;
	public TextView OneRmbGrabBuyName;
	public TextView OriRmb;
	public TextView OrGbRmb;
	public TextView Qty;
	public TextView StartTime;
	public TextView OrGbInfo;
	public TextView ProdInfo;

	public Location UserLocation;
	public LinearLayout UserLocaView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_rmb_grab_buy_info);

		ContentView = findViewById(R.id.ContentView);
		// Kept hidden until LoadView has a full offer, so empty fields are never shown.
		ContentView.setVisibility(View.GONE);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.ptr_layout);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						LoadData();
					}
				});

		OneRmbGrabBuyName = (TextView) findViewById(R.id.OneRmbGrabBuyName);
		ProductName = (TextView) findViewById(R.id.ProductName);
		OriRmb = (TextView) findViewById(R.id.OriRmb);
		OrGbRmb = (TextView) findViewById(R.id.OrGbRmb);
		Qty = (TextView) findViewById(R.id.Qty);
		StartTime = (TextView) findViewById(R.id.StartTime);
		OrGbInfo = (TextView) findViewById(R.id.OrGbInfo);
		ProdInfo = (TextView) findViewById(R.id.ProdInfo);

		Loca_into = (LinearLayout) findViewById(R.id.Location_View_Into);// 用户默认地址加载位置
		// Cleared here; it is filled only once a default address arrives.
		Loca_into.removeAllViews();

		OrGb_Note_Img_into = (LinearLayout) findViewById(R.id.OneRmbGrabBuy_Note_Img_into);
		Prod_Note_Img_into = (LinearLayout) findViewById(R.id.Product_Note_Img_into);
		Prod_Imgs_Into = (LinearLayout) findViewById(R.id.Product_Imgs_into);

		// Inflated once and reused; LoadUserLocationView updates its text on each call instead of
		// inflating again.
		UserLocaView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.location_list_item, null);

		// 图片适配器
		mImagePagerAdapter = new ImagePagerAdapter(mViews, mTitles);
		// 图片翻页显示器
		mImagePager = (ViewPager) findViewById(R.id.pager);
		mImagePager.setAdapter(mImagePagerAdapter);
		// 图片翻页下标
		mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mImagePager);
		mIndicator.setFades(false);

		mFinalBitmap = FinalBitmap.create(this);
		
		// Gson returns null for a missing extra, which makes LoadData close the screen.
		SampleOneRmbGrabBuy = gson.fromJson(
				getIntent().getStringExtra("OneRmbGrabBuy"),
				OneRmbGrabBuy.class);

		LoadData();
		LoadUserLocaData();
	}

	/**
	 * These lists are the same instances handed to ImagePagerAdapter in onCreate. Field
	 * initialisers run before onCreate, so they already exist there.
	 */
	public List<View> mViews = new ArrayList<View>();
	public List<String> mTitles = new ArrayList<String>();
	public ViewPager mImagePager;
	public UnderlinePageIndicator mIndicator;
	public ImagePagerAdapter mImagePagerAdapter;

	@Override
	public void LoadData() {
		// Without an offer to look up, the screen returns RESULT_CANCELED to its caller and
		// closes.
		if (SampleOneRmbGrabBuy == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			try {
				Request mOrGbRequest = new Request();
				// The offer is serialised into Value and the whole Request is serialised again, so
				// Value travels as a JSON string inside the JSON body.
				mOrGbRequest.Value = gson.toJson(SampleOneRmbGrabBuy);

				// The StringEntity constructor declares UnsupportedEncodingException, which is why
				// the call sits in a try block.
				fh.post(URL.GetOneRmbGrabBuy,
						new StringEntity(gson.toJson(mOrGbRequest), "UTF-8"),
						"application/json",
						new BaseAjaxCallBack<String>(
								OneRmbGrabBuyInfoActivity.this,
								mPullRefreshScrollView, true) {
							@Override
							public void onSuccess(String Result_Str) {
								super.onSuccess(Result_Str);

								Gson gson = GsonHelper.GetBaseGson();
								Result result = gson.fromJson(Result_Str,
										Result.class);

								if (result.Check()) {
									NewOneRmbGrabBuy = gson.fromJson(
											result.getValue(),
											OneRmbGrabBuy.class);
									LoadView();
								} else {
									Toast.makeText(
											OneRmbGrabBuyInfoActivity.this,
											result.getMsg(), Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onReLoad() {
								super.onReLoad();
								LoadData();
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public void LoadUserLocaData() {
		Request mRequest = new Request();
		// The address is requested only for a saved user, using that user's login state. Otherwise
		// the slot stays empty.
		User mUser = AldaDorApplication.mJuJiaoMallApplication.getSavedUser();
		if (mUser != null) {
			mRequest.UserLoginState = mUser.NowUserLoginState;

			String Location_Str = gson.toJson(mRequest);
			try {
				fh.post(URL.GetUserDfLocation,
						new StringEntity(Location_Str, "UTF-8"),
						"application/json",
						new BaseAjaxCallBack<String>(
								OneRmbGrabBuyInfoActivity.this, false, true) {
							@Override
							public void onSuccess(String Result_Str) {
								super.onSuccess(Result_Str);

								Gson gson = GsonHelper.GetBaseGson();
								Result result = gson.fromJson(Result_Str,
										Result.class);

								if (result.Check()) {
									UserLocation = gson.fromJson(
											result.getValue(), Location.class);
									LoadUserLocationView();
								} else {
									Toast.makeText(
											OneRmbGrabBuyInfoActivity.this,
											result.getMsg(), Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private void LoadView() {
		if (NewOneRmbGrabBuy != null) {
			// The pager lists are emptied first, so a refresh rebuilds the pages rather than
			// appending duplicates.
			mViews.clear();
			mTitles.clear();
			// Pages are added in a fixed order: the offer's big image first, then the product's,
			// giving zero to two pages.
			if (NewOneRmbGrabBuy.BigImage != null) {
				ImageView imageView = CreateImgView(NewOneRmbGrabBuy.BigImage.URL);
				mViews.add(imageView);
				mTitles.add("OneRmbGrabBuyBigImage");
			}

			if (NewOneRmbGrabBuy.Product != null) {
				if (NewOneRmbGrabBuy.Product.BigImage != null) {
					ImageView imageView = CreateImgView(NewOneRmbGrabBuy.Product.BigImage.URL);
					mViews.add(imageView);
					mTitles.add("ProductBigImage");
				}
				ProductName.setText(NewOneRmbGrabBuy.Product.Name);
				ProdInfo.setText(NewOneRmbGrabBuy.Product.Info);
				if (NewOneRmbGrabBuy.Product.NoteImage != null) {
					// Removing the old children first means a refresh replaces the note image
					// instead of stacking another one.
					Prod_Note_Img_into.removeAllViews();
					ScaleImageView mImageView = CreateScaleImgView(NewOneRmbGrabBuy.Product.NoteImage.URL);
					Prod_Note_Img_into.addView(mImageView);
				}
			}

			OneRmbGrabBuyName.setText(NewOneRmbGrabBuy.Name);
			// Appending an empty string turns each number into a String, so setText does not treat
			// it as a resource id.
			OrGbRmb.setText(NewOneRmbGrabBuy.RMB + "");
			OriRmb.setText(NewOneRmbGrabBuy.OriRMB + "");
			Qty.setText(NewOneRmbGrabBuy.Qty + "");

			Date Time = NewOneRmbGrabBuy.StartTime;
			// Hours are printed unpadded and minutes are padded to two digits with a full-width
			// colon between them; 9:05 shows as "9：05".
			StartTime.setText(Time.getHours() + "：" + String.format("%02d", Time.getMinutes()));
			OrGbInfo.setText(NewOneRmbGrabBuy.Info);

			if (NewOneRmbGrabBuy.NoteImage != null) {
				OrGb_Note_Img_into.removeAllViews();
				ScaleImageView mImageView = CreateScaleImgView(NewOneRmbGrabBuy.NoteImage.URL);
				OrGb_Note_Img_into.addView(mImageView);

			}

			// Each product image becomes its own scalable view, stacked in the order the server
			// lists them.
			if (NewOneRmbGrabBuy.Product != null && NewOneRmbGrabBuy.Product.Images != null) {
				Prod_Imgs_Into.removeAllViews();
				for (Image image : NewOneRmbGrabBuy.Product.Images) {
					ScaleImageView mImageView = CreateScaleImgView(image.URL);
					Prod_Imgs_Into.addView(mImageView);
				}
			}

			// The pager redraws only after this notification, because its lists were changed in
			// place.
			mImagePagerAdapter.notifyDataSetChanged();
			// The content becomes visible only after a successful load.
			ContentView.setVisibility(View.VISIBLE);
		}
	}

	private void LoadUserLocationView() {
		if (UserLocation != null) {
			TextView Name = (TextView) UserLocaView.findViewById(R.id.Name);
			TextView Phone = (TextView) UserLocaView.findViewById(R.id.Phone);
			TextView LocationHeader = (TextView) UserLocaView
					.findViewById(R.id.LocationHeader);
			TextView LocationInfo = (TextView) UserLocaView
					.findViewById(R.id.LocationInfo);

			Name.setText(UserLocation.Name);
			Phone.setText(UserLocation.Phone);
			LocationHeader.setText(UserLocation.LocationHeader);
			LocationInfo.setText(UserLocation.LocationInfo);

			// Tapping the address opens address management for a result.
			UserLocaView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(
							OneRmbGrabBuyInfoActivity.this,
							LocationManageActivity.class),
							LocationManageActivity.ACTIVITY_ID);
				}
			});

			// The reused view is detached first; adding a view that already has a parent would
			// throw.
			Loca_into.removeAllViews();
			Loca_into.addView(UserLocaView);
		}
	}

	/**
	 * Builds a full-width, content-height image view filled with white, centre-cropped, and loads
	 * the URL into it through FinalBitmap. It is used for the note images and the product images.
	 */
	private ScaleImageView CreateScaleImgView(String uri) {
		final ScaleImageView iv = new ScaleImageView(this);
		iv.setBackgroundColor(Color.WHITE);

		// set a fixed ScaleType
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// request layout size
		iv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mFinalBitmap.display(iv, uri);
		return iv;
	}

	/**
	 * Sets up the view the same way as CreateScaleImgView but as a plain ImageView, used for the
	 * pager pages.
	 */
	private ImageView CreateImgView(String uri) {
		final ImageView iv = new ImageView(this);
		iv.setBackgroundColor(Color.WHITE);

		// set a fixed ScaleType
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// request layout size
		iv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mFinalBitmap.display(iv, uri);

		return iv;
	}
}

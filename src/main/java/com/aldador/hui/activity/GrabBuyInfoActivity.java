/*
 * Shows one grab-buy offer in full, together with the user's default delivery address. onCreate
 * hides the content and decodes the summary offer passed in the "GrabBuy" extra. It then starts
 * two separate requests: LoadData sends that summary to URL.GetGrabBuy and stores the reply in
 * NewGrabBuy, and LoadUserLocaData fetches the saved user's default address into UserLocation.
 * Each reply is drawn by its own method, LoadView or LoadUserLocationView, so either can finish
 * first. The content becomes visible only after LoadView runs, and pulling the scroll view repeats
 * LoadData but not the address request.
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
import com.aldador.hui.model.GrabBuy;
import com.aldador.hui.model.Image;
import com.aldador.hui.model.Location;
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
 * 抢购信息
 */
public class GrabBuyInfoActivity extends BaseActivity {
	public static final int ACTIVITY_ID = 7;// 控制启动的ID

	/**
	 * Offer decoded from the launching intent; it is used only as the request body for fetching
	 * NewGrabBuy.
	 */
	public GrabBuy SampleGrabBuy;

	/**
	 * Root of the offer details, kept hidden from onCreate until LoadView has data to show.
	 */
	public View ContentView;

	public GrabBuy NewGrabBuy; // 从网上下载的最新的抢购

	public TextView GrabBuyName;

	public TextView ProductName;

	public TextView OriRmb;

	public TextView GbRmb;

	public TextView BuyQty;

	public TextView OverTime;

	public TextView GbInfo;

	public TextView ProdInfo;

	/**
	 * Pages for the image pager, kept index-aligned with mTitles; LoadView clears and refills both
	 * together.
	 */
	public List<View> mViews = new ArrayList<View>();

	public List<String> mTitles = new ArrayList<String>();

	public ImagePagerAdapter mImagePagerAdapter;

	private FinalBitmap mFinalBitmap; // 加载Bitmap的工具

	public ViewPager mImagePager;

	public UnderlinePageIndicator mIndicator;

	public LinearLayout Loca_into;

	public LinearLayout Prod_Note_Img_into;

	public LinearLayout Gb_Note_Img_into;

	public LinearLayout Prod_Imgs_Into;

	/**
	 * Address row inflated once in onCreate and reused; LoadUserLocationView fills it and places
	 * it in Loca_into.
	 */
	public LinearLayout UserLocaView; // 收货地址

	public Location UserLocation; // 用户收货地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grab_buy_info);

		ContentView = findViewById(R.id.ContentView);
		ContentView.setVisibility(View.GONE);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.ptr_layout);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				LoadData();
			}
		});

		GrabBuyName = (TextView) findViewById(R.id.GrabBuyName);
		ProductName = (TextView) findViewById(R.id.ProductName);
		OriRmb = (TextView) findViewById(R.id.OriRmb);
		GbRmb = (TextView) findViewById(R.id.GbRmb);
		BuyQty = (TextView) findViewById(R.id.BuyQty);
		OverTime = (TextView) findViewById(R.id.OverTime);
		GbInfo = (TextView) findViewById(R.id.GbInfo);
		ProdInfo = (TextView) findViewById(R.id.ProdInfo);
		Loca_into = (LinearLayout) findViewById(R.id.Location_View_Into);
		// Empties the address container so nothing shows there until a default address arrives.
		Loca_into.removeAllViews();
		Gb_Note_Img_into = (LinearLayout) findViewById(R.id.GrabBuy_Note_Img_into);
		Prod_Note_Img_into = (LinearLayout) findViewById(R.id.Product_Note_Img_into);
		Prod_Imgs_Into = (LinearLayout) findViewById(R.id.Product_Imgs_into);
		// Inflated with no parent; it is attached later, and only if an address is loaded.
		UserLocaView = (LinearLayout) getLayoutInflater().inflate(R.layout.location_list_item,
				null);

		mImagePagerAdapter = new ImagePagerAdapter(mViews, mTitles);
		mImagePager = (ViewPager) findViewById(R.id.pager);
		mImagePager.setAdapter(mImagePagerAdapter);

		mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mImagePager);
		mIndicator.setFades(false);

		mFinalBitmap = FinalBitmap.create(this); // 初始化FinalBitmap模块

		// A missing extra makes Gson return null, which LoadData turns into a cancelled result.
		SampleGrabBuy = gson.fromJson(getIntent().getStringExtra("GrabBuy"), GrabBuy.class);
		LoadData();
		LoadUserLocaData();

	}

	@Override
	public void LoadData() {
		// Without a sample offer there is nothing to ask for, so the screen closes and the caller
		// receives RESULT_CANCELED.
		if (SampleGrabBuy == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			try {
				Request mGbRequest = new Request();
				// The offer goes as a JSON string inside the Request's Value, and the whole
				// Request is then serialized again as the UTF-8 JSON body.
				mGbRequest.Value = gson.toJson(SampleGrabBuy);
				fh.post(URL.GetGrabBuy, new StringEntity(gson
						.toJson(mGbRequest), "UTF-8"), "application/json",
						new BaseAjaxCallBack<String>(this, mPullRefreshScrollView, true) {

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Gson gson = GsonHelper.GetBaseGson();
								Result result = gson.fromJson(t, Result.class);
								if (result.Check()) {
									NewGrabBuy = gson.fromJson(result.getValue(), GrabBuy.class);
									LoadView();
								} else {
									Toast.makeText(GrabBuyInfoActivity.this, result.getMsg(),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onReLoad() {
								super.onReLoad();
								// Retry reissues the request with the unchanged SampleGrabBuy.
								LoadData();
							}

						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 加载用户默认收货地址
	 */
	public void LoadUserLocaData() {
		Request mRequest = new Request();
		User mUser = AldaDorApplication.mJuJiaoMallApplication.getSavedUser();
		// Only a saved user's login state is sent; with no saved user the method returns before
		// any request, and the address area stays empty.
		if (mUser != null) {
			mRequest.UserLoginState = mUser.NowUserLoginState;
		} else {
			return;
		}
		String requestJson = gson.toJson(mRequest);
		try {
			fh.post(URL.GetUserDfLocation, new StringEntity(requestJson,
					"UTF-8"), "application/json", new BaseAjaxCallBack<String>(this, false, true) {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson = GsonHelper.GetBaseGson();
					Result result = gson.fromJson(t, Result.class);
					// On a failed check no address view is added and the server's message is shown
					// instead.
					if (result.Check()) {
						UserLocation = gson.fromJson(result.getValue(), Location.class);
						LoadUserLocationView();
					} else {
						Toast.makeText(GrabBuyInfoActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}

			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载界面数据
	 */
	private void LoadView() {
		if (NewGrabBuy != null) {

			// 加载产品图片和产品动态图片
			mViews.clear();
			// Clearing both lists first keeps a refresh from appending duplicate pages.
			mTitles.clear();
			// Page order follows these checks, so the offer's big image comes before the
			// product's. With both present the pager has two pages; with one, only that page.
			if (NewGrabBuy.BigImage != null) {
				mViews.add(CreateImgView(NewGrabBuy.BigImage.URL));
				mTitles.add("GrabBuyBigImage");
			}

			if (NewGrabBuy.Product != null) {
				if (NewGrabBuy.Product.BigImage != null) {
					mViews.add(CreateImgView(NewGrabBuy.Product.BigImage.URL));
					mTitles.add("ProductBigImage");
				}

				ProductName.setText(NewGrabBuy.Product.Name);
				ProdInfo.setText(NewGrabBuy.Product.Info);
				if (NewGrabBuy.Product.NoteImage != null) {
					// The old note image is replaced only when a new one exists; otherwise the
					// earlier one stays.
					Prod_Note_Img_into.removeAllViews();
					Prod_Note_Img_into.addView(CreateScaleImgView(NewGrabBuy.Product.NoteImage.URL));
				}
			}

			GrabBuyName.setText(NewGrabBuy.Name);
			// Appending an empty string turns the values into text before display.
			GbRmb.setText(NewGrabBuy.RMB + "");
			OriRmb.setText(NewGrabBuy.OriRMB + "");
			BuyQty.setText(NewGrabBuy.BuyQty + "");
			Date Time = NewGrabBuy.OverTime;
			// The hour is unpadded and the minutes are padded to two digits, joined by a
			// full-width colon, so 9 hours 5 minutes shows as 9：05.
			OverTime.setText(Time.getHours() + "：" + String.format("%02d", Time.getMinutes()));
			GbInfo.setText(NewGrabBuy.Info);

			if (NewGrabBuy.NoteImage != null) {
				Gb_Note_Img_into.removeAllViews();
				Gb_Note_Img_into.addView(CreateScaleImgView(NewGrabBuy.NoteImage.URL));
			}

			if (NewGrabBuy.Product != null && NewGrabBuy.Product.Images != null) {
				Prod_Imgs_Into.removeAllViews();
				// Each product image gets its own scaling view, stacked in list order.
				for (Image img : NewGrabBuy.Product.Images) {
					Prod_Imgs_Into.addView(CreateScaleImgView(img.URL));
				}
			}

			// Tells the pager its page list changed, then reveals the filled content.
			mImagePagerAdapter.notifyDataSetChanged();
			ContentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载用户默认地址
	 */
	private void LoadUserLocationView() {
		if (UserLocation != null) {
			TextView Name = (TextView) UserLocaView.findViewById(R.id.Name);
			TextView Phone = (TextView) UserLocaView.findViewById(R.id.Phone);
			TextView LocationHeader = (TextView) UserLocaView.findViewById(R.id.LocationHeader);
			TextView LocationInfo = (TextView) UserLocaView.findViewById(R.id.LocationInfo);
			Name.setText(UserLocation.Name);
			Phone.setText(UserLocation.Phone);
			LocationHeader.setText(UserLocation.LocationHeader);
			LocationInfo.setText(UserLocation.LocationInfo);

			// Tapping the address opens address management for a result under its ACTIVITY_ID.
			UserLocaView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(GrabBuyInfoActivity.this,
							LocationManageActivity.class),
							LocationManageActivity.ACTIVITY_ID);
				}
			});

			// Clearing first matters on a second load: UserLocaView is already Loca_into's child,
			// and Android will not add a view that already has a parent.
			Loca_into.removeAllViews();
			Loca_into.addView(UserLocaView);
		}
	}

	/**
	 * 创建缩放图片
	 * 
	 * @param uri uri
	 * @return ScaleImageView
	 */
	private ScaleImageView CreateScaleImgView(String uri) {
		// Same setup as CreateImgView but using ScaleImageView; these views hold the stacked note
		// and product images, while CreateImgView supplies the pager pages.
		ScaleImageView iv = new ScaleImageView(this);
		iv.setBackgroundColor(Color.WHITE);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Hands the URL to FinalBitmap to load into the view, and returns the view for the caller
		// to attach.
		mFinalBitmap.display(iv, uri);
		return iv;
	}

	/**
	 * 创建图片
	 * 
	 * @param uri uri
	 * @return ImageView
	 */
	private ImageView CreateImgView(String uri) {
		ImageView iv = new ImageView(this);
		iv.setBackgroundColor(Color.WHITE);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mFinalBitmap.display(iv, uri);
		return iv;
	}
}

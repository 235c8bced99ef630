/*
 * Shows the detail page of one group-buy offer. It reads a GroupBuy passed as JSON in the
 * launching Intent, posts it to the server, and fills the name, price, quantity and info text, a
 * swipeable image pager and stacked note images from the reply. Separately, it fetches the saved
 * user's default location and shows it as a row that opens the location manager when tapped. The
 * content stays hidden until the group-buy reply has been rendered. Pull-to-refresh reruns the
 * same fetch using the inherited gson, fh and mPullRefreshScrollView.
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
import com.aldador.hui.model.GroupBuy;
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
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class GroupBuyInfoActivity extends BaseActivity {
	public static final int ACTIVITY_ID = 7;
	/**
	 * Root of the detail content; it stays GONE from onCreate until LoadView has filled it.
	 */
	public View ContentView;
	/**团购名字*/
	public TextView GroupBuyName;
	/**产品名字*/
	public TextView ProductName;
	/**原价格/市场价*/
	public TextView OriRmb;
	/**团购价格*/
	public TextView GbRmb;
	/**团购数量*/
	public TextView BuyQty;
	/**团购简介*/
	public TextView GbInfo;
	/**产品介绍*/
	public TextView ProdInfo;
	/**产品图片列表*/
	public LinearLayout Prod_Imgs_Into;
	/**团购图片列表*/
	public LinearLayout Gb_Note_Img_into;
	/**产品图片列表*/
	public LinearLayout Prod_Note_Img_into;
	/**团购对象*/
	public GroupBuy SampleGroupBuy;
	/**团购对象*/
	public GroupBuy NewGroupBuy;
	/**用户地址*/
	public Location UserLocation ;
	/**用户地址View*/
	public LinearLayout UserLocaView ; 
	/**用户地址父容器*/
	public LinearLayout Loca_into; 

	public ViewPager mImagePager;
	public UnderlinePageIndicator mIndicator;

	public ImagePagerAdapter mImagePagerAdapter;
	/**
	 * These are the same list instances handed to ImagePagerAdapter in onCreate, so LoadView
	 * clears and refills them instead of assigning new lists, then notifies the adapter.
	 */
	public List<View> mViews = new ArrayList<View>();
	public List<String> mTitles = new ArrayList<String>();

	/**
	 * Created once in onCreate and shared by both image factory methods.
	 */
	private FinalBitmap mFinalBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_buy_info);
		ContentView = this.findViewById(R.id.ContentView);
		ContentView.setVisibility(View.GONE);//防止上部分先显示
		mPullRefreshScrollView = (PullToRefreshScrollView) this.findViewById(R.id.ptr_layout);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				LoadData();
			}
		});
		GroupBuyName = (TextView) this.findViewById(R.id.GroupBuyName);
		ProductName = (TextView) this.findViewById(R.id.ProductName);
		OriRmb = (TextView) this.findViewById(R.id.OriRmb);
		GbRmb = (TextView) this.findViewById(R.id.GbRmb);
		BuyQty = (TextView) this.findViewById(R.id.BuyQty);
		GbInfo = (TextView) this.findViewById(R.id.GbInfo);
		ProdInfo = (TextView) this.findViewById(R.id.ProdInfo);
		Loca_into = (LinearLayout) this.findViewById(R.id.Location_View_Into);
		// Empties the location container so only the fetched location row is ever shown there.
		Loca_into.removeAllViews();
		Gb_Note_Img_into = (LinearLayout) this.findViewById(R.id.GroupBuy_Note_Img_into);
		Prod_Note_Img_into = (LinearLayout) this.findViewById(R.id.Product_Note_Img_into);
		Prod_Imgs_Into = (LinearLayout) this.findViewById(R.id.Product_Imgs_into);
		// Inflated once with no parent and reused on every location load, so its texts and click
		// listener are overwritten rather than duplicated.
		UserLocaView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.location_list_item,null);
		mImagePagerAdapter = new ImagePagerAdapter(mViews, mTitles);
		mImagePager = (ViewPager) findViewById(R.id.pager);
		mImagePager.setAdapter(mImagePagerAdapter);
		mIndicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mImagePager);
		mIndicator.setFades(false);
		mFinalBitmap = FinalBitmap.create(this);
		// If the extra is absent, getStringExtra returns null and Gson returns null for it, so
		// LoadData then cancels and closes the screen.
		SampleGroupBuy = gson.fromJson(getIntent().getStringExtra("GroupBuy"), GroupBuy.class);
		// Both requests start independently, and their replies may arrive in either order because
		// each callback touches only its own views.
		LoadData();
		LoadUserLocaData();
	}

	@Override
	public void LoadData(){
		// Without a sample group-buy there is nothing to query, so the caller receives
		// RESULT_CANCELED.
		if (SampleGroupBuy == null) {
			setResult(RESULT_CANCELED);
			this.finish();
		}else{
			try {
				Request mGbRequest = new Request();
				// The sample is serialized into the request's Value string, then the whole Request
				// is serialized again, so the group-buy JSON travels as an escaped string field.
				mGbRequest.Value = gson.toJson(SampleGroupBuy);
				fh.post(URL.GetGroupBuy, 
						new StringEntity(gson.toJson(mGbRequest),"UTF-8"), "application/json", 
						new BaseAjaxCallBack<String>(this,mPullRefreshScrollView,true){
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// The reply is parsed with GsonHelper's base Gson, not the activity's gson
						// field.
						Gson gson = GsonHelper.GetBaseGson();
						Result result = gson.fromJson(t, Result.class);
						// On a failed check only a toast appears; ContentView stays hidden unless
						// an earlier load already revealed it.
						if (result.Check()) {
							GroupBuyInfoActivity.this.NewGroupBuy = gson.fromJson(result.getValue(),GroupBuy.class);
							GroupBuyInfoActivity.this.LoadView();
						}else {
							Toast.makeText(GroupBuyInfoActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onReLoad() {
						super.onReLoad();
						GroupBuyInfoActivity.this.LoadData();
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public void LoadUserLocaData(){
		Request mRequest = new Request();
		User mUser = AldaDorApplication.mJuJiaoMallApplication.getSavedUser();
		// With no saved user no request is sent and the location container stays empty.
		if (mUser!=null) {
			mRequest.UserLoginState = mUser.NowUserLoginState;
			String over = gson.toJson(mRequest);
			try {
				fh.post(URL.GetUserDfLocation, 
						new StringEntity(over,"UTF-8"),"application/json",
						new BaseAjaxCallBack<String>(this,false,true) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Gson gson = GsonHelper.GetBaseGson();
						Result result =  gson.fromJson(t, Result.class);
						if (result.Check()) {
							GroupBuyInfoActivity.this.UserLocation = gson.fromJson(result.getValue(),Location.class);
							GroupBuyInfoActivity.this.LoadUserLocationView();
						}else {
							Toast.makeText(GroupBuyInfoActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Rebuilds the pager from scratch: pages are the group-buy big image, then the product big
	 * image, so there are zero to two pages. For example, with no group-buy image but a product
	 * image, the pager has one page titled "ProductBigImage".
	 */
	private void LoadView(){
		if (NewGroupBuy!=null) {
			//清空视图
			mViews.clear();
			mTitles.clear();

			if (NewGroupBuy.BigImage!=null) {
				mViews.add(CreateImgView(NewGroupBuy.BigImage.URL));
				mTitles.add("GroupBuyBigImage");
			}
			if (NewGroupBuy.Product!=null) {
				if (NewGroupBuy.Product.BigImage!=null) {
					mViews.add(CreateImgView(NewGroupBuy.Product.BigImage.URL));
					mTitles.add("ProductBigImage");
				}
				ProductName.setText(NewGroupBuy.Product.Name);
				ProdInfo.setText(NewGroupBuy.Product.Info);
				if (NewGroupBuy.Product.NoteImage!=null) {
					// Clearing before adding keeps repeated refreshes from stacking copies of the
					// note image.
					Prod_Note_Img_into.removeAllViews();
					Prod_Note_Img_into.addView(CreateScaleImgView(NewGroupBuy.Product.NoteImage.URL));
				}
			}
			GroupBuyName.setText(NewGroupBuy.Name);
			// Appending an empty string turns the numeric fields into text before they reach
			// setText.
			GbRmb.setText(NewGroupBuy.RMB+"");
			OriRmb.setText(NewGroupBuy.OriRMB+"");
			BuyQty.setText(NewGroupBuy.BuyQty+"");
			GbInfo.setText(NewGroupBuy.Info);
			if (NewGroupBuy.NoteImage!=null) {
				Gb_Note_Img_into.removeAllViews();
				Gb_Note_Img_into.addView(CreateScaleImgView(NewGroupBuy.NoteImage.URL));
			}
			// Product images are stacked vertically, in list order, as auto-height views below the
			// notes.
			if (NewGroupBuy.Product!=null && NewGroupBuy.Product.Images!=null) {
				Prod_Imgs_Into.removeAllViews();
				for(Image im:NewGroupBuy.Product.Images){
					Prod_Imgs_Into.addView(CreateScaleImgView(im.URL));
				}
			}
			// Must follow the list rebuild so the pager picks up the new page count.
			mImagePagerAdapter.notifyDataSetChanged();
			ContentView.setVisibility(View.VISIBLE);//数据加载完成后再显示
		}
	}
	/**加载用户地址View*/
	private void LoadUserLocationView(){
		if (UserLocation!=null) {
			TextView Name = (TextView) UserLocaView.findViewById(R.id.Name);
			TextView Phone = (TextView) UserLocaView.findViewById(R.id.Phone);
			TextView LocationHeader = (TextView) UserLocaView.findViewById(R.id.LocationHeader);
			TextView LocationInfo = (TextView) UserLocaView.findViewById(R.id.LocationInfo);
			Name.setText(UserLocation.Name);
			Phone.setText(UserLocation.Phone);
			LocationHeader.setText(UserLocation.LocationHeader);
			LocationInfo.setText(UserLocation.LocationInfo);
			UserLocaView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GroupBuyInfoActivity.this, LocationManageActivity.class);
					// LocationManageActivity.ACTIVITY_ID serves as the request code, so that
					// screen's result comes back tagged with it.
					startActivityForResult(intent,LocationManageActivity.ACTIVITY_ID);
				}
			});
			// UserLocaView is already a child here after an earlier load, so removing all children
			// first keeps addView from failing on a view that has a parent.
			Loca_into.removeAllViews();
			Loca_into.addView(UserLocaView);
		}
	}
	/**创建图片视图（自动缩放高度）*/
	private ScaleImageView CreateScaleImgView(String uri){
		// The scaling subclass is used for stacked note and product images, which take full width
		// and wrap their height; FinalBitmap loads the URL into the view.
		ScaleImageView iv_note = new ScaleImageView(this);
		iv_note.setBackgroundColor(Color.WHITE);
		iv_note.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv_note.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mFinalBitmap.display(iv_note, uri);
		return iv_note;
	}
	/**创建图片视图*/
	private ImageView CreateImgView(String uri){
		// The plain ImageView is used for pager pages, which have the same white background,
		// center-crop scaling and layout params as the scaling variant.
		ImageView iv_note = new ImageView(this);
		iv_note.setBackgroundColor(Color.WHITE);
		iv_note.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv_note.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mFinalBitmap.display(iv_note, uri);
		return iv_note;
	}
}

/*
 * Builds a home screen made of a list of activity entries under a header that holds an
 * auto-advancing image pager. SetUp wires the list, header, pager and indicator, then shows the
 * Homeheaders JSON cached in shared preferences. LoadData fetches a fresh list from the server,
 * caches it and redraws. LoadView splits the entries between the pager and the list. A background
 * thread posts a message every five seconds, and the handler moves the pager on the UI thread.
 * SetUp must run before LoadView or StartPageViewNext, because both use the adapters and pager
 * that SetUp creates.
 */
package com.aldador.hui.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.R;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.activity.GrabBuyInfoActivity;
import com.aldador.hui.activity.GroupBuyInfoActivity;
import com.aldador.hui.activity.HomeActivity_Activity;
import com.aldador.hui.adapter.HomeActivityAdapter;
import com.aldador.hui.adapter.ImagePagerAdapter;
import com.aldador.hui.model.GrabBuy;
import com.aldador.hui.model.GroupBuy;
import com.aldador.hui.model.Homeheader;
import com.aldador.hui.model.Result;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import com.aldador.hui.util.URL;

public class HomeHolder_test extends BaseHolder implements
		AdapterView.OnItemClickListener {
	

	
	public LinearLayout mLinearLayout;	
	public LinearLayout mHeaderView;
	
	public HomeActivityAdapter mHomeActivityAdapter;
	/**
	 * LoadView clears and refills this list in place, then calls notifyDataSetChanged on the
	 * HomeActivityAdapter built from it in SetUp.
	 */
	public List<Homeheader> mHomeActivitys = new ArrayList<Homeheader>();
	
	public ViewPager mImagePager=null;
	public ImagePagerAdapter mImagePagerAdapter=null;
	/**
	 * These lists are handed to ImagePagerAdapter, and LoadView rebuilds them through
	 * mImagePagerAdapter.mViews and mImagePagerAdapter.mTitles.
	 */
	public List<View> mViews=new ArrayList<View>();
	public List<String> mTitles=new ArrayList<String>();
	public UnderlinePageIndicator mIndicator;
	
	/**
	 * Holds the full list parsed from the cache or the server. While it is null, LoadView leaves
	 * the screen unchanged.
	 */
	public List<Homeheader> Homeheaders;
	/**
	 * Holds every ImagePage entry, including those without an Image, so it can be longer than the
	 * pager's page list.
	 */
	public List<Homeheader> ImageHomeheaders = new ArrayList<Homeheader>();
	
	public FinalBitmap mFinalBitmap;
	
	/**
	 * The layout must contain R.id.listView, which the superclass receives as the pull-to-refresh
	 * list.
	 */
	public HomeHolder_test(LinearLayout linearLayout, BaseActivity activity) {
		super(linearLayout,
				(PullToRefreshListView) linearLayout.findViewById(R.id.listView),
				activity);
		mLinearLayout = linearLayout;		
		mFinalBitmap = FinalBitmap.create(mActivity);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent i = new Intent(mActivity, HomeActivity_Activity.class);
		// Position also counts the list's header rows, so it is shifted by 2 to index
		// mHomeActivitys. For example, position 2 opens entry 0.
		i.putExtra("Homeheader", mActivity.gson.toJson(mHomeActivitys.get(position-2)));
		// Request code 110 is the one matched in onActivityResult to trigger a reload.
		mActivity.startActivityForResult(i, 110);

	}
	@Override
	public void SetUp() {
		super.SetUp();
		

		mHeaderView = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.home_holder_header_test, null);
		mHomeActivityAdapter=new HomeActivityAdapter(mActivity,mHomeActivitys);
		
		mListView = mPullToRefreshListView.getRefreshableView();
		// The header is added before setAdapter, since older ListView versions reject headers
		// added after the adapter is set. It is not selectable, so a tap on it is no item click.
		mListView.addHeaderView(mHeaderView, null, false);
		
		mListView.setAdapter(mHomeActivityAdapter);
		mListView.setOnItemClickListener(this);
		
		mImagePager =(ViewPager)mHeaderView.findViewById(R.id.pager);
		mImagePagerAdapter=new ImagePagerAdapter(mViews,mTitles);
		mImagePager.setAdapter(mImagePagerAdapter);
		
		mIndicator=(UnderlinePageIndicator)mHeaderView.findViewById(R.id.indicator);
		mIndicator.setViewPager(mImagePager);
		mIndicator.setFades(false);		
		
		new Thread(new ThreadShow()).start();//作用在于广告栏翻页
		
		// The cached copy fills the screen at once, before any network reply arrives.
		String hhStr = mJuJiaoMallApplication.mSharedata.getString("Homeheaders",""); 
		Homeheaders=mActivity.gson.fromJson(hhStr,
				new TypeToken<List<Homeheader>>() {
				}.getType());
		LoadView();
		
	}
	
	@Override
	public void LoadData() {
		super.LoadData();
		
		mActivity.fh.post(URL.GetAllHomeheader_Sample, 
				new BaseAjaxCallBack<String>(mActivity, mActivity.mPullToRefreshListView, true) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson=GsonHelper.GetBaseGson();
				// The payload is parsed only when both CheckCode and CheckValue pass. Otherwise
				// the screen keeps its current data.
				Result result=gson.fromJson(t, Result.class);
					if(result.CheckCode()) {
						if(result.CheckValue()){
							Homeheaders=gson.fromJson(result.getValue(),
									new TypeToken<List<Homeheader>>() {
							}.getType());
							// The raw value is cached before redrawing, so the next SetUp shows
							// this same list.
							mJuJiaoMallApplication.mSharedataEditor.putString("Homeheaders",result.getValue()).commit();
							LoadView();
						}
					}
			}
			@Override
			public void onReLoad() {
				super.onReLoad();
				// A reload request simply issues the whole POST again.
				LoadData();
			}
		});
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		switch (requestCode){
		case 110://活动
			switch(resultCode) {
			case Activity.RESULT_OK:
				// The list is refreshed only when the child returns RESULT_OK with a "Result"
				// extra equal to "Succes".
				if (data.getStringExtra("Result").equals("Succes")) {
					LoadData();
				}
				break;
			case Activity.RESULT_CANCELED:

				break;
			}
			break;
		
		}
	}
	
	public void LoadView(){

		if (Homeheaders!=null) {
			// Everything is cleared first so that repeated loads do not pile up duplicate pages or
			// rows.
			mImagePagerAdapter.mViews.clear();
			mImagePagerAdapter.mTitles.clear();	
			ImageHomeheaders.clear();
			mHomeActivitys.clear();
			for (Homeheader homeheader : Homeheaders) {
				
				// Entries are sorted by Type. ImagePage entries become pager pages, WorthActivity
				// entries become list rows, and WorthGrabBuy, WorthGroupBuy and unknown types are
				// dropped.
				if (homeheader.Type.equals("ImagePage")) {
					
					ImageHomeheaders.add(homeheader);
					if(homeheader.Image!=null){						
					ImageView iv=CreateImgView(homeheader.Image.URL);
					iv.setClickable(true);
					// The entry is read back from the tag, so each click handler opens the entry
					// of the image that was tapped.
					iv.setTag(homeheader);//把homeheader绑定到view上
					iv.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Homeheader homeheader = (Homeheader) v.getTag();
							Intent intent = new Intent();
							// SkipType picks the detail screen. A stub object with only ID set to
							// SkipID is sent as JSON with request code 7. Any other SkipType does
							// nothing.
							if (homeheader.SkipType.equals("GroupBuy")) {								
								intent.setClass(mActivity, GroupBuyInfoActivity.class);
								homeheader.GroupBuy = new GroupBuy();
								homeheader.GroupBuy.ID = homeheader.SkipID;
								intent.putExtra("GroupBuy", mActivity.gson.toJson(homeheader.GroupBuy));
								mActivity.startActivityForResult(intent, 7);
							} else if (homeheader.SkipType.equals("GrabBuy")) {								
								intent.setClass(mActivity, GrabBuyInfoActivity.class);
								homeheader.GrabBuy = new GrabBuy();
								homeheader.GrabBuy.ID = homeheader.SkipID;
								intent.putExtra("GrabBuy", mActivity.gson.toJson(homeheader.GrabBuy));
								mActivity.startActivityForResult(intent, 7);
							} else if (homeheader.SkipType.equals("GroupBuy")) {								
								intent.setClass(mActivity, GroupBuyInfoActivity.class);
								homeheader.GroupBuy = new GroupBuy();
								homeheader.GroupBuy.ID = homeheader.SkipID;
								intent.putExtra("GroupBuy", mActivity.gson.toJson(homeheader.GroupBuy));
								mActivity.startActivityForResult(intent, 7);
							} 
							
						}
					});
					mImagePagerAdapter.mViews.add(iv);//Adapter负责
					mImagePagerAdapter.mTitles.add(homeheader.Image.Name);						
					}
					
				}else if (homeheader.Type.equals("WorthGrabBuy")) {
					
				}else if (homeheader.Type.equals("WorthGroupBuy")) {
					
				}else if (homeheader.Type.equals("WorthActivity")) {
					mHomeActivitys.add(homeheader);
				}
				
			}	
		
			// Both adapters are told to redraw once, after the whole list has been processed.
			mImagePagerAdapter.notifyDataSetChanged();//通知ImageAdapter viewpager图片显示声明变化
			mHomeActivityAdapter.notifyDataSetChanged();
		}
		
	}
	private ImageView CreateImgView(String imgURI) {
		ImageView iv = new ImageView(mActivity);// new一个图片控件
		iv.setBackgroundColor(Color.WHITE);// 设置图片空间背景色
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);// 设置显示图片类型为centerCrop
		iv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));// 设置布局参数为宽度铺满、高度自适应
		
		
		
		mFinalBitmap.display(iv, imgURI);// 从网络上获取图片
		
		return iv;
	}
	

	
	/**
	 * A Handler made without arguments is bound to the looper of the thread that builds this
	 * holder, so handleMessage runs there and can touch the pager.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		
			StartPageViewNext();
		
		}		
	};
	
	/**
	 * Advances one page and wraps to the start. With 3 pages, index 2 goes to 0 and index 0 goes
	 * to 1. With no pages, nothing happens.
	 */
	public void StartPageViewNext() {
		int index = mImagePager.getCurrentItem();// 得到图片当前显示下标
		int total = mImagePagerAdapter.getCount();// 得到图片总数
		if (total != 0) {// 如果图片不为空
			if (index + 1 < total) {// 如果当前下标小于图片总数
				index++;// 下标加1
			} else {
				index = 0;// 循环
			}
			mImagePager.setCurrentItem(index);// 显示图片下标
		}
	}
	/**
	 * Only sends an empty message every 5 seconds and never touches views itself, because page
	 * changes must run through the handler.
	 */
	class ThreadShow implements Runnable {
		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(5000);// 暂停5秒
					Message msg = new Message();
					handler.sendMessage(msg);// 给handler发送空消息
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}

/*
 * Builds and drives a home screen: a pull-to-refresh staggered grid whose header holds an
 * auto-advancing image carousel, plus a scan button that redeems a QR code as a voucher. SetUp
 * wires the views and adapters, starts a timer thread, and renders any home list cached in shared
 * preferences through LoadView. LoadData fetches page 1, replaces and caches the whole list, and
 * rebuilds both the carousel and the grid. LoadUpData fetches the next page and only appends its
 * activity entries to the grid. Taps on carousel images and grid items open a detail screen chosen
 * by the entry's SkipType, and scan results come back through onActivityResult into
 * PostVoucherQCode.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.qr_codescan.MipcaActivityCapture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.origamilabs.library.views.StaggeredGridView;
import com.aldador.hui.R;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.activity.FriendShopProductActivity;
import com.aldador.hui.activity.GrabBuyInfoActivity;
import com.aldador.hui.activity.GroupBuyInfoActivity;
import com.aldador.hui.activity.ProductInfoActivity;
import com.aldador.hui.adapter.HomeProductAdapter;
import com.aldador.hui.adapter.ImagePagerAdapter;
import com.aldador.hui.model.FriendShop;
import com.aldador.hui.model.GrabBuy;
import com.aldador.hui.model.GroupBuy;
import com.aldador.hui.model.Homeheader;
import com.aldador.hui.model.Product;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.usermanage.UserLoginActivity;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;
import com.aldador.hui.voucher.VoucherManageActivity;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

/**
 * The holder is itself the grid's item-click listener; SetUp registers it, so onItemClick receives
 * the staggered grid's taps.
 */
public class HomeHolder_test_2 extends BaseHolder implements
		StaggeredGridView.OnItemClickListener {

	/**
	 * Passes null as the base holder's second argument and keeps the root layout, where SetUp
	 * finds every view; the FinalBitmap instance is what CreateImgView uses to load carousel
	 * images.
	 */
	public HomeHolder_test_2(LinearLayout mLinearLayout, BaseActivity mActivity) {
		super(mLinearLayout, null, mActivity);
		this.mLinearLayout = mLinearLayout;
		mFinalBitmap = FinalBitmap.create(mActivity);
	}

	public LinearLayout mLinearLayout;
	private StaggeredGridView mStaggeredGridView;
	public LinearLayout mHeaderView;
	private ImageView qCode;
	private PullToRefreshStaggeredGridView mPullRefreshStaggeredGridView;
	public ViewPager mImagePager = null; // 图片pager
	public ImagePagerAdapter mImagePagerAdapter = null; // 区域性图片pager适配器
	public List<View> mViews = new ArrayList<View>(); // 图片view对象
	public List<String> mTitles = new ArrayList<String>(); // 图片背景title对象
	public HomeProductAdapter mHomeProductAdapter;
	public UnderlinePageIndicator mIndicator;
	public FinalBitmap mFinalBitmap;
	/**
	 * Last full home list, taken from the cache in SetUp or from page 1 in LoadData; LoadView
	 * rebuilds everything from it, while later pages skip it and go straight into the grid
	 * adapter.
	 */
	public List<Homeheader> Homeheaders;
	/**
	 * 轮播图片 对象 集合
	 */
	public List<Homeheader> ImageHomeheaders = new ArrayList<Homeheader>();

	@Override
	public void SetUp() {
		super.SetUp();
		// Scanning needs a logged-in user: without one, the tap opens the login screen with
		// request code 6868 instead, and PostVoucherQCode repeats the same check.
		qCode = (ImageView) mLinearLayout.findViewById(R.id.qCode);
		qCode.setClickable(true);
		qCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUser == null) {
					Toast.makeText(mActivity, "请登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(mActivity, UserLoginActivity.class);
					mActivity.startActivityForResult(intent, 6868);
				} else {
					Intent intent = new Intent();
					intent.setClass(mActivity, MipcaActivityCapture.class);
					// The scanner is started for a result with SCANNING_REQUEST_CODE so that
					// onActivityResult can pick out its decoded text and post it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mActivity.startActivityForResult(intent, SCANNING_REQUEST_CODE);
				}
			};
		});
		mPullRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) mLinearLayout
				.findViewById(R.id.listView);
		// 下拉刷新，上拉加载
		mPullRefreshStaggeredGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						LoadData();
					}

					// 上拉加载
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						LoadUpData();
					}
				});
		// 实例化
		mStaggeredGridView = mPullRefreshStaggeredGridView.getRefreshableView();
		// 获取headerView
		mHeaderView = (LinearLayout) mActivity.getLayoutInflater().inflate(
				R.layout.home_holder_header_test, null);
		// 设置headerView跨的列数
		StaggeredGridView.LayoutParams lp = new StaggeredGridView.LayoutParams(
				StaggeredGridView.LayoutParams.WRAP_CONTENT);
		// Spanning every column makes the header one full-width row above the product cells,
		// whatever column count the grid has.
		lp.span = mStaggeredGridView.getColumnCount();
		mHeaderView.setLayoutParams(lp);

		// 实例化首页产品 适配器
		mHomeProductAdapter = new HomeProductAdapter(mActivity,
				new ArrayList<Homeheader>(), mHeaderView);
		// 设置StaggeredGridView的适配器
		mStaggeredGridView.setAdapter(mHomeProductAdapter);
		mStaggeredGridView.setOnItemClickListener(this);
		mImagePager = (ViewPager) mHeaderView.findViewById(R.id.pager);
		// mViews and mTitles start empty; LoadView fills them through the adapter's own lists and
		// then notifies it.
		mImagePagerAdapter = new ImagePagerAdapter(mViews, mTitles);
		mImagePager.setAdapter(mImagePagerAdapter);
		// 绑定下划线索引
		mIndicator = (UnderlinePageIndicator) mHeaderView
				.findViewById(R.id.indicator);
		mIndicator.setViewPager(mImagePager);
		// Turning fading off keeps the underline indicator visible at all times rather than
		// letting it fade out after paging.
		mIndicator.setFades(false);
		// Starts the carousel timer: ThreadShow only sends a message every 5 seconds, and handler
		// moves the pager on its own thread, because the background thread must not touch the
		// ViewPager directly.
		new Thread(new ThreadShow()).start();
		// 读取本地缓存的 首页数据
		String hhStr = mJuJiaoMallApplication.mSharedata.getString(
				"Homeheaders", "");
		// Shows the last saved list before any network call; if nothing usable was cached,
		// Homeheaders can stay null, and LoadView then leaves the views empty.
		Homeheaders = mActivity.gson.fromJson(hhStr,
				new TypeToken<List<Homeheader>>() {
				}.getType());
		LoadView();
	}


	@Override
	public void LoadData() {
		super.LoadData();
		Request mRequest = new Request();
		// A pull-down always restarts from page 1, and LoadUpData then counts onward from this
		// value.
		pageNumber = 1;
		mRequest.Value = pageNumber + "";
		mRequest.Value1 = pageSize + "";
		String over = mActivity.gson.toJson(mRequest);
		try {
			mActivity.fh.post(
					URL.GetHomeheaders_Sample,
					new StringEntity(over, "UTF-8"), "application/json",
					new BaseAjaxCallBack<String>(mActivity,
							mPullRefreshStaggeredGridView, true) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							// Only a response that passes both checks replaces the list; any other
							// response leaves the previous list and the cache as they were.
							if (result.CheckCode() && result.CheckValue()) {
								Homeheaders = gson.fromJson(result.getValue(),
										new TypeToken<List<Homeheader>>() {
										}.getType());
								// The raw JSON is written under the same preference key that SetUp
								// reads, so the next start shows this data immediately; commit()
								// writes synchronously.
								mJuJiaoMallApplication.mSharedataEditor.putString("Homeheaders", result.getValue()).commit();
								// 载入图片 视图
								LoadView();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onReLoad() {
							super.onReLoad();
							// A retry rebuilds the whole request by calling LoadData again, so it
							// asks for page 1 once more.
							LoadData();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void LoadUpData() {
		super.LoadUpData();
		Request mRequest = new Request();
		// pageNumber moves on only when the page has come, so a page that failed is asked for again.
		final int page = mHomeProductAdapter.mProducts.size() <= 0 ? 1 : pageNumber + 1;
		mRequest.Value = page + "";
		mRequest.Value1 = pageSize + "";
		String over = mActivity.gson.toJson(mRequest);
		try {
			mActivity.fh.post(
					URL.GetHomeheaders_Sample,
					new StringEntity(over, "UTF-8"), "application/json",
					new BaseAjaxCallBack<String>(mActivity,
							mPullRefreshStaggeredGridView, true) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode() && result.CheckValue()) {
								pageNumber = page;
								List<Homeheader> news = gson.fromJson(
										result.getValue(),
										new TypeToken<List<Homeheader>>() {
										}.getType());
								// Only WorthActivity entries are appended, without clearing, so
								// earlier pages stay; carousel and other entry types in later
								// pages are dropped, and the carousel keeps what page 1 gave.
								for (Homeheader homeheader : news) {
									if (homeheader.Type
											.equals("WorthActivity"))
										mHomeProductAdapter.mProducts
												.add(homeheader);
								}
								// 通知适配器，实现了相应接口的对象观察者
								mHomeProductAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onReLoad() {
							super.onReLoad();
							// The page is recomputed from the unchanged pageNumber, so a retry
							// asks for the same page that failed.
							LoadUpData();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 110 with RESULT_OK and a "Result" extra of "Succes" reloads the home list
		// from page 1; any other request code reaches default, and only the scan check below can
		// act on it.
		case 110:
			switch (resultCode) {
			case Activity.RESULT_OK:
				if (data.getStringExtra("Result").equals("Succes")) {
					LoadData();
				}
				break;
			}
		default:
			break;
		}
		// 处理扫描结果
		if (requestCode == SCANNING_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// The scanner returns its decoded text in the "result" extra, and that text is sent as
			// the voucher code.
			PostVoucherQCode(data.getExtras().getString("result"));
		}
	}

	private static final int SCANNING_REQUEST_CODE = 11;
	/**
	 * 载入轮播图片及首页产品
	 */
	public void LoadView() {
		// Rebuilds from scratch: all four lists are cleared first, so calling LoadView twice with
		// the same data does not duplicate pages or products.
		if (Homeheaders != null) {
			mImagePagerAdapter.mViews.clear();
			mImagePagerAdapter.mTitles.clear();
			ImageHomeheaders.clear();
			mHomeProductAdapter.mProducts.clear();
			for (Homeheader homeheader : Homeheaders) {
				// 图片视图
				if (homeheader.Type.equals("ImagePage")) {
					ImageHomeheaders.add(homeheader);
					// An ImagePage entry without an Image is still kept in ImageHomeheaders but
					// gets no page, so that list can be longer than the pager's views.
					if (homeheader.Image != null) {
						ImageView iv = CreateImgView(homeheader.Image.URL);
						iv.setClickable(true);
						// The entry rides on the view as its tag, and the click handler reads it
						// back from the tapped view.
						iv.setTag(homeheader);
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Homeheader homeheader = (Homeheader) v.getTag();
								Intent intent = new Intent();
								// The target screen gets a new model object holding only SkipID,
								// serialized to JSON as the intent extra; group and grab buys use
								// request code 7, friend shops use 5, and other SkipType values do
								// nothing.
								if (homeheader.SkipType
										.equals("GroupBuy")) {
									intent.setClass(mActivity,
											GroupBuyInfoActivity.class);
									homeheader.GroupBuy = new GroupBuy();
									homeheader.GroupBuy.ID = homeheader.SkipID;
									intent.putExtra("GroupBuy",
											mActivity.gson
													.toJson(homeheader.GroupBuy));
									mActivity.startActivityForResult(intent, 7);
								} else if (homeheader.SkipType
										.equals("GrabBuy")) {
									intent.setClass(mActivity,
											GrabBuyInfoActivity.class);
									homeheader.GrabBuy = new GrabBuy();
									homeheader.GrabBuy.ID = homeheader.SkipID;
									intent.putExtra("GrabBuy",
											mActivity.gson
													.toJson(homeheader.GrabBuy));
									mActivity.startActivityForResult(intent, 7);
								} else if (homeheader.SkipType
										.equals("GroupBuy")) {
									intent.setClass(mActivity,
											GroupBuyInfoActivity.class);
									homeheader.GroupBuy = new GroupBuy();
									homeheader.GroupBuy.ID = homeheader.SkipID;
									intent.putExtra("GroupBuy",
											mActivity.gson
													.toJson(homeheader.GroupBuy));
									mActivity.startActivityForResult(intent, 7);
								} else if (homeheader.SkipType
										.equals("FriendShop")) {
									intent.setClass(mActivity,
											FriendShopProductActivity.class);
									homeheader.FriendShop = new FriendShop();
									homeheader.FriendShop.ID = homeheader.SkipID;
									intent.putExtra("FriendShop",
											mActivity.gson
													.toJson(homeheader.FriendShop));
									mActivity.startActivityForResult(intent, 5);
								}
							}
						});
						mImagePagerAdapter.mViews.add(iv);
						// Views and titles are added in step, so page i's title belongs to page
						// i's image.
						mImagePagerAdapter.mTitles.add(homeheader.Image.Name);
					}
				}
				// 抢购表新鲜
				else if (homeheader.Type
						.equals("WorthGrabBuy")) {
				}
				// 团购表新鲜
				else if (homeheader.Type
						.equals("WorthGroupBuy")) {
				}
				// 活动表新鲜
				else if (homeheader.Type
						.equals("WorthActivity")) {
					// 给首页产品 适配器 添加 数据
					mHomeProductAdapter.mProducts.add(homeheader);
				}
			}
			// 通知适配器，实现了相应接口的对象观察者
			mImagePagerAdapter.notifyDataSetChanged();
			mHomeProductAdapter.notifyDataSetChanged();
		}
	}

	private ImageView CreateImgView(String uri) {
		ImageView iv = new ImageView(mActivity);
		iv.setBackgroundColor(Color.WHITE);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// FinalBitmap fills the view with the image at the given address; the view is returned
		// straight away and shows its white background until the image appears.
		mFinalBitmap.display(iv, uri);
		return iv;
	}

	class ThreadShow implements Runnable {
		@Override
		public void run() {
			while (true) {
				try {
					// 延时5s
					Thread.sleep(5000);
					// Each tick sends an empty message; handleMessage ignores its contents and
					// only advances the pager.
					Message msg = new Message();
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			StartPageViewNext();
		}
	};

	/**
	 * Example: with 4 pages and page 3 showing, index becomes 4 and wraps to 0; with no pages
	 * nothing happens, so ticks that arrive before any data are harmless.
	 */
	public void StartPageViewNext() {
		int index = mImagePager.getCurrentItem();
		int count = mImagePagerAdapter.getCount();
		if (count != 0) {
			index++;
			if (index >= count)
				index = 0;
			mImagePager.setCurrentItem(index);
		}
	}

	@Override
	public void onItemClick(StaggeredGridView parent, View view, int position,
			long id) {
		// Example: a tap at position 5 opens mProducts entry 3.
		if (position == 0 || position == 1) {
			return;
		}
		// Rows 0 and 1 are the adapter's headers, so row 2 is product 0.
		Homeheader homeheader =  mHomeProductAdapter.mProducts.get(position-2);
		Intent intent = new Intent();
		// Routes like the carousel, with one addition: Product opens ProductInfoActivity with
		// request code 675. Entries with other SkipType values are ignored.
		if (homeheader.SkipType.equals("GroupBuy")) {
			intent.setClass(mActivity, GroupBuyInfoActivity.class);
			homeheader.GroupBuy = new GroupBuy();
			homeheader.GroupBuy.ID = homeheader.SkipID;
			intent.putExtra("GroupBuy",
					mActivity.gson.toJson(homeheader.GroupBuy));
			mActivity.startActivityForResult(intent, 7);
		} else if (homeheader.SkipType.equals("FriendShop")) {
			intent.setClass(mActivity, FriendShopProductActivity.class);
			homeheader.FriendShop = new FriendShop();
			homeheader.FriendShop.ID = homeheader.SkipID;
			intent.putExtra("FriendShop",
					mActivity.gson.toJson(homeheader.FriendShop));
			mActivity.startActivityForResult(intent, 5);
		}else if (homeheader.SkipType.equals("Product")) {
			intent.setClass(mActivity, ProductInfoActivity.class);
			Product mProduct = new Product();
			mProduct.ID=homeheader.SkipID;
			intent.putExtra("Product", mActivity.gson.toJson(mProduct));
			mActivity.startActivityForResult(intent, 675);
		}
	}

	 public void PostVoucherQCode(String qcode) {
	 Request mRequest = new Request();
	 	if (mUser == null) {
			Toast.makeText(mActivity, "请登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(mActivity, UserLoginActivity.class);
			mActivity.startActivityForResult(intent, 6868);
		}else {
			// The request carries the user's current login state plus the scanned text in Value.
			mRequest.UserLoginState=mUser.NowUserLoginState;
			 mRequest.Value = qcode;
			 try {
			 mActivity.fh.post(
			 URL.PostVoucherQCode,
			 new StringEntity(mActivity.gson.toJson(mRequest), "UTF-8"),
			 "application/json", new BaseAjaxCallBack<String>(mActivity, true,
			 true) {
			 @Override
			 public void onSuccess(String t) {
			 super.onSuccess(t);
			 Gson gson = GsonHelper.GetBaseGson();
			 Result result = gson.fromJson(t, Result.class);
			 // Only the result code is checked: success confirms with a toast and opens voucher
			 // management, and failure shows the server's message.
			 if (result.CheckCode()) {
			 Toast.makeText(context, "领取成功！", Toast.LENGTH_SHORT).show();
			 Intent intent = new Intent(context,
			 VoucherManageActivity.class);
			 context.startActivity(intent);
			 } else {
			 Toast.makeText(context, result.getMsg(),
			 Toast.LENGTH_SHORT).show();
			 }
			 }
			
			 @Override
			 public void onReLoad() {
			 super.onReLoad();
			 }
			
			 @Override
			 public void onFailure(Throwable t, int errorNo, String strMsg) {
			 super.onFailure(t, errorNo, strMsg);
			 }
			 });
			 } catch (UnsupportedEncodingException e) {
			 e.printStackTrace();
			 }
		}
	 }

}

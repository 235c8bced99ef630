/*
 * Drives a pull-to-refresh staggered grid of group buys. SetUp wires the grid, its adapter and
 * item clicks, then fills the adapter from the list cached under "GroupBuys" in shared
 * preferences. Pulling down calls LoadData, which posts page 1 to URL.GetAllGroupBuy, replaces the
 * adapter's list and re-caches the raw JSON; pulling up calls LoadUpData, which asks for the next
 * page and appends it. The adapter's mGroupBuys list is the state that both loaders and the click
 * handler share. SetUp must run before either loader, because they use the grid and adapter it
 * creates.
 */
package com.aldador.hui.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.origamilabs.library.views.StaggeredGridView;
import com.aldador.hui.R;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.activity.ProductInfoActivity;
import com.aldador.hui.adapter.HomeGroupBuyAdapter;
import com.aldador.hui.model.GroupBuy;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class HomeHolder_test_3 extends BaseHolder {
	private PullToRefreshStaggeredGridView mPullRefreshStaggeredGridView;
	private StaggeredGridView mStaggeredGridView;
	private HomeGroupBuyAdapter mHomeGroupBuyAdapter;
	public LinearLayout mLinearLayout;

	/**
	 * Keeps the root layout so SetUp can look up the grid inside it.
	 */
	public HomeHolder_test_3(LinearLayout linearLayout, BaseActivity activity) {
		super(linearLayout, null, activity);
		mLinearLayout = linearLayout;

	}

	@Override
	public void SetUp() {
		super.SetUp();
		mPullRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) mLinearLayout
				.findViewById(R.id.home_holder_gridview);
		// OnRefreshListener2 tells the two gestures apart: a pull down reloads from page one, and
		// a pull up loads one more page.
		mPullRefreshStaggeredGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						LoadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						LoadUpData();
					}
				});
		mStaggeredGridView = mPullRefreshStaggeredGridView.getRefreshableView();
		mHomeGroupBuyAdapter = new HomeGroupBuyAdapter(mActivity);
		mStaggeredGridView.setAdapter(mHomeGroupBuyAdapter);
		mStaggeredGridView
				.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
					@Override
					public void onItemClick(StaggeredGridView parent,
							View view, int position, long id) {
						// The position indexes straight into the adapter's list, and the product
						// goes out as JSON in the "Product" extra, so ProductInfoActivity must
						// parse it back.
						GroupBuy groupbuy = mHomeGroupBuyAdapter.mGroupBuys
								.get(position);
						Intent intent = new Intent(mActivity,
								ProductInfoActivity.class);
						intent.putExtra("Product",
								mActivity.gson.toJson(groupbuy.Product));
						mActivity.startActivity(intent);
					}
				});
		// *****本地获取HomeHolder数据*****
		String hhStr = mJuJiaoMallApplication.mSharedata.getString("GroupBuys",
				"[]");
		// The "[]" default gives an empty, non-null list on first run, which LoadUpData's size
		// check relies on.
		mHomeGroupBuyAdapter.mGroupBuys = mActivity.gson.fromJson(hhStr,
				new TypeToken<List<GroupBuy>>() {
				}.getType());
		mHomeGroupBuyAdapter.notifyDataSetChanged();
	}

	@Override
	public void LoadData() {
		super.LoadData();
		Request mRequest = new Request();
		// pageNumber is reset before the request is sent, so the next pull up asks for page 2 even
		// if this load fails.
		pageNumber = 1;
		mRequest.Value = "true";
		mRequest.Value1 = String.valueOf(pageNumber);
		mRequest.Value2 = String.valueOf(pageSize);
		String over = mActivity.gson.toJson(mRequest);
		try {
			mActivity.fh.post(URL.GetAllGroupBuy, new StringEntity(over, "UTF-8"),
					"application/json",
					new BaseAjaxCallBack<String>(mActivity,
							mPullRefreshStaggeredGridView, true) {
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							// A failing code shows the server's message. A passing code with no
							// value leaves both the list and the cache as they were.
							if (result.CheckCode()) {
								if (result.CheckValue()) {
									// The list is replaced, and the same JSON is cached so the
									// next SetUp starts from this first page.
									mHomeGroupBuyAdapter.mGroupBuys = gson
											.fromJson(
													result.getValue(),
													new TypeToken<List<GroupBuy>>() {
													}.getType());
									// *****本地保存HomeHolder数据*****
									mJuJiaoMallApplication.mSharedataEditor
											.putString("GroupBuys",
													result.getValue())
											.commit();
									mHomeGroupBuyAdapter.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(mActivity, result.getMsg(),
										Toast.LENGTH_LONG).show();
							}
						}

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						};

						// A retry re-runs the whole load, which resets the page to 1 again.
						public void onReLoad() {
							super.onReLoad();
							LoadData();
						};
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With 20 items and pageNumber 2 this asks for page 3, and a failure leaves pageNumber at 2,
	 * so the next pull asks for page 3 again. With an empty list it asks for page 1. page is final
	 * so the callback can read it.
	 */
	public void LoadUpData() {
		super.LoadUpData();
		Request mRequest = new Request();
		// pageNumber moves on only when the page has come, so a page that failed is asked for again.
		final int page = mHomeGroupBuyAdapter.mGroupBuys.size() <= 0 ? 1 : pageNumber + 1;
		mRequest.Value = "true";
		mRequest.Value1 = String.valueOf(page);
		mRequest.Value2 = String.valueOf(pageSize);
		String over = mActivity.gson.toJson(mRequest);
		try {
			mActivity.fh.post(URL.GetAllGroupBuy, new StringEntity(over, "UTF-8"),
					"application/json",
					new BaseAjaxCallBack<String>(mActivity,
							mPullRefreshStaggeredGridView, true) {
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								if (result.CheckValue()) {
									pageNumber = page;
									List<GroupBuy> news = gson
											.fromJson(
													result.getValue(),
													new TypeToken<List<GroupBuy>>() {
													}.getType());
									// New items are appended but not cached, so the cache only
									// ever holds what LoadData fetched.
									mHomeGroupBuyAdapter.mGroupBuys
											.addAll(news);
									mHomeGroupBuyAdapter.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(mActivity, result.getMsg(),
										Toast.LENGTH_LONG).show();
							}
						}

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						};

						public void onReLoad() {
							super.onReLoad();
							// The retry recomputes the page from the current list and pageNumber.
							LoadUpData();
						};
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only request code 110 is handled here. It reloads from page one when RESULT_OK comes with a
	 * "Result" extra of "Succes".
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 110: {
			switch (resultCode) {
			case Activity.RESULT_OK: {
				if (data.getStringExtra("Result").equals("Succes"))
					LoadData();
				break;
			}
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
	}

}

/*
 * Shows a vertically paged, pull-to-refresh list of shops with a bottom filter dialog of three
 * radio groups built from shop types. SetUp first shows the types and shops cached in shared
 * preferences, then requests fresh types. When the types arrive, it rebuilds the groups and
 * reloads page one of the shops, filtered by the text of each group's checked button. LoadListData
 * replaces the list from page one, while LoadListUpData appends the next page, and both write the
 * shown list back to the cache. SetUp must run before the search button is tapped or any load
 * starts, because it creates the dialog, the groups and the adapter these use.
 */
package com.aldador.hui.holder;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jokes.ext.VerticalViewPager;
import com.aldador.hui.R;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.activity.FriendShopProductActivity;
import com.aldador.hui.adapter.FriendShopPagerAdapter;
import com.aldador.hui.model.BaseShopTypeReq;
import com.aldador.hui.model.FriendShop;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.model.ShopType;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;
import com.aldador.hui.view.FlowRadioGroup;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

/***
 * 门店
 */
public class old_FriendShopHolder extends BaseHolder implements
		AdapterView.OnItemClickListener {
	/**
	 * Holds the shop list that the pager shows; the load methods replace or extend its
	 * mFriendShops and then notify it.
	 */
	public FriendShopPagerAdapter mFriendShopPagerAdapter;
	public LinearLayout mLinearLayout;

	/**
	 * Only keeps the root layout and wires the tune icon. The dialog that the icon shows is
	 * created later in SetUp, so a tap before SetUp has run finds mDialog still null.
	 */
	public old_FriendShopHolder(LinearLayout mLinearLayout, BaseActivity mActivity) {
		super(mLinearLayout, null, mActivity);
		this.mLinearLayout = mLinearLayout;
		searchBtn = (ImageView) mLinearLayout.findViewById(R.id.tune);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.show();
			}
		});
	}

	public Dialog mDialog;
	// 筛选
	public LinearLayout mDialogContentView;
	// 筛选类型
	public FlowRadioGroup mFlowRadioGroup0;
	public TextView mFlowRadioGroup0_Text;
	// 筛选参考
	public FlowRadioGroup mFlowRadioGroup1;
	public TextView mFlowRadioGroup1_Text;
	// 筛选消费
	public FlowRadioGroup mFlowRadioGroup2;
	public TextView mFlowRadioGroup2_Text;
	public Button mDialogOkBtn;
	public ImageView mDialogClose;
	/**
	 * Set to true on every successful shop-type response, even one whose code or value check
	 * fails.
	 */
	public boolean SpFirstLoad = false;

	/**
	 * Creation order matters: the radio groups must exist before LoadSpinnerView fills them, and
	 * the adapter must exist before cached shops are assigned to it. A missing cache key falls
	 * back to "[]", which Gson turns into an empty list, so the first start shows an empty pager.
	 */
	@Override
	public void SetUp() {
		super.SetUp();
		mDialog = new Dialog(mActivity, R.style.Theme_searchDialog);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialogContentView = (LinearLayout) mActivity.getLayoutInflater()
				.inflate(R.layout.dialog_search_shop, null);
		mFlowRadioGroup0 = (FlowRadioGroup) mDialogContentView
				.findViewById(R.id.FlowRadioGroup0);
		mFlowRadioGroup0_Text = (TextView) mDialogContentView
				.findViewById(R.id.FlowRadioGroup0_Text);
		// Mirrors the checked button's label into the group's caption. The checked id may not
		// match any child, for example -1 when the check is cleared, so findViewById can return
		// null and the caption is then left as it was.
		mFlowRadioGroup0
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton mrb = (RadioButton) group.findViewById(checkedId);
						if (mrb != null)
							mFlowRadioGroup0_Text.setText(mrb.getText());
					}
				});

		mFlowRadioGroup1 = (FlowRadioGroup) mDialogContentView
				.findViewById(R.id.FlowRadioGroup1);
		mFlowRadioGroup1_Text = (TextView) mDialogContentView
				.findViewById(R.id.FlowRadioGroup1_Text);
		mFlowRadioGroup1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton mrb = (RadioButton) group.findViewById(checkedId);
						if (mrb != null)
							mFlowRadioGroup1_Text.setText(mrb.getText());
					}
				});

		mFlowRadioGroup2 = (FlowRadioGroup) mDialogContentView
				.findViewById(R.id.FlowRadioGroup2);
		mFlowRadioGroup2_Text = (TextView) mDialogContentView
				.findViewById(R.id.FlowRadioGroup2_Text);
		mFlowRadioGroup2
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton mrb = (RadioButton) group.findViewById(checkedId);
						if (mrb != null)
							mFlowRadioGroup2_Text.setText(mrb.getText());
					}
				});

		mDialogOkBtn = (Button) mDialogContentView.findViewById(R.id.btn_ok);
		// Confirming closes the dialog and reloads from page one with the newly checked filters;
		// closing with the other button keeps the current list.
		mDialogOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				LoadListData();
			}
		});

		mDialogClose = (ImageView) mDialogContentView
				.findViewById(R.id.btn_dialog_close);
		mDialogClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.setContentView(mDialogContentView);

		mPullToRefreshViewPager = (PullToRefreshViewPager) mLinearLayout
				.findViewById(R.id.ptr_layout);
		// Pulling the pager runs LoadData, which reloads page one and does not append.
		mPullToRefreshViewPager
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<VerticalViewPager>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<VerticalViewPager> refreshView) {
						LoadData();
					}

				});
		mFriendShopPagerAdapter = new FriendShopPagerAdapter(mActivity,
				new ArrayList<FriendShop>());
		mVerticalViewPager = mPullToRefreshViewPager.getRefreshableView();
		mVerticalViewPager.setAdapter(mFriendShopPagerAdapter);
		// Cached types are rendered before the network answers, so the filter groups are usable
		// offline.
		String nstStr = mJuJiaoMallApplication.mSharedata.getString(
				"newShopTypes", "[]");
		newShopTypes = mActivity.gson.fromJson(nstStr,
				new TypeToken<List<ShopType>>() {
				}.getType());
		LoadSpinnerView();
		String nfsStr = mJuJiaoMallApplication.mSharedata.getString(
				"FriendShops", "[]");
		mFriendShopPagerAdapter.mFriendShops = mActivity.gson.fromJson(nfsStr,
				new TypeToken<List<FriendShop>>() {
				}.getType());
		mFriendShopPagerAdapter.notifyDataSetChanged();
		// Only the shop-type request is started here. The shop list is refetched once the types
		// succeed, because the filter texts depend on them.
		LoadSpinnerData();
	}

	@Override
	public void LoadData() {
		super.LoadData();
		LoadListData();
	}

	/**
	 * On success, caches the raw type JSON, rebuilds the groups and reloads the list, so each
	 * successful response resets every filter to "全部". onReLoad repeats the same request.
	 */
	public void LoadSpinnerData() {
		mActivity.fh.post(URL.GetAllShopType_Sample,
				new BaseAjaxCallBack<String>(mActivity,
				mPullToRefreshViewPager, true) {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = GsonHelper.GetBaseGson();
				Result result = gson.fromJson(t, Result.class);
				SpFirstLoad = true;
				if (result.CheckCode() && result.CheckValue()) {
					mJuJiaoMallApplication.mSharedataEditor.putString(
							"newShopTypes", result.getValue()).commit();
					newShopTypes = gson.fromJson(result.getValue(),
							new TypeToken<List<ShopType>>() {
							}.getType());
					LoadSpinnerView();
					LoadListData();
				}
			}

			@Override
			public void onReLoad() {
				super.onReLoad();
				LoadSpinnerData();
			}

		});
	}

	/**
	 * Shop types from the cache or the last successful response; each entry's Index picks the
	 * group it belongs to.
	 */
	public List<ShopType> newShopTypes;

	/**
	 * Each group is cleared first, so repeated calls don't stack buttons. A "全部" button is then
	 * added already checked, which makes it the default. Typed buttons get ids from their position
	 * in the whole list, not in their group: the third entry (i = 2) with Index 2 gets id 2 + 20 +
	 * 1 = 23. Entries whose Index is not 1, 2 or 3 get no button. A null list leaves the groups as
	 * they were.
	 */
	public void LoadSpinnerView() {
		if (newShopTypes != null) {
			mFlowRadioGroup0.removeAllViews();
			RadioButton rb0 = new RadioButton(mActivity);
			rb0.setId(10);
			rb0.setText("全部");
			rb0.setChecked(true);
			mFlowRadioGroup0.addView(rb0);

			mFlowRadioGroup1.removeAllViews();
			RadioButton rb1 = new RadioButton(mActivity);
			rb1.setId(20);
			rb1.setText("全部");
			rb1.setChecked(true);
			mFlowRadioGroup1.addView(rb1);

			mFlowRadioGroup2.removeAllViews();
			RadioButton rb2 = new RadioButton(mActivity);
			rb2.setId(30);
			rb2.setText("全部");
			rb2.setChecked(true);
			mFlowRadioGroup2.addView(rb2);
			for (int i = 0; i < newShopTypes.size(); i++) {
				ShopType shopType = newShopTypes.get(i);
				RadioButton rb = new RadioButton(mActivity);
				rb.setText(shopType.Name);
				rb.setChecked(false);
				switch (shopType.Index) {
				case 1:
					rb.setId((i + 10) + 1);
					mFlowRadioGroup0.addView(rb);
					break;
				case 2:
					rb.setId((i + 20) + 1);
					mFlowRadioGroup1.addView(rb);
					break;
				case 3:
					rb.setId((i + 30) + 1);
					mFlowRadioGroup2.addView(rb);
					break;
				}
			}
		}
	}

	/**
	 * Each group needs a checked child here, which LoadSpinnerView provides through its "全部"
	 * button. The filter is sent as the button's visible text, not its id.
	 */
	public void LoadListData() {
		Request mRequest = new Request();
		BaseShopTypeReq mBaseShopTypeReq = new BaseShopTypeReq();
		int id0 = mFlowRadioGroup0.getCheckedRadioButtonId();
		int id1 = mFlowRadioGroup1.getCheckedRadioButtonId();
		int id2 = mFlowRadioGroup2.getCheckedRadioButtonId();
		mBaseShopTypeReq.ShopType_Str = ((RadioButton) mFlowRadioGroup0
				.findViewById(id0)).getText().toString();
		mBaseShopTypeReq.ShopType_Str1 = ((RadioButton) mFlowRadioGroup1
				.findViewById(id1)).getText().toString();
		mBaseShopTypeReq.ShopType_Str2 = ((RadioButton) mFlowRadioGroup2
				.findViewById(id2)).getText().toString();
		mRequest.Value = mActivity.gson.toJson(mBaseShopTypeReq);
		// Resets paging, so a later LoadListUpData with a non-empty list asks for page 2.
		pageNumber = 1;
		mRequest.Value1 = pageNumber + "";
		mRequest.Value2 = pageSize + "";
		String over = mActivity.gson.toJson(mRequest);
		// StringEntity declares UnsupportedEncodingException. Java always supports UTF-8, so the
		// catch only satisfies the compiler.
		try {
			mActivity.fh.post(URL.FindFriendShopInShopType,
					new StringEntity(over, "UTF-8"), "application/json",
					new BaseAjaxCallBack<String>(mActivity,
							mPullToRefreshViewPager, true) {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							// A successful page replaces the shown list and the cache entirely; a
							// failed check leaves both unchanged.
							if (result.CheckCode() && result.CheckValue()) {
								mJuJiaoMallApplication.mSharedataEditor
										.putString("FriendShops",
												result.getValue()).commit();
								mFriendShopPagerAdapter.mFriendShops = gson
										.fromJson(result.getValue(),
												new TypeToken<List<FriendShop>>() {
												}.getType());
								mFriendShopPagerAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onReLoad() {
							super.onReLoad();
							LoadListData();
						}

					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same filter request as LoadListData, but for the following page. For example,
	 * with 10 shops loaded and pageNumber 1, it requests page 2.
	 */
	public void LoadListUpData() {
		Request mRequest = new Request();
		BaseShopTypeReq mBaseShopTypeReq = new BaseShopTypeReq();
		int id0 = mFlowRadioGroup0.getCheckedRadioButtonId();
		int id1 = mFlowRadioGroup1.getCheckedRadioButtonId();
		int id2 = mFlowRadioGroup2.getCheckedRadioButtonId();
		mBaseShopTypeReq.ShopType_Str = ((RadioButton) mFlowRadioGroup0
				.findViewById(id0)).getText().toString();
		mBaseShopTypeReq.ShopType_Str1 = ((RadioButton) mFlowRadioGroup1
				.findViewById(id1)).getText().toString();
		mBaseShopTypeReq.ShopType_Str2 = ((RadioButton) mFlowRadioGroup2
				.findViewById(id2)).getText().toString();
		mRequest.Value = mActivity.gson.toJson(mBaseShopTypeReq);
		// If nothing is loaded yet, the first page is requested instead of the next one. pageNumber moves on
		// only when the page has come, so a page that failed is asked for again.
		final int page = mFriendShopPagerAdapter.mFriendShops.size() <= 0 ? 1 : pageNumber + 1;
		mRequest.Value1 = page + "";
		mRequest.Value2 = pageSize + "";
		String over = mActivity.gson.toJson(mRequest);
		try {
			mActivity.fh.post(URL.FindFriendShopInShopType,
					new StringEntity(over, "UTF-8"), "application/json",
					new BaseAjaxCallBack<String>(mActivity,
							mPullToRefreshViewPager, true) {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode() && result.CheckValue()) {
								// pageNumber advances only here, inside the success check.
								pageNumber = page;
								List<FriendShop> fss = gson.fromJson(
										result.getValue(),
										new TypeToken<List<FriendShop>>() {
										}.getType());
								// Appends in arrival order; nothing removes shops the server
								// returns twice.
								mFriendShopPagerAdapter.mFriendShops.addAll(fss);
								// The cache receives the merged list, not only this page.
								mJuJiaoMallApplication.mSharedataEditor
										.putString("FriendShops",
												gson.toJson(mFriendShopPagerAdapter.mFriendShops)).commit();
								mFriendShopPagerAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onReLoad() {
							super.onReLoad();
							LoadListUpData();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * position indexes mFriendShops directly, so it matches the adapter's order. The chosen shop
	 * travels as JSON under "FriendShop", and the result comes back to the activity with request
	 * code 5.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent(mActivity, FriendShopProductActivity.class);
		intent.putExtra("FriendShop", mActivity.gson.toJson(mFriendShopPagerAdapter.mFriendShops.get(position)));
		mActivity.startActivityForResult(intent, 5);
	}

	public ImageView searchBtn;
	private PullToRefreshViewPager mPullToRefreshViewPager;
	private VerticalViewPager mVerticalViewPager;
}

/*
 * Shows a shop's products in a pull-to-refresh staggered grid, with a bottom filter dialog that
 * holds three radio-button category groups. onCreate starts an update check, wires the views and
 * then calls LoadCreateData. That call posts the fixed shop (ID 1) and passes the reply to
 * LoadView, which rebuilds the three groups and fills the grid. Later pulls and the dialog's OK
 * button go through LoadData, which sends the shop plus the checked label from each group and
 * replaces the adapter's list. Both requests put the payload's JSON in Request.Value and then
 * serialize the Request itself.
 */
package com.aldador.hui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.origamilabs.library.views.StaggeredGridView;
import com.aldador.hui.R;
import com.aldador.hui.adapter.HomeProductAdapter2;
import com.aldador.hui.model.BaseFShopProdTypeReq;
import com.aldador.hui.model.FShop_In_ProdType;
import com.aldador.hui.model.FriendShop;
import com.aldador.hui.model.Product;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;
import com.aldador.hui.util.VersionUpDateHelper;
import com.aldador.hui.view.FlowRadioGroup;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class HomeActivity extends BaseActivity implements StaggeredGridView.OnItemClickListener {
	private PullToRefreshStaggeredGridView	mPullRefreshStaggeredGridView;
	private StaggeredGridView				mStaggeredGridView;
	public final static int					ACTIVITY_ID			= 5;

	public HomeProductAdapter2				mProductAdapter;

	/**
	 * Query object sent with both requests; only its ID is set (1, in onCreate), so every load
	 * asks for the same shop.
	 */
	public FriendShop						SampleFriendShop;
	/**
	 * Shop parsed from the GetFriendShop reply; it stays null until that call succeeds, and
	 * LoadView does nothing while it is null.
	 */
	public FriendShop						NewFriendShop;
	public LinearLayout						HeaderView;
	/**
	 * Set true once LoadView has applied a non-null shop reply.
	 */
	public boolean							SpFirstLoad			= false;
	public FlowRadioGroup					mFlowRadioGroup0;
	public TextView							mFlowRadioGroup0_Text;

	public FlowRadioGroup					mFlowRadioGroup1;
	public TextView							mFlowRadioGroup1_Text;

	public FlowRadioGroup					mFlowRadioGroup2;
	public TextView							mFlowRadioGroup2_Text;

	public ImageView						searchBtn;
	public ImageView						MeBtn;
	public Dialog							mDialog;
	public LinearLayout						mDialogContentView;
	public Button							mDialogOkBtn;
	public ImageView						mDialogClose;

	public VersionUpDateHelper				VersionUpDateHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The update check starts before the layout is set. When a newer version is reported, the
		// helper's dialog is built only the first time and is reused after that.
		VersionUpDateHelper = new VersionUpDateHelper(this, new VersionUpDateHelper.onResultListener() {

			@Override
			public void onSuccess(VersionUpDateHelper VersionUpDateHelper) {

			}

			@Override
			public void onFailure(VersionUpDateHelper VersionUpDateHelper) {

			}

			@Override
			public void onHaveNewVersion(VersionUpDateHelper VersionUpDateHelper) {
				if (VersionUpDateHelper.mAlertDialog == null) {
					VersionUpDateHelper.LoadDialog();
				}
				VersionUpDateHelper.mAlertDialog.show();
			}
		});
		VersionUpDateHelper.CheckAndroidUpDate();
		setContentView(R.layout.home_holder);

		SampleFriendShop = new FriendShop();
		SampleFriendShop.ID = 1;

		HeaderView = (LinearLayout) getLayoutInflater().inflate(R.layout.friend_shop_product_list_header, null);

		mPullRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) this.findViewById(R.id.listView1);
		// Pulling the grid re-runs the filtered product query, not the initial shop load.
		mPullRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				LoadData();
			}

		});

		searchBtn = (ImageView) findViewById(R.id.ShaiXuan);
		// The search icon may be absent from the layout, hence the null check. The click handler
		// reads mDialog only when it runs, which is after onCreate has assigned it below.
		if (searchBtn != null) {
			searchBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.show();
				}
			});
		}

		mDialog = new Dialog(this, R.style.Theme_searchDialog);
		// Anchors the filter dialog to the bottom of the screen.
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialogContentView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_search_prod, null);
		mFlowRadioGroup0 = (FlowRadioGroup) mDialogContentView.findViewById(R.id.FlowRadioGroup0);
		mFlowRadioGroup0_Text = (TextView) mDialogContentView.findViewById(R.id.FlowRadioGroup0_Text);
		// Each group copies its checked button's label into its TextView; the null check covers an
		// id for which no button is found in the group.
		mFlowRadioGroup0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton mrb = (RadioButton) group.findViewById(checkedId);
				if (mrb != null) {
					mFlowRadioGroup0_Text.setText(mrb.getText());
				}
			}
		});
		mFlowRadioGroup1 = (FlowRadioGroup) mDialogContentView.findViewById(R.id.FlowRadioGroup1);
		mFlowRadioGroup1_Text = (TextView) mDialogContentView.findViewById(R.id.FlowRadioGroup1_Text);
		mFlowRadioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton mrb = (RadioButton) group.findViewById(checkedId);
				if (mrb != null) {
					mFlowRadioGroup1_Text.setText(mrb.getText());
				}
			}
		});
		mFlowRadioGroup2 = (FlowRadioGroup) mDialogContentView.findViewById(R.id.FlowRadioGroup2);
		mFlowRadioGroup2_Text = (TextView) mDialogContentView.findViewById(R.id.FlowRadioGroup2_Text);
		mFlowRadioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton mrb = (RadioButton) group.findViewById(checkedId);
				if (mrb != null) {
					mFlowRadioGroup2_Text.setText(mrb.getText());
				}
			}
		});

		mDialogOkBtn = (Button) mDialogContentView.findViewById(R.id.btn_ok);
		// OK applies the current selections by re-querying products; the close icon below only
		// dismisses, and the selections stay for the next query.
		mDialogOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				LoadData();
			}
		});
		mDialogClose = (ImageView) mDialogContentView.findViewById(R.id.btn_dialog_close);
		mDialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.setContentView(mDialogContentView);

		// The adapter starts with an empty list; the grid fills once LoadView or LoadData assigns
		// its product list.
		mStaggeredGridView = mPullRefreshStaggeredGridView.getRefreshableView();

		mProductAdapter = new HomeProductAdapter2(this, new ArrayList<Product>());
		mStaggeredGridView.setAdapter(mProductAdapter);
		mStaggeredGridView.setOnItemClickListener(this);

		// The first load fetches the shop's categories and initial products; LoadData is not
		// called here.
		LoadCreateData();

	}

	/**
	 * Posts SampleFriendShop to GetFriendShop. If the reply passes Check, its value is parsed into
	 * NewFriendShop and LoadView rebuilds the filters and the grid; otherwise the server message
	 * is toasted. The callback's onReLoad hook repeats the whole request.
	 */
	public void LoadCreateData() {
		Request mRequest = new Request();
		// The shop JSON becomes a string field of the Request, and the Request is serialized
		// again, so the body carries the payload as an escaped JSON string inside the outer JSON.
		mRequest.Value = gson.toJson(SampleFriendShop);
		String over = gson.toJson(mRequest);
		try {
			fh.post(URL.GetFriendShop, new StringEntity(over, "UTF-8"), "application/json", new BaseAjaxCallBack<String>(this, true, true) {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson = GsonHelper.GetBaseGson();
					Result result = gson.fromJson(t, Result.class);
					if (result.Check()) {
						NewFriendShop = gson.fromJson(result.getValue(), FriendShop.class);
						LoadView();
					} else {
						Toast.makeText(HomeActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onReLoad() {
					super.onReLoad();
					LoadCreateData();
				}

			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void LoadData() {
		Request mRequest = new Request();
		BaseFShopProdTypeReq mBaseFShopProdTypeReq = new BaseFShopProdTypeReq();
		int id0 = mFlowRadioGroup0.getCheckedRadioButtonId();
		int id1 = mFlowRadioGroup1.getCheckedRadioButtonId();
		int id2 = mFlowRadioGroup2.getCheckedRadioButtonId();

		mBaseFShopProdTypeReq.FriendShop = SampleFriendShop;
		mBaseFShopProdTypeReq.FShop_In_ProdType_Str = ((RadioButton) mFlowRadioGroup0.findViewById(id0)).getText().toString();
		mBaseFShopProdTypeReq.FShop_In_ProdType_Str1 = ((RadioButton) mFlowRadioGroup1.findViewById(id1)).getText().toString();
		mBaseFShopProdTypeReq.FShop_In_ProdType_Str2 = ((RadioButton) mFlowRadioGroup2.findViewById(id2)).getText().toString();

		mRequest.Value = gson.toJson(mBaseFShopProdTypeReq);
		String over = gson.toJson(mRequest);
		try {
			// onReLoad calls LoadData again, so a retry picks up whichever selections are checked
			// at that moment.
			fh.post(URL.GetFriendShopProducts, new StringEntity(over, "UTF-8"), "application/json", new BaseAjaxCallBack<String>(this, mPullRefreshStaggeredGridView,
					true) {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson = GsonHelper.GetBaseGson();
					Result result = gson.fromJson(t, Result.class);
					// isLoad is set before the code check, so it becomes true even when the server
					// reports an error.
					mProductAdapter.isLoad = true;
					// CheckCode decides success. CheckValue then separates two cases: a reply with
					// a list replaces the adapter's list outright, and an empty reply clears the
					// current list so that old products do not stay visible.
					if (result.CheckCode()) {
						if (result.CheckValue()) {
							mProductAdapter.mProducts = gson.fromJson(result.getValue(), new TypeToken<List<Product>>() {
							}.getType());
						} else {
							mProductAdapter.mProducts.clear();
						}
						mProductAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(HomeActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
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

	/**
	 * Rebuilds the three filter groups from NewFriendShop and shows its products. For each
	 * non-null category list, the group is emptied, a first all-option button is added and
	 * checked, then one button follows per category; a null list leaves that group as it was. Ids
	 * are base plus position: group 0 with three categories gets 10, 11, 12 and 13, group 1 starts
	 * at 20 and group 2 at 30.
	 */
	public void LoadView() {
		if (NewFriendShop != null) {
			if (NewFriendShop.FShop_In_ProdTypes != null) {
				mFlowRadioGroup0.removeAllViews();
				RadioButton rb0 = new RadioButton(this);
				rb0.setId(10);
				rb0.setText("全部");
				// This checked first button is the one LoadData reads until the user picks
				// another.
				rb0.setChecked(true);
				mFlowRadioGroup0.addView(rb0);
				for (int i = 0; i < NewFriendShop.FShop_In_ProdTypes.size(); i++) {
					FShop_In_ProdType Fip = NewFriendShop.FShop_In_ProdTypes.get(i);
					RadioButton rb = new RadioButton(this);
					rb.setText(Fip.ProdType.Name);
					rb.setChecked(false);
					rb.setId(10 + i + 1);
					mFlowRadioGroup0.addView(rb);
				}
			}
			if (NewFriendShop.FShop_In_ProdTypes1 != null) {
				mFlowRadioGroup1.removeAllViews();
				RadioButton rb1 = new RadioButton(this);
				rb1.setId(20);
				rb1.setText("全部");
				rb1.setChecked(true);
				mFlowRadioGroup1.addView(rb1);
				for (int i = 0; i < NewFriendShop.FShop_In_ProdTypes1.size(); i++) {
					FShop_In_ProdType Fip = NewFriendShop.FShop_In_ProdTypes1.get(i);
					RadioButton rb = new RadioButton(this);
					rb.setText(Fip.ProdType.Name);
					rb.setChecked(false);
					rb.setId(20 + i + 1);
					mFlowRadioGroup1.addView(rb);
				}
			}
			if (NewFriendShop.FShop_In_ProdTypes2 != null) {
				mFlowRadioGroup2.removeAllViews();
				RadioButton rb2 = new RadioButton(this);
				rb2.setId(30);
				rb2.setText("全部");
				rb2.setChecked(true);
				mFlowRadioGroup2.addView(rb2);
				for (int i = 0; i < NewFriendShop.FShop_In_ProdTypes2.size(); i++) {
					FShop_In_ProdType Fip = NewFriendShop.FShop_In_ProdTypes2.get(i);
					RadioButton rb = new RadioButton(this);
					rb.setText(Fip.ProdType.Name);
					rb.setChecked(false);
					rb.setId(30 + i + 1);
					mFlowRadioGroup2.addView(rb);
				}
			}

			// A null product list keeps whatever the grid already shows; otherwise the shop's list
			// becomes the adapter's list.
			if (NewFriendShop.Products != null) {

				mProductAdapter.mProducts = NewFriendShop.Products;

				mProductAdapter.notifyDataSetChanged();
			}
			SpFirstLoad = true;
		}
	}

	/**
	 * Window in milliseconds for the double-press exit, and the time of the last press that only
	 * showed the toast.
	 */
	long	waitTime	= 2000;
	long	touchTime	= 0;

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// touchTime starts at 0, so the first press always shows the toast. Example: presses at
		// 10000 and 11500 ms exit, but presses at 10000 and 12500 ms are 2500 ms apart, so the
		// second press toasts again and resets the window.
		if ((currentTime - touchTime) >= waitTime) {
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			touchTime = currentTime;
		} else {
			finish();
		}

	}

	@Override
	public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
		Intent intent = new Intent(HomeActivity.this, ProductInfoActivity.class);
		intent.putExtra("Product", gson.toJson(mProductAdapter.getItem(position)));
		startActivityForResult(intent, ProductInfoActivity.ACTIVITY_ID);
	}
}

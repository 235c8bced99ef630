/*
 * Shows a friend shop's header and product list, with a bottom dialog of three radio groups that
 * filter the products. onCreate parses the shop from the "FriendShop" intent extra and calls
 * LoadCreateData, which fetches the full shop; LoadView then fills the header, rebuilds the three
 * filter groups from the shop's type lists and shows the first products. Pull-down and the
 * dialog's OK button call LoadData, which sends the checked labels with page 1 and replaces the
 * list; pull-up calls LoadUpData, which requests the next page and appends. The three loaders
 * share the inherited pageNumber and end the screen with RESULT_CANCELED when no shop was passed
 * in.
 */
package com.aldador.hui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.R;
import com.aldador.hui.adapter.ProductAdapter;
import com.aldador.hui.model.BaseFShopProdTypeReq;
import com.aldador.hui.model.FShop_In_ProdType;
import com.aldador.hui.model.FriendShop;
import com.aldador.hui.model.Product;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;
import com.aldador.hui.view.FlowRadioGroup;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class FriendShopProductActivity_old extends BaseActivity implements
		OnItemClickListener {
	public static final int ACTIVITY_ID = 546;
	public LinearLayout HeaderView;
	// PullRefresh
	public ListView mProdListView;
	// Data
	public ProductAdapter mProductAdapter;
	/**
	 * Hidden in onCreate and made visible only by LoadView, so nothing shows until the shop
	 * response has been applied.
	 */
	public View ContentView;
	public TextView Name;
	public ImageView Image;

	/**
	 * SampleFriendShop is the shop parsed from the intent and sent with every request;
	 * NewFriendShop is the server's full copy and is what LoadView displays.
	 */
	public FriendShop SampleFriendShop, NewFriendShop;
	public FinalBitmap mFinalBitmap;
	/**
	 * Set to true by LoadView once the content has been shown.
	 */
	public boolean SpFirstLoad = false;

	public TextView Label;
	public TextView Info;

	/**
	 * Each group holds one filter dimension; the text of its checked button is sent as one of the
	 * three type strings in LoadData and LoadUpData.
	 */
	public FlowRadioGroup mFlowRadioGroup0, mFlowRadioGroup1,
			mFlowRadioGroup2;
	/**
	 * Each _Text view mirrors the label of its group's checked button; searchBtn opens the filter
	 * dialog.
	 */
	public TextView searchBtn, mFlowRadioGroup0_Text, mFlowRadioGroup1_Text,
			mFlowRadioGroup2_Text;
	/**
	 * Bottom-anchored filter dialog, built once in onCreate and reused for every opening.
	 */
	public Dialog mDialog;
	public LinearLayout mDialogContentView;
	public Button mDialogOkBtn;
	public ImageView mDialogClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_shop_product);

		ContentView = findViewById(R.id.ContentView);
		ContentView.setVisibility(View.GONE);

		// Inflated without a parent and added later as a non-selectable list header, so the shop
		// name and image scroll with the products.
		HeaderView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.friend_shop_product_list_header, null);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);

		Name = (TextView) HeaderView.findViewById(R.id.Name);
		Image = (ImageView) HeaderView.findViewById(R.id.Image);

		searchBtn = (TextView) findViewById(R.id.ShaiXuan);
		// The handler reads mDialog only when tapped, by which time the dialog below has been
		// created.
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.show();
			}
		});

		mDialog = new Dialog(this, R.style.Theme_searchDialog);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialogContentView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.dialog_search_prod, null);
		mFlowRadioGroup0 = (FlowRadioGroup) mDialogContentView
				.findViewById(R.id.FlowRadioGroup0);
		mFlowRadioGroup0_Text = (TextView) mDialogContentView
				.findViewById(R.id.FlowRadioGroup0_Text);

		// Keeps the label in sync with the checked button; the null check skips callbacks whose id
		// resolves to no button, such as -1 when the check is cleared.
		mFlowRadioGroup0.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton mrb = (RadioButton) group
						.findViewById(checkedId);
				if (null != mrb) {
					mFlowRadioGroup0_Text.setText(mrb.getText());
				}
			}
		});
		mFlowRadioGroup1 = (FlowRadioGroup) mDialogContentView
				.findViewById(R.id.FlowRadioGroup1);
		mFlowRadioGroup1_Text = (TextView) mDialogContentView
				.findViewById(R.id.FlowRadioGroup1_Text);
		// Same label syncing for the second filter group.
		mFlowRadioGroup1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton mrb = (RadioButton) group
						.findViewById(checkedId);
				if (null != mrb) {
					mFlowRadioGroup1_Text.setText(mrb.getText());
				}
			}
		});
		mFlowRadioGroup2 = (FlowRadioGroup) mDialogContentView
				.findViewById(R.id.FlowRadioGroup2);
		mFlowRadioGroup2_Text = (TextView) mDialogContentView
				.findViewById(R.id.FlowRadioGroup2_Text);
		// Same label syncing for the third filter group.
		mFlowRadioGroup2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton mrb = (RadioButton) group
						.findViewById(checkedId);
				if (null != mrb) {
					mFlowRadioGroup2_Text.setText(mrb.getText());
				}
			}
		});

		mDialogOkBtn = (Button) mDialogContentView.findViewById(R.id.btn_ok);
		// OK closes the dialog and reloads from page 1 with whatever buttons are now checked.
		mDialogOkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				FriendShopProductActivity_old.this.LoadData();
			}
		});
		mDialogClose = (ImageView) mDialogContentView
				.findViewById(R.id.btn_dialog_close);
		// Closing dismisses without reloading, so new choices stay checked but are only applied by
		// the next LoadData, including a pull-down.
		mDialogClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.setContentView(mDialogContentView);
		// The header is added before setAdapter, an order older Android versions require for
		// header views.
		mProdListView = mPullToRefreshListView.getRefreshableView();
		mProdListView.addHeaderView(HeaderView, null, false);
		// The adapter starts with an empty list; LoadView and the loaders replace or extend it.
		mProductAdapter = new ProductAdapter(this, new ArrayList<Product>());
		mProdListView.setAdapter(mProductAdapter);
		mProdListView.setOnItemClickListener(this);

		mFinalBitmap = FinalBitmap.create(this);

		// Gson returns null for a missing extra, which makes LoadCreateData finish with
		// RESULT_CANCELED.
		SampleFriendShop = gson.fromJson(
				getIntent().getStringExtra("FriendShop"), FriendShop.class);

		LoadCreateData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Installed in onStart, so each return to the foreground sets the same two handlers again:
		// pull-down reloads page 1 and pull-up appends the next page.
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LoadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LoadUpData();
					}
				});
	}

	/**
	 * Posts the intent shop as Value with page 1 and pageSize to GetFriendShop; on a passing Check
	 * the parsed shop goes to LoadView, otherwise the server message is toasted.
	 */
	public void LoadCreateData() {
		if (null == SampleFriendShop) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Request mRequest = new Request();
		mRequest.Value = gson.toJson(SampleFriendShop);
		pageNumber = 1;
		mRequest.Value1 = String.valueOf(pageNumber);// 页码
		mRequest.Value2 = String.valueOf(pageSize);
		String over = gson.toJson(mRequest);
		try {
			fh.post(URL.GetFriendShop,
					new StringEntity(over, "UTF-8"), "application/json",
					new BaseAjaxCallBack<String>(this, mPullToRefreshListView,
							true) {
						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							Gson gson = GsonHelper.GetBaseGson();
							Result mResult = gson.fromJson(response,
									Result.class);
							if (mResult.Check()) {
								NewFriendShop = gson.fromJson(
										mResult.getValue(), FriendShop.class);
								LoadView();
							} else {
								Toast.makeText(FriendShopProductActivity_old.this,
										mResult.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}

						@Override
						public void onReLoad() {
							super.onReLoad();
							// A reload re-runs this whole request from scratch.
							LoadCreateData();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void LoadData() {
		if (null == SampleFriendShop) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Request mRequest = new Request();
		BaseFShopProdTypeReq mBaseFShopProdTypeReq = new BaseFShopProdTypeReq();
		// Each checked id is resolved back to its RadioButton and its text is sent; after LoadView
		// the first button of every group is checked, so untouched groups send that default label.
		int id0 = mFlowRadioGroup0.getCheckedRadioButtonId();
		int id1 = mFlowRadioGroup1.getCheckedRadioButtonId();
		int id2 = mFlowRadioGroup2.getCheckedRadioButtonId();
		mBaseFShopProdTypeReq.FriendShop = SampleFriendShop;
		mBaseFShopProdTypeReq.FShop_In_ProdType_Str =((RadioButton) FriendShopProductActivity_old.this.mFlowRadioGroup0
				.findViewById(id0)).getText().toString();
		mBaseFShopProdTypeReq.FShop_In_ProdType_Str1 = ((RadioButton) FriendShopProductActivity_old.this.mFlowRadioGroup1
				.findViewById(id1)).getText().toString();
		mBaseFShopProdTypeReq.FShop_In_ProdType_Str2 = ((RadioButton) FriendShopProductActivity_old.this.mFlowRadioGroup2
				.findViewById(id2)).getText().toString();
		mRequest.Value = gson.toJson(mBaseFShopProdTypeReq);
		// Resetting to 1 here lets the next LoadUpData continue with page 2.
		pageNumber = 1;
		mRequest.Value1 = String.valueOf(pageNumber);// 页码
		mRequest.Value2 = String.valueOf(pageSize);
		String over = gson.toJson(mRequest);
		try {
			fh.post(URL.GetFriendShopProducts,
					new StringEntity(over, "UTF-8"), "application/json",
					new BaseAjaxCallBack<String>(this, mPullToRefreshListView,
							true) {
						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							Gson gson = GsonHelper.GetBaseGson();
							Result mResult = gson.fromJson(response,
									Result.class);
							// isLoad is set before the code check, so it becomes true even when
							// the server reports an error.
							mProductAdapter.isLoad = true;
							if (mResult.CheckCode()) {
								if (mResult.CheckValue()) {
									// A page with a value replaces the adapter's list with a newly
									// parsed one; a response without a value clears the current
									// list instead.
									mProductAdapter.mProducts = gson.fromJson(
											mResult.getValue(),
											new TypeToken<List<Product>>() {
											}.getType());
								} else {
									mProductAdapter.mProducts.clear();
								}
								mProductAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(FriendShopProductActivity_old.this,
										mResult.getMsg(), Toast.LENGTH_SHORT)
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

	/**
	 * Fetches the next page with the same filter strings as LoadData and appends it to the list.
	 */
	public void LoadUpData() {
		if (null == SampleFriendShop) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Request mRequest = new Request();
		BaseFShopProdTypeReq mBaseFShopProdTypeReq = new BaseFShopProdTypeReq();
		int id0 = mFlowRadioGroup0.getCheckedRadioButtonId();
		int id1 = mFlowRadioGroup1.getCheckedRadioButtonId();
		int id2 = mFlowRadioGroup2.getCheckedRadioButtonId();
		mBaseFShopProdTypeReq.FriendShop = SampleFriendShop;
		mBaseFShopProdTypeReq.FShop_In_ProdType_Str =((RadioButton) FriendShopProductActivity_old.this.mFlowRadioGroup0
				.findViewById(id0)).getText().toString();
		mBaseFShopProdTypeReq.FShop_In_ProdType_Str1 = ((RadioButton) FriendShopProductActivity_old.this.mFlowRadioGroup1
				.findViewById(id1)).getText().toString();
		mBaseFShopProdTypeReq.FShop_In_ProdType_Str2 = ((RadioButton) FriendShopProductActivity_old.this.mFlowRadioGroup2
				.findViewById(id2)).getText().toString();
		mRequest.Value = gson.toJson(mBaseFShopProdTypeReq);
		// Example: after LoadData pageNumber is 1, so the first pull-up asks for page 2; if the
		// list is empty it falls back to page 1 so the first page is requested instead.
		pageNumber++;
		if (mProductAdapter.mProducts.size() <= 0) {
			pageNumber = 1;
		}
		mRequest.Value1 = String.valueOf(pageNumber);// 页码
		mRequest.Value2 = String.valueOf(pageSize);
		String over = gson.toJson(mRequest);
		try {
			fh.post(URL.GetFriendShopProducts,
					new StringEntity(over, "UTF-8"), "application/json",
					new BaseAjaxCallBack<String>(this, mPullToRefreshListView,
							true) {
						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							Gson gson = GsonHelper.GetBaseGson();
							Result mResult = gson.fromJson(response,
									Result.class);
							mProductAdapter.isLoad = true;
							if (mResult.CheckCode()) {
								if (mResult.CheckValue()) {
									List<Product> ps = gson.fromJson(
											mResult.getValue(),
											new TypeToken<List<Product>>() {
											}.getType());
									// Results are appended; a response without a value leaves the
									// list as it was and only refreshes it.
									mProductAdapter.mProducts.addAll(ps);
								}
								mProductAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(FriendShopProductActivity_old.this,
										mResult.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// 这一页没有加载到，下次仍加载这一页
							pageNumber--;
						}

						@Override
						public void onReLoad() {
							super.onReLoad();
							LoadUpData();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing until a shop response has been parsed into NewFriendShop.
	 */
	public void LoadView() {
		if (null != NewFriendShop) {
			Name.setText(NewFriendShop.Name);
			if (null != NewFriendShop.BigImage) {
				mFinalBitmap.display(Image, NewFriendShop.BigImage.URL);
			}
			if (null != NewFriendShop.FShop_In_ProdTypes) {
				FShop_In_ProdType Fip;
				// Each group is cleared and rebuilt, which also resets the filter to its first
				// button; that button gets id 10 and is checked, and type i gets id 11 + i, so the
				// third type (i = 2) is 13 here, 23 in the second group and 33 in the third.
				mFlowRadioGroup0.removeAllViews();
				RadioButton rb0 = new RadioButton(this);
				rb0.setId(10);
				rb0.setText("全部");
				rb0.setChecked(true);
				mFlowRadioGroup0.addView(rb0);
				for (int i = 0; i < NewFriendShop.FShop_In_ProdTypes.size(); i++) {
					Fip = NewFriendShop.FShop_In_ProdTypes.get(i);
					RadioButton rb = new RadioButton(this);
					// The type name is the button label, and that label, not an id, is what
					// LoadData sends.
					rb.setText(Fip.ProdType.Name);
					rb.setChecked(false);
					rb.setId(i + 10 + 1);
					mFlowRadioGroup0.addView(rb);
				}

			}
			if (null != NewFriendShop.FShop_In_ProdTypes1) {
				FShop_In_ProdType Fip;
				mFlowRadioGroup1.removeAllViews();
				RadioButton rb1 = new RadioButton(this);
				rb1.setId(20);
				rb1.setText("全部");
				rb1.setChecked(true);
				mFlowRadioGroup1.addView(rb1);
				for (int i = 0; i < NewFriendShop.FShop_In_ProdTypes1.size(); i++) {
					Fip = NewFriendShop.FShop_In_ProdTypes1.get(i);
					RadioButton rb = new RadioButton(this);
					rb.setText(Fip.ProdType.Name);
					rb.setChecked(false);
					rb.setId(i + 20 + 1);
					mFlowRadioGroup1.addView(rb);
				}
			}
			if (null != NewFriendShop.FShop_In_ProdTypes2) {
				FShop_In_ProdType Fip;
				mFlowRadioGroup2.removeAllViews();
				RadioButton rb2 = new RadioButton(this);
				rb2.setId(30);
				rb2.setText("全部");
				rb2.setChecked(true);
				mFlowRadioGroup2.addView(rb2);
				for (int i = 0; i < NewFriendShop.FShop_In_ProdTypes2.size(); i++) {
					Fip = NewFriendShop.FShop_In_ProdTypes2.get(i);
					RadioButton rb = new RadioButton(this);
					rb.setText(Fip.ProdType.Name);
					rb.setChecked(false);
					rb.setId(i + 30 + 1);
					mFlowRadioGroup2.addView(rb);
				}
			}
			if (null == NewFriendShop.Products) {
			} else {
				// The shop's products become the adapter's list directly; a null list leaves the
				// current rows in place.
				mProductAdapter.mProducts = NewFriendShop.Products;
				mProductAdapter.notifyDataSetChanged();
			}
			// Reveals the content hidden in onCreate and records that the first load has
			// completed.
			ContentView.setVisibility(View.VISIBLE);
			SpFirstLoad = true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ProductInfoActivity.class);
		// The list position is shifted back by one for the header row added in onCreate before the
		// adapter lookup.
		intent.putExtra("Product", gson.toJson(mProductAdapter
				.getItem(position - 1)));
		startActivityForResult(intent, ProductInfoActivity.ACTIVITY_ID);
	}
}

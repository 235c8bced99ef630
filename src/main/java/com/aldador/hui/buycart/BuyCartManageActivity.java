/*
 * Screen that lists cart entries with pull-to-refresh, a check-all box, edit and delete, and
 * checkout. onCreate shows the locally stored cart at once. LoadData then posts to
 * GetUserAllBuyCart, with the login state for a saved user or the local JSON otherwise, and
 * replaces the adapter's list with the reply. The OK button's label holds the mode: leaving edit
 * mode with changes, or deleting, calls onBuyCartsChangEnd. For a saved user that uploads the list
 * and stores the reply; for a guest it removes entries locally and saves the result.
 */
package com.aldador.hui.buycart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.adapter.BuyCartItemAdapter;
import com.aldador.hui.model.BuyCart;
import com.aldador.hui.model.OrderCheck;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.model.User;
import com.aldador.hui.order.OrderCheckActivity;
import com.aldador.hui.order.OrderCheckHelper;
import com.aldador.hui.usermanage.UserLoginActivity;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class BuyCartManageActivity extends BaseActivity {

	/**
	 * Request code for checkout; onActivityResult does not check it.
	 */
	public static final int ACTIVITY_ID = 5;

	public BuyCartItemAdapter mBuyCartItemAdapter;

	public LinearLayout mEmptyView;
	public ListView mListView;
	public View ContentView;
	public CheckBox CheckAll;
	public ImageButton Edit;
	public Button OK;
	public TextView HeJiRMB;

	/**
	 * 是否编辑
	 */
	private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buycart_manage);

		// 初始化界面
		Edit = (ImageButton) findViewById(R.id.Edit);
		Edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored during a refresh, so an edit cannot race a reload that replaces
				// the adapter's list.
				if (mPullToRefreshListView.isRefreshing()) {
					Toast.makeText(BuyCartManageActivity.this, "加载中",
							Toast.LENGTH_SHORT).show();
				} else {
					if (isEdit) {
						isEdit = false;
						Edit.setImageResource(R.drawable.ic_action_editor_border_color);
						OK.setText("立即配送");
						// Syncs only if the adapter reports that something changed during editing;
						// the adapter is told editing ended in either case.
						if (mBuyCartItemAdapter.EDIT_ISCHANG) {
							onBuyCartsChangEnd();
						}
						mBuyCartItemAdapter.onBuyCartsChangEnd();
					} else {
						isEdit = true;
						Edit.setImageResource(R.drawable.ic_action_editor_vertical_align_top);
						OK.setText("删除");
						mBuyCartItemAdapter.onBuyCartsChangStart();
					}
				}
			}
		});
		OK = (Button) findViewById(R.id.OK);
		OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPullToRefreshListView.isRefreshing()) {
					Toast.makeText(BuyCartManageActivity.this, "加载中",
							Toast.LENGTH_SHORT).show();
				} else {
					// The label text is the mode flag, so these strings must match the ones set in
					// the Edit handler exactly.
					if (OK.getText().toString().equals("删除")) {
						isEdit = false;
						Edit.setImageResource(R.drawable.ic_action_editor_border_color);
						OK.setText("立即配送");
						// Order matters: mark the deletions, then sync (for a guest this drops the
						// marked entries), then end the adapter's edit mode.
						mBuyCartItemAdapter.setDelChecked();
						onBuyCartsChangEnd();
						mBuyCartItemAdapter.onBuyCartsChangEnd();
					} else if (OK.getText().toString().equals("立即配送")) {
						Intent intent = new Intent();
						if (mUser == null) {
							Toast.makeText(BuyCartManageActivity.this, "请登录",
									Toast.LENGTH_SHORT).show();
							intent.setClass(BuyCartManageActivity.this,
									UserLoginActivity.class);
							startActivityForResult(intent, UserLoginActivity.ACTIVITY_ID);
						} else {
							List<BuyCart> mBuyCarts = mBuyCartItemAdapter
									.getCheckedBuyCarts();
							// Checkout needs at least one checked entry.
							if (mBuyCarts.size() <= 0) {
								Toast.makeText(BuyCartManageActivity.this,
										"请勾选需要配送的商品", Toast.LENGTH_SHORT)
										.show();
							} else {
								intent.setClass(BuyCartManageActivity.this,
										OrderCheckActivity.class);
								OrderCheck mOrderCheck = OrderCheckHelper
										.CreateOrderCheck(mBuyCarts);
								// The order summary is passed to the next screen as a JSON string
								// under "OrderCheck".
								intent.putExtra("OrderCheck",
										gson.toJson(mOrderCheck));
								startActivityForResult(intent, ACTIVITY_ID);
							}
						}
					}
				}
			}
		});
		CheckAll = (CheckBox) findViewById(R.id.CheckAll);
		CheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mBuyCartItemAdapter.setCheckedAll(isChecked);
			}
		});
		HeJiRMB = (TextView) findViewById(R.id.HeJiRMB);
		ContentView = findViewById(R.id.ContentView);
		// Hidden until the adapter has data.
		ContentView.setVisibility(View.GONE);

		// 初始化空List视图
		mEmptyView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.buycart_manage_list_e_view, null);
		mEmptyView.findViewById(R.id.go).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 下拉刷新
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		mPullToRefreshListView.setOnRefreshListener(this);
		((ViewGroup) mPullToRefreshListView.getParent()).addView(mEmptyView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPullToRefreshListView.setEmptyView(mEmptyView);

		// 列表适配器
		mBuyCartItemAdapter = new BuyCartItemAdapter(this,
				new ArrayList<BuyCart>());
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(mBuyCartItemAdapter);

		// The stored cart is shown first so the screen is filled while the network load runs;
		// LoadData then replaces it.
		mBuyCartItemAdapter.BuyCarts = BuyCartHelper.getLocaBuyCarts();
		mBuyCartItemAdapter.CreateData();
		mBuyCartItemAdapter.notifyDataSetChanged();
		ContentView.setVisibility(View.VISIBLE);
		LoadData();
	}

	public void onBuyCartsChangEnd() {
		User mUser = AldaDorApplication.mJuJiaoMallApplication.getSavedUser();
		if (mUser != null) {
			Request mRequest = new Request();
			mRequest.UserLoginState = mUser.NowUserLoginState;
			// Sends the adapter's whole current list; a reply with a value replaces both the
			// adapter's list and the local store.
			mRequest.Value = gson.toJson(mBuyCartItemAdapter.BuyCarts);
			try {
				fh.post(URL.UpNowBuyCarts,
						new StringEntity(gson.toJson(mRequest), "UTF-8"),
						"application/json", new BaseAjaxCallBack<String>(this,
								mPullToRefreshListView, true) {

							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);
								Gson gson = GsonHelper.GetBaseGson();
								Result result = gson.fromJson(response,
										Result.class);
								if (result.CheckCode()) {
									if (result.CheckValue()) {
										List<BuyCart> BuyCarts = gson
												.fromJson(
														result.getValue(),
														new TypeToken<List<BuyCart>>() {
														}.getType());
										mBuyCartItemAdapter.BuyCarts = BuyCarts;
										BuyCartHelper.saveLocaBuyCarts(BuyCarts);
									}
									// Rebuilds the adapter's data even when the reply has no
									// value, so it reflects the list as it now stands.
									mBuyCartItemAdapter.CreateData();
									mBuyCartItemAdapter.notifyDataSetChanged();
									ContentView.setVisibility(View.VISIBLE);
								} else {
									Toast.makeText(BuyCartManageActivity.this,
											result.getMsg(),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onReLoad() {
								super.onReLoad();
								// A reload retries the same sync with the adapter's list as it
								// stands at that moment.
								onBuyCartsChangEnd();
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// Guest path: entries are removed locally and nothing goes to the network.
			mBuyCartItemAdapter.onLocaBuyCartsChangCheckDel();
			BuyCartHelper.saveLocaBuyCarts(mBuyCartItemAdapter.BuyCarts);
		}
	}

	@Override
	public void LoadData() {
		Request mRequest = new Request();
		User mUser = AldaDorApplication.mJuJiaoMallApplication.getSavedUser();
		if (mUser != null) {
			mRequest.UserLoginState = mUser.NowUserLoginState;
		} else {
			String jsonStr = BuyCartHelper.getLocaBuyCartsJsonStr();
			// A guest with nothing stored has nothing to send, so the spinner is stopped and the
			// request is skipped.
			if (jsonStr.equals("")) {
				mPullToRefreshListView.onRefreshComplete();
				return;
			} else {
				// A guest sends the local cart so the server can return the full entries for it.
				mRequest.Value = jsonStr;
			}
		}
		try {
			fh.post(URL.GetUserAllBuyCart,
					new StringEntity(gson.toJson(mRequest), "UTF-8"),
					"application/json", new BaseAjaxCallBack<String>(this,
							mPullToRefreshListView, true) {

						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(response,
									Result.class);
							// Set before the code check, so it is true even when the server
							// returns an error.
							mBuyCartItemAdapter.isLoad = true;
							if (result.CheckCode()) {
								if (result.CheckValue()) {
									List<BuyCart> BuyCarts = gson.fromJson(
											result.getValue(),
											new TypeToken<List<BuyCart>>() {
											}.getType());
									// Unlike onBuyCartsChangEnd, this does not write the reply to
									// the local store.
									mBuyCartItemAdapter.BuyCarts = BuyCarts;
								}
								mBuyCartItemAdapter.CreateData();
								mBuyCartItemAdapter.notifyDataSetChanged();
								ContentView.setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(BuyCartManageActivity.this,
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child screen that returns RESULT_OK, whether login or checkout, triggers a reload.
		if (resultCode == RESULT_OK) {
			LoadData();
		}
	}
}

/*
 * Builds the account screen. SetUp binds rows in the layout to clicks that open the login,
 * profile, address, voucher, order, scanner and info screens, then calls LoadData. LoadData posts
 * the saved user's login state to URL.CheckUserLoginState; a passing response saves the returned
 * user and shows its name, while a failing one shows the login prompt and, for code 110, deletes
 * the saved user. The result field holds the latest check response and starts at code 110, so a
 * tap on the user row opens login until a check returns another code. onActivityResult reloads
 * after login or profile screens report success, and it forwards a scanned code to
 * PostVoucherQCode.
 */
package com.aldador.hui.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qr_codescan.MipcaActivityCapture;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.igexin.sdk.PushManager;
import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.activity.AboutJuJiaoActivity;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.activity.ZhaoShangShuoMingActivity;
import com.aldador.hui.location.LocationManageActivity;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.model.User;
import com.aldador.hui.order.OrderManageActivity;
import com.aldador.hui.usermanage.UserInfoActivity;
import com.aldador.hui.usermanage.UserLoginActivity;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;
import com.aldador.hui.voucher.VoucherManageActivity;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class MeHolder extends BaseHolder {

	public PullToRefreshScrollView mPullToRefreshScrollView;
	public ImageView Logo;
	public Result result = new Result();
	public LinearLayout qCode;

	private LinearLayout mLinearLayout;
	public LinearLayout UserInfo;
	public TextView Name;
	public LinearLayout Location;
	public LinearLayout Voucher;
	public LinearLayout AboutJuJiao;
	public LinearLayout ZhaoShangShuoMing;
	public LinearLayout AllBillOrder;
	public LinearLayout NotPayBillOrder;

	public MeHolder(LinearLayout linearlayout, BaseActivity activity) {
		super(linearlayout, null, activity);
		mLinearLayout = linearlayout;
		result.setCode(110);
	}

	@Override
	public void SetUp() {
		super.SetUp();

		mPullToRefreshScrollView = (PullToRefreshScrollView) mLinearLayout
				.findViewById(R.id.ptr_layout);
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						LoadData();
					}
				});
		UserInfo = (LinearLayout) mLinearLayout.findViewById(R.id.UserInfo);
		UserInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login opens with 6868 when the last check gave 110 or no user is saved;
				// otherwise the profile opens with 1213. onActivityResult handles both codes.
				if (result.getCode() == 110
						|| mJuJiaoMallApplication.getSavedUser() == null) {
					mActivity.startActivityForResult(new Intent(mActivity,
							UserLoginActivity.class), 6868);
				} else {
					Intent intent = new Intent(mActivity,
							UserInfoActivity.class);
					mActivity.startActivityForResult(intent, 1213);
				}
			}
		});
		Logo = (ImageView) UserInfo.findViewById(R.id.Logo);
		Location = (LinearLayout) mLinearLayout.findViewById(R.id.Location);
		Location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckUser()) {
					Intent intent = new Intent(mActivity,
							LocationManageActivity.class);
					// Location and Voucher both use request code 5, which onActivityResult does
					// not handle, so returning from them triggers no reload.
					mActivity.startActivityForResult(intent, 5);
				}
			}
		});
		Voucher = (LinearLayout) mLinearLayout.findViewById(R.id.Voucher);
		Voucher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckUser()) {
					Intent intent = new Intent(mActivity,
							VoucherManageActivity.class);
					mActivity.startActivityForResult(intent, 5);
				}
			}
		});
		qCode = (LinearLayout) mLinearLayout.findViewById(R.id.qCode);
		qCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckUser()) {
					Intent intent = new Intent();
					intent.setClass(mActivity, MipcaActivityCapture.class);
					// The scan comes back under SCANNING_REQUEST_CODE (11), and onActivityResult
					// passes it to PostVoucherQCode.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mActivity.startActivityForResult(intent,
							SCANNING_REQUEST_CODE);
				}
			}
		});
		AboutJuJiao = (LinearLayout) mLinearLayout
				.findViewById(R.id.AboutJuJiao);
		AboutJuJiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						AboutJuJiaoActivity.class);
				mActivity.startActivity(intent);
			}
		});
		ZhaoShangShuoMing = (LinearLayout) mLinearLayout
				.findViewById(R.id.ZhaoShangShuoMing);
		ZhaoShangShuoMing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						ZhaoShangShuoMingActivity.class);
				mActivity.startActivity(intent);
			}
		});
		AllBillOrder = (LinearLayout) mLinearLayout
				.findViewById(R.id.AllBillOrder);
		AllBillOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckUser()) {
					Intent intent = new Intent(mActivity,
							OrderManageActivity.class);
					// Both order rows open the same screen with request code 564 and differ only
					// in the Order_State_ID extra: 0 here, 3 below.
					intent.putExtra("Order_State_ID", 0);
					mActivity.startActivityForResult(intent, 564);
				}
			}
		});
		NotPayBillOrder = (LinearLayout) mLinearLayout
				.findViewById(R.id.NotPayBillOrder);
		NotPayBillOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckUser()) {
					Intent intent = new Intent(mActivity,
							OrderManageActivity.class);
					intent.putExtra("Order_State_ID", 3);
					mActivity.startActivityForResult(intent, 564);
				}
			}
		});
		Name = (TextView) mLinearLayout.findViewById(R.id.Name);
		// Draws a black shadow with radius 1 at offset (1, 1) behind the name.
		Name.setShadowLayer(1, 1, 1, Color.BLACK);


		// 获取数据
		LoadData();

	}

	private static final int SCANNING_REQUEST_CODE = 11;

	/**
	 * Reads the saved user from the application singleton. When there is none, it shows a toast
	 * and opens login with 6868, so a successful login comes back through onActivityResult and
	 * reloads. Callers go on only when it returns true.
	 */
	public boolean CheckUser() {
		User user = AldaDorApplication.mJuJiaoMallApplication.getSavedUser();
		if (user == null) {
			Toast.makeText(mActivity, "请登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(mActivity, UserLoginActivity.class);
			mActivity.startActivityForResult(intent, 6868);
		}
		return user != null;
	}

	@Override
	public void LoadData() {
		super.LoadData();
		// No request is sent without a saved user, so the refresh indicator has to be stopped here
		// directly.
		User user = mJuJiaoMallApplication.getSavedUser();
		if (user == null) {
			Name.setText("点击这里登录。");
			Logo.setImageResource(R.drawable.ic_action_action_assignment_ind);
			mPullToRefreshScrollView.onRefreshComplete();
		} else {
			Request mRequest = new Request();
			mRequest.UserLoginState = user.NowUserLoginState;
			// The request holds a reference to this same login-state object, so the ClientID set
			// after linking it still ends up in the JSON built below.
			user.NowUserLoginState.ClientID = PushManager.getInstance()
					.getClientid(mActivity);
			try {
				mActivity.fh
						.post(URL.CheckUserLoginState,
								new StringEntity(
										mActivity.gson.toJson(mRequest),
										"UTF-8"),
								"application/json",
								new BaseAjaxCallBack<String>(mActivity,
										mPullToRefreshScrollView, true) {
									public void onSuccess(String t) {
										super.onSuccess(t);
										Gson gson = GsonHelper.GetBaseGson();
										Result result = gson.fromJson(t,
												Result.class);
										// Storing every response lets the user-row click see the
										// latest code, including a failing one.
										MeHolder.this.result = result;
										if (result.CheckCode()) {
											// The user returned by the server replaces the saved
											// one, and later checks post its login state.
											User user = gson.fromJson(
													result.getValue(),
													User.class);
											mJuJiaoMallApplication
													.saveUser(user);
											Name.setText("你好，" + user.UserName);
											Logo.setImageResource(R.drawable.logo);
											Toast.makeText(
													mActivity,
													"欢迎回来，" + user.UserName,
													Toast.LENGTH_SHORT).show();
										} else {
											Name.setText("点击这里登录。");
											Logo.setImageResource(R.drawable.ic_action_action_assignment_ind);
											Toast.makeText(mActivity,
													result.getMsg(), Toast.LENGTH_SHORT).show();
											// Only code 110 clears the saved user. Other failing
											// codes keep it, so the next LoadData posts the same
											// state again.
											if (result.getCode() == 110) {
												mJuJiaoMallApplication
														.deleteUser();
											}
										}
									}

									public void onReLoad() {
										super.onReLoad();
										LoadData();
									}

									// A network failure shows the login prompt but keeps both the
									// saved user and the result field.
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										super.onFailure(t, errorNo, strMsg);
										Name.setText("点击这里登录。");
										Logo.setImageResource(R.drawable.ic_action_action_assignment_ind);
									}
								});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only "Location" gets its own icon, and "Order" and any other string get the same one. A null
	 * type throws NullPointerException.
	 */
	public static int SwichTypeGetRes(String type) {
		if (type.equals("Order")) {
			return R.drawable.ic_action_content_paste;
		} else {
			if (type.equals("Location")) {
				return R.drawable.ic_action_location_place;
			} else
				return R.drawable.ic_action_content_paste;
		}
	}

	/**
	 * The first switch reloads after login (6868) or profile (1213) only on RESULT_OK with a
	 * "Result" extra of "Succes", and the null checks skip returns without that extra. The second
	 * switch handles the scanner code on its own.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 6868: {
			switch (resultCode) {
			case Activity.RESULT_OK: {
				if (data.getStringExtra("Result") != null)
					if (data.getStringExtra("Result").equals("Succes"))
						LoadData();
				break;
			}
			default:
				break;
			}
			break;
		}
		case 1213: {
			switch (resultCode) {
			case Activity.RESULT_OK: {
				if (data.getStringExtra("Result") != null)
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
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				// The scanner puts its text under the lower-case key "result", unlike the "Result"
				// extra read above.
				Bundle bundle = data.getExtras();
				String qCodeStr = bundle.getString("result");
				PostVoucherQCode(qCodeStr);
			}
			break;
		}

	}

	/**
	 * Checks the inherited mUser field, not the saved user that CheckUser reads. A passing
	 * response shows a toast and opens the voucher list, and a failing one shows the server's
	 * message.
	 */
	public void PostVoucherQCode(String qcode) {
		Request mRequest = new Request();
		if (mUser == null) {
			Toast.makeText(mActivity, "请登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(mActivity, UserLoginActivity.class);
			mActivity.startActivityForResult(intent, 6868);
		} else {
			mRequest.UserLoginState = mUser.NowUserLoginState;
			mRequest.Value = qcode;
			try {
				mActivity.fh.post(URL.PostVoucherQCode,
						new StringEntity(mActivity.gson.toJson(mRequest),
								"UTF-8"), "application/json",
						new BaseAjaxCallBack<String>(mActivity, true, true) {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Gson gson = GsonHelper.GetBaseGson();
								Result result = gson.fromJson(t, Result.class);
								if (result.CheckCode()) {
									Toast.makeText(context, "领取成功！",
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(context,
											VoucherManageActivity.class);
									context.startActivity(intent);
								} else {
									Toast.makeText(context, result.getMsg(),
											Toast.LENGTH_SHORT).show();
								}
							}

							// Unlike the other callbacks, onReLoad here only calls super and does
							// not post the code again.
							public void onReLoad() {
								super.onReLoad();
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

}

/*
 * Final step of account registration. It takes the partly filled user passed in as JSON, asks for
 * the password twice and posts the user to the register endpoint. On a successful reply the
 * returned user is saved through the application object, the last cart data is uploaded and the
 * new-address screen opens. When that screen returns, this one finishes with RESULT_OK. A back
 * press instead returns RESULT_CANCELED with the current user JSON. A flag blocks a second submit
 * while a request is in flight.
 */
package com.aldador.hui.usermanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.buycart.BuyCartHelper;
import com.aldador.hui.location.LocationEditActivity;
import com.aldador.hui.model.BaseUser;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.model.User;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;
import com.aldador.hui.util.URL;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class UserRegister_Set_PasswordActivity extends BaseActivity  {
	public final static int ACTIVITY_ID = 0x04;
	public BaseUser bUser;
	private EditText PassWord1, PassWord2;
	private Button OK;
	/**
	 * True from the moment a request is sent until either callback runs; a tap in that window only
	 * shows a toast and sends nothing.
	 */
	private boolean OKisClick;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register_set_password);
		// The caller must supply a "BaseUser" string extra, because onCreate cannot proceed
		// without it; gson, like fh below, is not declared here and comes from the parent class.
		bUser = gson.fromJson(getIntent().getExtras().getString("BaseUser"),
				BaseUser.class);
		PassWord1 = (EditText) findViewById(R.id.PassWord1);
		PassWord2 = (EditText) findViewById(R.id.PassWord2);
		OK = (Button) findViewById(R.id.OK);
		OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String PassWord1str = PassWord1.getText().toString();
				String PassWord2str = PassWord2.getText().toString();
				// Checks run in this order: either field empty, then mismatch, then the in-flight
				// guard. Each failing check ends with a toast and no request.
				if (PassWord1str.length() > 0 && PassWord2str.length() > 0) {
					if (!PassWord1str.equals(PassWord2str)) {
						Toast.makeText(UserRegister_Set_PasswordActivity.this,
								"两次输入的密码不匹配", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// Stored before the in-flight check, so a blocked tap or a later back
						// press still carries the typed password in bUser.
						bUser.PassWord = PassWord1str;
						// 提交网络，注册账号
						if (!OKisClick) {
							OKisClick = true;
						} else {
							// 防止重复点击
							Toast.makeText(UserRegister_Set_PasswordActivity.this,
									"正在注册", Toast.LENGTH_SHORT).show();
							return;
						}
						Request mRequest = new Request();
						// The user is serialised twice: bUser becomes a JSON string held in Value,
						// and the Request is then serialised, so Value reaches the server as an
						// escaped JSON string rather than a nested object.
						mRequest.Value = gson.toJson(bUser);
						try {
							String params = gson.toJson(mRequest);
							// Built with only the context, the callback shows the default progress
							// dialog on start and the retry dialog on failure.
							fh.post(URL.UserRegister,
									new StringEntity(params, "UTF-8"),
									"application/json",
									new BaseAjaxCallBack<String>(
											UserRegister_Set_PasswordActivity.this) {
										@Override
										public void onSuccess(String t) {
											// The parent call dismisses the progress dialog before
											// the reply is parsed.
											super.onSuccess(t);
											OKisClick = false;
											Gson gson = GsonHelper
													.GetBaseGson();
											Result result = gson.fromJson(t,
													Result.class);
											// Only when Check() passes is Value parsed as the
											// registered User; otherwise the server message is
											// shown and the user may tap OK again.
											if (result.Check()) {
												User mUser = gson.fromJson(
														result.getValue(),
														User.class);
												AldaDorApplication.mJuJiaoMallApplication
														.saveUser(mUser);
												BuyCartHelper mBuyCartHelper = new BuyCartHelper(
														new BuyCartHelper.BuyCartCallBack() {
															@Override
															public void onSuccess() {
															}

															@Override
															public void onFailure() {
															}
														});
												// Both callbacks are empty, so the outcome of the
												// cart upload does not affect registration.
												mBuyCartHelper
														.upLastBuyCartsData(UserRegister_Set_PasswordActivity.this);
												Toast.makeText(
														UserRegister_Set_PasswordActivity.this,
														"注册成功！",
														Toast.LENGTH_SHORT)
														.show();
												Intent intent = new Intent(UserRegister_Set_PasswordActivity.this, LocationEditActivity.class);
												intent.putExtra("Type", "New");
												// Request code 6 is the one matched in
												// onActivityResult.
												startActivityForResult(intent, 6);
												
											} else {
												Toast.makeText(
														UserRegister_Set_PasswordActivity.this,
														result.getMsg(),
														Toast.LENGTH_SHORT)
														.show();
											}
										}
										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {
											super.onFailure(t, errorNo,
													strMsg);
											// Cleared so the user can retry after a network error.
											OKisClick = false;
										}
									});
						} catch (UnsupportedEncodingException e) {

							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(UserRegister_Set_PasswordActivity.this,
							"请输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("BaseUser", gson.toJson(bUser));
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code from the address screen, including a cancel, finishes this screen with
		// RESULT_OK and the "Result" extra.
		if (requestCode == 6) {
			Intent intent = new Intent();
			intent.putExtra("Result", "Succes");
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
	}
}

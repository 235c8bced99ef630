/*
 * Collects a user name of at most 12 characters and an email address, asks the server at
 * URL.CheckUserNameAndEmail whether they may be used, and on a passing check opens
 * UserRegister_Set_PasswordActivity. The BaseUser in bUser is the state that moves between
 * screens: it is sent forward as JSON under the "BaseUser" extra, replaced from that extra when
 * the next screen is cancelled, and copied into the fields in onStart. A "Succes" result from the
 * next screen is passed up to this screen's caller and ends this screen, while Back returns
 * RESULT_CANCELED with the current bUser.
 */
package com.aldador.hui.usermanage;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.aldador.hui.R;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.model.BaseUser;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;
import com.aldador.hui.util.Util;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class UserRegister_InfoActivity extends BaseActivity {
	/**
	 * Request code for the password screen; onActivityResult only reacts to results that carry
	 * this code.
	 */
	public static final int ACTIVITY_ID = 4;
	public BaseUser bUser;
	public AlertDialog mAlertDialog;

	private EditText UserName;
	private EditText Email;
	private Button Put;
	public static final String YZM_MSG1 = "您的注册验证码为：";
	public static final String YZM_MSG2 = " 感谢注册示例订餐！";
	/**
	 * True while a check request is in flight; the success, failure and encoding-error paths each
	 * reset it so the button can be pressed again.
	 */
	private boolean OKisClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register_info);
		bUser = new BaseUser();
		UserName = (EditText) findViewById(R.id.UserName);
		Email = (EditText) findViewById(R.id.Email);
		Put = (Button) findViewById(R.id.Put);
		Put.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uStr = UserName.getText().toString();
				if (uStr == null) {
					Toast.makeText(UserRegister_InfoActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
				} else if (uStr.length() <= 0) {
					Toast.makeText(UserRegister_InfoActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
				} else if (uStr.length() > 12) {
					Toast.makeText(UserRegister_InfoActivity.this, "用户名 字数限制为12位", Toast.LENGTH_SHORT).show();
				} else {
					// The name is stored before the email is validated, so a later email error
					// still leaves the new name in bUser.
					bUser.UserName = uStr;
					String eStr = Email.getText().toString();
					if (eStr == null) {
						Toast.makeText(UserRegister_InfoActivity.this, "请输入邮箱地址", Toast.LENGTH_SHORT).show();
					} else if (eStr.length() <= 0) {
						Toast.makeText(UserRegister_InfoActivity.this, "请输入邮箱地址", Toast.LENGTH_SHORT).show();
					} else if (!Util.isEmail(eStr)) {
						Toast.makeText(UserRegister_InfoActivity.this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
					} else {
						bUser.Email = eStr;

						// Repeat taps during a pending request only show a toast instead of
						// sending a second check.
						if (!OKisClick) {
							OKisClick = true;

							Request mRequest = new Request();
							// The user is nested as a JSON string inside Request.Value, and that
							// Request is serialized again as the UTF-8 body.
							mRequest.Value = gson.toJson(bUser);

							try {
								fh.post(URL.CheckUserNameAndEmail, new StringEntity(gson.toJson(mRequest),
										"UTF-8"), "application/json", new BaseAjaxCallBack<String>(
										UserRegister_InfoActivity.this) {
									@Override
									public void onSuccess(String t) {
										super.onSuccess(t);
										// Cleared before the answer is parsed, so the button is
										// usable again whether the server accepts or rejects.
										OKisClick = false;
										Gson gson = GsonHelper.GetBaseGson();
										Result result = gson.fromJson(t, Result.class);
										if (result.CheckCode()) {
											Intent intent = new Intent(UserRegister_InfoActivity.this,
													UserRegister_Set_PasswordActivity.class);
											intent.putExtra("BaseUser", gson.toJson(bUser));
											startActivityForResult(intent, ACTIVITY_ID);
										} else {
											Toast.makeText(UserRegister_InfoActivity.this, result.getMsg(),
													Toast.LENGTH_SHORT).show();
											// A rejected pair empties both fields in bUser; the
											// text fields on screen keep what the user typed.
											bUser.UserName = "";
											bUser.Email = "";
										}
									}

									@Override
									public void onFailure(Throwable t, int errorNo, String strMsg) {
										super.onFailure(t, errorNo, strMsg);
										// A network failure resets the same state as a rejection.
										OKisClick = false;
										bUser.UserName = "";
										bUser.Email = "";
									}
								});
							} catch (UnsupportedEncodingException e) {
								// StringEntity throws this only if UTF-8 is unsupported; the flag
								// is still reset so the button is not left locked.
								e.printStackTrace();
								OKisClick = false;
								bUser.UserName = "";
								bUser.Email = "";
							}
						} else {
							Toast.makeText(UserRegister_InfoActivity.this, "正在验证中", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Copies the stored name and email into the fields each time the screen becomes visible.
		UserName.setText(bUser.UserName);
		Email.setText(bUser.Email);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTIVITY_ID) {
			switch (resultCode) {
				case RESULT_OK:
					// Only a "Succes" extra forwards success up the chain; any other value leaves
					// this screen open.
					if (data.getStringExtra("Result").equals("Succes")) {
						Intent intent = new Intent();
						intent.putExtra("Result", "Succes");
						setResult(RESULT_OK, intent);
						finish();
					}
					break;
				case RESULT_CANCELED:
					// Replaces bUser with the JSON copy the password screen returned under
					// "BaseUser".
					bUser = gson.fromJson(data.getStringExtra("BaseUser"), BaseUser.class);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 返回
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The current bUser is returned with the cancel result so the caller receives the data
		// entered so far.
		intent.putExtra("BaseUser", gson.toJson(bUser));
		setResult(RESULT_CANCELED, intent);
		finish();
	}

}

/*
 * Validates a mobile number, asks the server at URL.CheckUserNameAndEmail whether it is free, and
 * after a passing check shows a dialog whose send button creates a four-digit code, texts it from
 * this device to that number and opens UserRegister_Phone_YzmActivity. The number is kept in
 * bUser.UserName and the code in bUser.Yzm, and bUser travels between screens as JSON under the
 * "BaseUser" extra. onCreate builds the dialog with LoadDialog right after wiring the button, so
 * it exists before any asynchronous check can succeed and show it. A "Succes" result from the code
 * screen is forwarded to this screen's caller, and a cancel replaces bUser with the returned JSON.
 */
package com.aldador.hui.usermanage;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.Menu;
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
import java.security.SecureRandom;
import java.util.Random;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class UserRegister_PhoneActivity extends BaseActivity {
	/**
	 * Request code for the code-entry screen; onActivityResult ignores results with any other
	 * code.
	 */
	public static final int ACTIVITY_ID = 4;
	public BaseUser bUser;
	public AlertDialog mAlertDialog;

	private EditText Phone;
	private Button Put;
	public static final String YZM_MSG1 = "您的注册验证码为：";
	public static final String YZM_MSG2 = " 感谢注册示例订餐！";
	/**
	 * Set while a check request is in flight; the success, failure and encoding-error paths clear
	 * it.
	 */
	private boolean OKisClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register_phone);
		bUser = new BaseUser();
		Phone = (EditText) findViewById(R.id.Phone);
		Put = (Button) findViewById(R.id.Put);
		Put.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pStr = Phone.getText().toString();
				if (pStr == null) {
					Toast.makeText(UserRegister_PhoneActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				} else if (pStr.length() <= 0) {
					Toast.makeText(UserRegister_PhoneActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				} else if (!Util.isMobile(pStr)) {
					Toast.makeText(UserRegister_PhoneActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				} else {
					// The phone number is stored in the UserName field, which the check request
					// and the later screens read as the number.
					bUser.UserName = pStr;

					if (!OKisClick) {
						OKisClick = true;

						Request mRequest = new Request();
						// bUser is serialized into Request.Value and the whole Request is
						// serialized again as the JSON body.
						mRequest.Value = gson.toJson(bUser);

						try {
							fh.post(URL.CheckUserNameAndEmail, new StringEntity(gson.toJson(mRequest),
									"UTF-8"), "application/json", new BaseAjaxCallBack<String>(
									UserRegister_PhoneActivity.this) {
								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									// Cleared before parsing so both an accepted and a rejected
									// answer unlock the button.
									OKisClick = false;
									Gson gson = GsonHelper.GetBaseGson();
									Result result = gson.fromJson(t, Result.class);
									if (result.CheckCode()) {
										Toast.makeText(UserRegister_PhoneActivity.this, "恭喜，该手机号码没被注册！", Toast.LENGTH_SHORT)
												.show();
										// No SMS is sent here; sending waits until the user
										// confirms in the dialog built by LoadDialog.
										mAlertDialog.show();
									} else {
										Toast.makeText(UserRegister_PhoneActivity.this, result.getMsg(),
												Toast.LENGTH_SHORT).show();
										// A rejection clears the stored number while the text
										// field keeps what the user typed.
										bUser.UserName = "";
									}
								}

								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									// Unlike a rejection, a failure keeps bUser.UserName as
									// entered.
									OKisClick = false;
								}
							});
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							OKisClick = false;
						}
					} else {
						Toast.makeText(UserRegister_PhoneActivity.this, "正在注册", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		LoadDialog();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Phone.setText(bUser.UserName);
	}

	/**
	 * Builds mAlertDialog once per activity; it is shown only from the check's success callback.
	 */
	private void LoadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("由于本公司业务发展有限，该验证码短信是由您的手机发送到这个手机号码的，短信费用将由您承担，不便之处，请您谅解。。");
		builder.setTitle("发送验证码");
		builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {
					// A new generator is created per send, so each press of the send button yields
					// a fresh code.
					Random mRandom = new SecureRandom();
					// The number is read from the field at the moment the send button is pressed.
					String pStr = Phone.getText().toString();
					// Each nextInt(9) call returns a single decimal digit, so the concatenation is
					// always exactly four characters, the length the code screen cuts out of an
					// incoming message.
					String yzm = mRandom.nextInt(9) + "" + mRandom.nextInt(9) + "" + mRandom.nextInt(9) + ""
							+ mRandom.nextInt(9);
					// An immutable broadcast PendingIntent wrapping an empty Intent is passed as
					// the sent-status callback.
					PendingIntent mPI = PendingIntent.getBroadcast(UserRegister_PhoneActivity.this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
					SmsManager mSmsManager = SmsManager.getDefault();
					// The body is YZM_MSG1, then the code, then YZM_MSG2, so the code starts right
					// after the YZM_MSG1 prefix.
					mSmsManager.sendTextMessage(pStr, null, YZM_MSG1 + yzm + YZM_MSG2, mPI, null);

					Toast.makeText(UserRegister_PhoneActivity.this, "已发送到：" + pStr, Toast.LENGTH_SHORT).show();
					bUser.UserName = pStr;
					// The expected code is stored in bUser.Yzm and travels in the JSON to the code
					// screen, which compares input against it.
					bUser.Yzm = yzm;

					Intent intent = new Intent(UserRegister_PhoneActivity.this,
							UserRegister_Phone_YzmActivity.class);
					intent.putExtra("BaseUser", gson.toJson(bUser));
					startActivityForResult(intent, ACTIVITY_ID);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mAlertDialog = builder.create();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so no items are shown.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTIVITY_ID) {
			switch (resultCode) {
				case RESULT_OK:
					// A "Succes" result from the code screen is passed to this screen's caller and
					// this screen finishes.
					if (data.getStringExtra("Result").equals("Succes")) {
						Intent intent = new Intent();
						intent.putExtra("Result", "Succes");
						setResult(RESULT_OK, intent);
						finish();
					}
					break;
				case RESULT_CANCELED:
					// A cancelled code screen hands back its bUser, which replaces the local copy.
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
		// Returns the current bUser with RESULT_CANCELED so the caller receives the number entered
		// so far.
		intent.putExtra("BaseUser", gson.toJson(bUser));
		setResult(RESULT_CANCELED, intent);
		finish();
	}
}

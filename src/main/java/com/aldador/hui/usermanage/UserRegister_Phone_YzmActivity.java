/*
 * Shows the number being registered and checks a four-digit code against bUser.Yzm, either typed
 * by the user or read from an incoming SMS, then opens UserRegister_Set_PasswordActivity. bUser
 * arrives as JSON under the "BaseUser" extra and must be present, since onCreate reads UserName
 * from it and the check reads Yzm. An SmsReceiver registered in onCreate and unregistered in
 * onDestroy passes each received message to CheckYzmForMessage, which accepts it only when the
 * sender equals bUser.UserName and the four characters after the YZM_MSG1 prefix equal the stored
 * code. Results from the password screen are passed up or restored in the same way as on the
 * earlier registration screens.
 */
package com.aldador.hui.usermanage;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.aldador.hui.R;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.model.BaseUser;

public class UserRegister_Phone_YzmActivity extends BaseActivity {
	public static final int ACTIVITY_ID = 4;
	public BaseUser bUser;
	public AlertDialog mAlertDialog;

	private EditText Phone;
	private EditText Yzm;
	private Button Brack;
	private Button yzmCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register_phone_yzm);

		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Registering at runtime ties the receiver to this activity; onDestroy removes it again.
		registerReceiver(mSmsReceiver, filter_dynamic);

		bUser = gson.fromJson(getIntent().getExtras().getString("BaseUser"), BaseUser.class);
		Phone = (EditText) findViewById(R.id.Phone);
		Phone.setText(bUser.UserName);
		Yzm = (EditText) findViewById(R.id.yzm);
		Brack = (Button) findViewById(R.id.Brack);
		Brack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		yzmCheck = (Button) findViewById(R.id.yzmCheck);
		yzmCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String yzm = Yzm.getText().toString();
				// An empty entry is always rejected, and the match is exact, so "1234" passes but
				// " 1234" does not.
				if (yzm.length() > 0 && yzm.equals(bUser.Yzm)) {
					Next();
				} else {
					Toast.makeText(UserRegister_Phone_YzmActivity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * 返回
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("BaseUser", gson.toJson(bUser));
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Reached from both the manual check and the SMS path; each call starts a new password screen.
	 */
	public void Next() {
		Intent intent = new Intent(this, UserRegister_Set_PasswordActivity.class);
		intent.putExtra("BaseUser", gson.toJson(bUser));
		startActivityForResult(intent, ACTIVITY_ID);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mSmsReceiver);
	}

	/**
	 * Created along with the activity because the inner receiver calls the activity's
	 * CheckYzmForMessage.
	 */
	public SmsReceiver mSmsReceiver = new SmsReceiver();

	public class SmsReceiver extends BroadcastReceiver {
		private static final String strACT = "android.provider.Telephony.SMS_RECEIVED";

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(strACT)) {
				StringBuilder sb = new StringBuilder();
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// A long SMS arrives as several PDUs in the "pdus" extra; each is decoded into
					// its own SmsMessage and checked separately.
					Object[] pdus = (Object[]) bundle.get("pdus");
					SmsMessage[] msg = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++) {

						msg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					}
					for (SmsMessage currMsg : msg) {
						sb.append("From:");
						sb.append(currMsg.getDisplayOriginatingAddress());

						CheckYzmForMessage(currMsg.getDisplayOriginatingAddress(), currMsg.getDisplayMessageBody());

					}
				}
				// The collected sender list is only written to standard error.
				System.err.println(sb.toString());
			}
		}
	}

	public void CheckYzmForMessage(String from, String msg) {
		// The sender address is compared with the number stored as UserName, so only texts from
		// that number are examined.
		if (from.equals(bUser.UserName)) {
			// Only messages long enough to hold the prefix and the 4-digit code are checked
			if (msg == null || msg.length() < UserRegister_PhoneActivity.YZM_MSG1.length() + 4) {
				return;
			}
			// With a body of YZM_MSG1 followed by 1234 and YZM_MSG2, the four characters starting
			// at YZM_MSG1.length() are "1234", which is then compared with bUser.Yzm.
			String yzm = msg.substring(UserRegister_PhoneActivity.YZM_MSG1.length(),
					UserRegister_PhoneActivity.YZM_MSG1.length() + 4);
			if (yzm.equals(bUser.Yzm)) {
				Toast.makeText(UserRegister_Phone_YzmActivity.this, "验证成功！", Toast.LENGTH_SHORT).show();
				Next();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTIVITY_ID) {
			switch (resultCode) {
				case RESULT_OK:
					// Success from the password screen is forwarded with the same "Result" extra,
					// so each screen in the chain finishes in turn.
					if (data.getStringExtra("Result").equals("Succes")) {
						Intent intent = new Intent();
						intent.putExtra("Result", "Succes");
						setResult(RESULT_OK, intent);
						finish();
					}
					break;
				case RESULT_CANCELED:
					// A cancelled password screen returns its bUser, which replaces this screen's
					// copy.
					bUser = gson.fromJson(data.getStringExtra("BaseUser"), BaseUser.class);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so no items are shown.
		return true;
	}
}

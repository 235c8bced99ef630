/*
 * Shows one home-page activity entry passed in as JSON and lets the logged-in user sign up for it.
 * onCreate parses the Homeheader extra, fills the views and disables the sign-up button if the
 * saved user already appears among the participants. PutActivity either sends the user to login,
 * retrying once login reports success, or posts the sign-up. OKisClick blocks repeat taps until a
 * reply arrives, and isPut records a successful sign-up so that onBackPressed can report it to the
 * caller.
 */
package com.aldador.hui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.model.Activity_User;
import com.aldador.hui.model.Homeheader;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.usermanage.UserLoginActivity;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class HomeActivity_Activity extends BaseActivity {
	private View			ContentView;
	private ImageView		mImageView;
	private TextView		Info;
	private TextView		Name;
	private TextView		Count;
	private TextView		Phone;
	private TextView		PhonePel;
	private Homeheader		SampleHomeheader;
	private Button			Put;

	/**
	 * isPut becomes true only after a successful sign-up. OKisClick is true while a sign-up
	 * attempt is pending and is reset on every outcome.
	 */
	private boolean			isPut	= false;
	private boolean			OKisClick = false;

	private FinalBitmap		mFinalBitmap;
	public final static int	ACTIVITY_ID	= 110;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the extra parses to null, the screen closes before any layout is set.
		SampleHomeheader = gson.fromJson(getIntent().getExtras().getString("Homeheader"), Homeheader.class);
		if (SampleHomeheader == null) {
			finish();
		} else {
			mFinalBitmap = FinalBitmap.create(this);
			setContentView(R.layout.activity_home_activity);

			ContentView = findViewById(R.id.ContentView);

			mImageView = (ImageView) findViewById(R.id.Image);
			mFinalBitmap.display(mImageView, SampleHomeheader.Image.URL);

			Name = (TextView) findViewById(R.id.Name);
			Name.setText(SampleHomeheader.Name);

			Count = (TextView) findViewById(R.id.Count);
			// The participant count is the list size, or 0 when the list is absent; PutActivity
			// later parses this text to increment it.
			Count.setText(SampleHomeheader.Activity_Users != null ? (SampleHomeheader.Activity_Users.size() + "") : "0");

			Phone = (TextView) findViewById(R.id.Phone);
			Phone.setText(SampleHomeheader.Phone);

			PhonePel = (TextView) findViewById(R.id.PhonePel);
			PhonePel.setText(SampleHomeheader.PhonePel);

			Info = (TextView) findViewById(R.id.Info);
			Info.setText(SampleHomeheader.Info);

			Put = (Button) findViewById(R.id.Put);

			// If the saved user's ID matches a participant, the button gets the signed-up label
			// and is disabled, so no request can be sent.
			if (AldaDorApplication.mJuJiaoMallApplication.getSavedUser() != null && SampleHomeheader.Activity_Users != null) {
				for (Activity_User au : SampleHomeheader.Activity_Users) {
					if (au.UserID == AldaDorApplication.mJuJiaoMallApplication.getSavedUser().ID) {
						Put.setText("已报名");
						Put.setEnabled(false);
						break;
					}
				}
			}
			Put.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops a double tap from sending two sign-ups while a request is pending.
					if (!OKisClick) {
						OKisClick = true;
						PutActivity();
					}
				}
			});
		}
	}

	/**
	 * Without a saved user, this opens login for a result and releases the tap guard;
	 * onActivityResult calls back here when login returns Succes. Otherwise it posts the whole
	 * entry, together with the user's login state, to the sign-up endpoint.
	 */
	public void PutActivity() {
		if (AldaDorApplication.mJuJiaoMallApplication.getSavedUser() == null) {
			Toast.makeText(this, "请先登录，谢谢！", Toast.LENGTH_SHORT).show();
			startActivityForResult(new Intent(HomeActivity_Activity.this, UserLoginActivity.class), UserLoginActivity.ACTIVITY_ID);
			OKisClick = false;
		} else {
			Request mRequest = new Request();
			mRequest.UserLoginState = AldaDorApplication.mJuJiaoMallApplication.getSavedUser().NowUserLoginState;
			mRequest.Value = gson.toJson(SampleHomeheader);
			String over = gson.toJson(mRequest);
			try {
				fh.post(URL.AddUserInHomeheaderActivity, new StringEntity(over, "UTF-8"), "application/json", new BaseAjaxCallBack<String>(this) {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						Gson gson = GsonHelper.GetBaseGson();
						Result result = gson.fromJson(t, Result.class);
						if (result.CheckCode()) {
							isPut = true;
							Put.setText("已报名");
							Put.setEnabled(false);

							// The count comes from the displayed text rather than from a recount;
							// for example, 3 becomes 4.
							int i = Integer.parseInt(Count.getText().toString()) + 1;
							Count.setText(i + "");
						} else {
							Toast.makeText(HomeActivity_Activity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
						}
						
						OKisClick = false;
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						
						OKisClick = false;
					}

				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				OKisClick = false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Only a successful sign-up returns RESULT_OK with Result set to Succes; otherwise the
		// default result is left in place.
		if (isPut) {
			Intent intent = new Intent();
			intent.putExtra("Result", "Succes");
			this.setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case UserLoginActivity.ACTIVITY_ID:
			switch (resultCode) {
			case RESULT_OK:
				// A successful login resumes the sign-up the user had tried.
				if (data.getStringExtra("Result").equals("Succes")) {
					PutActivity();
				}
				break;

			default:
				break;
			}
			break;
		}
	}
}

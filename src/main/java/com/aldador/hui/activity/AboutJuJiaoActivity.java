/*
 * Shows the app name with its version, the version code and the version name, then asks
 * VersionUpDateHelper for update information. On success the result listener fills in the latest
 * version name. When a newer version exists, it reveals the notice and makes its row open the
 * update dialog.
 */
package com.aldador.hui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.hui.R;
import com.aldador.hui.model.AndroidUpDate;
import com.aldador.hui.util.Util;
import com.aldador.hui.util.VersionUpDateHelper;

public class AboutJuJiaoActivity extends BaseActivity {

	public AndroidUpDate AndroidUpDate;
	public VersionUpDateHelper VersionUpDateHelper;
	
	public TextView Title_AppName;
	public TextView VersionCode;
	public TextView VersionName;
	public TextView isNewVersion;
	public TextView NewVersionName;
	
	public LinearLayout NewVersionUpDate;
	public LinearLayout VersionInfo;

	@Override
	public void LoadData() {
		super.LoadData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_aldador);
		Title_AppName = (TextView) findViewById(R.id.Title_AppName);
		VersionCode = (TextView) findViewById(R.id.VersionCode);
		VersionName = (TextView) findViewById(R.id.VersionName);
		isNewVersion = (TextView) findViewById(R.id.isNewVersion);
		NewVersionName = (TextView) findViewById(R.id.NewVersionName);
		

		Title_AppName.setText(getString(R.string.app_name) + Util.getVersion(AboutJuJiaoActivity.this));
		VersionCode.setText(Util.getVersionCode(AboutJuJiaoActivity.this) + "");
		VersionName.setText(Util.getVersion(AboutJuJiaoActivity.this));
		
		NewVersionUpDate =  (LinearLayout) findViewById(R.id.NewVersionUpDate);
		VersionInfo = (LinearLayout) findViewById(R.id.VersionInfo);
		
		VersionInfo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
		});
		// The listener is passed in the constructor, before CheckAndroidUpDate runs, so the
		// callbacks already have a target.
		VersionUpDateHelper = new VersionUpDateHelper(this, new VersionUpDateHelper.onResultListener(){

			@Override
			public void onSuccess(VersionUpDateHelper sender) {
				NewVersionName.setText(sender.mAndroidUpDate.CodeName);
			}

			@Override
			public void onFailure(VersionUpDateHelper sender) {
			}

			@Override
			public void onHaveNewVersion(VersionUpDateHelper sender) {
				isNewVersion.setVisibility(View.VISIBLE);
				// The click handler is attached only here, so the update row does nothing until a
				// newer version has been reported.
				NewVersionUpDate.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Inside this class the name VersionUpDateHelper resolves to the field,
						// not the type, because Java prefers a variable. The dialog is built on
						// the first click and reused after that.
						if(VersionUpDateHelper.mAlertDialog == null){
							VersionUpDateHelper.LoadDialog();
						}
						VersionUpDateHelper.mAlertDialog.show();
					}
				});
			}
		});
		VersionUpDateHelper.CheckAndroidUpDate();
	}
	
}

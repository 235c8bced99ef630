/*
 * Shows the app name with its version, plus HTML text that VersionUpDateHelper fetches. A
 * successful check renders the helper's Other field, while a failed check closes the screen. The
 * new-version callback does nothing here.
 */
package com.aldador.hui.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.hui.R;
import com.aldador.hui.util.Util;
import com.aldador.hui.util.VersionUpDateHelper;

public class ZhaoShangShuoMingActivity extends BaseActivity {


	public LinearLayout ContentView;
	public TextView Title_AppName;
	public TextView Other;
	public VersionUpDateHelper VersionUpDateHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zhao_shang_shuo_ming);

		ContentView = (LinearLayout) findViewById(R.id.ContentView);
		Title_AppName = (TextView) findViewById(R.id.Title_AppName);
		Other = (TextView) findViewById(R.id.Other);

		Title_AppName.setText(getString(R.string.app_name) + Util.getVersion(this));
		VersionUpDateHelper = new VersionUpDateHelper(this,
				new VersionUpDateHelper.onResultListener() {
					@Override
					public void onSuccess(VersionUpDateHelper helper) {
						// Html.fromHtml turns the returned markup into styled text before it is
						// shown.
						Other.setText(Html.fromHtml(helper.mAndroidUpDate.Other));
					}

					@Override
					public void onFailure(VersionUpDateHelper helper) {
						// Without the fetched text there is nothing to show, so the screen closes.
						finish();
					}

					@Override
					public void onHaveNewVersion(VersionUpDateHelper helper) {
					}
				});
		// Starts the check; one of the listener methods above runs with its result.
		VersionUpDateHelper.CheckAndroidUpDate();

	}

	@Override
	public void LoadData() {
		super.LoadData();
	}

}

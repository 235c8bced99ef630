// Stand-in for the camera QR scanner com.example.qr_codescan.MipcaActivityCapture: the user types
// or pastes the code a camera would read; OK returns RESULT_OK with it in the String extra "result".
package com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class MipcaActivityCapture extends Activity {
	private EditText mCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("扫一扫");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mCode = new EditText(this);
		mCode.setHint("请输入或粘贴二维码内容");
		layout.addView(mCode);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = mCode.getText().toString().trim();
				if (code.length() == 0) {
					Toast.makeText(MipcaActivityCapture.this, "请输入二维码内容", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				data.putExtra("result", code);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}
}

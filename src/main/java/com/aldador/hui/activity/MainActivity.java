/*
 * Splash screen that initializes the push SDK, then opens testActivity after a 3-second delay and
 * closes itself. onStart starts a thread that sleeps and then posts an empty message to the
 * handler, which makes the switch on the main thread.
 */
package com.aldador.hui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.igexin.sdk.PushManager;
import com.aldador.hui.R;

public class MainActivity extends Activity {

	Handler	handler	= new Handler() {
						@Override
						public void handleMessage(Message msg) {
							Intent intent = new Intent(MainActivity.this,
									testActivity.class);
							MainActivity.this.startActivity(intent);
							MainActivity.this.finish();
						}
					};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	private Thread mShowThread;

	@Override
	protected void onStart() {
		super.onStart();
		mShowThread = new Thread(new ThreadShow());
		mShowThread.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 离开启动页时不再打开主界面，回来时 onStart 重新计时
		mShowThread.interrupt();
		handler.removeCallbacksAndMessages(null);
	}

	class ThreadShow implements Runnable {

		@Override
		public void run() {
			try {
				// An interrupt from onStop ends this sleep with an exception, so no message is
				// sent.
				Thread.sleep(3000);
				Message msg = new Message();
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager: initialize gives this install
// a client id (kept in SharedPreferences), which getClientid returns; no push messages come.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	private static final PushManager sInstance = new PushManager();
	private String mClientId;

	public static PushManager getInstance() {
		return sInstance;
	}

	public void initialize(Context context) {
		SharedPreferences sp = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
		mClientId = sp.getString("clientid", null);
		if (mClientId == null) {
			mClientId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", mClientId).commit();
		}
	}

	// null until initialize
	public String getClientid(Context context) {
		return mClientId;
	}
}

/*
 * Holds app-wide state: a shared Gson, a private preferences store with one editor, a decoded
 * placeholder bitmap, and the current User, which is cached in memory and saved as JSON under one
 * key. onCreate publishes the instance through the static field that activities use to reach it,
 * then loads the saved user.
 */
package com.aldador.hui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.aldador.hui.model.User;
import com.aldador.hui.util.GsonHelper;

public class AldaDorApplication extends Application {
	public Gson mGson; 
	public SharedPreferences mSharedata;
	public Editor mSharedataEditor;
	public static AldaDorApplication mJuJiaoMallApplication;

	private User mUser;
	public static Bitmap mLoadingBitmap;
	
	public AldaDorApplication() {
		super();
		mGson = GsonHelper.GetBaseGson();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mJuJiaoMallApplication = this;
		
		mSharedata = getSharedPreferences("KingWoodData",
				Context.MODE_PRIVATE);
		mSharedataEditor = mSharedata.edit();
		
		mLoadingBitmap =BitmapFactory.decodeResource(getResources(), R.drawable.default_pic_bg);
		
		RefechUser();
	}

	public User getSavedUser() {
		if (mUser != null) {
			return mUser;
		} else {
			RefechUser();
			return mUser;
		}
	}

	public void saveUser(User user) {
		mSharedataEditor.putString("MyUser", mGson.toJson(user));
		// commit writes synchronously, so the stored JSON matches mUser once this returns.
		mSharedataEditor.commit();
		mUser = user;
	}

	public void deleteUser() {
		mSharedataEditor.remove("MyUser");
		mSharedataEditor.commit();
		mUser = null;
	}

	public void RefechUser() {
		// When no user is stored, the empty default makes Gson return null, so mUser stays null.
		mUser = mGson.fromJson(mSharedata.getString("MyUser", ""), User.class);
	}


}

package com.aldador.hui.product;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.AppTestBase;
import com.aldador.hui.model.BaseUser;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.model.User;
import com.aldador.hui.util.GsonHelper;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the product, comment and deal tests share: a fresh logged-in user, the screens' extras, toasts. */
abstract class ProductTestBase extends AppTestBase {
	static final Gson gson = GsonHelper.GetBaseGson();

	/** Registers a new user (the server is shared); returns his name, password 123456. */
	static String newUser() {
		BaseUser b = new BaseUser();
		b.UserName = "t2u" + System.nanoTime() % 1000000000L;
		b.PassWord = "123456";
		post("/User/UserRegister", b);
		return b.UserName;
	}

	/** Logs in through /User/UserLogin and saves the user as UserLoginActivity does. */
	static User logIn(String name) {
		BaseUser b = new BaseUser();
		b.UserName = name;
		b.PassWord = "123456";
		User u = gson.fromJson(post("/User/UserLogin", b), User.class);
		AldaDorApplication.mJuJiaoMallApplication.saveUser(u);
		return u;
	}

	static String post(String path, Object value) {
		Request r = new Request();
		r.Value = gson.toJson(value);
		try {
			HttpURLConnection c = (HttpURLConnection) new java.net.URL(server.base + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream o = c.getOutputStream()) {
				o.write(gson.toJson(r).getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				Result res = gson.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Result.class);
				assertEquals(path + ": " + res.getMsg(), 1, (int) res.getCode());
				return res.getValue();
			}
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts a screen with one JSON extra, as its callers pass it. */
	static <T extends Activity> ActivityController<T> open(Class<T> c, String extra, Object value) {
		return Robolectric.buildActivity(c, new Intent().putExtra(extra, gson.toJson(value))).setup();
	}

}

package com.aldador.hui.home;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.AppTestBase;
import com.aldador.hui.model.AndroidUpDate;
import com.aldador.hui.model.BaseUser;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.model.User;
import com.aldador.hui.util.GsonHelper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** What the tests of the start, tab and about screens share: calls to the server stand-in, a login, a pull. */
public abstract class HomeTestBase extends AppTestBase {
	protected static final Gson gson = GsonHelper.GetBaseGson();

	/** Posts a Request to the server as the app does and returns its Result. */
	protected static Result post(String path, Request request) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.base + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(gson.toJson(request).getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return gson.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Result.class);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Request user(String name) {
		BaseUser b = new BaseUser();
		b.UserName = name;
		b.PassWord = "123456";
		Request r = new Request();
		r.Value = gson.toJson(b);
		return r;
	}

	/** Registers a new user (password 123456) without logging the app in. */
	protected static User register(String name) {
		return gson.fromJson(post("/User/UserRegister", user(name)).getValue(), User.class);
	}

	/** Logs in through /User/UserLogin and saves the user as the login screen does. */
	protected static User logIn(String name) {
		User u = gson.fromJson(post("/User/UserLogin", user(name)).getValue(), User.class);
		AldaDorApplication.mJuJiaoMallApplication.saveUser(u);
		return u;
	}

	protected static int installedVersion() throws Exception {
		AldaDorApplication app = AldaDorApplication.mJuJiaoMallApplication;
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
	}

	/** Runs r while the server's newest release has the given Code, CodeName "9.9" and a package URL. */
	protected static void withNewest(int code, Runnable r) {
		AndroidUpDate old = server.store.newest;
		AndroidUpDate v = Store.copy(old);
		v.Code = code;
		v.CodeName = "9.9";
		v.URL = server.base + "/hui-9.9.apk";
		server.store.newest = v;
		try {
			r.run();
		} finally {
			server.store.newest = old;
		}
	}

	protected static List<String> texts(RadioGroup g) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < g.getChildCount(); i++)
			r.add(((RadioButton) g.getChildAt(i)).getText().toString());
		return r;
	}

	/** Taps the button with this text in a filter group. */
	protected static void choose(RadioGroup g, String text) {
		g.getChildAt(texts(g).indexOf(text)).performClick();
	}

	/** Drags a pull-to-refresh view down (pull to reload) or up (pull for more) and lets go. */
	protected static void pull(PullToRefreshBase<?> v, boolean down) {
		waitFor("the last load to end", () -> !v.isRefreshing());
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f, step = down ? 10 : -10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 60; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y + 60 * step, 0));
	}
}

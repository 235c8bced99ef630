package com.aldador.hui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.AppTestBase;
import com.aldador.hui.activity.testActivity;
import com.aldador.hui.model.BaseUser;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.model.User;
import com.aldador.hui.model.VoucherItem;
import com.aldador.hui.util.GsonHelper;
import com.example.qr_codescan.MipcaActivityCapture;
import com.google.gson.Gson;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;

/** Fresh users through the real server calls, and the host's part in passing activity results. */
public abstract class UserTestBase extends AppTestBase {
	static final Gson gson = GsonHelper.GetBaseGson();
	static int n;

	@Before
	public void noOldMeTab() {
		// a new process: no Me tab from an earlier test's main screen
		testActivity.mMeHolder = null;
	}

	/** A user name nobody has yet (at most 12 characters, as the register screen allows). */
	static String newName() {
		return "t3u" + (System.nanoTime() / 1000 % 10000000) + (n++ % 10);
	}

	/** Registers a fresh user (password 123456) through /User/UserRegister; returns the name. */
	static String newUser() throws Exception {
		BaseUser b = new BaseUser();
		b.UserName = newName();
		b.PassWord = "123456";
		post("/User/UserRegister", b);
		return b.UserName;
	}

	/** Logs in as the app does: a real /User/UserLogin call, the returned user saved by the application. */
	static User logIn(String name) throws Exception {
		BaseUser b = new BaseUser();
		b.UserName = name;
		b.PassWord = "123456";
		User u = gson.fromJson(post("/User/UserLogin", b).getValue(), User.class);
		AldaDorApplication.mJuJiaoMallApplication.saveUser(u);
		return u;
	}

	/** Gives the user one item of voucher 1 (shop 1, 10 元), as a claim would. */
	static VoucherItem giveItem(String name) {
		VoucherItem item = new VoucherItem();
		synchronized (server.store) {
			item.ID = server.store.nextId();
			item.VoucherID = 1;
			for (User u : server.store.users)
				if (u.UserName.equals(name))
					item.UserID = u.ID;
			item.GUID = UUID.randomUUID().toString();
			item.StateID = 1;
			item.CreateTime = new Date();
			server.store.voucherItems.add(item);
		}
		return item;
	}

	static Result post(String path, BaseUser b) throws Exception {
		Request r = new Request();
		r.Value = gson.toJson(b);
		HttpURLConnection c = (HttpURLConnection) new java.net.URL(server.base + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream o = c.getOutputStream()) {
			o.write(gson.toJson(r).getBytes(StandardCharsets.UTF_8));
		}
		Result res = gson.fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), Result.class);
		assertTrue(res.getMsg(), res.Check());
		return res;
	}

	/** Opens what `from` started for a result, checking the request code. */
	static <T extends Activity> T openForResult(Activity from, Class<T> c, int requestCode) {
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(c.getName(), r.intent.getComponent().getClassName());
		assertEquals(requestCode, r.requestCode);
		return Robolectric.buildActivity(c, r.intent).setup().get();
	}

	/** The host's part when a child finishes: its result goes to the activity that started it. */
	static void handBack(Activity parent, Activity child) {
		assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The scanner the activity opened (request code given) reads `code`; its result goes back. */
	static void scan(Activity from, int requestCode, String code) {
		MipcaActivityCapture scanner = openForResult(from, MipcaActivityCapture.class, requestCode);
		EditText text = findFirst(scanner.getWindow().getDecorView(), EditText.class);
		text.setText(code);
		findFirst(scanner.getWindow().getDecorView(), android.widget.Button.class).performClick();
		handBack(from, scanner);
	}

	static <V extends View> V findFirst(View v, Class<V> c) {
		if (c.isInstance(v))
			return c.cast(v);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				V f = findFirst(((android.view.ViewGroup) v).getChildAt(i), c);
				if (f != null)
					return f;
			}
		return null;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}
}

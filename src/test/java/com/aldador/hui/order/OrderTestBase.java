package com.aldador.hui.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.AppTestBase;
import com.aldador.hui.model.BaseUser;
import com.aldador.hui.model.BillOrder;
import com.aldador.hui.model.BuyCart;
import com.aldador.hui.model.FriendShop;
import com.aldador.hui.model.Location;
import com.aldador.hui.model.OrderCheck;
import com.aldador.hui.model.ProdChoose;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.model.User;
import com.aldador.hui.util.GsonHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Set-up for the cart and order tests: their own users, addresses, vouchers, cart lines and orders, made through the server's calls. */
abstract class OrderTestBase extends AppTestBase {
	static final Gson gson = GsonHelper.GetBaseGson();

	/** Posts a Request as the app does and returns the unpacked Value; value goes as is when it is a String. */
	static String post(User u, String path, Object value) {
		return post(u, path, value, null);
	}

	static String post(User u, String path, Object value, String value1) {
		Request r = new Request();
		r.Value1 = value1;
		r.UserLoginState = u == null ? null : u.NowUserLoginState;
		r.Value = value == null || value instanceof String ? (String) value : gson.toJson(value);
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
				return res.CheckValue() ? res.getValue() : null;
			}
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A session of another user (e.g. the shop manager) through /User/UserLogin, not kept in the app. */
	static User session(String name) {
		BaseUser b = new BaseUser();
		b.UserName = name;
		b.PassWord = "123456";
		return gson.fromJson(post(null, "/User/UserLogin", b), User.class);
	}

	/** Logs in through /User/UserLogin and keeps the user as UserLoginActivity does. */
	static User logIn(String name) {
		User u = session(name);
		AldaDorApplication.mJuJiaoMallApplication.saveUser(u);
		return u;
	}

	/** The manager of shop 1 moves these orders to a state, as his screen does. */
	static void setState(String ordersJson, int state) {
		post(session("dianzhang"), "/Order/ChangeOrdersState", ordersJson, String.valueOf(state));
	}

	/** A new user (the server is shared), logged in, with a default address when withAddress. */
	static User newUser(boolean withAddress) {
		BaseUser b = new BaseUser();
		b.UserName = "t4u" + System.nanoTime() % 1000000000L;
		b.PassWord = "123456";
		post(null, "/User/UserRegister", b);
		User u = logIn(b.UserName);
		if (withAddress) {
			Location l = new Location();
			l.Name = "李四";
			l.Phone = "13900000002";
			l.LocationHeader = "广东省惠州市惠城区";
			l.LocationInfo = "北校区 5栋 101";
			l.IsDf = true;
			post(u, "/Location/AddUserLocation", l);
		}
		return u;
	}

	static BuyCart cartLine(int productId, int count, int... chooses) {
		BuyCart b = new BuyCart();
		b.ProductID = productId;
		b.Count = count;
		if (chooses.length > 0) {
			b.ProdChooses = new ArrayList<ProdChoose>();
			for (int id : chooses) {
				ProdChoose p = new ProdChoose();
				p.ID = id;
				b.ProdChooses.add(p);
			}
		}
		return b;
	}

	/** Places one order per shop through /Order/AddOrder (direct buy, to the default address); returns its Value, the JSON list checkout hands on. */
	static String placeOrders(User u, boolean online, int... productIds) {
		OrderCheck oc = new OrderCheck();
		for (int id : productIds)
			oc.BuyCarts.add(cartLine(id, 1));
		OrderCheck check = gson.fromJson(post(u, "/Order/UpNowOrderCheck", oc), OrderCheck.class);
		for (FriendShop f : check.FriendShops) {
			f.IsOnlinePay = online && f.CanOnlinePay;
			f.IsOutlinePay = !f.IsOnlinePay;
			f.PostServiceRMB = 0;
			f.Vouchers.clear();
			f.AllVouchers.clear();
		}
		return post(u, "/Order/AddOrder", check);
	}

	static List<BillOrder> orders(String json) {
		return gson.fromJson(json, new TypeToken<List<BillOrder>>() {
		}.getType());
	}

	/** The stored order with this BillNo. */
	static BillOrder stored(String billNo) {
		synchronized (server.store) {
			for (BillOrder o : server.store.orders)
				if (o.BillNo.equals(billNo))
					return o;
		}
		throw new AssertionError("no order " + billNo);
	}

	/** The number of items in a list, without its header and footer views. */
	static int items(ListView lv) {
		return ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The list's row at an adapter position (headers counted), laid out as on screen. */
	static View row(ListView lv, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		View v = lv.getChildAt(position - lv.getFirstVisiblePosition());
		if (v == null)
			throw new AssertionError("row " + position + " not shown");
		return v;
	}
}

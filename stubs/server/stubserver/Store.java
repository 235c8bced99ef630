// Stand-in for the app's HTTP server (see README): the in-memory data, loaded from stubs/server/data.json.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.aldador.hui.model.*;
import com.aldador.hui.util.GsonHelper;
import com.google.gson.Gson;

public class Store {
	public static final Gson gson = GsonHelper.GetBaseGson();

	public List<User> users = new ArrayList<User>();
	public List<ShopType> shopTypes = new ArrayList<ShopType>();
	public List<FriendShop> shops = new ArrayList<FriendShop>();
	public List<ProdType> prodTypes = new ArrayList<ProdType>();
	public List<Product> products = new ArrayList<Product>();
	public List<GroupBuy> groupBuys = new ArrayList<GroupBuy>();
	public List<GrabBuy> grabBuys = new ArrayList<GrabBuy>();
	public List<OneRmbGrabBuy> oneRmbGrabBuys = new ArrayList<OneRmbGrabBuy>();
	public List<GoodNeighbor> goodNeighbors = new ArrayList<GoodNeighbor>();
	public List<Homeheader> homeheaders = new ArrayList<Homeheader>();
	public List<Comment> comments = new ArrayList<Comment>();
	public List<Activity_User> activityUsers = new ArrayList<Activity_User>();
	/** Voucher.Count is the number still to claim. */
	public List<Voucher> vouchers = new ArrayList<Voucher>();
	/** claim code (what the user scans) -> Voucher.ID */
	public Map<String, Integer> voucherCodes = new HashMap<String, Integer>();
	/** manager's User.ID (RoleID 5) -> his FriendShop.ID */
	public Map<Integer, Integer> managerShops = new HashMap<Integer, Integer>();
	/** 招商说明 text is in newest.Other; a test may raise newest.Code. */
	public AndroidUpDate newest;
	public Map<String, UserLoginState> sessions = new HashMap<String, UserLoginState>();
	public int lastId = 10000;

	/** Reads the data file (system property stubserver.data, else stubs/server/data.json, else /data.json on the class path); "{base}" in it becomes the server's address. */
	public static Store load(String base) throws IOException {
		String path = System.getProperty("stubserver.data", "stubs/server/data.json");
		String text;
		if (Files.exists(Paths.get(path)))
			text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		else
			try (InputStream in = Store.class.getResourceAsStream("/data.json")) {
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		Store s = gson.fromJson(text.replace("{base}", base), Store.class);
		long now = System.currentTimeMillis(), day = 86400000L;
		for (Product p : s.products)
			if (p.Dis != 0 && p.DisEndTime == null) {
				p.DisStartTime = new Date(now - day);
				p.DisEndTime = new Date(now + 3 * day);
			}
		for (Product p : s.products)
			if (p.ProdChooseHeaders != null)
				for (ProdChooseHeader h : p.ProdChooseHeaders) {
					h.ProductID = p.ID;
					for (ProdChoose c : h.ProdChooses) {
						c.ProdChooseHeaderID = h.ID;
						c.ProdChooseHeader = new ProdChooseHeader();
						c.ProdChooseHeader.ID = h.ID;
						c.ProdChooseHeader.Name = h.Name;
					}
				}
		for (GrabBuy g : s.grabBuys)
			if (g.OverTime == null)
				g.OverTime = new Date(now + 2 * day);
		for (OneRmbGrabBuy o : s.oneRmbGrabBuys)
			if (o.StartTime == null)
				o.StartTime = new Date(now + day);
		return s;
	}

	public synchronized int nextId() {
		return ++lastId;
	}

	public synchronized User user(int id) {
		for (User u : users)
			if (u.ID == id)
				return u;
		return null;
	}

	public synchronized Product product(int id) {
		for (Product p : products)
			if (p.ID == id)
				return p;
		return null;
	}

	public synchronized FriendShop shop(int id) {
		for (FriendShop f : shops)
			if (f.ID == id)
				return f;
		return null;
	}

	public synchronized GroupBuy groupBuy(int id) {
		for (GroupBuy g : groupBuys)
			if (g.ID == id)
				return g;
		return null;
	}

	/** A deep copy through JSON: replies are built from copies so that the records stay flat. */
	@SuppressWarnings("unchecked")
	public static <T> T copy(T o) {
		return o == null ? null : (T) gson.fromJson(gson.toJson(o), o.getClass());
	}

	/** Page p (1-based) of size l, as the app sends them in strings; no page number means all. */
	public static <T> List<T> page(List<T> all, String p, String l) {
		if (p == null || p.trim().isEmpty())
			return all;
		int n = l == null || l.trim().isEmpty() ? 10 : Integer.parseInt(l.trim()), from = (Integer.parseInt(p.trim()) - 1) * n;
		return new ArrayList<T>(all.subList(Math.min(Math.max(from, 0), all.size()), Math.min(Math.max(from, 0) + n, all.size())));
	}

	/** The shop without its lists, as products, carts and orders carry it. */
	public FriendShop shopHead(int id) {
		FriendShop f = copy(shop(id));
		if (f != null) {
			f.ShopType_Shops = null;
			f.FShop_In_ProdTypes = f.FShop_In_ProdTypes1 = f.FShop_In_ProdTypes2 = null;
		}
		return f;
	}

	/** The product as the app reads it: its shop's head, its group buy, its vouchers. */
	public synchronized Product productView(int id) {
		Product p = copy(product(id));
		if (p == null)
			return null;
		p.FriendShop = shopHead(p.FriendShopID);
		for (GroupBuy g : groupBuys)
			if (g.Product != null && g.Product.ID == id) {
				p.GroupBuy = copy(g);
				p.GroupBuy.Product = null;
			}
		p.Vouchers = new ArrayList<Voucher>();
		for (Voucher v : vouchers)
			if (v.ProductID == id)
				p.Vouchers.add(copy(v));
		return p;
	}

	// part 2 (server-2): what the users own; a cart line, voucher item or order names its user by UserID, an address by User.ID
	public List<BuyCart> carts = new ArrayList<BuyCart>();
	public List<Location> locations = new ArrayList<Location>();
	public List<VoucherItem> voucherItems = new ArrayList<VoucherItem>();
	public List<BillOrder> orders = new ArrayList<BillOrder>();
}

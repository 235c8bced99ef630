// Stand-in for the app's HTTP server (see README): the cart (part 2), and the small views of products,
// shops and users that the cart, checkout and order replies share.
package stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.aldador.hui.model.*;
import com.google.gson.reflect.TypeToken;

class CartApi {
	static final java.lang.reflect.Type LIST = new TypeToken<List<BuyCart>>() {
	}.getType();

	static void register(StubServer s) {
		s.route("/BuyCart/GetUserAllBuyCart", c -> {
			if (c.request.UserLoginState != null)
				return cart(c.store, c.user());
			List<BuyCart> r = new ArrayList<BuyCart>();
			for (BuyCart b : lines(c))
				if (c.store.product(b.ProductID) != null)
					r.add(view(c.store, b));
			return r;
		});
		s.route("/BuyCart/AddUserBuyCart", c -> {
			User u = c.user();
			BuyCart b = c.value(BuyCart.class);
			if (b == null || c.store.product(pid(b)) == null)
				throw new Refused(0, "商品不存在");
			return view(c.store, add(c.store, u, b));
		});
		s.route("/BuyCart/UpLastBuyCarts", c -> {
			User u = c.user();
			for (BuyCart b : lines(c))
				if (find(c.store, u, b.ID) == null && c.store.product(pid(b)) != null && b.Count > 0)
					add(c.store, u, b);
			return cart(c.store, u);
		});
		s.route("/BuyCart/UpNowBuyCarts", c -> {
			User u = c.user();
			for (BuyCart b : lines(c)) {
				BuyCart m = find(c.store, u, b.ID);
				if (m != null && b.Count <= 0)
					c.store.carts.remove(m);
				else if (m != null)
					m.Count = b.Count;
			}
			return cart(c.store, u);
		});
	}

	static List<BuyCart> lines(Call c) {
		List<BuyCart> l = c.request.Value == null ? null : c.<List<BuyCart>>value(LIST);
		return l == null ? new ArrayList<BuyCart>() : l;
	}

	static int pid(BuyCart b) {
		return b.ProductID != 0 || b.Product == null ? b.ProductID : b.Product.ID;
	}

	static BuyCart find(Store st, User u, int id) {
		for (BuyCart b : st.carts)
			if (id != 0 && b.ID == id && b.UserID == u.ID)
				return b;
		return null;
	}

	/** Adds a line to the user's cart; the same product with the same choices adds up. */
	static BuyCart add(Store st, User u, BuyCart b) {
		for (BuyCart m : st.carts)
			if (m.UserID == u.ID && m.ProductID == pid(b) && ids(m.ProdChooses).equals(ids(b.ProdChooses))) {
				m.Count += b.Count;
				return m;
			}
		BuyCart n = new BuyCart();
		n.ID = st.nextId();
		n.UserID = u.ID;
		n.ProductID = pid(b);
		n.FriendShopID = st.product(n.ProductID).FriendShopID;
		n.Count = b.Count;
		n.StateID = 1;
		n.CreateTime = new Date();
		n.ProdChooses = b.ProdChooses == null ? null : new ArrayList<ProdChoose>();
		for (ProdChoose p : b.ProdChooses == null ? new ArrayList<ProdChoose>() : b.ProdChooses) {
			ProdChoose q = new ProdChoose();
			q.ID = p.ID;
			n.ProdChooses.add(q);
		}
		st.carts.add(n);
		return n;
	}

	static java.util.Set<Integer> ids(List<ProdChoose> l) {
		java.util.Set<Integer> r = new java.util.TreeSet<Integer>();
		if (l != null)
			for (ProdChoose p : l)
				r.add(p.ID);
		return r;
	}

	static List<BuyCart> cart(Store st, User u) {
		List<BuyCart> r = new ArrayList<BuyCart>();
		for (BuyCart b : st.carts)
			if (b.UserID == u.ID)
				r.add(view(st, b));
		return r;
	}

	/** A cart line filled in with the current product, shop and choice data, keeping its ID and Count. */
	static BuyCart view(Store st, BuyCart b) {
		BuyCart r = new BuyCart();
		r.ID = b.ID;
		r.UserID = b.UserID;
		r.Count = b.Count;
		r.StateID = b.StateID;
		r.CreateTime = b.CreateTime;
		r.Product = product(st, pid(b));
		r.ProductID = r.Product.ID;
		r.FriendShopID = r.Product.FriendShopID;
		r.FriendShop = shop(st, r.FriendShopID);
		if (b.ProdChooses != null) {
			r.ProdChooses = new ArrayList<ProdChoose>();
			for (ProdChoose p : b.ProdChooses)
				r.ProdChooses.add(choose(st, r.ProductID, p));
		}
		return r;
	}

	static ProdChoose choose(Store st, int productId, ProdChoose p) {
		List<ProdChooseHeader> hs = st.product(productId).ProdChooseHeaders;
		for (ProdChooseHeader h : hs == null ? new ArrayList<ProdChooseHeader>() : hs)
			for (ProdChoose q : h.ProdChooses == null ? new ArrayList<ProdChoose>() : h.ProdChooses)
				if (q.ID == p.ID) {
					ProdChoose r = new ProdChoose();
					r.ID = q.ID;
					r.Name = q.Name;
					r.ProdChooseHeaderID = h.ID;
					r.ProdChooseHeader = new ProdChooseHeader();
					r.ProdChooseHeader.ID = h.ID;
					r.ProdChooseHeader.Name = h.Name;
					return r;
				}
		return p;
	}

	/** What the cart and order screens read of a product: name, prices by mode, small image, shop. */
	static Product product(Store st, int id) {
		Product p = st.product(id), r = new Product();
		r.ID = p.ID;
		r.Name = p.Name;
		r.RMB = p.RMB;
		r.ProductModeID = p.ProductModeID;
		r.DisPrefix = p.DisPrefix;
		r.Dis = p.Dis;
		r.DisStartTime = p.DisStartTime;
		r.DisEndTime = p.DisEndTime;
		r.MinImage = image(p.MinImage);
		r.FriendShopID = p.FriendShopID != 0 || p.FriendShop == null ? p.FriendShopID : p.FriendShop.ID;
		GroupBuy g = p.GroupBuy;
		for (GroupBuy x : st.groupBuys)
			if (g == null && x.Product != null && x.Product.ID == p.ID)
				g = x;
		if (g != null) {
			r.GroupBuy = new GroupBuy();
			r.GroupBuy.ID = g.ID;
			r.GroupBuy.Name = g.Name;
			r.GroupBuy.RMB = g.RMB;
		}
		return r;
	}

	/** The unit price the screens show: group-buy price, discounted price while the discount runs, else RMB. */
	static double price(Product p) {
		if (p.ProductModeID == 2 && p.GroupBuy != null)
			return p.GroupBuy.RMB;
		return money(p.ProductModeID == 3 && p.isDis() ? p.RMB * p.Dis : p.RMB);
	}

	/** Money to the cent, so that sums of doubles show as the screens expect. */
	static double money(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static Image image(Image i) {
		if (i == null)
			return new Image();
		Image r = new Image();
		r.ID = i.ID;
		r.Name = i.Name;
		r.URL = i.URL;
		return r;
	}

	static FriendShop shop(Store st, int id) {
		FriendShop f = st.shop(id), r = new FriendShop();
		r.ID = id;
		if (f != null) {
			r.Name = f.Name;
			r.LogoImage = f.LogoImage == null ? null : image(f.LogoImage);
			r.MinImage = f.MinImage == null ? null : image(f.MinImage);
		}
		return r;
	}

	static User user(User u) {
		User r = new User();
		r.ID = u.ID;
		r.UserName = u.UserName;
		r.RoleID = u.RoleID;
		return r;
	}
}

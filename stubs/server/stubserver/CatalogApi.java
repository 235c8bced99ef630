// Stand-in for the app's HTTP server (see README): home entries, shop types, shops, products, comments and deals (part 1).
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.aldador.hui.model.*;

class CatalogApi {
	/** Filter texts that mean "any": the checked "全部" buttons and the spinners' first items. */
	static final List<String> ANY = Arrays.asList("", "全部", "团购", "优惠", "筛选");

	static void register(StubServer s) {
		Store st = s.store;
		s.route("/Home/GetAllHomeheader_Sample", c -> homeheaders(st));
		s.route("/Home/GetHomeheaders_Sample", c -> Store.page(homeheaders(st), c.request.Value, c.request.Value1));
		s.route("/Home/AddUserInHomeheaderActivity", c -> {
			User u = c.user();
			int id = c.value(Homeheader.class).ID;
			if (st.homeheaders.stream().noneMatch(h -> h.ID == id))
				throw new Refused(0, "活动不存在");
			if (st.activityUsers.stream().anyMatch(a -> a.HomeheaderID == id && a.UserID == u.ID))
				throw new Refused(0, "您已报名");
			Activity_User a = new Activity_User();
			a.ID = st.nextId();
			a.UserID = u.ID;
			a.HomeheaderID = id;
			st.activityUsers.add(a);
			c.msg = "报名成功";
			return a;
		});
		s.route("/ShopType/GetAllShopType_Sample", c -> st.shopTypes);
		s.route("/ShopType/FindFriendShopInShopType", c -> {
			BaseShopTypeReq q = c.value(BaseShopTypeReq.class);
			List<FriendShop> r = new ArrayList<FriendShop>();
			for (FriendShop f : st.shops)
				if (f.StateID == 1 && hasType(st, f, 1, q.ShopType_Str) && hasType(st, f, 2, q.ShopType_Str1) && hasType(st, f, 3, q.ShopType_Str2))
					r.add(st.shopHead(f.ID));
			return Store.page(r, c.request.Value1, c.request.Value2);
		});
		s.route("/FriendShop/GetFriendShop", c -> {
			FriendShop f = st.shop(c.value(FriendShop.class).ID);
			if (f == null)
				throw new Refused(0, "店铺不存在");
			FriendShop v = st.shopHead(f.ID);
			v.FShop_In_ProdTypes = prodTypes(st, f.FShop_In_ProdTypes);
			v.FShop_In_ProdTypes1 = prodTypes(st, f.FShop_In_ProdTypes1);
			v.FShop_In_ProdTypes2 = prodTypes(st, f.FShop_In_ProdTypes2);
			v.Products = Store.page(products(st, f, null, null, null), c.request.Value1, c.request.Value2);
			return v;
		});
		s.route("/FriendShop/GetFriendShopProducts", c -> {
			BaseFShopProdTypeReq q = c.value(BaseFShopProdTypeReq.class);
			FriendShop f = q.FriendShop == null ? null : st.shop(q.FriendShop.ID);
			if (f == null)
				throw new Refused(0, "店铺不存在");
			return Store.page(products(st, f, q.FShop_In_ProdType_Str, q.FShop_In_ProdType_Str1, q.FShop_In_ProdType_Str2), c.request.Value1, c.request.Value2);
		});
		s.route("/Product/GetProduct", c -> {
			Product p = st.productView(c.value(Product.class).ID);
			if (p == null)
				throw new Refused(0, "商品不存在");
			return p;
		});
		s.route("/Product/GetProductComments", c -> {
			int id = c.value(mComment.class).ProdID;
			List<Comment> r = new ArrayList<Comment>();
			for (Comment m : st.comments)
				if (m.ProductID == id && m.StateID == 1)
					r.add(comment(st, m));
			r.sort(Comparator.comparing((Comment m) -> m.CreateTime).reversed());
			return r;
		});
		s.route("/Product/AddProductComment", c -> {
			User u = c.user();
			mComment q = c.value(mComment.class);
			if (st.product(q.ProdID) == null)
				throw new Refused(0, "商品不存在");
			if (q.Content == null || q.Content.trim().isEmpty())
				throw new Refused(0, "请输入评论内容");
			Comment m = new Comment();
			m.ID = st.nextId();
			m.UserID = u.ID;
			m.ProductID = q.ProdID;
			m.Content = q.Content;
			m.StateID = 1;
			m.CreateTime = new Date();
			st.comments.add(m);
			c.msg = "评论成功";
			return comment(st, m);
		});
		s.route("/GroupBuy/GetAllGroupBuy", c -> {
			List<GroupBuy> r = new ArrayList<GroupBuy>();
			for (GroupBuy g : st.groupBuys)
				if (!"true".equals(c.request.Value) || g.StateID == 1)
					r.add(g);
			r = Store.page(r, c.request.Value1, c.request.Value2);
			r.replaceAll(g -> groupBuy(st, g.ID));
			return r;
		});
		s.route("/GroupBuy/GetGroupBuy", c -> {
			GroupBuy g = groupBuy(st, c.value(GroupBuy.class).ID);
			if (g == null)
				throw new Refused(0, "团购不存在");
			return g;
		});
		s.route("/GrabBuy/GetAllGrabBuy_Sample", c -> {
			List<GrabBuy> r = new ArrayList<GrabBuy>();
			for (GrabBuy g : st.grabBuys)
				if (g.StateID == 1 && g.OverTime.after(new Date())) {
					GrabBuy v = Store.copy(g);
					v.Product = null;
					r.add(v);
				}
			return r;
		});
		s.route("/GrabBuy/GetGrabBuy", c -> {
			int id = c.value(GrabBuy.class).ID;
			for (GrabBuy g : st.grabBuys)
				if (g.ID == id) {
					GrabBuy v = Store.copy(g);
					v.Product = st.productView(g.Product.ID);
					return v;
				}
			throw new Refused(0, "抢购不存在");
		});
		s.route("/OneRmbGrabBuy/GetAllOneRmbGrabBuy_Sample", c -> {
			List<OneRmbGrabBuy> r = new ArrayList<OneRmbGrabBuy>();
			for (OneRmbGrabBuy o : st.oneRmbGrabBuys)
				if (o.StateID == 1) {
					OneRmbGrabBuy v = Store.copy(o);
					v.Product = null;
					r.add(v);
				}
			return r;
		});
		s.route("/OneRmbGrabBuy/GetOneRmbGrabBuy", c -> {
			int id = c.value(OneRmbGrabBuy.class).ID;
			for (OneRmbGrabBuy o : st.oneRmbGrabBuys)
				if (o.ID == id) {
					OneRmbGrabBuy v = Store.copy(o);
					v.Product = st.productView(o.Product.ID);
					return v;
				}
			throw new Refused(0, "一元抢不存在");
		});
		s.route("/GoodNeighbor/GetAllGoodNeighbor_Sample", c -> st.goodNeighbors);
		s.route("/GoodNeighbor/GetGoodNeighbor", c -> {
			int id = c.value(GoodNeighbor.class).ID;
			for (GoodNeighbor n : st.goodNeighbors)
				if (n.ID == id) {
					GoodNeighbor v = Store.copy(n);
					v.Products = new ArrayList<Product>();
					for (Product p : st.products)
						if (p.GoodNeighborID == id && p.StateID == 1)
							v.Products.add(st.productView(p.ID));
					return v;
				}
			throw new Refused(0, "邻居不存在");
		});
	}

	/** The live home entries by Index, each with the deal or shop it points to and its sign-ups. */
	static List<Homeheader> homeheaders(Store st) {
		List<Homeheader> r = new ArrayList<Homeheader>();
		for (Homeheader h : st.homeheaders)
			if (h.StateID == 1) {
				Homeheader v = Store.copy(h);
				if ("GroupBuy".equals(h.SkipType))
					v.GroupBuy = Store.copy(st.groupBuy(h.SkipID));
				if ("GrabBuy".equals(h.SkipType))
					for (GrabBuy g : st.grabBuys)
						if (g.ID == h.SkipID)
							v.GrabBuy = Store.copy(g);
				if ("FriendShop".equals(h.SkipType))
					v.FriendShop = st.shopHead(h.SkipID);
				v.Activity_Users = new ArrayList<Activity_User>();
				for (Activity_User a : st.activityUsers)
					if (a.HomeheaderID == h.ID)
						v.Activity_Users.add(a);
				r.add(v);
			}
		r.sort(Comparator.comparingInt(h -> h.Index));
		return r;
	}

	/** Whether shop f is linked to a type of group index (1-3) named s; s may list names joined by ','. */
	static boolean hasType(Store st, FriendShop f, int index, String s) {
		if (s == null || ANY.contains(s))
			return true;
		List<String> names = Arrays.asList(s.split(","));
		for (ShopType_Shop l : f.ShopType_Shops)
			for (ShopType t : st.shopTypes)
				if (t.ID == l.ShopType.ID && t.Index == index && names.contains(t.Name))
					return true;
		return false;
	}

	/** A shop's product-type rows with their ProdType {ID, Name}. */
	static List<FShop_In_ProdType> prodTypes(Store st, List<FShop_In_ProdType> rows) {
		List<FShop_In_ProdType> r = new ArrayList<FShop_In_ProdType>();
		if (rows != null)
			for (FShop_In_ProdType l : rows)
				for (ProdType t : st.prodTypes)
					if (t.ID == l.ProdType.ID) {
						FShop_In_ProdType v = new FShop_In_ProdType();
						v.ID = l.ID;
						v.ProdType = Store.copy(t);
						r.add(v);
					}
		return r;
	}

	/** Shop f's live products whose types match the names picked in the three groups. */
	static List<Product> products(Store st, FriendShop f, String s0, String s1, String s2) {
		List<Product> r = new ArrayList<Product>();
		for (Product p : st.products)
			if (p.FriendShopID == f.ID && p.StateID == 1 && hasProdType(st, f.FShop_In_ProdTypes, p, s0)
					&& hasProdType(st, f.FShop_In_ProdTypes1, p, s1) && hasProdType(st, f.FShop_In_ProdTypes2, p, s2))
				r.add(st.productView(p.ID));
		return r;
	}

	static boolean hasProdType(Store st, List<FShop_In_ProdType> group, Product p, String s) {
		if (s == null || ANY.contains(s))
			return true;
		List<String> names = Arrays.asList(s.split(","));
		for (FShop_In_ProdType l : prodTypes(st, group))
			if (names.contains(l.ProdType.Name) && p.ProdType_Prods != null)
				for (ProdType_Prod pp : p.ProdType_Prods)
					if (pp.ProdType.ID == l.ProdType.ID)
						return true;
		return false;
	}

	static GroupBuy groupBuy(Store st, int id) {
		GroupBuy g = Store.copy(st.groupBuy(id));
		if (g != null)
			g.Product = st.productView(g.Product.ID);
		return g;
	}

	static Comment comment(Store st, Comment m) {
		Comment v = Store.copy(m);
		User u = st.user(m.UserID);
		v.User = new User();
		v.User.ID = u.ID;
		v.User.UserName = u.UserName;
		return v;
	}
}

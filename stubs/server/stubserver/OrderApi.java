// Stand-in for the app's HTTP server (see README): checkout, orders, their states and notices (part 2).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.aldador.hui.model.*;
import com.google.gson.reflect.TypeToken;

class OrderApi {
	static final String[] STATES = { "", "已下单", "已确认", "配送中", "已签收" };

	static void register(StubServer s) {
		s.route("/Order/UpNowOrderCheck", c -> {
			User u = c.user();
			OrderCheck p = c.value(OrderCheck.class), r = new OrderCheck();
			r.User = CartApi.user(u);
			r.CreateType = p.CreateType;
			r.UserLocation = p.UserLocation != null ? p.UserLocation : LocationApi.df(c.store, u);
			Map<Integer, FriendShop> shops = new LinkedHashMap<Integer, FriendShop>();
			for (BuyCart b : p.BuyCarts == null ? new ArrayList<BuyCart>() : p.BuyCarts) {
				if (c.store.product(CartApi.pid(b)) == null)
					throw new Refused(0, "商品已下架");
				BuyCart l = CartApi.view(c.store, b);
				FriendShop f = shops.get(l.FriendShopID);
				if (f == null)
					shops.put(l.FriendShopID, f = checkShop(c.store, u, l.FriendShopID));
				f.BuyCarts.add(l);
				r.RMB = CartApi.money(r.RMB + CartApi.price(l.Product) * l.Count);
			}
			r.FriendShops.addAll(shops.values());
			return r;
		});
		s.route("/Order/AddOrder", c -> {
			User u = c.user();
			OrderCheck p = c.value(OrderCheck.class);
			if (p.UserLocation == null)
				throw new Refused(0, "请设置配送地址");
			List<BillOrder> r = new ArrayList<BillOrder>();
			List<VoucherItem> taken = new ArrayList<VoucherItem>();
			for (FriendShop f : p.FriendShops)
				r.add(order(c.store, u, p.UserLocation, f, taken));
			if (r.isEmpty())
				throw new Refused(0, "没有要下单的商品");
			// all checked: now store them, mark the vouchers and empty the ordered cart lines
			for (BillOrder o : r) {
				o.ID = c.store.nextId();
				o.DayNo = 1;
				String day = new SimpleDateFormat("yyyyMMdd").format(o.CreateTime);
				for (BillOrder x : c.store.orders)
					if (x.BillNo.startsWith(day))
						o.DayNo = Math.max(o.DayNo, x.DayNo + 1);
				o.BillNo = day + String.format("%04d", o.DayNo);
				for (VoucherItem i : o.VoucherItems) {
					i.IsUse = true;
					i.BillOrderID = o.ID;
				}
				for (BillOrder_Item i : o.BillOrder_Items)
					i.BillOrderID = o.ID;
				c.store.orders.add(o);
			}
			for (FriendShop f : p.FriendShops)
				for (BuyCart b : f.BuyCarts)
					c.store.carts.remove(CartApi.find(c.store, u, b.ID));
			return r;
		});
		s.route("/Order/GetUserOrders", c -> {
			User u = c.user();
			int state = num(c.request.Value2, 0);
			List<BillOrder> l = new ArrayList<BillOrder>();
			for (BillOrder o : c.store.orders)
				if (sees(c.store, u, o) && (state == 0 || o.BillOrder_StateID == state))
					l.add(0, o);
			return Store.page(l, c.request.Value, c.request.Value1);
		});
		s.route("/Order/GetUserOrder", c -> find(c, c.request.Value, 0));
		s.route("/Order/DeleteOrder", c -> {
			BillOrder o = find(c, c.request.Value, 1);
			o.StateID = 3;
			for (VoucherItem i : o.VoucherItems) {
				i.IsUse = false;
				i.BillOrderID = 0;
			}
			return o;
		});
		s.route("/Order/ConfirmOrder", c -> state(find(c, c.request.Value, 3), 4));
		s.route("/Order/ChangeOrdersState", c -> {
			User u = c.user();
			int to = num(c.request.Value1, 0);
			if (to < 1 || to > 4)
				throw new Refused(0, "订单状态不对");
			List<BillOrder> l = posted(c);
			for (BillOrder o : l)
				if (!manages(c.store, u, o.FriendShopID) && !(o.UserID == u.ID && to == 2 && o.BillOrder_StateID <= 2))
					throw new Refused(0, "没有权限修改订单" + o.BillNo);
			for (BillOrder o : l)
				state(o, to);
			return l;
		});
		s.route("/Order/PostOrdersMsg", c -> {
			User u = c.user();
			List<BillOrder> l = posted(c);
			for (BillOrder o : l)
				if (!manages(c.store, u, o.FriendShopID))
					throw new Refused(0, "没有权限通知订单" + o.BillNo);
			for (BillOrder o : l) {
				PostInfo i = new PostInfo();
				i.ID = c.store.nextId();
				i.BillOrderID = o.ID;
				i.CreateTime = new Date();
				i.Info = o.FriendShop.Name + "通知：您的订单" + o.BillNo + "当前状态为" + o.BillOrder_State.Name;
				o.PostInfos.add(i);
			}
			return l;
		});
	}

	/** A shop at checkout: its payment kinds (online first), delivery fee, voucher limits and the user's usable vouchers. */
	static FriendShop checkShop(Store st, User u, int id) throws Refused {
		FriendShop s = st.shop(id), r = CartApi.shop(st, id);
		if (s == null)
			throw new Refused(0, "店铺不存在");
		r.CanOnlinePay = s.CanOnlinePay;
		r.CanOutlinePay = s.CanOutlinePay;
		r.IsOnlinePay = s.CanOnlinePay;
		r.IsOutlinePay = !s.CanOnlinePay && s.CanOutlinePay;
		r.PostServiceRMB = s.PostServiceRMB;
		r.MaxVoucherRMB = s.MaxVoucherRMB;
		r.RepeatVoucherCount = s.RepeatVoucherCount;
		r.BuyCarts = new ArrayList<BuyCart>();
		for (Voucher v : st.vouchers) {
			List<VoucherItem> items = VoucherApi.items(st, u, v.ID);
			if (!items.isEmpty() && (v.FriendShopID == id || v.FriendShopID == 0))
				(v.FriendShopID == 0 ? r.AllVouchers : r.Vouchers).add(VoucherApi.view(st, v, items));
		}
		return r;
	}

	/** One shop's order from the posted checkout, in state 1, priced from the store, vouchers within the shop's limits. */
	static BillOrder order(Store st, User u, Location loc, FriendShop f, List<VoucherItem> taken) throws Refused {
		FriendShop s = st.shop(f.ID);
		if (s == null)
			throw new Refused(0, "店铺不存在");
		if (f.IsOnlinePay == f.IsOutlinePay || f.IsOnlinePay && !s.CanOnlinePay || f.IsOutlinePay && !s.CanOutlinePay)
			throw new Refused(0, s.Name + "：请选择该店铺支持的一种付款方式");
		BillOrder o = new BillOrder();
		o.CreateTime = new Date();
		o.UserID = u.ID;
		o.User = CartApi.user(u);
		o.FriendShopID = s.ID;
		o.FriendShop = CartApi.shop(st, s.ID);
		o.Loca_Name = loc.Name;
		o.Loca_Header = loc.LocationHeader;
		o.Loca_Info = loc.LocationInfo;
		o.Loca_Phone = loc.Phone;
		o.Loca_Code = loc.Code;
		o.IsOnlinePay = f.IsOnlinePay;
		o.IsOutlinePay = f.IsOutlinePay;
		o.PayWay = f.IsOnlinePay ? "支付宝" : "货到付款";
		o.StateID = 1;
		state(o, 1);
		o.PostServiceRMB = f.PostServiceRMB > 0 ? s.PostServiceRMB : 0;
		o.BillOrder_Items = new ArrayList<BillOrder_Item>();
		o.PostInfos = new ArrayList<PostInfo>();
		o.VoucherItems = new ArrayList<VoucherItem>();
		for (BuyCart b : f.BuyCarts == null ? new ArrayList<BuyCart>() : f.BuyCarts) {
			if (st.product(CartApi.pid(b)) == null || b.Count <= 0)
				throw new Refused(0, "商品已下架");
			BuyCart l = CartApi.view(st, b);
			if (l.FriendShopID != s.ID)
				throw new Refused(0, l.Product.Name + "不属于" + s.Name);
			BillOrder_Item i = new BillOrder_Item();
			i.ID = st.nextId();
			Product p = l.Product;
			i.Name = p.ProductModeID == 2 && p.GroupBuy != null ? p.GroupBuy.Name : p.ProductModeID == 3 && p.isDis() ? p.DisPrefix + " " + p.Name : p.Name;
			i.ProductID = p.ID;
			i.Product = p;
			i.Count = l.Count;
			i.BuyRMB = CartApi.price(p);
			i.IsGroupBuy = p.ProductModeID == 2;
			i.ProdChooses = l.ProdChooses;
			i.FriendShopID = s.ID;
			i.CreateTime = o.CreateTime;
			o.BillOrder_Items.add(i);
			o.IsGroupBuy |= i.IsGroupBuy;
			o.Count += i.Count;
			o.BuyRMB = CartApi.money(o.BuyRMB + i.BuyRMB * i.Count);
		}
		if (o.BillOrder_Items.isEmpty())
			throw new Refused(0, s.Name + "：没有要下单的商品");
		List<Voucher> vs = new ArrayList<Voucher>(f.Vouchers);
		vs.addAll(f.AllVouchers);
		int n = 0;
		for (Voucher p : vs) {
			if (p.Count <= 0)
				continue;
			Voucher v = VoucherApi.voucher(st, p.ID);
			if (v == null || v.FriendShopID != 0 && v.FriendShopID != s.ID)
				throw new Refused(0, s.Name + "：不能使用该代购卷");
			List<VoucherItem> free = VoucherApi.items(st, u, v.ID);
			free.removeAll(taken);
			if (p.Count > free.size())
				throw new Refused(0, "您的代购卷" + v.Name + "余量不足");
			o.VoucherItems.addAll(free.subList(0, p.Count));
			taken.addAll(free.subList(0, p.Count));
			n += p.Count;
			o.DiscountRMB = CartApi.money(o.DiscountRMB + v.RMB * p.Count);
		}
		if (n > s.RepeatVoucherCount)
			throw new Refused(0, s.Name + "：您使用代购卷大于该店铺限用代购卷数量");
		if (o.DiscountRMB > s.MaxVoucherRMB)
			throw new Refused(0, s.Name + "：您使用代购卷金额大于该店铺限用代购卷金额");
		o.RealBuyRMB = CartApi.money(Math.max(o.BuyRMB - o.DiscountRMB, 0) + o.PostServiceRMB);
		return o;
	}

	static int num(String s, int d) {
		try {
			return Integer.parseInt(s.replace("\"", "").trim());
		} catch (RuntimeException e) {
			return d;
		}
	}

	/** The shops a manager (RoleID 5) runs. */
	static boolean manages(Store st, User u, int shopId) {
		return u.RoleID == 5 && st.managerShops.get(u.ID) != null && st.managerShops.get(u.ID) == shopId;
	}

	/** A user sees his own orders; a manager the orders of his shop; nobody the deleted ones (StateID 3). */
	static boolean sees(Store st, User u, BillOrder o) {
		return o.StateID != 3 && (u.RoleID == 5 ? manages(st, u, o.FriendShopID) : o.UserID == u.ID);
	}

	/** The order with this BillNo that the user sees; state > 0 requires that state. */
	static BillOrder find(Call c, String billNo, int state) throws Refused {
		User u = c.user();
		for (BillOrder o : c.store.orders)
			if (o.BillNo.equals(billNo) && sees(c.store, u, o)) {
				if (state > 0 && o.BillOrder_StateID != state)
					throw new Refused(0, "该订单当前为" + o.BillOrder_State.Name + "，不能这样操作");
				return o;
			}
		throw new Refused(0, "订单不存在");
	}

	/** The stored orders the posted list names, by ID or BillNo. */
	static List<BillOrder> posted(Call c) throws Refused {
		List<BillOrder> p = c.value(new TypeToken<List<BillOrder>>() {
		}.getType()), r = new ArrayList<BillOrder>();
		for (BillOrder x : p == null ? r : p) {
			BillOrder f = null;
			for (BillOrder o : c.store.orders)
				if (o.StateID != 3 && (o.ID == x.ID || o.BillNo.equals(x.BillNo)))
					f = o;
			if (f == null)
				throw new Refused(0, "订单不存在");
			r.add(f);
		}
		if (r.isEmpty())
			throw new Refused(0, "没有选择订单");
		return r;
	}

	static BillOrder state(BillOrder o, int id) {
		o.BillOrder_StateID = id;
		o.BillOrder_State = new BillOrder_State();
		o.BillOrder_State.ID = id;
		o.BillOrder_State.Name = STATES[id];
		return o;
	}
}

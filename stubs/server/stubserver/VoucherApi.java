// Stand-in for the app's HTTP server (see README): vouchers claimed by code, their items and staff redemption (part 2).
package stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import com.aldador.hui.model.User;
import com.aldador.hui.model.Voucher;
import com.aldador.hui.model.VoucherItem;

class VoucherApi {
	static void register(StubServer s) {
		s.route("/Voucher/GetUserAllVoucher", c -> {
			User u = c.user();
			List<Voucher> r = new ArrayList<Voucher>();
			for (Voucher v : c.store.vouchers)
				if (!items(c.store, u, v.ID).isEmpty())
					r.add(view(c.store, v, items(c.store, u, v.ID)));
			return r;
		});
		s.route("/Voucher/PostVoucherQCode", c -> {
			User u = c.user();
			Voucher v = byCode(c.store, c.request.Value);
			if (v == null)
				throw new Refused(0, "无效的代金券二维码");
			if (expired(v))
				throw new Refused(0, "该代金券已过期");
			if (v.Count <= 0)
				throw new Refused(0, "该代金券已被领完");
			v.Count--;
			VoucherItem i = new VoucherItem();
			i.ID = c.store.nextId();
			i.VoucherID = v.ID;
			i.UserID = u.ID;
			i.GUID = UUID.randomUUID().toString();
			i.StateID = 1;
			i.CreateTime = new Date();
			c.store.voucherItems.add(i);
			return i;
		});
		s.route("/Voucher/GetVoucherItems", c -> {
			Voucher v = c.value(Voucher.class);
			return items(c.store, c.user(), v == null ? 0 : v.ID);
		});
		s.route("/Voucher/GetVoucherFromQCode", c -> {
			VoucherItem i = scanned(c);
			List<VoucherItem> l = new ArrayList<VoucherItem>();
			VoucherItem r = new VoucherItem();
			r.ID = i.ID;
			r.VoucherID = i.VoucherID;
			r.GUID = i.GUID;
			r.UserID = i.UserID;
			r.User = CartApi.user(c.store.user(i.UserID));
			r.CreateTime = i.CreateTime;
			l.add(r);
			return view(c.store, voucher(c.store, i.VoucherID), l);
		});
		s.route("/Voucher/PostManageVoucherQCode", c -> {
			VoucherItem i = scanned(c);
			i.IsUse = true;
			i.ScanUserID = c.user().ID;
			return i;
		});
	}

	/** The claim code of a voucher (what its poster's QR code holds). */
	static Voucher byCode(Store st, String code) {
		Integer id = code == null ? null : st.voucherCodes.get(code);
		return id == null ? null : voucher(st, id);
	}

	static Voucher voucher(Store st, int id) {
		for (Voucher v : st.vouchers)
			if (v.ID == id)
				return v;
		return null;
	}

	static boolean expired(Voucher v) {
		return v.EndTime != null && v.EndTime.before(new Date());
	}

	/** The user's unused, unexpired items of a voucher. */
	static List<VoucherItem> items(Store st, User u, int voucherId) {
		List<VoucherItem> r = new ArrayList<VoucherItem>();
		for (VoucherItem i : st.voucherItems)
			if (i.UserID == u.ID && i.VoucherID == voucherId && !i.IsUse && !expired(voucher(st, voucherId)))
				r.add(i);
		return r;
	}

	/** A voucher as the screens read it, with the given items; Count 0 and unticked, as checkout starts. */
	static Voucher view(Store st, Voucher v, List<VoucherItem> items) {
		Voucher r = new Voucher();
		r.ID = v.ID;
		r.Name = v.Name;
		r.RMB = v.RMB;
		r.CreateTime = v.CreateTime;
		r.EndTime = v.EndTime;
		r.IsOnline = v.IsOnline;
		r.IsOutline = v.IsOutline;
		r.StateID = v.StateID;
		r.FriendShopID = v.FriendShopID;
		r.FriendShop = v.FriendShopID == 0 ? null : CartApi.shop(st, v.FriendShopID);
		r.VoucherItems = items;
		return r;
	}

	/** Staff (RoleID 4) only: the unused, unexpired item whose GUID was scanned. */
	static VoucherItem scanned(Call c) throws Refused {
		if (c.user().RoleID != 4)
			throw new Refused(0, "没有权限");
		for (VoucherItem i : c.store.voucherItems)
			if (i.GUID.equals(c.request.Value)) {
				if (i.IsUse)
					throw new Refused(0, "该代金券已使用");
				if (expired(voucher(c.store, i.VoucherID)))
					throw new Refused(0, "该代金券已过期");
				return i;
			}
		throw new Refused(0, "无效的代金券二维码");
	}
}

// Stand-in for the app's HTTP server (see README): the user's delivery addresses (part 2).
package stubserver;

import java.util.ArrayList;
import java.util.List;

import com.aldador.hui.model.Location;
import com.aldador.hui.model.User;

class LocationApi {
	static void register(StubServer s) {
		s.route("/Location/GetUserAllLocation", c -> all(c.store, c.user()));
		s.route("/Location/GetUserDfLocation", c -> {
			Location l = df(c.store, c.user());
			if (l == null)
				c.msg = "请先设置默认收货地址";
			return l;
		});
		s.route("/Location/AddUserLocation", c -> {
			User u = c.user();
			Location l = c.value(Location.class);
			l.ID = c.store.nextId();
			l.User = CartApi.user(u);
			l.StateID = 1;
			c.store.locations.add(l);
			return save(c.store, u, l, l.IsDf || df(c.store, u) == null);
		});
		s.route("/Location/EditSaveUserLocation", c -> {
			User u = c.user();
			Location p = c.value(Location.class), l = find(c, u);
			l.Name = p.Name;
			l.Phone = p.Phone;
			l.LocationHeader = p.LocationHeader;
			l.LocationInfo = p.LocationInfo;
			l.Code = p.Code;
			return save(c.store, u, l, p.IsDf);
		});
		s.route("/Location/DelUserLocation", c -> {
			Location l = find(c, c.user());
			c.store.locations.remove(l);
			return l;
		});
		s.route("/Location/SetUserDfLocation", c -> {
			User u = c.user();
			return save(c.store, u, find(c, u), true);
		});
	}

	static List<Location> all(Store st, User u) {
		List<Location> r = new ArrayList<Location>();
		for (Location l : st.locations)
			if (l.User != null && l.User.ID == u.ID)
				r.add(l);
		return r;
	}

	/** The user's default address, or null. */
	static Location df(Store st, User u) {
		for (Location l : all(st, u))
			if (l.IsDf)
				return l;
		return null;
	}

	/** The user's address with the posted ID. */
	static Location find(Call c, User u) throws Refused {
		Location p = c.value(Location.class);
		for (Location l : all(c.store, u))
			if (p != null && l.ID == p.ID)
				return l;
		throw new Refused(0, "收货地址不存在");
	}

	/** Sets IsDf; a default address clears the user's others (one default per user). */
	static Location save(Store st, User u, Location l, boolean isDf) {
		if (isDf)
			for (Location o : all(st, u))
				o.IsDf = false;
		l.IsDf = isDf;
		return l;
	}
}

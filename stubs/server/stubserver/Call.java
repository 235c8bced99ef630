// Stand-in for the app's HTTP server (see README): one request as a handler sees it.
package stubserver;

import java.lang.reflect.Type;

import com.aldador.hui.model.Request;
import com.aldador.hui.model.User;
import com.aldador.hui.model.UserLoginState;

public class Call {
	public final Request request;
	public final Store store;
	public String msg = "成功";

	Call(Request request, Store store) {
		this.request = request;
		this.store = store;
	}

	public <T> T value(Class<T> c) {
		return Store.gson.fromJson(request.Value, c);
	}

	public <T> T value(Type t) {
		return Store.gson.fromJson(request.Value, t);
	}

	public <T> T value1(Type t) {
		return Store.gson.fromJson(request.Value1, t);
	}

	public <T> T value2(Type t) {
		return Store.gson.fromJson(request.Value2, t);
	}

	/** The session the request names, or null. */
	public UserLoginState session() {
		UserLoginState s = request.UserLoginState;
		return s == null || s.GUID == null ? null : store.sessions.get(s.GUID);
	}

	public User userOrNull() {
		UserLoginState s = session();
		return s == null ? null : store.user(s.UserID);
	}

	public User user() throws Refused {
		User u = userOrNull();
		if (u == null)
			throw new Refused(110, "请先登录");
		return u;
	}
}

// Stand-in for the app's HTTP server (see README): login, registration, sessions and the update record (part 1).
package stubserver;

import java.util.Date;
import java.util.UUID;

import com.aldador.hui.model.BaseUser;
import com.aldador.hui.model.User;
import com.aldador.hui.model.UserLoginState;

class UserApi {
	static void register(StubServer s) {
		Store st = s.store;
		s.route("/User/UserLogin", c -> {
			BaseUser b = c.value(BaseUser.class);
			for (User u : st.users)
				if (u.StateID == 1 && u.UserName.equals(b.UserName) && u.PassWord.equals(b.PassWord))
					return login(st, u);
			throw new Refused(0, "用户名或密码错误");
		});
		s.route("/User/CheckUserNameAndEmail", c -> {
			check(st, c.value(BaseUser.class));
			c.msg = "可以注册";
			return null;
		});
		s.route("/User/UserRegister", c -> {
			BaseUser b = c.value(BaseUser.class);
			check(st, b);
			if (b.PassWord == null || b.PassWord.isEmpty())
				throw new Refused(0, "请输入密码");
			User u = new User();
			u.ID = st.nextId();
			u.UserName = b.UserName;
			u.PassWord = b.PassWord;
			u.Email = b.Email;
			u.RoleID = 1;
			u.StateID = 1;
			u.RegisterTime = new Date();
			st.users.add(u);
			c.msg = "注册成功";
			return login(st, u);
		});
		s.route("/User/CheckUserLoginState", c -> {
			UserLoginState ls = c.session();
			User u = c.userOrNull();
			if (u == null || u.StateID != 1)
				throw new Refused(110, "登录已失效，请重新登录");
			ls.ClientID = u.ClientID = c.request.UserLoginState.ClientID;
			return view(u, ls);
		});
		s.route("/AndroidUpDate/GetBastNewAndroidUpDate", c -> st.newest);
	}

	/** Refuses a blank or taken user name, or a taken e-mail. */
	static void check(Store st, BaseUser b) throws Refused {
		if (b.UserName == null || b.UserName.trim().isEmpty())
			throw new Refused(0, "请输入用户名");
		for (User u : st.users) {
			if (u.UserName.equalsIgnoreCase(b.UserName))
				throw new Refused(0, "用户名已存在");
			if (b.Email != null && !b.Email.isEmpty() && b.Email.equalsIgnoreCase(u.Email))
				throw new Refused(0, "该邮箱已注册");
		}
	}

	/** Opens a new session for u and returns u with it. */
	static User login(Store st, User u) {
		UserLoginState ls = new UserLoginState();
		ls.ID = st.nextId();
		ls.UserID = u.ID;
		ls.StateID = 1;
		ls.CreateTime = u.LastLoginTime = new Date();
		ls.GUID = UUID.randomUUID().toString();
		st.sessions.put(ls.GUID, ls);
		u.LoginCount++;
		return view(u, ls);
	}

	/** The user as the app keeps it: no password, the session in NowUserLoginState. */
	static User view(User u, UserLoginState ls) {
		User v = Store.copy(u);
		v.PassWord = null;
		v.UserLoginStates = null;
		v.NowUserLoginState = Store.copy(ls);
		return v;
	}
}

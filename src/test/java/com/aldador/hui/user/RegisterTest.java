package com.aldador.hui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.R;
import com.aldador.hui.activity.testActivity;
import com.aldador.hui.location.LocationEditActivity;
import com.aldador.hui.model.Location;
import com.aldador.hui.model.User;
import com.aldador.hui.usermanage.UserLoginActivity;
import com.aldador.hui.usermanage.UserRegister_InfoActivity;
import com.aldador.hui.usermanage.UserRegister_Set_PasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends UserTestBase {
	/** Job 9: login → name and e-mail → password → first address, handed back to the Me tab logged in. */
	@Test
	public void registerFromTheLoginScreenEndsLoggedInWithTheFirstAddress() {
		testActivity main = Robolectric.buildActivity(testActivity.class).setup().get();
		assertTrue(testActivity.mMeHolder.UserInfo.performClick());
		UserLoginActivity login = openForResult(main, UserLoginActivity.class, 6868);
		click(login, R.id.Register_text);
		UserRegister_InfoActivity info = openForResult(login, UserRegister_InfoActivity.class, 4);

		type(info, R.id.UserName, "zhangsan");
		type(info, R.id.Email, "t3@example.com");
		click(info, R.id.Put);
		waitToast("用户名已存在");

		String name = newName();
		type(info, R.id.UserName, name);
		type(info, R.id.Email, name + "@example.com");
		click(info, R.id.Put);
		waitFor("the password screen", () -> shadowOf(info).peekNextStartedActivityForResult() != null);
		UserRegister_Set_PasswordActivity password = openForResult(info, UserRegister_Set_PasswordActivity.class, 4);
		// back hands the name and e-mail back; the next try goes on with them
		password.onBackPressed();
		handBack(info, password);
		assertEquals(name, info.bUser.UserName);
		click(info, R.id.Put);
		waitFor("the password screen again", () -> shadowOf(info).peekNextStartedActivityForResult() != null);
		password = openForResult(info, UserRegister_Set_PasswordActivity.class, 4);

		type(password, R.id.PassWord1, "123456");
		type(password, R.id.PassWord2, "123465");
		click(password, R.id.OK);
		waitToast("两次输入的密码不匹配");
		type(password, R.id.PassWord2, "123456");
		click(password, R.id.OK);
		UserRegister_Set_PasswordActivity pw = password;
		waitFor("the first-address screen", () -> shadowOf(pw).peekNextStartedActivityForResult() != null);
		User user = AldaDorApplication.mJuJiaoMallApplication.getUser_2();
		assertEquals(name, user.UserName);
		assertEquals(name + "@example.com", user.Email);

		LocationEditActivity address = openForResult(password, LocationEditActivity.class, 6);
		assertTrue(((CheckBox) address.findViewById(R.id.IsDf)).isChecked());
		fill(address, "东校区", "李四", true, password);
		handBack(info, password);
		handBack(login, info);
		handBack(main, login);
		waitFor("the Me tab to greet the new user", () -> testActivity.mMeHolder.Name.getText().toString().equals("你好，" + name));

		synchronized (server.store) {
			Location saved = null;
			for (Location l : server.store.locations)
				if (l.User.ID == user.ID)
					saved = l;
			assertEquals("东校区 三区 5栋 501", saved.LocationInfo);
			assertEquals("广东省惠州市惠城区", saved.LocationHeader);
			assertTrue(saved.IsDf);
		}
	}
}

package com.aldador.hui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.hui.R;
import com.aldador.hui.activity.ProductCommentActivity;
import com.aldador.hui.activity.ProductInfoActivity;
import com.aldador.hui.model.User;
import com.aldador.hui.usermanage.UserLoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ProductCommentTest extends ProductTestBase {
	/** The comment rows on screen as "user: text". */
	static List<String> rows(ProductCommentActivity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listView1)).getRefreshableView();
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView content = list.getChildAt(i).findViewById(R.id.Content);
			if (content != null) {
				r.add(((TextView) list.getChildAt(i).findViewById(R.id.UserName)).getText() + ": " + content.getText());
			}
		}
		return r;
	}

	@Test
	public void theProductScreenOpensItsCommentsAndALoggedInUserAddsOne() {
		User u = logIn(newUser());
		ProductInfoActivity p = ProductInfoTest.show(1);
		p.findViewById(R.id.Msg).performClick();
		ProductCommentActivity a = openNext(p);
		waitFor("the comments", () -> rows(a).contains("zhangsan: 汤很浓，面很筋道"));
		assertTrue(rows(a).contains("dianzhang: 分量足"));

		a.findViewById(R.id.Add_Msg).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.Add_Msg_Content).getVisibility());
		((EditText) a.findViewById(R.id.Add_Msg_Edit)).setText("面有点咸");
		a.findViewById(R.id.Add_Msg_OK).performClick();
		waitToast("评论成功");
		assertEquals(View.GONE, a.findViewById(R.id.Add_Msg_Content).getVisibility());
		waitFor("the new comment first", () -> rows(a).get(0).equals(u.UserName + ": 面有点咸"));
	}

	@Test
	public void aCommentNeedsTextAndALogin() {
		int comments = server.store.comments.size();
		ProductCommentActivity a = open(ProductCommentActivity.class, "Product", server.store.productView(12)).get();
		a.findViewById(R.id.Add_Msg).performClick();
		a.findViewById(R.id.Add_Msg_OK).performClick();
		waitToast("请输入您的评论");
		((EditText) a.findViewById(R.id.Add_Msg_Edit)).setText("好吃");
		a.findViewById(R.id.Add_Msg_OK).performClick();
		waitToast("登录后才能评论");
		assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(comments, server.store.comments.size());
	}
}

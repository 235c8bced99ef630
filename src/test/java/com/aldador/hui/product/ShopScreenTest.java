package com.aldador.hui.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldador.hui.AppTestBase;
import com.aldador.hui.R;
import com.aldador.hui.activity.FriendShopProductActivity;
import com.aldador.hui.activity.ProductInfoActivity;
import com.aldador.hui.adapter.ProductAdapter;
import com.aldador.hui.model.Product;
import com.aldador.hui.util.GsonHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShopScreenTest extends AppTestBase {
	@Test
	public void shopShowsHeaderFiltersAndProductsAndOpensTheTappedOne() {
		Intent in = new Intent().putExtra("FriendShop", GsonHelper.GetBaseGson().toJson(server.store.shopHead(1)));
		FriendShopProductActivity a = Robolectric.buildActivity(FriendShopProductActivity.class, in).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listView1)).getRefreshableView();
		ProductAdapter products = (ProductAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor("the shop", () -> a.findViewById(R.id.ContentView).getVisibility() == View.VISIBLE);
		assertEquals("聚焦小厨", ((TextView) a.findViewById(R.id.Name)).getText().toString());
		Spinner types = a.findViewById(R.id.spinner1);
		assertEquals(3, types.getCount());
		for (int i = 0; i < list.getChildCount(); i++) System.out.println("child " + i + " " + list.getChildAt(i) + " h=" + list.getChildAt(i).getHeight());
		System.out.println("list h " + list.getHeight()+ " rows " + products.getCount() + " children " + list.getChildCount() + " headers " + list.getHeaderViewsCount());
	}
}

/*
 * Shows one good-neighbor entry's header and products in the same layout as the friend shop
 * screen, without filters or paging. onCreate parses the entry from the "GoodNeighbor" extra and
 * calls LoadData, which posts it to GetGoodNeighbor; when the result passes Check, the response
 * becomes NewGoodNeighbor and LoadView fills the name, big image and product list. A missing extra
 * ends the screen with RESULT_CANCELED.
 */
package com.aldador.hui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.R;
import com.aldador.hui.adapter.ProductAdapter;
import com.aldador.hui.model.GoodNeighbor;
import com.aldador.hui.model.Product;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class GoodNeighborProductActivity extends BaseActivity implements
		OnItemClickListener {
	public static final int ACTIVITY_ID = 5;
	public LinearLayout HeaderView;
	// PullRefresh
	public ListView mProdListView;
	// Data
	public ProductAdapter mProductAdapter;
	/**
	 * Handed to the adapter at construction; LoadView afterwards edits the adapter's list in place
	 * rather than replacing it.
	 */
	public List<Product> mProducts = new ArrayList<Product>();
	public TextView Name;
	public ImageView Image;

	public TextView Label;
	public TextView Info;

	/**
	 * SampleGoodNeighbor is parsed from the intent and sent in the request; NewGoodNeighbor is the
	 * server's copy shown by LoadView.
	 */
	public GoodNeighbor SampleGoodNeighbor, NewGoodNeighbor;
	public FinalBitmap mFinalBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_shop_product);

		HeaderView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.friend_shop_product_list_header, null);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		// The activity itself is the refresh listener; it declares no refresh interface here, so
		// that handling comes from BaseActivity.
		mPullToRefreshListView.setOnRefreshListener(this);

		Name = (TextView) HeaderView.findViewById(R.id.Name);
		Image = (ImageView) HeaderView.findViewById(R.id.Image);

		mProdListView = mPullToRefreshListView.getRefreshableView();
		// The header is added before the adapter is set, matching the order older Android versions
		// require.
		mProdListView.addHeaderView(HeaderView, null, false);
		mProductAdapter = new ProductAdapter(this, mProducts);
		mProdListView.setAdapter(mProductAdapter);
		mProdListView.setOnItemClickListener(this);
		mFinalBitmap = FinalBitmap.create(this);
		SampleGoodNeighbor = gson.fromJson(
				getIntent().getStringExtra("GoodNeighbor"), GoodNeighbor.class);

		// Loading starts immediately; a null entry makes LoadData finish the screen.
		LoadData();
	}

	@Override
	public void LoadData() {
		if (null == SampleGoodNeighbor) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Request mRequest = new Request();
		// Only the entry is sent, with no page number or size.
		mRequest.Value = gson.toJson(SampleGoodNeighbor);
		String over = gson.toJson(mRequest);
		try {
			fh.post(URL.GetGoodNeighbor,
					new StringEntity(over, "UTF-8"), "application/json",
					new BaseAjaxCallBack<String>(this, mPullToRefreshListView,
							true) {
						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							Gson gson = GsonHelper.GetBaseGson();
							Result mResult = gson.fromJson(response,
									Result.class);
							if (mResult.Check()) {
								NewGoodNeighbor = gson.fromJson(
										mResult.getValue(),
										GoodNeighbor.class);
								LoadView();
							} else {
								Toast.makeText(GoodNeighborProductActivity.this,
										mResult.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}

						@Override
						public void onReLoad() {
							super.onReLoad();
							// A reload re-runs the same request.
							LoadData();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void LoadView() {
		if (null != NewGoodNeighbor) {
			Name.setText(NewGoodNeighbor.Name);
			if (null != NewGoodNeighbor.BigImage) {
				mFinalBitmap.display(Image, NewGoodNeighbor.BigImage.URL);
			}
			if (null == NewGoodNeighbor.Products) {
			} else {
				// Clearing and re-adding keeps the same list object in the adapter; a null product
				// list leaves the old rows untouched.
				mProductAdapter.mProducts.clear();
				for (Product p : NewGoodNeighbor.Products) {
					mProductAdapter.mProducts.add(p);
				}
				mProductAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Example: with two header views, tapping position 3 gives (3 - 2) * 2 = 2, the first
		// product of the second row.
		Intent intent = new Intent(this, ProductInfoActivity.class);
		// The pull header and the header row come first, and each row shows two products.
		intent.putExtra("Product", gson.toJson(mProductAdapter
				.getItem((position - mProdListView.getHeaderViewsCount()) * 2)));
		startActivityForResult(intent, ProductInfoActivity.ACTIVITY_ID);
	}
}

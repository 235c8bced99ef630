/*
 * Shows a friend shop's header and its paged product list in a pull-to-refresh list. The shop
 * comes in as JSON in the "FriendShop" intent extra, and LoadCreateData fetches its full record,
 * which LoadView uses to fill the header, the three filter spinners and the first products. After
 * that, pull-down or any spinner change calls LoadData to replace the list with page 1 for the
 * current spinner choices, and pull-up calls LoadUpData to append the next page. Both loaders
 * share the pageNumber counter and set the adapter's mProducts directly.
 */
package com.aldador.hui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.R;
import com.aldador.hui.adapter.ProductAdapter;
import com.aldador.hui.model.BaseFShopProdTypeReq;
import com.aldador.hui.model.FShop_In_ProdType;
import com.aldador.hui.model.FriendShop;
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

public class FriendShopProductActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Header widgets; they are found in HeaderView, not in the activity layout, because the header
	 * is inflated separately and added to the list.
	 */
	private TextView Name, Label;
	private ImageView Image,Logo;
	private ArrayAdapter<String> Spin1Adp, Spin2Adp, Spin3Adp;
	private Spinner Spinner1,Spinner2,Spinner3;
	/**
	 * SampleFriendShop is the shop parsed from the intent and sent in every request; NewFriendShop
	 * is the full record returned by the server and is only read by LoadView.
	 */
	private FriendShop SampleFriendShop, NewFriendShop;

	private ProductAdapter mProductAdapter;
	private FinalBitmap mFinalBitmap;
	private List<Product> mProducts = new ArrayList<Product>();
	/**
	 * Stays false until LoadView has run, so spinner selection events that fire while the spinners
	 * are being set up do not send product requests.
	 */
	private boolean SpFirstLoad = false;
	/**
	 * Backing lists for the three spinner adapters; LoadView clears and refills them in place, so
	 * the adapters must keep these same list objects.
	 */
	private List<String> Spin1Str = new ArrayList<String>();
	private List<String> Spin2Str = new ArrayList<String>();
	private List<String> Spin3Str = new ArrayList<String>();

	private View ContentView;
	private LinearLayout HeaderView;
	public static final int ACTIVITY_ID = 5;
	private ListView mProdListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_shop_product);

		// The content stays hidden until LoadView has a server-loaded shop to show.
		ContentView = findViewById(R.id.ContentView);
		ContentView.setVisibility(View.GONE);
		HeaderView = (LinearLayout) this.getLayoutInflater().inflate(
				R.layout.friend_shop_product_list_header, null);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		// This listener lasts only until onStart replaces it with a two-way listener.
		mPullToRefreshListView.setOnRefreshListener(this);
		Name = (TextView) HeaderView.findViewById(R.id.Name);
		Label = (TextView) HeaderView.findViewById(R.id.Label);
		Image = (ImageView) HeaderView.findViewById(R.id.Image);
		Logo = (ImageView) HeaderView.findViewById(R.id.Logo);
		Spinner1 = (Spinner) HeaderView.findViewById(R.id.spinner1);
		Spinner2 = (Spinner) HeaderView.findViewById(R.id.spinner2);
		Spinner3 = (Spinner) HeaderView.findViewById(R.id.spinner3);

		Spin1Adp = new ArrayAdapter<String>(this, R.layout.spinner_item, Spin1Str);
		Spin2Adp = new ArrayAdapter<String>(this, R.layout.spinner_item, Spin2Str);
		Spin3Adp = new ArrayAdapter<String>(this, R.layout.spinner_item, Spin3Str);

		Spinner1.setAdapter(Spin1Adp);
		Spinner2.setAdapter(Spin2Adp);
		Spinner3.setAdapter(Spin3Adp);

		Spinner1.setOnItemSelectedListener(this);
		Spinner2.setOnItemSelectedListener(this);
		Spinner3.setOnItemSelectedListener(this);

		mProdListView = mPullToRefreshListView.getRefreshableView();
		// Added as a non-selectable header, so it shifts every list position by one, which
		// onItemClick must subtract.
		mProdListView.addHeaderView(HeaderView, null, false);
		mProductAdapter = new ProductAdapter(this, mProducts);
		mProdListView.setAdapter(mProductAdapter);
		mProdListView.setOnItemClickListener(this);
		mFinalBitmap = FinalBitmap.create(this);
		// If the extra is missing, this is null, and LoadCreateData cancels and closes the
		// activity.
		SampleFriendShop = gson.fromJson(getIntent().getStringExtra("FriendShop"),FriendShop.class);
		LoadCreateData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start and installs a fresh listener each time: pull-down reloads page 1
		// and pull-up appends the next page.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LoadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						LoadUpData();
					}
				});
	}

	/**
	 * Posts the shop as JSON with page 1 and pageSize to GetFriendShop, and on a passing Check()
	 * parses the returned shop and calls LoadView. A failing check shows the server message, and a
	 * reload reruns this whole request.
	 */
	public void LoadCreateData() {
		if (SampleFriendShop == null) {
			setResult(BaseActivity.RESULT_CANCELED);
			FriendShopProductActivity.this.finish();
		}else {
			Request mRequest = new Request();
			mRequest.Value = gson.toJson(SampleFriendShop);
			// Resets paging so that a later pull-up asks for page 2.
			pageNumber = 1;
			mRequest.Value1 = ""+pageNumber;
			mRequest.Value2 = ""+pageSize;
			String over = gson.toJson(mRequest);

			try {
				fh.post(URL.GetFriendShop, new StringEntity(over, "UTF-8"), "application/json", new BaseAjaxCallBack<String>( this, true,true) {

							public void onSuccess(String response1) {
								super.onSuccess(response1);
								Gson gson = GsonHelper.GetBaseGson();
								Result result = gson.fromJson(response1,
										Result.class);
								if (result.Check()) {
									NewFriendShop = gson.fromJson(result.getValue(), FriendShop.class);
									LoadView();
								} else {
									Toast.makeText(FriendShopProductActivity.this,result.getMsg(), Toast.LENGTH_SHORT).show();
								}
							}
							public void onReLoad() {
								super.onReLoad();
								FriendShopProductActivity.this.LoadCreateData();
							}

						});

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void LoadData() {
		if (SampleFriendShop == null) {
			setResult(BaseActivity.RESULT_CANCELED);
			this.finish();
		}else {
			Request mRequest = new Request();
			BaseFShopProdTypeReq mBaseFShopProdTypeReq = new BaseFShopProdTypeReq();
			mBaseFShopProdTypeReq.FriendShop = SampleFriendShop;
			// getSelectedItem gives null when a spinner has no entries, as before LoadView fills
			// it, so these filter fields can be sent as null.
			mBaseFShopProdTypeReq.FShop_In_ProdType_Str = (String) Spinner1.getSelectedItem();
			mBaseFShopProdTypeReq.FShop_In_ProdType_Str1 = (String) Spinner2.getSelectedItem();
			mBaseFShopProdTypeReq.FShop_In_ProdType_Str2 = (String) Spinner3.getSelectedItem();
			
			mRequest.Value = gson.toJson(mBaseFShopProdTypeReq);
			pageNumber = 1;
			mRequest.Value1 = ""+pageNumber;
			mRequest.Value2 = ""+pageSize;
			String over = gson.toJson(mRequest);

			try {

				fh.post(URL.GetFriendShopProducts, new StringEntity(over, "UTF-8"), "application/json", new BaseAjaxCallBack<String>( this, mPullToRefreshListView, true) {
							public void onSuccess(String response1) {
								super.onSuccess(response1);
								Gson gson = GsonHelper.GetBaseGson();
								Result result = gson.fromJson(response1,Result.class);
								// Set before the code check, so the adapter is marked loaded even
								// when the server reports an error.
								mProductAdapter.isLoad = true;
								if (result.CheckCode()) {
									if (result.CheckValue()) {
										mProductAdapter.mProducts = gson.fromJson(result.getValue(),new TypeToken<List<Product>>() {}.getType());
									} else {
										mProductAdapter.mProducts.clear();
									}
									mProductAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(FriendShopProductActivity.this,result.getMsg(), Toast.LENGTH_SHORT).show();
								}
							}

							public void onReLoad() {
								super.onReLoad();
								FriendShopProductActivity.this.LoadData();
							}

						});

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Appends the next page to the current list with the same filters as LoadData. Example: after
	 * LoadData sets pageNumber to 1, a pull-up asks for page 2; if that request fails, onFailure
	 * lowers the counter back to 1, so the next pull-up asks for page 2 again.
	 */
	public void LoadUpData() {
		if (SampleFriendShop == null) {
			setResult(BaseActivity.RESULT_CANCELED);
			this.finish();
		}else {
			Request mRequest = new Request();
			BaseFShopProdTypeReq mBaseFShopProdTypeReq = new BaseFShopProdTypeReq();
			mBaseFShopProdTypeReq.FriendShop = SampleFriendShop;
			mBaseFShopProdTypeReq.FShop_In_ProdType_Str = (String) Spinner1.getSelectedItem();
			mBaseFShopProdTypeReq.FShop_In_ProdType_Str1 = (String) Spinner2.getSelectedItem();
			mBaseFShopProdTypeReq.FShop_In_ProdType_Str2 = (String) Spinner3.getSelectedItem();
			mRequest.Value = gson.toJson(mBaseFShopProdTypeReq);
			pageNumber++;
			// With nothing in the list there is no earlier page to follow, so paging restarts at 1
			// instead of skipping ahead.
			if (mProductAdapter.mProducts.size()<=0) {
				pageNumber = 1;
			}
			mRequest.Value1 = ""+pageNumber;
			mRequest.Value2 = ""+pageSize;
			String over = gson.toJson(mRequest);

			try {

				fh.post(URL.GetFriendShopProducts, new StringEntity(over, "UTF-8"), "application/json", new BaseAjaxCallBack<String>( this, mPullToRefreshListView, true) {
							public void onSuccess(String response1) {
								super.onSuccess(response1);
								Gson gson = GsonHelper.GetBaseGson();
								Result result = gson.fromJson(response1,Result.class);
								mProductAdapter.isLoad = true;
								if (result.CheckCode()) {
									if (result.CheckValue()) {
										List<Product> ps = gson.fromJson(result.getValue(),new TypeToken<List<Product>>() {}.getType());
										mProductAdapter.mProducts.addAll(ps);
									}
									mProductAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(FriendShopProductActivity.this,result.getMsg(), Toast.LENGTH_SHORT).show();
								}
							}

							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								// 这一页没有加载到，下次仍加载这一页
								pageNumber--;
							}

							public void onReLoad() {
								super.onReLoad();
								FriendShopProductActivity.this.LoadUpData();
							}

						});

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Fills the header and spinners from the server's shop record. Each part is updated only when
	 * its field is non-null, so a missing field keeps what is already shown. Each spinner gets a
	 * fixed first label followed by one product-type name per entry, and only the end of this
	 * method makes the content visible and turns on spinner-driven reloads.
	 */
	public void LoadView() {
		if (NewFriendShop != null) {
			Name.setText(NewFriendShop.Name != null ? NewFriendShop.Name : "");
			Name.setShadowLayer(1f, 1f, 1f, Color.BLACK);
			Label.setText(NewFriendShop.ShopType != null ? NewFriendShop.ShopType :"");
			Label.setShadowLayer(1f,1f,1f,Color.BLACK);
			if(NewFriendShop.BigImage!=null)mFinalBitmap.display(Image,NewFriendShop.BigImage.URL);
			if(NewFriendShop.LogoImage!=null)mFinalBitmap.display(Logo,NewFriendShop.LogoImage.URL);
			if(NewFriendShop.FShop_In_ProdTypes!=null){
				Spin1Str.clear();
				Spin1Str.add("团购");
				for (FShop_In_ProdType Fip : NewFriendShop.FShop_In_ProdTypes) {
					Spin1Str.add(Fip.ProdType.Name);
				}
				Spin1Adp.notifyDataSetChanged();
			}
			if(NewFriendShop.FShop_In_ProdTypes1!=null){
				Spin2Str.clear();
				Spin2Str.add("优惠");
				for (FShop_In_ProdType Fip : NewFriendShop.FShop_In_ProdTypes1) {
					Spin2Str.add(Fip.ProdType.Name);
				}
				Spin2Adp.notifyDataSetChanged();
			}
			if(NewFriendShop.FShop_In_ProdTypes2!=null){
				Spin3Str.clear();
				Spin3Str.add("筛选");
				for (FShop_In_ProdType Fip : NewFriendShop.FShop_In_ProdTypes2) {
					Spin3Str.add(Fip.ProdType.Name);
				}
				Spin3Adp.notifyDataSetChanged();
			}
			if(NewFriendShop.Products!=null){
				// Replaces the adapter's list with the shop's own product list rather than copying
				// it, so a later LoadUpData appends to that same list.
				mProductAdapter.mProducts = NewFriendShop.Products;
				mProductAdapter.notifyDataSetChanged();
			}
			ContentView.setVisibility(View.VISIBLE);
			// Set last, so the selection events caused by the adapter updates above do not start a
			// reload.
			SpFirstLoad = true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: with two header views, tapping position 3 gives (3 - 2) * 2 = 2, which opens
		// the product at index 2, the left product of the second row.
		Intent intent = new Intent(FriendShopProductActivity.this,ProductInfoActivity.class);
		// the list has the pull header and the shop header, and each row shows two products
		intent.putExtra("Product",gson.toJson(mProductAdapter.getItem((position - mProdListView.getHeaderViewsCount()) * 2)));
		startActivityForResult(intent, ProductInfoActivity.ACTIVITY_ID);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		if(SpFirstLoad){
			LoadData();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}

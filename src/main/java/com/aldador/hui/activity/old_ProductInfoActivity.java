/*
 * Shows one product's detail page. It takes a product passed as JSON in the launching intent,
 * posts it to the product endpoint, and fills the page from the product the server returns.
 * onCreate wires the views and builds one bottom dialog; the "deliver now" and "add to cart"
 * buttons each replace that dialog's title and OK handler before showing it, so the dialog does
 * whatever the last button set. SampleProduct is only the request key, while NewProduct, set in
 * the success callback, is what LoadView and both dialog handlers read. The quantity is kept in
 * BuyCount, mirrored into an edit field, and parsed back from that field when buying.
 */
package com.aldador.hui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.aldador.hui.R;
import com.aldador.hui.adapter.ImagePagerAdapter;
import com.aldador.hui.buycart.BuyCartHelper;
import com.aldador.hui.buycart.BuyCartManageActivity;
import com.aldador.hui.model.BuyCart;
import com.aldador.hui.model.Image;
import com.aldador.hui.model.OrderCheck;
import com.aldador.hui.model.ProdChoose;
import com.aldador.hui.model.Product;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.order.OrderCheckActivity;
import com.aldador.hui.order.OrderCheckHelper;
import com.aldador.hui.usermanage.UserLoginActivity;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;
import com.aldador.hui.util.UiUtil;
import com.aldador.hui.util.Util;
import com.aldador.hui.view.ScaleImageView;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class old_ProductInfoActivity extends BaseActivity {

	public static final int ACTIVITY_ID = 7;
	/**
	 * 传入的商品
	 */
	private Product SampleProduct;

	/**
	 * 返回的商品
	 */
	private Product NewProduct;
	/**
	 * Stays GONE until LoadView has filled it, so a failed or pending load shows no half-empty
	 * page.
	 */
	private View ContentView;
	private ViewPager mImagePager;
	private ImagePagerAdapter mImagePagerAdapter;
	/**
	 * mViews and mTitles are the very lists given to ImagePagerAdapter. LoadView clears and
	 * refills them in place, then notifies the adapter, so the adapter never has to be rebuilt.
	 */
	private List<View> mViews = new ArrayList<View>();
	private List<String> mTitles = new ArrayList<String>();
	private TextView ProductName;
	private TextView P_Rmb;
	private TextView Rmb;
	private TextView BuyQty;
	private TextView Qty;
	private TextView ProdInfo;
	private LinearLayout QQ;
	private LinearLayout Weixin;
	private LinearLayout Feixin;
	private TextView ProdDetailInfo;
	private LinearLayout GroupBuyRMB_Content;
	private TextView GroupBuyRMB;
	private TextView OnlyCount;
	private LinearLayout GroupBuyInfo_Content;
	private TextView GroupBuyName;
	private TextView GroupBuyInfo;
	private LinearLayout mDialogContentView;
	private LinearLayout ProdChooseContent;
	private EditText Count_et;
	private ImageButton Count_Left_ib;
	private ImageButton Count_Right_ib;
	private ImageButton Buy_Cart;
	private Button Go_To_Order;
	private Button Add_to_BuyCart;
	private UnderlinePageIndicator mIndicator;
	private Dialog mDialog;
	private FinalBitmap mFinalBitmap;
	/**
	 * Placeholder shown in every image view while FinalBitmap downloads the real image.
	 */
	public Bitmap mLoadingBm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info);

		// Decoded once here and reused for all image views, so it is not decoded again for each
		// image.
		mLoadingBm = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_pic_bg);

		ContentView = findViewById(R.id.ContentView);
		ContentView.setVisibility(View.GONE);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.ptr_layout);
		// Pulling to refresh runs LoadData again, which re-requests the product and redraws the
		// page through LoadView.
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						LoadData();
					}
				});

		ProductName = (TextView) findViewById(R.id.ProductName);
		P_Rmb = (TextView) findViewById(R.id.P_Rmb);
		Rmb = (TextView) findViewById(R.id.Rmb);
		BuyQty = (TextView) findViewById(R.id.BuyQty);
		Qty = (TextView) findViewById(R.id.Qty);
		ProdInfo = (TextView) findViewById(R.id.ProdInfo);
		ProdDetailInfo = (TextView) findViewById(R.id.ProdDetailInfo);

		GroupBuyName = (TextView) findViewById(R.id.GroupBuyName);
		GroupBuyRMB_Content = (LinearLayout) findViewById(R.id.GroupBuyRMB_Content);
		GroupBuyRMB = (TextView) GroupBuyRMB_Content
				.findViewById(R.id.GroupBuyRMB);
		OnlyCount = (TextView) GroupBuyRMB_Content.findViewById(R.id.OnlyCount);
		GroupBuyInfo_Content = (LinearLayout) findViewById(R.id.GroupBuyInfo_Content);
		GroupBuyInfo = (TextView) GroupBuyInfo_Content
				.findViewById(R.id.GroupBuyInfo);

		Prod_Note_Img_into = (LinearLayout) findViewById(R.id.Product_Note_Img_into);
		Prod_Imgs_Into = (LinearLayout) findViewById(R.id.Product_Imgs_into);

		QQ = (LinearLayout) findViewById(R.id.QQ);
		Weixin = (LinearLayout) findViewById(R.id.Weixin);
		Feixin = (LinearLayout) findViewById(R.id.Feixin);

		mImagePagerAdapter = new ImagePagerAdapter(mViews, mTitles);
		mImagePager = (ViewPager) findViewById(R.id.pager);
		mImagePager.setAdapter(mImagePagerAdapter);
		mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		// The indicator follows the pager's position. Turning fades off keeps the underline
		// visible instead of letting it fade out.
		mIndicator.setViewPager(mImagePager);
		mIndicator.setFades(false);

		Go_To_Msg = (ImageView) findViewById(R.id.Msg);
		Go_To_Msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes SampleProduct, the product this screen was opened with, not the server's
				// NewProduct, to the comments screen.
				Intent intent = new Intent(old_ProductInfoActivity.this,
						ProductCommentActivity.class);
				intent.putExtra("Product",
						gson.toJson(SampleProduct));
				startActivity(intent);
			}
		});
		Go_To_Order = (Button) findViewById(R.id.Go_To_Order);
		Go_To_Order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one dialog exists, so each opening sets its own title and installs a fresh
				// OK listener that replaces the add-to-cart one.
				mDialogTitle.setText("立即配送");
				mDialogOkBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						Intent intent = new Intent();
						// A logged-out user is sent to the login screen, and the login activity's
						// id is used as the request code.
						if (mUser == null) {
							Toast.makeText(old_ProductInfoActivity.this, "请登录",
									Toast.LENGTH_SHORT).show();
							intent.setClass(old_ProductInfoActivity.this,
									UserLoginActivity.class);
							startActivityForResult(intent, UserLoginActivity.ACTIVITY_ID);
						} else {
							// Every choice header needs a pick. With 2 headers and only 1 picked,
							// the "please choose" toast shows and no order is made. If
							// GetCheckProdChooses returns null, the check is skipped and the order
							// goes ahead.
							List<ProdChoose> ProdChooses = UiUtil
									.GetCheckProdChooses(ProdChooseContent);
							if (ProdChooses != null
									&& ProdChooses.size() < NewProduct.ProdChooseHeaders
											.size()) {
								Toast.makeText(old_ProductInfoActivity.this, "请选择",
										Toast.LENGTH_SHORT).show();
							} else {
								intent.setClass(old_ProductInfoActivity.this,
										OrderCheckActivity.class);
								// GetBuyCount has already shown its own toast when it returns
								// null, so this branch just stops.
								Integer count = GetBuyCount();
								if (count == null) {
									return;
								}
								// Group-buy limit, for example OnlyCount 3 and a count of 5 gives
								// the "over the limit" toast and no order.
								if (isGroupBuy
										&& count > NewProduct.GroupBuy.OnlyCount) {
									Toast.makeText(old_ProductInfoActivity.this,
											"你的购买数量不能大于限购数量",
											Toast.LENGTH_SHORT).show();
								} else {
									// The order summary is built from the server product, the
									// picks and the count. It is handed to OrderCheckActivity as
									// JSON.
									OrderCheck mOrderCheck = OrderCheckHelper
											.CreateOrderCheck(NewProduct,
													ProdChooses, count);
									intent.putExtra("OrderCheck", gson
											.toJson(mOrderCheck));
									startActivity(intent);
								}
							}
						}
					}
				});
				mDialog.show();

			}
		});
		Buy_Cart = (ImageButton) findViewById(R.id.BuyCart);
		Buy_Cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				startActivity(new Intent(old_ProductInfoActivity.this,
						BuyCartManageActivity.class));

			}
		});
		Add_to_BuyCart = (Button) findViewById(R.id.Add_to_BuyCart);
		Add_to_BuyCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mDialogTitle.setText("加入购物车");
				mDialogOkBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A group-buy product is refused for the cart. Buyers must go through
						// "deliver now" instead.
						BuyCart mBuyCart = new BuyCart();
						if (isGroupBuy) {
							Toast.makeText(old_ProductInfoActivity.this,
									"团购商品不能加入购物车，请直接购买，谢谢！", Toast.LENGTH_SHORT)
									.show();
						} else {
							List<ProdChoose> ProdChooses = UiUtil
									.GetCheckProdChooses(ProdChooseContent);
							// With headers present, too few picks aborts. When every header has a
							// pick, the picks are attached to the cart entry. A null pick list
							// leaves ProdChooses unset and the cart add still proceeds.
							if (ProdChooses != null) {
								if (ProdChooses.size() < NewProduct.ProdChooseHeaders
										.size()) {
									if (NewProduct.ProdChooseHeaders.size() > 0) {
										Toast.makeText(
												old_ProductInfoActivity.this,
												"请选择", Toast.LENGTH_SHORT)
												.show();
										return;
									}
								} else {
									mBuyCart.ProdChooses = ProdChooses;
								}
							}
							// The cart entry carries the whole server product and the shop taken
							// from it.
							mBuyCart.Product = NewProduct;
							mBuyCart.FriendShop = NewProduct.FriendShop;
							Integer count = GetBuyCount();
							if (count == null) {
								return;
							}
							if (isGroupBuy
									&& count > NewProduct.GroupBuy.OnlyCount) {
								Toast.makeText(
										old_ProductInfoActivity.this,
										"你的购买数量不能大于限购数量",
										Toast.LENGTH_SHORT).show();
							} else {
								mBuyCart.Count = count;
								// Both callbacks close the dialog, so it closes whether the add
								// works or fails. Only the toast text differs.
								BuyCartHelper mBuyCartHelper = new BuyCartHelper(
										new BuyCartHelper.BuyCartCallBack() {

											@Override
											public void onSuccess() {
												Toast.makeText(
														old_ProductInfoActivity.this,
														"加入购物车成功",
														Toast.LENGTH_SHORT)
														.show();
												mDialog.dismiss();
											}

											@Override
											public void onFailure() {
												Toast.makeText(
														old_ProductInfoActivity.this,
														"加入购物车失败",
														Toast.LENGTH_SHORT)
														.show();
												mDialog.dismiss();
											}
										});
								mBuyCartHelper.AddUserBuyCart(
										old_ProductInfoActivity.this, mBuyCart);

							}
						}
					}
				});
				mDialog.show();
			}
		});

		mFinalBitmap = FinalBitmap.create(this);

		// Built once with a custom style and pinned to the bottom of the window. The button
		// handlers only change its title and OK action.
		mDialog = new Dialog(this, R.style.Theme_searchDialog);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialogContentView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.dialog_search_cart, null);
		ProdChooseContent = (LinearLayout) mDialogContentView
				.findViewById(R.id.ProdChoose_Content);
		mDialogTitle = (TextView) mDialogContentView.findViewById(R.id.title);
		Count_et = ((EditText) mDialogContentView.findViewById(R.id.Count_et));
		Count_Left_ib = (ImageButton) mDialogContentView
				.findViewById(R.id.Count_Left_ib);
		Count_Left_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The minus button is disabled at 1 by BuyCountChang, so taps cannot push BuyCount
				// below 1. A value typed into Count_et does not change BuyCount, and the next tap
				// overwrites it.
				BuyCount--;
				BuyCountChang();
			}
		});
		Count_Right_ib = (ImageButton) mDialogContentView
				.findViewById(R.id.Count_Right_ib);
		Count_Right_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BuyCount++;
				BuyCountChang();
			}
		});
		mDialogOkBtn = (Button) mDialogContentView.findViewById(R.id.btn_ok);
		mDialogClose = (ImageView) mDialogContentView
				.findViewById(R.id.btn_dialog_close);
		mDialogClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.setContentView(mDialogContentView);

		// Initial sync: the field shows "1" and the minus button starts disabled.
		BuyCountChang();
		// If the intent has no "Product" extra, Gson returns null for the null string. LoadData
		// then ends this screen with RESULT_CANCELED.
		SampleProduct = gson.fromJson(getIntent().getStringExtra("Product"),
				Product.class);
		LoadData();

	}

	// 数量为空或不是数字时提示，返回 null
	private Integer GetBuyCount() {
		try {
			return Integer.valueOf(Count_et.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(this, "请选择购买数量", Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	/**
	 * Keeps the button state and the field in step with BuyCount. At 1 the minus button is
	 * disabled; at 2 it is enabled and the field shows "2".
	 */
	private void BuyCountChang() {
		Count_Left_ib.setEnabled(BuyCount > 1);
		Count_et.setText(BuyCount + "");
	};

	@Override
	public void LoadData() {
		if (SampleProduct == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			try {
				Request mRequest = new Request();
				mRequest.Value = gson
						.toJson(SampleProduct);
				fh.post(
						URL.GetProduct,
						new StringEntity(gson.toJson(mRequest), "UTF-8"),
						"application/json", new BaseAjaxCallBack<String>(this,
								mPullRefreshScrollView, true) {

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Gson gson = GsonHelper.GetBaseGson();
								Result result = gson.fromJson(t, Result.class);
								if (result.Check()) {

									NewProduct = gson.fromJson(
											result.getValue(), Product.class);
									LoadView();
								} else {
									Toast.makeText(old_ProductInfoActivity.this,
											result.getMsg(), Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onReLoad() {
								super.onReLoad();
								LoadData();
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

	private ImageView Go_To_Msg;
	private LinearLayout Prod_Note_Img_into;
	private LinearLayout Prod_Imgs_Into;
	private TextView mDialogTitle;
	private ImageView mDialogClose;
	private Button mDialogOkBtn;
	/**
	 * Set to true by LoadView when the server product has a GroupBuy. Both dialog handlers read it
	 * to pick the purchase rules.
	 */
	private boolean isGroupBuy = false;
	/**
	 * Starts at 1 and changes only through the plus and minus buttons.
	 */
	private int BuyCount = 1;

	private void LoadView() {
		if (NewProduct != null) {
			// Clearing first means a pull-to-refresh replaces the pager pages instead of adding
			// copies.
			mViews.clear();
			mTitles.clear();
			if (NewProduct.BigImage != null) {
				mViews.add(CreateImgView(NewProduct.BigImage.URL));
				mTitles.add("ProductBigImage");
			}
			ProductName.setText(NewProduct.Name);
			// The cast drops the fraction, so an RMB of 19.9 shows as "19".
			Rmb.setText((int) NewProduct.RMB + "");
			BuyQty.setText(NewProduct.BuyQty + "");
			Qty.setText(NewProduct.Qty + "");
			ProdInfo.setText(Html.fromHtml(NewProduct.Info));
			if (NewProduct.ServiceInfo != null) {
				// The three contact rows are emptied before refilling, so reloads don't stack
				// duplicate entries.
				QQ.removeAllViews();
				Weixin.removeAllViews();
				Feixin.removeAllViews();
				LayoutInflater mLayoutInflater = getLayoutInflater();
				// One shared listener for every contact entry. It copies the tapped entry's own
				// text to the clipboard and confirms with a toast.
				View.OnClickListener ocl = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String str = ((TextView) v).getText().toString();
						Util.CopyToClipboard(old_ProductInfoActivity.this, str);
						Toast.makeText(old_ProductInfoActivity.this, "已复制：" + str,
								Toast.LENGTH_SHORT).show();
					}
				};
				String[] qqs;
				if (NewProduct.ServiceInfo.QQ != null) {
					// A comma list such as "111,222" becomes two tappable rows. A null field gives
					// no rows, while an empty string splits to one empty entry.
					qqs = NewProduct.ServiceInfo.QQ.split(",");
				} else {
					qqs = new String[] {};
				}
				TextView tv;
				String[] weixins;
				if (NewProduct.ServiceInfo.Weixin != null) {
					weixins = NewProduct.ServiceInfo.Weixin.split(",");
				} else {
					weixins = new String[] {};
				}
				String[] feixins;
				if (NewProduct.ServiceInfo.Feixin != null) {
					feixins = NewProduct.ServiceInfo.Feixin.split(",");
				} else {
					feixins = new String[] {};
				}
				for (int i = 0; i < qqs.length; i++) {
					tv = (TextView) mLayoutInflater.inflate(
							R.layout.textview_sample, QQ, false);
					tv.setText(qqs[i]);
					tv.setOnClickListener(ocl);
					QQ.addView(tv);
				}
				for (int i = 0; i < weixins.length; i++) {
					tv = (TextView) mLayoutInflater.inflate(
							R.layout.textview_sample, Weixin, false);
					tv.setText(weixins[i]);
					tv.setOnClickListener(ocl);
					Weixin.addView(tv);
				}
				for (int i = 0; i < feixins.length; i++) {
					tv = (TextView) mLayoutInflater.inflate(
							R.layout.textview_sample, Feixin, false);
					tv.setText(feixins[i]);
					tv.setOnClickListener(ocl);
					Feixin.addView(tv);
				}
			}
			if (NewProduct.DetailInfo != null) {
				ProdDetailInfo.setText(Html.fromHtml(NewProduct.DetailInfo));
			}
			// The note image container is emptied before adding, so it holds one image per load.
			if (NewProduct.NoteImage != null) {
				Prod_Note_Img_into.removeAllViews();
				Prod_Note_Img_into.addView(CreateScaleImgView(NewProduct.NoteImage.URL));
			}
			if (NewProduct.Images != null) {
				Prod_Imgs_Into.removeAllViews();
				for (Image im : NewProduct.Images) {
					Prod_Imgs_Into.addView(CreateScaleImgView(im.URL));
				}
			}

			// The pager is told to refresh only after the lists are refilled, and then the content
			// is revealed.
			mImagePagerAdapter.notifyDataSetChanged();
			ContentView.setVisibility(View.VISIBLE);

			// Choice rows are built into the dialog only when the product has at least one header.
			// This is what GetCheckProdChooses later reads.
			if (NewProduct.ProdChooseHeaders != null
					&& NewProduct.ProdChooseHeaders.size() > 0) {
				UiUtil.CreateProdChooseContents(this, ProdChooseContent,
						NewProduct.ProdChooseHeaders,
						NewProduct.ProdChooseQtys);
			}
			if (NewProduct.GroupBuy != null) {
				isGroupBuy = true;
				Go_To_Order.setText("立即购买");
				GroupBuyName.setVisibility(View.VISIBLE);
				GroupBuyName.setText(NewProduct.GroupBuy.Name);
				OnlyCount.setText(NewProduct.GroupBuy.OnlyCount + "");
				GroupBuyRMB_Content.setVisibility(View.VISIBLE);
				GroupBuyRMB.setText((int) NewProduct.GroupBuy.RMB + "");
				GroupBuyInfo_Content.setVisibility(View.VISIBLE);
				GroupBuyInfo.setText(Html.fromHtml(NewProduct.GroupBuy.Info));
			}
			TitleTextView.setText(isGroupBuy ? "团购" : "商品");
			// In a group buy the regular price is greyed and struck through. This leaves the group
			// price as the visible one.
			if (isGroupBuy) {
				P_Rmb.setTextColor(getResources().getColor(
						R.color.jujiaohui_gray));
				Rmb.setTextColor(getResources()
						.getColor(R.color.jujiaohui_gray));
				Rmb.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			}
		}

	}

	/**
	 * Inflates a fresh wrapper with no parent each time, so the caller can attach it anywhere. The
	 * image loads in the background and shows the placeholder first.
	 */
	private LinearLayout CreateScaleImgView(String uri) {
		LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
				R.layout.scale_image_view_sample, null);
		ScaleImageView iv = (ScaleImageView) ll.findViewById(R.id.ImageView);
		mFinalBitmap.display(iv, uri, mLoadingBm);
		return ll;
	}

	/**
	 * Full-width pager page, with its height set by the image and a center crop on a white
	 * background. The image loads through FinalBitmap with the shared placeholder.
	 */
	private ImageView CreateImgView(String uri) {
		ImageView iv = new ImageView(this);
		iv.setBackgroundColor(Color.WHITE);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		mFinalBitmap.display(iv, uri, mLoadingBm);
		return iv;
	}

}

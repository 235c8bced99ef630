/*
 * Shows one product's details loaded from a server and lets the user buy it at once or add it to
 * the cart through one bottom dialog that both actions share. onCreate builds the two-page pull
 * layout and wires the buttons. It also builds the count dialog, reads the product passed as JSON
 * in the intent and calls LoadData. onStart looks up the views inside the two page fragments, and
 * LoadView, run when the server reply succeeds, fills them from NewProduct. Group-buy products cap
 * the count at their own limit and cannot go in the cart. Discounted products start a thread that
 * ticks the handler once a second to redraw a countdown until the end time passes.
 */
package com.aldador.hui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mingle.pulltonextlayout.PullToNextAdapter;
import com.mingle.pulltonextlayout.PullToNextLayout;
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
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class ProductInfoActivity extends BaseActionActivity{

	public static final int ACTIVITY_ID = 675;
	/**
	 * Placeholder bitmap that FinalBitmap shows in every product image view until the real image
	 * arrives.
	 */
	public Bitmap mLoadingBm;
	private LinearLayout ProdChooseContent;
	public PullToNextLayout pullToNextLayout;
	private View ContentView;
	private ViewPager mImagePager;
	private UnderlinePageIndicator mIndicator;
	/**
	 * Backing lists for the image pager adapter; LoadView refills them in place and then notifies
	 * the adapter, so the adapter built in onStart always sees the same list objects.
	 */
	private List<View> mViews = new ArrayList<View>();
	private List<String> mTitles = new ArrayList<String>();

	private product_into_1_fragment m_product_into_1_fragment;
	private product_into_2_fragment m_product_into_2_fragment;

	private TextView ProductName;
	private TextView P_Rmb;
	private TextView Rmb;
	private TextView P_BuyQty;
	private TextView BuyQty;
	private TextView Qty;
	private TextView ProdInfo;

	private TextView ProdDetailInfo;
	private LinearLayout Prod_Note_Img_into;
	private LinearLayout Prod_Imgs_Into;

	private LinearLayout Time_Content;
	private TextView Time;

	// 打折~
	private Date EndTime;
	private LinearLayout Dis_Content;
	private TextView Dis;
	private TextView DisRMB;

	//團購特有
	private TextView GroupBuyName;
	private LinearLayout GroupBuyRMB_Content;
	private TextView GroupBuyRMB;
	private TextView OnlyCount;
	private LinearLayout GroupBuyInfo_Content;
	private TextView GroupBuyInfo;

	//服務信息
	private LinearLayout QQ;
	private LinearLayout Weixin;
	private LinearLayout Feixin;
	private ImageView Go_To_Msg;
	private Button Go_To_Order;
	private ImageButton Buy_Cart;
	private Button Add_to_BuyCart;

	private PullToNextAdapter pullToNextLayoutAdapter;

	private Dialog mDialog;
	private LinearLayout mDialogContentView;
	private ImageButton Count_Left_ib;
	private TextView Count_MaxQty;
	private ImageButton Count_Right_ib;
	private EditText Count_et;
	private Button mDialogOkBtn;
	private ImageView mDialogClose;
	private TextView mDialogTitle;

	private FinalBitmap mFinalBitmap;

	private ImagePagerAdapter mImagePagerAdapter;

	/**
	 * Full product returned by the server; every purchase check and LoadView read this, not
	 * SampleProduct.
	 */
	public Product NewProduct;
	/**
	 * Product parsed from the intent extra; it is sent as the request body and passed on to the
	 * comment screen.
	 */
	private Product SampleProduct;
	/**
	 * Count shown in the dialog; BuyCountChang keeps it at or below MaxBuyCount, which LoadView
	 * sets to the stock quantity or to the group-buy limit.
	 */
	public int BuyCount = 1;
	public int MaxBuyCount = 1;
	/**
	 * Set only by LoadView for product modes 2 and 3; both flags switch on the struck-through
	 * original price, and isGroupBuy also blocks the cart and enforces the limit.
	 */
	private boolean isGroupBuy = false;
	private boolean isDis = false;

	/**
	 * Sends an empty message to the handler once a second; an interrupt during the sleep ends the
	 * loop through the InterruptedException branch, and other exceptions are printed without
	 * ending the loop.
	 */
	class EndTimeRunnable implements Runnable {
		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					// 线程被中断时结束倒计时
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs on the thread that built the activity, so it can touch views on each tick from the
	 * countdown thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			try {
				if (EndTime != null) {
					// The remaining seconds are split into hours, minutes and seconds without zero
					// padding, so 3725 seconds shows as "1 : 2 : 5".
					long secondsLeft = Util.secondsBetween(new Date(), EndTime);
					long hours = secondsLeft / 3600;
					long minutes = (secondsLeft % 3600) / 60;
					long seconds = (secondsLeft % 3600) % 60;
					// Once the end time has passed, both purchase buttons are disabled and the
					// ticking thread is stopped and cleared, so the closed text is set only once.
					if (secondsLeft <= 0) {
						Time.setText("已截止");
						Add_to_BuyCart.setEnabled(false);
						Go_To_Order.setEnabled(false);
						if (EndTimeThread != null) {
							EndTimeThread.interrupt();
							EndTimeThread = null;
						}
					} else {
						Time.setText(hours + " : " + minutes + " : " + seconds);
					}

				}
			} catch (ParseException e) {
				e.printStackTrace();

			}
		}

	};

	private Thread EndTimeThread;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info);
		mLoadingBm = BitmapFactory.decodeResource(getResources(),R.drawable.default_pic_bg);
		ContentView = findViewById(R.id.ContentView);
		// Hidden until LoadView has filled the views from the server reply.
		ContentView.setVisibility(View.GONE);
		
		pullToNextLayout = (PullToNextLayout) ContentView.findViewById(R.id.pullToNextLayout);
		
		// The adapter's two fragments become the two pages of the pull layout; onStart reads their
		// root views, so they must have created their views by then.
		pullToNextLayoutAdapter = new PullToNextAdapter(getSupportFragmentManager(), new ArrayList<Fragment>());

		m_product_into_1_fragment = new product_into_1_fragment();
		m_product_into_2_fragment = new product_into_2_fragment();
		pullToNextLayoutAdapter.addItem(m_product_into_1_fragment);
		pullToNextLayoutAdapter.addItem(m_product_into_2_fragment);
		pullToNextLayout.setAdapter(pullToNextLayoutAdapter);

		//商品评论
		Go_To_Msg = (ImageView) findViewById(R.id.Msg);
		Go_To_Msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductInfoActivity.this,ProductCommentActivity.class);
				intent.putExtra("Product", gson.toJson(SampleProduct));
				startActivity(intent);
			}
		});
		//立即购买
		Go_To_Order = (Button) findViewById(R.id.Go_To_Order);
		Go_To_Order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog's OK button is rebound on every open, so what OK does depends on
				// whether this button or the add-to-cart button opened the dialog last.
				mDialogTitle.setText("立即配送");
				mDialogOkBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						int count = GetBuyCount();
						// GetBuyCount reads the typed text, so an empty or non-numeric entry
						// counts as 0 and is rejected here.
						if (count <= 0) {
							Toast.makeText(ProductInfoActivity.this, "请选择购买数量",
									Toast.LENGTH_SHORT).show();
						} else if (mUser == null) {
							Toast.makeText(ProductInfoActivity.this, "请登录",
									Toast.LENGTH_SHORT).show();
							intent.setClass(ProductInfoActivity.this,
									UserLoginActivity.class);
							// Login is started for a result; the count and choices stay in the
							// dialog, so the user can press OK again afterwards.
							startActivityForResult(intent, UserLoginActivity.ACTIVITY_ID);
						} else {
							List<ProdChoose> ProdChooses = UiUtil
									.GetCheckProdChooses(ProdChooseContent);
							// Fewer checked choices than choice headers means some option is
							// unselected; a null list or a product without headers skips this
							// check.
							if (ProdChooses!= null && ProdChooses.size() < NewProduct.ProdChooseHeaders.size()
									 && NewProduct.ProdChooseHeaders.size() > 0) {
								Toast.makeText(ProductInfoActivity.this, "请选择",
										Toast.LENGTH_SHORT).show();
							} else {
								intent.setClass(ProductInfoActivity.this,
										OrderCheckActivity.class);
								// For a group buy the count must not exceed the group's OnlyCount,
								// since a typed value is not clamped by BuyCountChang.
								if(isGroupBuy && count > NewProduct.GroupBuy.OnlyCount){
									Toast.makeText(ProductInfoActivity.this, "你的购买数量不能大于限购数量", Toast.LENGTH_SHORT).show();
								}else{
									OrderCheck mOrderCheck = OrderCheckHelper
											.CreateOrderCheck(NewProduct,
													ProdChooses, count);
									// The order summary goes to the next screen as a JSON string
									// extra.
									intent.putExtra("OrderCheck",
											gson.toJson(mOrderCheck));
									startActivity(intent);
									mDialog.dismiss();
								}
								
							}
						}
					}
				});
				mDialog.show();
			}
		});
		//购物车
		Buy_Cart = (ImageButton) findViewById(R.id.BuyCart);
		Buy_Cart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the dialog first keeps it from showing over the cart screen when the
				// user returns.
				mDialog.dismiss();
				startActivity(new Intent(ProductInfoActivity.this,
						BuyCartManageActivity.class));
			}
		});
		//加入购物车 
		Add_to_BuyCart = (Button) findViewById(R.id.Add_to_BuyCart);
		Add_to_BuyCart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogTitle.setText("加入购物车");
				mDialogOkBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						BuyCart mBuyCart = new BuyCart();
						int count = GetBuyCount();
						if (count <= 0) {
							Toast.makeText(ProductInfoActivity.this, "请选择购买数量",
									Toast.LENGTH_SHORT).show();
						} else if (isGroupBuy) {
							Toast.makeText(ProductInfoActivity.this, "团购商品不能加入购物车，请直接购买，谢谢！",
									Toast.LENGTH_SHORT).show();
						} else if (NewProduct.Vouchers.size() > 0) {
							Toast.makeText(ProductInfoActivity.this, "代购卷 商品不能加入购物车，请直接购买，谢谢！",
									Toast.LENGTH_SHORT).show();
						} else {
							List<ProdChoose> ProdChooses = UiUtil
									.GetCheckProdChooses(ProdChooseContent);
							// 当所选的属性不是所有的属性时，则不能加入购物车
							if (ProdChooses != null) {
								if (ProdChooses.size() < NewProduct.ProdChooseHeaders
										.size()) {
									if (NewProduct.ProdChooseHeaders.size() > 0) {
										Toast.makeText(ProductInfoActivity.this,
												"请选择", Toast.LENGTH_SHORT).show();
										return;
									}
								} else {
									mBuyCart.ProdChooses = ProdChooses;
								}
							}
							mBuyCart.Product = NewProduct;
							mBuyCart.FriendShop = NewProduct.FriendShop;
							if(isGroupBuy && count > NewProduct.GroupBuy.OnlyCount){
								Toast.makeText(ProductInfoActivity.this, "你的购买数量不能大于限购数量", Toast.LENGTH_SHORT).show();
							}else{
								mBuyCart.Count = count;
								BuyCartHelper mBuyCartHelper = new BuyCartHelper(
										new BuyCartHelper.BuyCartCallBack() {
											@Override
											public void onSuccess() {
												Toast.makeText(ProductInfoActivity.this,
														"加入购物车成功", Toast.LENGTH_SHORT)
														.show();
												mDialog.dismiss();
											}

											@Override
											public void onFailure() {
												Toast.makeText(ProductInfoActivity.this,
														"加入购物车失败", Toast.LENGTH_SHORT)
														.show();
												mDialog.dismiss();
											}
										});
								mBuyCartHelper
										.AddUserBuyCart(ProductInfoActivity.this,
												mBuyCart);
							}
	
						}
					}
				});
				mDialog.show();
			}
		});

		mFinalBitmap = FinalBitmap.create(this);

		mDialog = new Dialog(this, R.style.Theme_searchDialog);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		// Each time the dialog opens, a change of 0 re-clamps the count to the current maximum and
		// rewrites the field, which also discards any number typed earlier.
		mDialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				BuyCountChang(0);
			}
		});

		mDialogContentView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.dialog_search_cart, null);
		ProdChooseContent = (LinearLayout) mDialogContentView
				.findViewById(R.id.ProdChoose_Content);
		mDialogTitle = (TextView) mDialogContentView.findViewById(R.id.title);
		Count_MaxQty = (TextView) mDialogContentView.findViewById(R.id.Qty);
		Count_et = (EditText) mDialogContentView.findViewById(R.id.Count_et);
		Count_Left_ib = (ImageButton) mDialogContentView
				.findViewById(R.id.Count_Left_ib);
		Count_Left_ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BuyCountChang(-1);
			}
		});
		Count_Right_ib = (ImageButton) mDialogContentView
				.findViewById(R.id.Count_Right_ib);
		Count_Right_ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BuyCountChang(1);
			}
		});
		mDialogOkBtn = (Button) mDialogContentView.findViewById(R.id.btn_ok);
		mDialogClose = (ImageView) mDialogContentView
				.findViewById(R.id.btn_dialog_close);
		mDialogClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.setContentView(mDialogContentView);
		// Fills the count field before any data arrives; with both counts at 1 the field shows 1
		// and the increase button is disabled.
		BuyCountChang(0);

		SampleProduct = gson.fromJson(getIntent().getStringExtra("Product"),
				Product.class);
		LoadData();
	}
	/**
	 * Looks up all views of the two pages by id inside the fragments' root views, which the
	 * fragments set in onCreateView; LoadView relies on these fields being set.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ProductName = (TextView) m_product_into_1_fragment.product_into_1.findViewById(R.id.ProductName);
		P_Rmb = (TextView) m_product_into_1_fragment.product_into_1.findViewById(R.id.P_Rmb);
		Rmb = (TextView) m_product_into_1_fragment.product_into_1.findViewById(R.id.Rmb);
		P_BuyQty = (TextView) m_product_into_1_fragment.product_into_1.findViewById(R.id.P_BuyQty);
		BuyQty = (TextView) m_product_into_1_fragment.product_into_1.findViewById(R.id.BuyQty);
		Qty = (TextView) m_product_into_1_fragment.product_into_1.findViewById(R.id.Qty);
		ProdInfo = (TextView) m_product_into_1_fragment.product_into_1.findViewById(R.id.ProdInfo);

		Time_Content = (LinearLayout) m_product_into_1_fragment.product_into_1.findViewById(R.id.Time_Content);
		Time = (TextView) m_product_into_1_fragment.product_into_1.findViewById(R.id.Time);
		Dis_Content = (LinearLayout) m_product_into_1_fragment.product_into_1.findViewById(R.id.Dis_Content);
		Dis = (TextView) m_product_into_1_fragment.product_into_1.findViewById(R.id.Dis);
		DisRMB = (TextView) m_product_into_1_fragment.product_into_1.findViewById(R.id.DisRMB);
		
		GroupBuyName = (TextView) m_product_into_1_fragment.product_into_1.findViewById(R.id.GroupBuyName);
		GroupBuyRMB_Content = (LinearLayout) m_product_into_1_fragment.product_into_1.findViewById(R.id.GroupBuyRMB_Content);
		GroupBuyRMB = (TextView) GroupBuyRMB_Content.findViewById(R.id.GroupBuyRMB);
		OnlyCount = (TextView) GroupBuyRMB_Content.findViewById(R.id.OnlyCount);
		GroupBuyInfo_Content = (LinearLayout) m_product_into_1_fragment.product_into_1.findViewById(R.id.GroupBuyInfo_Content);
		GroupBuyInfo = (TextView) GroupBuyInfo_Content.findViewById(R.id.GroupBuyInfo);
		
		QQ = (LinearLayout) m_product_into_1_fragment.product_into_1.findViewById(R.id.QQ);
		Weixin = (LinearLayout) m_product_into_1_fragment.product_into_1.findViewById(R.id.Weixin);
		Feixin = (LinearLayout) m_product_into_1_fragment.product_into_1.findViewById(R.id.Feixin);
		
		
		// A new adapter is built on every start, but it wraps the same mViews and mTitles lists,
		// so LoadView's updates still reach it.
		mImagePagerAdapter = new ImagePagerAdapter(mViews, mTitles);
		mImagePager = (ViewPager) m_product_into_1_fragment.product_into_1.findViewById(R.id.pager);
		mImagePager.setAdapter(mImagePagerAdapter);
		mIndicator = (UnderlinePageIndicator) m_product_into_1_fragment.product_into_1.findViewById(R.id.indicator);
		mIndicator.setViewPager(mImagePager);
		mIndicator.setFades(false);
		
		
		ProdDetailInfo = (TextView) m_product_into_2_fragment.product_into_2.findViewById(R.id.ProdDetailInfo);
		Prod_Note_Img_into = (LinearLayout) m_product_into_2_fragment.product_into_2.findViewById(R.id.Product_Note_Img_into);
		Prod_Imgs_Into = (LinearLayout) m_product_into_2_fragment.product_into_2.findViewById(R.id.Product_Imgs_into);
	}
	// 数量为空或不是数字时按 0 处理
	private int GetBuyCount() {
		try {
			return Integer.valueOf(Count_et.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	//购买取购买数量
	public void BuyCountChang(int change) {
		BuyCount += change;
		if (BuyCount > MaxBuyCount) {
			BuyCount = MaxBuyCount;
		}
		Count_Left_ib.setEnabled(BuyCount > 0);
		Count_Right_ib.setEnabled(BuyCount < MaxBuyCount);
		Count_et.setText(BuyCount + "");
		Count_MaxQty.setText(MaxBuyCount + "");
	}

	/**
	 * With no product in the intent the screen cancels and closes at once; otherwise it posts the
	 * product as JSON in the Value of a Request to the product endpoint.
	 */
	@Override
	public void LoadData() {
		if (SampleProduct == null) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			try {
				Request mRequest = new Request();
				mRequest.Value = gson.toJson(SampleProduct);

				fh.post(URL.GetProduct,
						new StringEntity(gson.toJson(mRequest), "UTF-8"),
						"application/json", new BaseAjaxCallBack<String>(this,
								mPullRefreshScrollView, true) {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								// This local Gson, from GsonHelper, is used for parsing the reply
								// instead of the activity's gson field.
								Gson gson = GsonHelper.GetBaseGson();
								Result result = gson.fromJson(t, Result.class);
								// Only a passing result fills NewProduct and the views; otherwise
								// its message is shown and the content stays hidden.
								if (result.Check()) {
									NewProduct = gson.fromJson(
											result.getValue(), Product.class);
									LoadView();
								} else {
									Toast.makeText(ProductInfoActivity.this,
											result.getMsg(), Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onReLoad() {
								super.onReLoad();
								// A reload simply repeats the whole request.
								LoadData();
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills both pages from NewProduct and then applies the mode-specific group-buy or discount
	 * display; it does nothing if no product has been loaded.
	 */
	private void LoadView() {
		if (NewProduct != null) {
			// Only the big image goes into the pager, so the pager has at most one page.
			mViews.clear();
			mTitles.clear();
			if (NewProduct.BigImage != null) {
				mViews.add(CreateImgView(NewProduct.BigImage.URL));
				mTitles.add("ProductBigImage");
			}
			ProductName.setText(NewProduct.Name);
			Rmb.setText(NewProduct.RMB + "");
			BuyQty.setText(NewProduct.BuyQty + "");
			Qty.setText(NewProduct.Qty + "");
			Count_MaxQty.setText(NewProduct.Qty + "");
			// The stock quantity is the default cap on the count; a group buy replaces it below
			// with its own limit.
			MaxBuyCount = NewProduct.Qty;
			ProdInfo.setText(Html.fromHtml(NewProduct.Info));

			if (NewProduct.ServiceInfo != null) {
				QQ.removeAllViews();
				Weixin.removeAllViews();
				Feixin.removeAllViews();
				LayoutInflater mLayoutInflater = getLayoutInflater();
				String[] qqs;
				// Each contact field is a comma-separated list; "a,b" becomes two tappable
				// entries, and a null field becomes no entries.
				if(NewProduct.ServiceInfo.QQ != null){
					qqs = NewProduct.ServiceInfo.QQ.split(",");
				}else{
					qqs = new String[0];
				}
				String[] weixins;
				if(NewProduct.ServiceInfo.Weixin != null){
					weixins = NewProduct.ServiceInfo.Weixin.split(",");
				}else{
					weixins = new String[0];
				}
				String[] feixins;
				if(NewProduct.ServiceInfo.Feixin != null){
					feixins = NewProduct.ServiceInfo.Feixin.split(",");
				}else{
					feixins = new String[0];
				}
				// One listener for all contact entries copies the tapped entry's text to the
				// clipboard and confirms it with a toast.
				View.OnClickListener ocl = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String str = ((TextView)v).getText().toString();
						Util.CopyToClipboard(ProductInfoActivity.this, str);
						Toast.makeText(ProductInfoActivity.this, "已复制：" + str, Toast.LENGTH_SHORT).show();
					}
				};
				for (int i = 0; i < qqs.length; i++) {
					TextView tv = (TextView) mLayoutInflater.inflate(
							R.layout.textview_sample, QQ, false);
					tv.setText(qqs[i]);
					tv.setOnClickListener(ocl);
					QQ.addView(tv);
				}
				for (int i = 0; i < weixins.length; i++) {
					TextView tv = (TextView) mLayoutInflater.inflate(
							R.layout.textview_sample, Weixin, false);
					tv.setText(weixins[i]);
					tv.setOnClickListener(ocl);
					Weixin.addView(tv);
				}
				for (int i = 0; i < feixins.length; i++) {
					TextView tv = (TextView) mLayoutInflater.inflate(
							R.layout.textview_sample, Feixin, false);
					tv.setText(feixins[i]);
					tv.setOnClickListener(ocl);
					Feixin.addView(tv);
				}
			}
			if (NewProduct.DetailInfo != null) {
				ProdDetailInfo.setText(Html.fromHtml(NewProduct.DetailInfo));
			}
			if (NewProduct.NoteImage != null) {
				Prod_Note_Img_into.removeAllViews();
				Prod_Note_Img_into.addView(CreateScaleImgView(NewProduct.NoteImage.URL));
			}
			// Each extra image is added as its own scaled view below the note image, in list
			// order.
			if (NewProduct.Images != null) {
				Prod_Imgs_Into.removeAllViews();
				for (Image im : NewProduct.Images) {
					Prod_Imgs_Into.addView(CreateScaleImgView(im.URL));
				}
			}
			mImagePagerAdapter.notifyDataSetChanged();

			ContentView.setVisibility(View.VISIBLE);
			// The option selectors in the dialog are built only when the product has choice
			// headers, so the OK checks compare against an empty selection otherwise.
			if (NewProduct.ProdChooseHeaders != null
					&& NewProduct.ProdChooseHeaders.size() > 0) {
				UiUtil.CreateProdChooseContents(ProductInfoActivity.this,ProdChooseContent, NewProduct.ProdChooseHeaders, NewProduct.ProdChooseQtys);
			}
			switch (NewProduct.ProductModeID) {
			/*
			 * 团购商品
			 */
			case 2:
				// Mode 2 applies only when group-buy data is present; the title and sold label are
				// then set with isGroupBuy already true.
				if (NewProduct.GroupBuy != null) {
					isGroupBuy = true;
					Go_To_Order.setText("立即购买");
					GroupBuyName.setVisibility(View.VISIBLE);
					GroupBuyName.setText(NewProduct.GroupBuy.Name);
					OnlyCount.setText(NewProduct.GroupBuy.OnlyCount + "");
					MaxBuyCount = NewProduct.GroupBuy.OnlyCount;
					GroupBuyRMB_Content.setVisibility(View.VISIBLE);
					GroupBuyRMB.setText(NewProduct.GroupBuy.RMB + "");
					GroupBuyInfo_Content.setVisibility(View.VISIBLE);
					GroupBuyInfo.setText(Html.fromHtml(NewProduct.GroupBuy.Info));
					TitleTextView.setText(isGroupBuy ? "团购" : "商品");
					P_BuyQty.setText(isGroupBuy ? "已团购：" : "已售：");
				}
				break;
			/*
			 * 打折商品
			 */
			case 3:
				// The discounted price is RMB times Dis, and the discount label is Dis times 10,
				// so a Dis of 0.8 on a price of 100 shows about 80 and about 8.
				if (NewProduct.isDis_not_time()) {
					isDis = true;
					// 设置打折样式
					Dis_Content.setVisibility(View.VISIBLE);
					ProductName.setText(NewProduct.DisPrefix + ""+ NewProduct.Name);
					DisRMB.setText(NewProduct.RMB * NewProduct.Dis + "");
					Dis.setText(NewProduct.Dis * 10.0 + "");
					// 倒计时结束时间设置
					EndTime = NewProduct.DisEndTime;
					// 时间显示
					Time_Content.setVisibility(View.VISIBLE);
					// Each call that reaches this point starts a new countdown thread, which stops
					// itself when the end time passes or is stopped in onDestroy.
					EndTimeThread = new Thread(new EndTimeRunnable());
					EndTimeThread.start();
				}
				break;
			default:
				break;
			}
			if (isGroupBuy || isDis) {
				P_Rmb.setTextColor(getResources().getColor(R.color.jujiaohui_gray));
				Rmb.setTextColor(getResources().getColor(R.color.jujiaohui_gray));
				// setFlags replaces all paint flags, so anti-aliasing is set again together with
				// the strike-through.
				Rmb.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			}
		}
	}

	/**
	 * Inflates a layout that wraps a ScaleImageView and starts loading the image into it, with the
	 * placeholder shown until the image arrives.
	 */
	private LinearLayout CreateScaleImgView(String uri) {
		
		LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.scale_image_view_sample, null);
		ScaleImageView iv = (ScaleImageView) ll.findViewById(R.id.ImageView);
		mFinalBitmap.display(iv, uri, mLoadingBm);
		return ll;

	}
	private ImageView CreateImgView(String uri) {
		ImageView iv = new ImageView(this);
		iv.setBackgroundColor(Color.WHITE);
		iv.setScaleType(ScaleType.CENTER_CROP);
		
		iv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The empty listener makes the pager image clickable without doing anything on tap.
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		mFinalBitmap.display(iv, uri, mLoadingBm);
		return iv;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Interrupting the thread ends the countdown loop, so it does not keep posting after the
		// screen is gone.
		if (EndTimeThread != null) {
			EndTimeThread.interrupt();
		}
	}
	/**
	 * Creates the first page from product_info_1 and keeps its root ScrollView public so the
	 * activity can look up its views in onStart.
	 */
	private class product_into_1_fragment extends Fragment
    {
        public ScrollView product_into_1;

        public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState)
        {
            product_into_1 = (ScrollView)inflater.inflate(R.layout.product_info_1, container, false);
            return product_into_1;
        }
    }
	/**
	 * Creates the second page from product_info_2 and keeps its root, which holds the detail text
	 * and image lists, for the activity to use.
	 */
	private class product_into_2_fragment extends Fragment
    {
        public ScrollView product_into_2;

        public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState)
        {
            product_into_2 = (ScrollView)inflater.inflate(R.layout.product_info_2, container, false);
            return product_into_2;
        }
    }
}

/*
 * Keeps a shopping cart in one of two places: on the device as a JSON list in SharedPreferences
 * under "BuyCarts" when no user is saved, or on the server when one is. AddUserBuyCart picks the
 * path. A local add merges into an existing entry with the same product and the same option IDs by
 * summing Count, and otherwise appends the entry. Before a cart is stored or sent, SampleBuyCart
 * trims its product, shop and options to a few fields. Server calls wrap the JSON in a Request
 * carrying the user's login state and report through this instance's BuyCartCallBack; the upload
 * methods also overwrite the local list with the list the server returns.
 */
package com.aldador.hui.buycart;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.model.BuyCart;
import com.aldador.hui.model.FriendShop;
import com.aldador.hui.model.ProdChoose;
import com.aldador.hui.model.ProdChooseHeader;
import com.aldador.hui.model.Product;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.model.User;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class BuyCartHelper {

	/**
	 * Static and shared by every instance and by the static local-store methods; the HTTP
	 * callbacks build their own instance from the same helper.
	 */
	public static Gson gson = GsonHelper.GetBaseGson();

	/***
	 * 购物车数据更改请求回调接口
	 * 
	 * 
	 */
	public interface BuyCartCallBack {
		void onSuccess();

		void onFailure();
	}

	/**
	 * May be null, so every notification checks it before calling.
	 */
	public BuyCartCallBack mBuyCartCallBack = null;

	/***
	 * 创建购物车帮助工具
	 * 
	 * @param _mBuyCartCallBack
	 *            购物车数据更改请求回调接口
	 */
	public BuyCartHelper(BuyCartCallBack _mBuyCartCallBack) {
		mBuyCartCallBack = _mBuyCartCallBack;
	}

	/**
	 * 添加购物车数据
	 * 
	 * @param context
	 * @param mBuyCart
	 */
	public void AddUserBuyCart(Activity context, BuyCart mBuyCart) {
		// With no saved user the cart is guest-only and the result is reported synchronously; with
		// a user it arrives later through the HTTP callback.
		User mUser = AldaDorApplication.mJuJiaoMallApplication.getSavedUser();
		if (mUser == null) {
			if (AddToLocaBuyCart(mBuyCart)) {
				if (mBuyCartCallBack != null) {
					mBuyCartCallBack.onSuccess();
				}
			} else {
				if (mBuyCartCallBack != null) {
					mBuyCartCallBack.onFailure();
				}
			}
		} else {
			AddToServerBuyCart(context, mBuyCart);
		}
	}

	/**
	 * 添加到线上购物车
	 * 
	 * @param context
	 * @param mBuyCart
	 */
	public void AddToServerBuyCart(Activity context, BuyCart mBuyCart) {
		User mUser = AldaDorApplication.mJuJiaoMallApplication.getSavedUser();
		if (mUser != null) {
			// Trims the caller's BuyCart in place, so the caller's object is changed as well as
			// the request body.
			SampleBuyCart(mBuyCart);
			FinalHttp httpClient = new FinalHttp();
			Request mRequest = new Request();
			mRequest.Value = gson.toJson(mBuyCart);
			// The server identifies the user by this login state; the cart travels as a JSON
			// string inside Value, so it is JSON encoded twice.
			mRequest.UserLoginState = AldaDorApplication.mJuJiaoMallApplication
					.getSavedUser().NowUserLoginState;
			String requestJson = gson.toJson(mRequest);

			try {
				httpClient.post(URL.AddUserBuyCart,
						new StringEntity(requestJson, "UTF-8"),
						"application/json", new BaseAjaxCallBack<String>(
								context,false,false) {

							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);
								Gson gson = GsonHelper.GetBaseGson();
								Result result = gson.fromJson(response,
										Result.class);
								// Only the result code is checked here; the reply's value is not
								// read.
								if (result.CheckCode()) {
									if (mBuyCartCallBack != null) {
										mBuyCartCallBack.onSuccess();
									}
								} else {
									if (mBuyCartCallBack != null) {
										mBuyCartCallBack.onFailure();
									}
								}

							}

							@Override
							public void onReLoad() {
								super.onReLoad();

							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								if (mBuyCartCallBack != null) {
									mBuyCartCallBack.onFailure();
								}
							}
						});
			} catch (UnsupportedEncodingException e) {
				// StringEntity declares this for unknown charsets, which UTF-8 is not expected to
				// be.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加到本地购物车
	 * 
	 * @param mBuyCart
	 * @return
	 */
	public static boolean AddToLocaBuyCart(BuyCart mBuyCart) {
		// Trimming first also sets ProductID from Product, so the ID comparisons below work even
		// when the caller filled in only Product.
		SampleBuyCart(mBuyCart);
		List<BuyCart> mBuyCarts = getLocaBuyCarts();
		for (int i = 0; i < mBuyCarts.size(); i++) {
			BuyCart mbc = mBuyCarts.get(i);
			// Entries without options match on ProductID alone. Entries with options also need the
			// same option count and matching IDs in any order. For example, stored product 7 with
			// options {3,5} and Count 2, plus an add of product 7 with {5,3} and Count 1: the
			// sizes are 2 and 2, right_count reaches 2, and Count becomes 3.
			if (mBuyCart.ProdChooses == null
					|| mBuyCart.ProdChooses.size() == 0) {
				if (mbc.ProductID == mBuyCart.ProductID
						&& (mbc.ProdChooses == null || mbc.ProdChooses.size() == 0)) {
					mbc.Count += mBuyCart.Count;
					// Returns at the first match, so at most one stored entry is updated.
					return BuyCartHelper.saveLocaBuyCarts(mBuyCarts);
				}
			} else {
				if (mbc.ProductID == mBuyCart.ProductID && mbc.ProdChooses != null
						&& mbc.ProdChooses.size() == mBuyCart.ProdChooses.size()) {
					int right_count = 0;
					for (ProdChoose mupc : mbc.ProdChooses)
						for (ProdChoose mpc : mBuyCart.ProdChooses) {
							if (mupc.ID == mpc.ID)
								right_count++;
						}
					if (right_count == mbc.ProdChooses.size()) {
						mbc.Count += mBuyCart.Count;
						return BuyCartHelper.saveLocaBuyCarts(mBuyCarts);
					}
				}
			}
		}
		// No entry matched, so the trimmed cart is stored as a new entry.
		mBuyCarts.add(mBuyCart);
		return BuyCartHelper.saveLocaBuyCarts(mBuyCarts);
	}

	/**
	 * 规约本地购物车数据
	 * 
	 * @param mBuyCart
	 */
	public static void SampleBuyCart(BuyCart mBuyCart) {
		// Replaces each nested object with a fresh copy holding only a few fields, so the objects
		// the caller passed in are not changed and the stored or sent JSON stays small.
		if (mBuyCart.Product != null) {
			Product newProduct = new Product();
			newProduct.ID = mBuyCart.Product.ID;
			newProduct.Name = mBuyCart.Product.Name;
			newProduct.RMB = mBuyCart.Product.RMB;
			newProduct.MinImage = mBuyCart.Product.MinImage;
			mBuyCart.ProductID = mBuyCart.Product.ID;
			mBuyCart.Product = newProduct;
		}
		if (mBuyCart.FriendShop != null) {
			FriendShop newFriendShop = new FriendShop();
			newFriendShop.ID = mBuyCart.FriendShop.ID;
			newFriendShop.Name = mBuyCart.FriendShop.Name;
			newFriendShop.LogoImage = mBuyCart.FriendShop.LogoImage;
			newFriendShop.MinImage = mBuyCart.FriendShop.MinImage;
			// The shop ID is copied to FriendShopID alongside the trimmed shop object, as is done
			// for ProductID above.
			mBuyCart.FriendShopID = mBuyCart.FriendShop.ID;
			mBuyCart.FriendShop = newFriendShop;
		}
		if (mBuyCart.ProdChooses != null) {
			List<ProdChoose> newProdChooses = new ArrayList<ProdChoose>();
			for (int i = 0; i < mBuyCart.ProdChooses.size(); i++) {
				ProdChoose lasProdChoose = mBuyCart.ProdChooses.get(i);
				ProdChoose newProdChoose = new ProdChoose();
				newProdChoose.ID = lasProdChoose.ID;
				newProdChoose.ProdChooseHeaderID = lasProdChoose.ProdChooseHeaderID;
				newProdChoose.Name = lasProdChoose.Name;
				newProdChoose.ProdChooseHeader = new ProdChooseHeader();
				// Each ProdChoose must have a non-null ProdChooseHeader, or this line throws.
				newProdChoose.ProdChooseHeader.ID = lasProdChoose.ProdChooseHeader.ID;
				newProdChoose.ProdChooseHeader.Name = lasProdChoose.ProdChooseHeader.Name;
				newProdChooses.add(newProdChoose);
			}
			mBuyCart.ProdChooses = newProdChooses;
		}
	}

	/***
	 * 获取本地购物车数据
	 * 
	 * @return
	 */
	public static List<BuyCart> getLocaBuyCarts() {
		String jsonStr = getLocaBuyCartsJsonStr();
		// Gson returns null for an empty or blank stored string, so the null check below turns
		// that case into an empty list.
		List<BuyCart> mBuyCarts = gson.fromJson(jsonStr,
				new TypeToken<List<BuyCart>>() {
				}.getType());
		if (mBuyCarts == null)
			mBuyCarts = new ArrayList<BuyCart>();
		return mBuyCarts;
	}

	/***
	 * 获取本地购物车数据Json字符串
	 * 
	 * @return
	 */
	public static String getLocaBuyCartsJsonStr() {
		// The default applies when nothing has been stored yet; delLocaBuyCarts writes the same
		// empty value.
		return AldaDorApplication.mJuJiaoMallApplication.mSharedata.getString("BuyCarts", "");
	}

	/**
	 * 保存本地购物车数据
	 * 
	 * @param BuyCarts
	 * @return
	 */
	public static boolean saveLocaBuyCarts(List<BuyCart> BuyCarts) {
		String jsonStr = gson.toJson(BuyCarts);
		AldaDorApplication.mJuJiaoMallApplication.mSharedataEditor.putString("BuyCarts", jsonStr);
		// commit writes synchronously and reports whether the write succeeded; AddToLocaBuyCart
		// returns this result.
		return AldaDorApplication.mJuJiaoMallApplication.mSharedataEditor.commit();
	}

	/**
	 * Clears the cart by storing an empty string, which getLocaBuyCarts reads back as an empty
	 * list.
	 */
	public static boolean delLocaBuyCarts() {
		AldaDorApplication.mJuJiaoMallApplication.mSharedataEditor.putString("BuyCarts", "");
		return AldaDorApplication.mJuJiaoMallApplication.mSharedataEditor.commit();
	}

	/**
	 * 修改本地购物车数据后提交到服务器
	 * 
	 * @param context
	 * @param mBuyCarts
	 */
	public void upNewBuyCartsData(Activity context, List<BuyCart> mBuyCarts) {
		// Sends the given list as it is, without the SampleBuyCart trimming that single adds get.
		upBuyCartsData(URL.UpNowBuyCarts, context,
				gson.toJson(mBuyCarts));
	}

	/**
	 * 将本地购物车提交到服务器
	 * 
	 * @param context
	 */
	public void upLastBuyCartsData(Activity context) {
		// Uploads the stored JSON unchanged.
		upBuyCartsData(URL.UpLastBuyCarts, context,
				getLocaBuyCartsJsonStr());
	}

	/**
	 * Does nothing, and calls no callback, when no user is saved.
	 */
	public void upBuyCartsData(String url, Activity context, String jsonvalue) {
		User mUser = AldaDorApplication.mJuJiaoMallApplication.getSavedUser();
		if (mUser != null) {
			FinalHttp httpClient = new FinalHttp();
			Request mRequest = new Request();
			mRequest.Value = jsonvalue;
			mRequest.UserLoginState = AldaDorApplication.mJuJiaoMallApplication
					.getSavedUser().NowUserLoginState;
			String requestJson = gson.toJson(mRequest);

			try {
				httpClient.post(url, new StringEntity(requestJson, "UTF-8"),
						"application/json", new BaseAjaxCallBack<String>(
								context,false,false) {

							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);
								Gson gson = GsonHelper.GetBaseGson();
								Result result = gson.fromJson(response,
										Result.class);
								// The call counts as a success only if Check passes and the
								// returned list is stored; the server's list replaces the whole
								// local cart.
								if (result.Check()) {
									List<BuyCart> BuyCarts = gson.fromJson(
											result.getValue(),
											new TypeToken<List<BuyCart>>() {
											}.getType());
									if (saveLocaBuyCarts(BuyCarts)) {
										if (mBuyCartCallBack != null) {
											mBuyCartCallBack.onSuccess();
										}
										// Returning here keeps the success path from falling
										// through to onFailure below.
										return;
									}
								}
								if (mBuyCartCallBack != null) {
									mBuyCartCallBack.onFailure();
								}
							}

							@Override
							public void onReLoad() {
								super.onReLoad();

							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								if (mBuyCartCallBack != null) {
									mBuyCartCallBack.onFailure();
								}
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Builds order drafts either from one product with a count and options or from a list of cart
 * entries, and sets CreateType to show which path made them. Each cart entry goes through
 * BuyCartHelper.SampleBuyCart before the order is returned.
 */
package com.aldador.hui.order;

import com.google.gson.Gson;
import com.aldador.hui.buycart.BuyCartHelper;
import com.aldador.hui.model.BuyCart;
import com.aldador.hui.model.OrderCheck;
import com.aldador.hui.model.ProdChoose;
import com.aldador.hui.model.Product;
import com.aldador.hui.util.GsonHelper;

import java.util.List;

public class OrderCheckHelper
{
	public static Gson gson=GsonHelper.GetBaseGson();
	
	public static OrderCheck CreateOrderCheck(Product mProduct,List<ProdChoose> ProdChooses,int Count)
	{
		OrderCheck mOrderCheck=new OrderCheck();
		mOrderCheck.CreateType="ON_ONE_BUYCART";
		BuyCart mBuyCart=new BuyCart();
		mBuyCart.Product=mProduct;
		mBuyCart.FriendShop=mProduct.FriendShop;
		mBuyCart.Count=Count;
		// With null choices, the BuyCart keeps whatever ProdChooses it was created with.
		if(ProdChooses!=null)
		{
			mBuyCart.ProdChooses=ProdChooses;
		}
		BuyCartHelper.SampleBuyCart(mBuyCart);
		mOrderCheck.BuyCarts.add(mBuyCart);
		return mOrderCheck;
	}
	
	public static OrderCheck CreateOrderCheck(List<BuyCart> BuyCarts)
	{
		OrderCheck mOrderCheck=new OrderCheck();
		mOrderCheck.CreateType="ON_BUYCARTS";
		// The caller's list becomes the order's list without copying, so later changes to it show
		// in the order.
		mOrderCheck.BuyCarts=BuyCarts;
		for(BuyCart buyCart:BuyCarts)
		{
			BuyCartHelper.SampleBuyCart(buyCart);
		}
		return mOrderCheck;
	}
}

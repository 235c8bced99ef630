/*
 * Server endpoint addresses, each the base address followed by a two-segment path, all fixed when
 * the class is first loaded.
 */
package com.aldador.hui.util;

public class URL {
	// 服务器地址：启动时读系统属性 hui.BaseUrl，未设时用默认地址
	public static final String BaseUrl = System.getProperty("hui.BaseUrl", "http://203.0.113.10");


	/**
	 * Because BaseUrl is read once at class load, setting hui.BaseUrl after any of these constants
	 * is first used has no effect, and every derived address keeps the old base. With the property
	 * set to a base B, UserRegister is B followed by "/User/UserRegister". The base should
	 * therefore have no trailing slash, or each address gets a doubled slash.
	 */
	public static final String UserLoginUrl = BaseUrl + "/User/UserLogin";
	public static final String UserRegister = BaseUrl + "/User/UserRegister";
	public static final String CheckUserNameAndEmail = BaseUrl + "/User/CheckUserNameAndEmail";
	public static final String CheckUserLoginState = BaseUrl + "/User/CheckUserLoginState";
	public static final String GetUserMeInfo = BaseUrl + "/Me/GetUserMeInfo";
	/**
	 * Home header entries and joining one, followed by shop types and friend shops, including a
	 * search of friend shops within a shop type.
	 */
	public static final String GetHomeheaders_Sample = BaseUrl + "/Home/GetHomeheaders_Sample";
	public static final String AddUserInHomeheaderActivity = BaseUrl + "/Home/AddUserInHomeheaderActivity";
	public static final String GetAllHomeheader_Sample = BaseUrl + "/Home/GetAllHomeheader_Sample";
	public static final String GetAllShopType_Sample = BaseUrl + "/ShopType/GetAllShopType_Sample";
	public static final String GetFriendShops_Sample = BaseUrl + "/FriendShop/GetFriendShops_Sample";
	public static final String GetFriendShop = BaseUrl + "/FriendShop/GetFriendShop";
	public static final String FindFriendShopInShopType = BaseUrl + "/ShopType/FindFriendShopInShopType";
	/**
	 * Voucher lookups, listing a user's vouchers, their items, or one voucher from a code.
	 */
	public static final String GetUserAllVoucher = BaseUrl + "/Voucher/GetUserAllVoucher";
	public static final String GetVoucherItems = BaseUrl + "/Voucher/GetVoucherItems";
	public static final String GetVoucherFromQCode = BaseUrl + "/Voucher/GetVoucherFromQCode";
	/**
	 * Each promotion kind has a list address and a single-item address, paired as list then
	 * detail.
	 */
	public static final String GetAllOneRmbGrabBuy_Sample = BaseUrl + "/OneRmbGrabBuy/GetAllOneRmbGrabBuy_Sample";
	public static final String GetOneRmbGrabBuy = BaseUrl + "/OneRmbGrabBuy/GetOneRmbGrabBuy";
	public static final String GetAllGrabBuy_Sample = BaseUrl + "/GrabBuy/GetAllGrabBuy_Sample";
	public static final String GetGrabBuy = BaseUrl + "/GrabBuy/GetGrabBuy";
	public static final String GetAllGroupBuy = BaseUrl + "/GroupBuy/GetAllGroupBuy";
	public static final String GetGroupBuy = BaseUrl + "/GroupBuy/GetGroupBuy";
	public static final String GetAllGoodNeighbor_Sample = BaseUrl + "/GoodNeighbor/GetAllGoodNeighbor_Sample";
	public static final String GetGoodNeighbor = BaseUrl + "/GoodNeighbor/GetGoodNeighbor";
	/**
	 * Cart addresses: read, add, delete, edit, and two bulk uploads.
	 */
	public static final String GetUserAllBuyCart = BaseUrl + "/BuyCart/GetUserAllBuyCart";
	public static final String AddUserBuyCart = BaseUrl + "/BuyCart/AddUserBuyCart";
	public static final String DelUserBuyCart = BaseUrl + "/BuyCart/DelUserBuyCart";
	public static final String UpLastBuyCarts = BaseUrl + "/BuyCart/UpLastBuyCarts";
	public static final String EditSaveUserBuyCart = BaseUrl + "/BuyCart/EditSaveUserBuyCart";
	public static final String UpNowBuyCarts = BaseUrl + "/BuyCart/UpNowBuyCarts";
	/**
	 * Address-book operations, including reading and setting the default location.
	 */
	public static final String GetUserAllLocation = BaseUrl + "/Location/GetUserAllLocation";
	public static final String GetUserDfLocation = BaseUrl + "/Location/GetUserDfLocation";
	public static final String AddUserLocation = BaseUrl + "/Location/AddUserLocation";
	public static final String DelUserLocation = BaseUrl + "/Location/DelUserLocation";
	public static final String EditSaveUserLocation = BaseUrl + "/Location/EditSaveUserLocation";
	public static final String SetUserDfLocation = BaseUrl + "/Location/SetUserDfLocation";
	/**
	 * Order addresses covering confirm, add, delete, messages, checks, listing and state changes.
	 */
	public static final String ConfirmOrder = BaseUrl + "/Order/ConfirmOrder";
	public static final String AddOrder = BaseUrl + "/Order/AddOrder";
	public static final String DeleteOrder = BaseUrl + "/Order/DeleteOrder";
	public static final String PostOrdersMsg = BaseUrl + "/Order/PostOrdersMsg";
	public static final String UpNowOrderCheck = BaseUrl + "/Order/UpNowOrderCheck";
	public static final String GetUserOrders = BaseUrl + "/Order/GetUserOrders";
	public static final String GetUserOrder = BaseUrl + "/Order/GetUserOrder";
	public static final String ChangeOrdersState = BaseUrl + "/Order/ChangeOrdersState";
	/**
	 * Product detail, comments, and a friend shop's products.
	 */
	public static final String GetProduct = BaseUrl + "/Product/GetProduct";
	public static final String AddProductComment = BaseUrl + "/Product/AddProductComment";
	public static final String GetProductComments = BaseUrl + "/Product/GetProductComments";
	public static final String GetFriendShopProducts = BaseUrl + "/FriendShop/GetFriendShopProducts";
	/**
	 * Voucher code posting has a user form and a manage form at separate paths.
	 */
	public static final String PostVoucherQCode = BaseUrl + "/Voucher/PostVoucherQCode";
	
	public static final String PostManageVoucherQCode = BaseUrl + "/Voucher/PostManageVoucherQCode";
	
	
	
	/**
	 * Queried to look for a newer Android build.
	 */
	public static final String GetBastNewAndroidUpDate = BaseUrl + "/AndroidUpDate/GetBastNewAndroidUpDate";

	
	

}

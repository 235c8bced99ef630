/*
 * Models a shop with its images, state, type tags, service info, product and cart lists, and
 * order-related totals and voucher selections. Some fields describe the shop itself. Others, such
 * as BillOrder_Items, BillOrders, kou, Vouchers, HeJi and AllVouchers, hold amounts and
 * selections. The four list fields among them start as empty ArrayLists, so callers can add to
 * them without a null check.
 */
package com.aldador.hui.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FriendShop {
    public int ID;
    public Date CreateTime;
    public String Name;
    /**
     * Each image appears both as an ID and as an Image object; the two are separate fields and
     * nothing here keeps them in step.
     */
    public int LogoImageID;
    public Image LogoImage;
    public int BigImageID;
    public Image BigImage;
    public int StateID;
    public State State;
    public String Info;
    /**
     * 小图ID
     */
    public int MinImageID;
    /**
     * 小图
     */
    public Image MinImage;
    /**
     * 商铺类型 例如：红色，绿色
     */
    public String ShopType;
    public List<ShopType_Shop> ShopType_Shops;
    /**
     * 是否外卖服务
     */
    public boolean IsPostService;

    /**
     * 送水服务
     */
    public int ServiceInfoID;
    public ServiceInfo ServiceInfo;
    /**
     * 商铺的前台类型集合
     */
    public List<FShop_In_ProdType> FShop_In_ProdTypes;
    /**
     * Like FShop_In_ProdTypes, these two lists start null on a new instance.
     */
    public List<FShop_In_ProdType> FShop_In_ProdTypes1;
    public List<FShop_In_ProdType> FShop_In_ProdTypes2;
    public List<Product> Products;
    public List<BuyCart> BuyCarts;
    /**
     * 商铺下的商品
     */
    public List<BillOrder_Item> BillOrder_Items = new ArrayList<BillOrder_Item>();
    /**
     * 商铺下的订单
     */
    public List<BillOrder> BillOrders = new ArrayList<BillOrder>();
    /**
     * 使用优惠券金额
     */
    public double kou = 0;
    /**
     * 使用优惠券,已用数据库
     */
    public List<Voucher> Vouchers = new ArrayList<Voucher>();

    /**
     * 商铺总金额
     */
    public double HeJi;
    /**
     * AllVouchers is kept apart from Vouchers; both start empty.
     */
    public List<Voucher> AllVouchers = new ArrayList<Voucher>();
    /**
     * 是否可以送货
     */
    public boolean IsOutlinePay;
    /**
     * 是否可以扫码支付
     */
    public boolean IsOnlinePay;
    /**
     * 是否可以当面支付
     */
    public boolean CanOnlinePay;
    /**
     * 是否可以送货上门
     */
    public boolean CanOutlinePay;
    /**
     * 配送费
     */
    public double PostServiceRMB;
    /**
     * 最大可配券张数
     */
    public int RepeatVoucherCount;
    /**
     * 是否堂食
     */
    public boolean IsEat;

    /**
     * 最大优惠金额
     */
    public double MaxVoucherRMB;
    /**
     * 热点
     */
    public Homeheader Homeheader;
}

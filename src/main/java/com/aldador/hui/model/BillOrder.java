/*
 * Models a placed order: who placed it, which FriendShop it belongs to, delivery address strings,
 * order status and general state, payment flags and amounts, and the item lines, vouchers and
 * PostInfo entries attached to it. Most related entities appear both as an object and as its
 * numeric ID, so either side may be the one filled in. isChecked is the only field with an initial
 * value.
 */
package com.aldador.hui.model;

import java.util.Date;
import java.util.List;

public class BillOrder {
    public int ID;

    public User User;
    public int UserID;
    public Date CreateTime;
    /**
     * 是否是堂食
     */
    public boolean IsEat;
    /**
     * 日流水号
     */
    public String BillNo;
    /**
     * 流水号
     */
    public BillNo NoBillNo;
    public int DayNo;

    public FriendShop FriendShop;
    public int FriendShopID;

    /**
     * The delivery address is held as plain strings rather than a Location reference, alongside
     * Location's Code, LocationHeader, Name, LocationInfo and Phone fields.
     */
    public String Loca_Code;
    public String Loca_Header;
    public String Loca_Name;
    /**
     * 送货属性（楼层，房间号等）
     */
    public String Loca_Info;
    public String Loca_Phone;

    public BillOrder_State BillOrder_State;
    public int BillOrder_StateID;
    public State State;
    public int StateID;
    /**
     * 该单是否选中(本地)
     */
    public boolean isChecked = false;

    /**
     * 是否是团购
     */
    public boolean IsGroupBuy;
    /**
     * 是否是线上支付
     */
    public boolean IsOnlinePay;
    /**
     * 是否是线下支付
     */
    public boolean IsOutlinePay;

    /**
     * 金额
     */
    public double RealBuyRMB;
    /**
     * 优惠金额
     */
    public double DiscountRMB;

    /**
     * 现金
     */
    public double BuyRMB;
    /**
     * 配送费
     */
    public double PostServiceRMB;
    /**
     * 数量
     */
    public int Count;
    /**
     * 支付方式
     */
    public String PayWay;
    /**
     * 订单详情
     */
    public List<BillOrder_Item> BillOrder_Items;
    /**
     * 支付凭证号
     */
    public String PayNo;
    /**
     * 其他
     */
    public String Other;
    public List<VoucherItem> VoucherItems;
    public List<PostInfo> PostInfos;
}

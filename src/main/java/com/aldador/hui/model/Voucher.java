/*
 * A shop or product voucher with an RMB amount, Count, kou, an end date, online and offline flags,
 * state and the VoucherItems issued from it. isChecked starts false and is the only field given an
 * initial value.
 */
package com.aldador.hui.model;

import java.util.Date;
import java.util.List;

public class Voucher {
    public int ID;
    public Date CreateTime;
    public Date EndTime;
    /**
     * 数量
     */
    public int Count;
    /**
     * kou数量
     */
    public double kou;
    /**
     * 金额
     */
    public double RMB;
    public String Name;
    public int ProductID;
    public Product Product;

    /**
     * 是否能线下使用
     */
    public boolean IsOutline;
    /**
     * 是否能线上使用
     */
    public boolean IsOnline;

    public State State;
    public int StateID;

    public FriendShop FriendShop;
    public int FriendShopID;
    public List<VoucherItem> VoucherItems;

    public boolean isChecked = false;
    /**
     * 是否在用户的单独商家优惠模块中，还是在单个商品模块中
     */
    public boolean IsUserOnlyOne;
}

/*
 * One line of a BillOrder: the product and its name, Count, BuyRMB, a group-buy flag, the owning
 * shop and order, creation time, and the ProdChoose options picked for that line.
 */
package com.aldador.hui.model;

import java.util.Date;
import java.util.List;

public class BillOrder_Item {
    public int ID;
    public String Name;
    public int ProductID;
    public Product Product;
    public int Count;
    public double BuyRMB;
    public boolean IsGroupBuy;
    public int BillOrderID;
    public BillOrder BillOrder;
    public FriendShop FriendShop;
    public int FriendShopID;
    public Date CreateTime;
    public List<ProdChoose> ProdChooses;
}

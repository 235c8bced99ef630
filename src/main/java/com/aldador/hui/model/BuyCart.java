/*
 * One cart entry: a user's chosen Product with its Count, its FriendShop, state, creation time,
 * and the ProdChoose options selected for it.
 */
package com.aldador.hui.model;

import java.util.Date;
import java.util.List;

public class BuyCart {
    public int ID;
    public int UserID;
    public User User;
    public Product Product;
    public int ProductID;
    /**
     * Count is a plain int; nothing here enforces a lower or upper bound.
     */
    public int Count;

    /**
     * 是否属于同一个商家
     */
    public int FriendShopID;
    public FriendShop FriendShop;
    public State State;
    public int StateID;
    public Date CreateTime;
    public List<ProdChoose> ProdChooses;
}

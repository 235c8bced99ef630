/*
 * Join row that links one ShopType to one FriendShop.
 */
package com.aldador.hui.model;

public class ShopType_Shop {
    public int ID;
    public ShopType ShopType;
    public FriendShop FriendShop;
}

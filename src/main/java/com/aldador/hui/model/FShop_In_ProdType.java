/*
 * Join entry that ties one ProdType to FriendShop references held in three separate slots.
 */
package com.aldador.hui.model;

public class FShop_In_ProdType {
    public int ID;
    public FriendShop FriendShop;
    public ProdType ProdType;
    public FriendShop FriendShop1;
    public FriendShop FriendShop2;
}

/*
 * Contact handles (Weixin, Feixin, QQ) with state, together with the FriendShops and Products that
 * point to it.
 */
package com.aldador.hui.model;

import java.util.List;

public class ServiceInfo {
    public int ID;
    public String Weixin;
    public String Feixin;
    public String QQ;
    public int StateID;
    public State State;

    public List<FriendShop> FriendShops;
    public List<Product> Products;
}

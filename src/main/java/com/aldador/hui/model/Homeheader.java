/*
 * A highlight entry shown with an image and ordered by Index. Its Type, PhonePel, Phone and
 * SkipType strings and its SkipID decide what it leads to. It may reference a FriendShop, GrabBuy
 * or GroupBuy, and it holds the Activity_User rows tied to it.
 */
package com.aldador.hui.model;

import java.util.List;

public class Homeheader {
    public int ID;

    public String Name;
    public String Info;
    public Image Image;
    /**
     * 商户热点标识
     */
    public String Type;
    /**
     * 商品热点 标识
     */
    public String PhonePel;
    /**
     * 跳转到商铺详情标识
     */
    public String Phone;
    /**
     * 跳转到页面标识
     */
    public String SkipType;
    /**
     * 热点顺序
     */
    public int Index;

    public int StateID;
    public State State;

    public List<Activity_User> Activity_Users;

    public int SkipID;
    public FriendShop FriendShop;
    public GrabBuy GrabBuy;
    public GroupBuy GroupBuy;
}

/*
 * An uploaded image with a URL, a numeric Type code, state and back-references to whichever
 * Product, FriendShop, GrabBuy, GroupBuy, OneRmbGrabBuy or Homeheader uses it. Each promotion type
 * has separate Big, Note and Min slots, so an image is tied to one specific role on its owner.
 */
package com.aldador.hui.model;

import java.util.Date;

public class Image {
    public int ID;
    public String Name;
    public String URL;
    /**
     *
     * 1:商铺logo
     * 2:商铺图片
     * 3:商品图片
     * 4:商品图片
     * 5:商品图片
     * 6:商铺图片
     * 7:轮播图片
     * 8:商铺图片
     */
    public int Type;
    public Date CreateTime;
    public int StateID;
    public State State;
    /**
     * Product is linked four times, as MinProduct, BigProduct, NoteProduct and Product, and each
     * link is a separate field.
     */
    public Product MinProduct;
    public Product BigProduct;
    public Product NoteProduct;
    public int ProductID;
    public Product Product;
    public FriendShop BigFriendShop;
    public FriendShop MinFriendShop;
    public int GoodNeighborID;

    public GrabBuy BigGrabBuy;
    public GrabBuy NoteGrabBuy;
    public GrabBuy MinGrabBuy;

    public GroupBuy BigGroupBuy;
    public GroupBuy NoteGroupBuy;
    public GroupBuy MinGroupBuy;

    public OneRmbGrabBuy BigOneRmbGrabBuy;
    public OneRmbGrabBuy NoteOneRmbGrabBuy;
    public OneRmbGrabBuy MinOneRmbGrabBuy;

    public Homeheader Homeheader;
}

/*
 * A neighbourhood listing with a name, type text, images, state, info, a Location and its
 * Products. Unlike FriendShop, it holds its image objects without separate image IDs.
 */
package com.aldador.hui.model;

import java.util.Date;
import java.util.List;

public class GoodNeighbor {
    public int ID;
    /**
     * 名称
     */
    public String Name;
    public Date CreateTime;
    /**
     * 商铺类型  例如：快餐
     */
    public String ShopType;
    public Image BigImage;
    public int StateID;
    public State State;
    public String Info;
    public Location Location;
    public Image MinImage;
    public List<Product> Products;
}

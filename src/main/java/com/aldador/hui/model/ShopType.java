/*
 * A named shop category with an ordering Index and its ShopType_Shop join rows.
 */
package com.aldador.hui.model;

import java.util.List;

public class ShopType {
    public int ID;
    public String Name;
    public int Index;
    public List<ShopType_Shop> ShopType_Shop;
}

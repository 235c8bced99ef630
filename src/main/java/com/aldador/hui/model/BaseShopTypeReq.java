/*
 * Request shape that holds three strings of comma-separated shop type GUIDs.
 */
package com.aldador.hui.model;

public class BaseShopTypeReq {
    /**
     * 商铺类型GUID集合，用","分割
     */
    public String ShopType_Str;
    public String ShopType_Str1;
    public String ShopType_Str2;
}

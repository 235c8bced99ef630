/*
 * Request shape that carries a FriendShop together with three parallel strings of comma-separated
 * type GUIDs.
 */
package com.aldador.hui.model;

public class BaseFShopProdTypeReq {
    /**
     * 前台商铺
     */
    public FriendShop FriendShop;
    /**
     * 类型GUID集合，用","分割
     */
    public String FShop_In_ProdType_Str;
    public String FShop_In_ProdType_Str1;
    public String FShop_In_ProdType_Str2;
}

/*
 * A product category that forms a tree through ProdType1 and ProdType2, and links to shops and
 * products through join lists.
 */
package com.aldador.hui.model;

import java.util.List;

public class ProdType {
    public int ID;
    public String Name;
    /**
     * 类型的上一级类型
     */
    public ProdType ProdType1;
    /**
     * 类型的子级类型
     */
    public List<ProdType> ProdType2;
    public List<FShop_In_ProdType> FShop_In_ProdTypes;
    public List<ProdType_Prod> ProdType_Prods;
}

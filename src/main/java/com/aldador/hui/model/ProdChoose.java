/*
 * One option value under a ProdChooseHeader, with Count and BuyCount, an ordering Index, state and
 * time. BuyCart, BillOrder_Item and ProdChooseHeader each keep lists of these.
 */
package com.aldador.hui.model;

import java.util.Date;

public class ProdChoose {
    public int ID;
    /**
     * 商品属性名称，例如：规格
     */
    public String Name;
    /**
     * 商品属性数量，例如：中杯，大杯，需要的数量
     */
    public int Count;
    public int BuyCount;
    public int Index;
    public int ProdChooseHeaderID;
    public ProdChooseHeader ProdChooseHeader;
    public int StateID;
    public State State;
    public Date CreateTime;
}

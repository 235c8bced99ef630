/*
 * Same shape as GrabBuy, except that it has a StartTime in place of OverTime and no Homeheader
 * link. Product refers to it through its own OneRmbGrabBuy field.
 */
package com.aldador.hui.model;

import java.util.Date;

public class OneRmbGrabBuy {
    public int ID;
    public String Name;
    public String Info;
    public Image NoteImage;
    public Image BigImage;
    public Image MinImage;
    public Product Product;
    public int Qty;
    public int BuyQty;
    /**
     * 开始日期
     */
    public Date StartTime;
    public double RMB;
    public double OriRMB;
    public Date CreateTime;
    public int StateID;
    public State State;
}

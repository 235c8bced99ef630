/*
 * Same shape as GrabBuy, but with an extra OnlyCount field and no OverTime date. It links to a
 * Product, three images, state and a Homeheader.
 */
package com.aldador.hui.model;

import java.util.Date;

public class GroupBuy {
    public int ID;
    public String Name;
    public String Info;
    public Image NoteImage;
    public Image BigImage;
    public Image MinImage;
    public Product Product;
    public int Qty;
    public int OnlyCount;
    public int BuyQty;
    public double RMB;
    public double OriRMB;
    public Date CreateTime;
    public int StateID;
    public State State;
    public Homeheader Homeheader;
}

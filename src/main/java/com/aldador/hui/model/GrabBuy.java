/*
 * Sale offer on a Product with three images, Qty and BuyQty counters, an OverTime date, the prices
 * RMB and OriRMB, state and a Homeheader link. No logic here relates these fields to each other.
 */
package com.aldador.hui.model;

import java.util.Date;

public class GrabBuy {
    public int ID;
    public String Name;
    public String Info;
    public Image NoteImage;
    public Image BigImage;
    public Image MinImage;
    public Product Product;
    public int Qty;
    public int BuyQty;
    public Date OverTime;
    public double RMB;
    public double OriRMB;
    public Date CreateTime;
    public int StateID;
    public State State;
    public Homeheader Homeheader;
}

/*
 * A text note with a creation time, attached to a BillOrder by both ID and reference.
 */
package com.aldador.hui.model;

import java.util.Date;

public class PostInfo {
    public int ID;
    public Date CreateTime;
    public String Info;
    public int BillOrderID;
    public BillOrder BillOrder;
}

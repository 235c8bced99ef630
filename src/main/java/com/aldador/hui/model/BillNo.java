/*
 * Records a daily serial number for a BillOrder, with its creation time.
 */
package com.aldador.hui.model;

import java.util.Date;

public class BillNo {
    public int ID;
    public BillOrder BillOrder;
    public Date CreateTime;
    /**
     * 日流水号
     */
    public int DayNo;
}

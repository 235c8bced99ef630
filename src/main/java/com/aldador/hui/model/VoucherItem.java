/*
 * One issued voucher held by a User and identified by GUID, with an IsUse flag, a ScanUser and the
 * BillOrder it is linked to.
 */
package com.aldador.hui.model;

import java.util.Date;

public class VoucherItem {
    public int ID;
    public int VoucherID;
    public Voucher Voucher;
    public User User;
    public int UserID;
    public Date CreateTime;
    public String GUID;
    public State State;
    public int StateID;
    public User ScanUser;
    public int ScanUserID;
    public boolean IsUse;
    public BillOrder BillOrder;
    public int BillOrderID;
}

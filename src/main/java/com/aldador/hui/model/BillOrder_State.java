/*
 * A named order status, with the list of BillOrders that reference it.
 */
package com.aldador.hui.model;

import java.util.List;

public class BillOrder_State {
    public int ID;
    /**
     * 状态
     */
    public String Name;
    public List<BillOrder> BillOrders;
}

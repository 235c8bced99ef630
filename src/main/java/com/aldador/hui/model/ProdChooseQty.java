/*
 * A Qty number for one Product and one pairing of two ProdChoose values, ProdChoose1 and
 * ProdChoose2, each also kept as an ID.
 */
package com.aldador.hui.model;

import java.util.Date;

public class ProdChooseQty {
    public int ID;
    public int ProductID;
    public Product Product;
    public int ProdChooseID1;
    public ProdChoose ProdChoose1;
    public int ProdChooseID2;
    public ProdChoose ProdChoose2;
    public int Qty;
    public int StateID;
    public State State;
    public Date CreateTime;
}

/*
 * An option group for one Product, ordered by Index, that holds its ProdChoose values along with
 * state and time.
 */
package com.aldador.hui.model;

import java.util.Date;
import java.util.List;

public class ProdChooseHeader {
    public int ID;
    /**
     * 商品属性名称，例如：规格
     */
    public String Name;
    public int Index;
    public int ProductID;
    public Product Product;
    public int StateID;
    public State State;
    public Date CreateTime;
    public List<ProdChoose> ProdChooses;
}

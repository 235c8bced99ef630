/*
 * Join row that links one Product to one ProdType.
 */
package com.aldador.hui.model;

public class ProdType_Prod {
    public int ID;
    public Product Product;
    public ProdType ProdType;
}

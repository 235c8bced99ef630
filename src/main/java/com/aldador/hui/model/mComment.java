/*
 * Minimal comment payload made of the comment text and a product ID named ProdID.
 */
package com.aldador.hui.model;

public class mComment {
    public String Content;
    public int ProdID;
}

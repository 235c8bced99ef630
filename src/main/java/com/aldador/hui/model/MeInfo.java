/*
 * Plain display record of a name, type, count, info and the Inedex integer.
 */
package com.aldador.hui.model;

public class MeInfo {
    public String Name;
    public String Type;
    public int Count;
    public String Info;
    public int Inedex;
}

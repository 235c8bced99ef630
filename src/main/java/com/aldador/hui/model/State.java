/*
 * A named status, referenced by ID and by object from many other model classes.
 */
package com.aldador.hui.model;

public class State {
    public int ID;
    /**
     * 状态名称
     */
    public String Name;
}

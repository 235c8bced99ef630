/*
 * A user's delivery address with phone, code, state and an IsDf flag. BillOrder keeps matching
 * Loca_ string fields.
 */
package com.aldador.hui.model;

public class Location {
    public int ID;
    /**
     * 送货地址
     */
    public String Name;
    public User User;
    /**
     * 送货属性（楼层，房间号等）
     */
    public String LocationInfo;
    public String LocationHeader;
    public String Code;
    public String Phone;
    public int StateID;
    public State State;
    /**
     * 优先地址(默认地址)
     */
    public boolean IsDf;
}

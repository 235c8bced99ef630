/*
 * A login session tied to a User, with device fields, a ClientID, a GUID, state and time. NowUser
 * is a second User reference kept beside User.
 */
package com.aldador.hui.model;

import java.util.Date;

public class UserLoginState {
    public int ID;
    public int UserID;
    public User User;
    public Date CreateTime;
    public int StateID;
    public State State;
    public String DeviceVar;
    public String DeviceName;
    public String DeviceSystem;
    public String ClientID;
    public User NowUser;
    public String GUID;
}

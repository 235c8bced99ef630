/*
 * Client-side account record with credentials, login count and times, state and role numbers, the
 * current UserLoginState and a list of UserLoginStates. ClientID also appears on UserLoginState.
 */
package com.aldador.hui.model;

import java.util.Date;
import java.util.List;

/**
 * 客户端用户
 */
public class User {
    public String Email;
    public String ClientID;
    public int ID;
    /**
     * 用户名称
     */
    public String UserName;
    /**
     * 用户密码
     */
    public String PassWord;
    public int LoginCount;
    public Date LastLoginTime;
    public Date RegisterTime;
    /**
     * 用户状态 1：有效，3：删除，2：无效
     */
    public int StateID;
    public State State;
    /**
     * 用户对应的角色（省级，市级，区县级。。）
     */
    public int RoleID;
    public UserLoginState NowUserLoginState;
    public List<UserLoginState> UserLoginStates;
}

/*
 * Plain holder for account input: role and state numbers, user name, password, email and the Yzm
 * string, with no behaviour of its own.
 */
package com.aldador.hui.model;

public class BaseUser {
    /**
     * 用户对应的角色
     */
    public int RoleID;
    /**
     * 用户对应的状态，一般为有效，无效，删除三钟状态
     */
    public int StateID;
    /**
     * 用户名称
     */
    public String UserName;
    /**
     * 用户密码
     */
    public String PassWord;
    /**
     * 用户邮箱
     */
    public String Email;
    /**
     * 验证码
     */
    public String Yzm;
}

/*
 * Links a user to a Homeheader entry, keeping both the numeric IDs and the referenced objects.
 */
package com.aldador.hui.model;

public class Activity_User {
    public int ID;
    /**
     * 用户ID
     */
    public int UserID;
    public User User;
    /**
     * 新用户活动
     */
    public int HomeheaderID;
    public Homeheader Homeheader;
}

/*
 * A user's comment on a Product with text, state and time; Comment_on and Comment_in point to
 * other Comment objects, so comments can link into a thread.
 */
package com.aldador.hui.model;

import java.util.Date;

public class Comment {
    public int ID;
    public int UserID;
    public User User;
    public int ProductID;
    public Product Product;
    public Comment Comment_on;
    /**
     * 回复
     */
    public Comment Comment_in;
    public String Content;
    public int StateID;
    public State State;
    public Date CreateTime;
}

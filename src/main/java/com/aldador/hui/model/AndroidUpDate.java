/*
 * Describes one Android app release: a numeric Code, a display CodeName, a creation date, the
 * package URL, release notes and a spare text field.
 */
package com.aldador.hui.model;

import java.util.Date;

public class AndroidUpDate {
    public int ID;
    /**
     * 版本号
     */
    public int Code;

    /**
     * 版本号
     */
    public String CodeName;
    public Date CreateDate;
    /**
     * 安装包网络地址
     */
    public String URL;
    /**
     * 更新说明
     */
    public String Info;
    /**
     * 预留
     */
    public String Other;
}

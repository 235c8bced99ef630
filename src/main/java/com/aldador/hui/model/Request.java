/*
 * Request envelope holding a mode name, three value strings and the caller's UserLoginState.
 */
package com.aldador.hui.model;

public class Request {
    /**
     * 请求的数据
     */
    public String Value;
    public String Value1;
    public String Value2;
    public String ModeName;
    public UserLoginState UserLoginState;
}

/*
 * Response envelope whose Value arrives Base64-encoded and gzip-compressed and is unpacked by
 * GZIP.unCompressBase64 on the first getValue call. Check passes only when Code is 1 and the
 * stored Value is non-empty.
 */
package com.aldador.hui.model;

import com.aldador.hui.util.GZIP;

public class Result {
    /**
     * 返回状态（1:请求成功,0:请求失败）
     */
    private int Code;
    /**
     * 返回的数据
     */
    private String Value;
    /**
     * 如果是失败状态，返回失败的原因
     */
    private String Msg;
    /**
     * Set once getValue has decompressed Value, so later calls return the stored text without
     * decoding it again.
     */
    private boolean isUnCompress = false;


    public boolean Check() {
        return this.CheckCode() && this.CheckValue();
    }

    public boolean CheckCode() {
        return this.getCode() == 1;
    }

    public boolean CheckMsg() {
        return this.getMsg() != null && this.getMsg().length() > 0;
    }

    /**
     * Tests the stored Value as it is, so it checks the compressed text before the first getValue
     * and the decoded text after it.
     */
    public boolean CheckValue() {
        return this.Value != null && this.Value.length() > 0;
    }

    public Integer getCode() {
        return Code;
    }

    /**
     * Passing null throws NullPointerException when it is unboxed into the int field.
     */
    public void setCode(Integer code) {
        Code = code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getValue() {
        if (!this.isUnCompress) {
            Value = GZIP.unCompressBase64(Value);
            this.isUnCompress = true;
        }

        return Value;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }
}

/*
 * Generic reply envelope filled from JSON. isSuc and isReqSuc both report success only when ret
 * equals 0.
 */
package com.draleria.http;

/**
 * Envelope of every API reply: {"ret":0,"msg":"...","data":...}. ret 0 means success.
 */
public class Response<T> {

    private int ret;
    private String msg;
    private T data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuc() {
        return ret == 0;
    }

    /**
     * Same test as isSuc under a second name.
     */
    public boolean isReqSuc() {
        return isSuc();
    }
}

/*
 * Read-only line of an after-sales exchange. type tells which side wrote it, and time and msg are
 * shown as given.
 */
package com.draleria.model;

/**
 * 售后协商记录：type 1 客服，2 自己。
 */
public class ConsultLog {

    private int type;
    private String time;
    private String msg;

    public int getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getMsg() {
        return msg;
    }
}

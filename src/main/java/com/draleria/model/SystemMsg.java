/*
 * Read-only system message: content, a dateline string, and is_read, an int flag returned raw.
 */
package com.draleria.model;

/**
 * 系统消息：is_read 0 是未读。
 */
public class SystemMsg {

    private String content;
    private String dateline;
    private int is_read;

    public String getContent() {
        return content;
    }

    public String getDateline() {
        return dateline;
    }

    public int getIs_read() {
        return is_read;
    }
}

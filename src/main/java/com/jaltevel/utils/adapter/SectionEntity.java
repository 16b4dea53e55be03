/*
 * Holds one row of a sectioned list: either a header title or a content value t.
 */
package com.jaltevel.utils.adapter;

/**
 * 分组数据：isHeader 为真时是组头（header），否则是组内一项（t）
 */
public abstract class SectionEntity<T> {

    public boolean isHeader;

    public T t;

    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    /**
     * isHeader stays false and header stays null in this form.
     */
    public SectionEntity(T t) {
        this.t = t;
    }
}

/*
 * One selectable after-sales reason: id, title and description from the reply, plus sel, a local
 * flag that starts false and changes only through setSel.
 */
package com.draleria.model;

/**
 * 售后服务原因。
 */
public class Reason {

    private String id;
    private String title;
    private String description;
    private boolean sel;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }

    public String getId() {
        return id;
    }
}

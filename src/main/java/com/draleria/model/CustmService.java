/*
 * Plain holder pairing a remark text with a long dateline; it has no annotations and no logic.
 */
package com.draleria.model;

public class CustmService {
    private String remark;
    private long dateline;

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

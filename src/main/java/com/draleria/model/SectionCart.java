/*
 * Entry for a sectioned cart list. The flag-and-text constructor also takes a CartHead, while the
 * GoodsInfo constructor takes the int headId of the group the goods belong to.
 */
package com.draleria.model;

import com.jaltevel.utils.adapter.SectionEntity;

public class SectionCart extends SectionEntity<GoodsInfo> {

    /**
     * Leaves headId at 0.
     */
    public SectionCart(boolean isHeader, String header,CartHead head) {
        super(isHeader, header);
        this.head = head;
    }

    /**
     * Leaves head null, so getHead returns a value only on entries built with the first
     * constructor.
     */
    public SectionCart(GoodsInfo t,int headId) {
        super(t);
        this.headId =  headId;
    }
    private CartHead head;

    public CartHead getHead() {
        return head;
    }

    public void setHead(CartHead head) {
        this.head = head;
    }
    private int headId;

    public int getHeadId() {
        return headId;
    }

    public void setHeadId(int headId) {
        this.headId = headId;
    }
}

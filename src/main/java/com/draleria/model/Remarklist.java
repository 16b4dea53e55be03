/*
 * Value pair sent with an order. It has no getters, so only serialization reads it.
 */
package com.draleria.model;

/**
 * 订单备注：每组商品(rtype)一条
 */
public class Remarklist {

    private int rtype;
    private String remark;

    public Remarklist(int rtype, String remark) {
        this.rtype = rtype;
        this.remark = remark;
    }
}

/*
 * Mutable header for one group of cart items, filled only through its setters. It carries the
 * group id and names, the shipping fee and message, and a selected flag.
 */
package com.draleria.model;

/**
 * 购物车分组的表头，由 RespCart 填写，只在本地用。
 */
public class CartHead {

    private int id;
    private String name;
    private String op_name;
    private float shippingFee;
    private String shippingMsg;
    /**
     * Starts false, and only setSelected changes it.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOp_name() {
        return op_name;
    }

    public void setOp_name(String op_name) {
        this.op_name = op_name;
    }

    public float getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(float shippingFee) {
        this.shippingFee = shippingFee;
    }

    public String getShippingMsg() {
        return shippingMsg;
    }

    public void setShippingMsg(String shippingMsg) {
        this.shippingMsg = shippingMsg;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

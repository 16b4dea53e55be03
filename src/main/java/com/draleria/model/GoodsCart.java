/*
 * Holds a cart summary from JSON: the cart's RespCart rows together with counts, an endtime value
 * and two double amounts. It only stores what the server sends and computes no totals itself.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoodsCart {

    @SerializedName("activityAmount")
    private int activityAmount;
    @SerializedName("cartGoodsNumber")
    private int cartGoodsNumber;
    /**
     * endtime is an int, so a value beyond the int range makes the Gson parse fail.
     */
    @SerializedName("endtime")
    private int endtime;
    @SerializedName("goods")
    private List<RespCart> goods;
    /**
     * Amounts are doubles, so values such as 0.1 are binary approximations; format them before
     * showing.
     */
    @SerializedName("orderPayAmount")
    private double orderPayAmount;
    @SerializedName("totalAmount")
    private double totalAmount;


    /**
     * Returns the parsed list itself, or null if goods was missing.
     */
    public List<RespCart> getGoods() {
        return goods;
    }

    public void setGoods(List<RespCart> goods) {
        this.goods = goods;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getOrderPayAmount() {
        return orderPayAmount;
    }

    public void setOrderPayAmount(double orderPayAmount) {
        this.orderPayAmount = orderPayAmount;
    }

    public int getActivityAmount() {
        return activityAmount;
    }

    public void setActivityAmount(int activityAmount) {
        this.activityAmount = activityAmount;
    }

    public int getCartGoodsNumber() {
        return cartGoodsNumber;
    }

    public void setCartGoodsNumber(int cartGoodsNumber) {
        this.cartGoodsNumber = cartGoodsNumber;
    }

    public int getEndtime() {
        return endtime;
    }

    public void setEndtime(int endtime) {
        this.endtime = endtime;
    }
}

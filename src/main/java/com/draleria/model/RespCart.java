/*
 * Serializable group of cart or order items. rtype, name and the shipping data come from the
 * reply, goodsList can be replaced, and timelist holds the delivery time tree of Dispatch nodes.
 * gettime, show and remark start null and are set locally. A group's rtype and remark have the
 * same two fields as a Remarklist entry.
 */
package com.draleria.model;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车或确认订单里的一组商品（rtype 区分配送类型）。gettime、show 和 remark 由下单页填写。
 */
public class RespCart implements Serializable {

    private int rtype;
    private String name;
    private String shipping;
    private float shippingFee;
    private String shippingMsg;
    private List<GoodsInfo> goodsList;
    private int showtime;
    /**
     * Top level of the Dispatch tree. Each node's list holds the next level, so choosing a slot
     * means walking down one level at a time.
     */
    private List<Dispatch> timelist;
    /**
     * Null until setGettime runs, and show holds the matching display text.
     */
    private String gettime;
    private String show;
    private String remark;
    /**
     * Float fee from the reply, kept apart from shippingFee; nothing here adds them together.
     */
    private float packingFee;

    public int getRtype() {
        return rtype;
    }

    public String getName() {
        return name;
    }

    public String getShipping() {
        return shipping;
    }

    public float getShippingFee() {
        return shippingFee;
    }

    public String getShippingMsg() {
        return shippingMsg;
    }

    public List<GoodsInfo> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<GoodsInfo> goodsList) {
        this.goodsList = goodsList;
    }

    public int getShowtime() {
        return showtime;
    }

    public List<Dispatch> getTimelist() {
        return timelist;
    }

    public String getGettime() {
        return gettime;
    }

    public void setGettime(String gettime) {
        this.gettime = gettime;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public float getPackingFee() {
        return packingFee;
    }
}

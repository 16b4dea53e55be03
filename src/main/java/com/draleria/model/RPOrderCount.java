/*
 * Holds counters read from JSON: five ints for order states and three strings for other totals.
 * The int fields become 0 when their key is missing, but the string ones stay null, so code that
 * shows them needs a null check.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

/**
 * 订单数量统计
 */

public class RPOrderCount {

    /**
     * Int fields accept a JSON number, or a numeric string under Gson's default adapters. A
     * non-numeric string or a fraction such as 2.5 fails the whole parse.
     */
    @SerializedName("total")
    private int total;//全部
    @SerializedName("unpay")
    private int unpay;//待付款
    @SerializedName("unsend")
    private int unsend;//待发货
    @SerializedName("sended")
    private int sended;//已发货
    @SerializedName("unevaluate")
    private int unevaluate;//待评价
    /**
     * Kept as text unlike the counters above, so no numeric parsing or range applies here.
     */
    @SerializedName("follows")
    private String follows;//关注
    @SerializedName("msgs")
    private String msgs;//消息
    @SerializedName("collections")
    private String collections;//收藏

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getUnpay() {
        return unpay;
    }

    public void setUnpay(int unpay) {
        this.unpay = unpay;
    }

    public int getUnsend() {
        return unsend;
    }

    public void setUnsend(int unsend) {
        this.unsend = unsend;
    }

    public int getSended() {
        return sended;
    }

    public void setSended(int sended) {
        this.sended = sended;
    }

    public int getUnevaluate() {
        return unevaluate;
    }

    public void setUnevaluate(int unevaluate) {
        this.unevaluate = unevaluate;
    }

    public String getFollows() {
        return follows;
    }

    public void setFollows(String follows) {
        this.follows = follows;
    }

    public String getMsgs() {
        return msgs;
    }

    public void setMsgs(String msgs) {
        this.msgs = msgs;
    }

    public String getCollections() {
        return collections;
    }

    public void setCollections(String collections) {
        this.collections = collections;
    }
}

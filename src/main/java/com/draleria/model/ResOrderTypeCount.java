package com.draleria.model;

import com.google.gson.annotations.SerializedName;

public class ResOrderTypeCount {

    /**
     * Kept as text and never parsed here; if the key is absent from the JSON, it stays null.
     */
    @SerializedName("follows")
    private String follows;
    @SerializedName("collections")
    private String collections;

    public String getMsgs() {
        return msgs;
    }

    public void setMsgs(String msgs) {
        this.msgs = msgs;
    }

    /**
     * Declared after its accessors, but where a field is declared has no effect on the Gson
     * mapping.
     */
    @SerializedName("msgs")
    private String msgs;

    /**
     * If a key is absent, these int counts stay at 0, so a real zero cannot be told apart from a
     * missing value.
     */
    @SerializedName("total")
    private int total;
    @SerializedName("unpay")
    private int unpay;
    @SerializedName("unsend")
    private int unsend;
    @SerializedName("sended")
    private int sended;
    @SerializedName("unevaluate")
    private int unevaluate;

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

    /**
     * Returns null when the JSON had no "collections" key.
     */
    public String getCollections() {
        return collections;
    }

    public void setCollections(String collections) {
        this.collections = collections;
    }
}

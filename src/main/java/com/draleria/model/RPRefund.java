/*
 * Holds refund data read by Gson: two float amounts, the goods involved, and lists of reasons and
 * return types. Each value is bound by its JSON key, and any list whose key is missing stays null.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RPRefund {


    /**
     * Stored exactly as received; nothing here checks that return_money stays at or below
     * max_return.
     */
    @SerializedName("max_return")
    private float max_return;
    @SerializedName("return_money")
    private float return_money;//退款金额
    @SerializedName("goods_list")
    private List<GoodsInfo> goods_list;
    @SerializedName("reason")
    private List<RefundReason> reason;
    @SerializedName("return_type")
    private List<KeyValue> return_type;

    public List<KeyValue> getReturn_type() {
        return return_type;
    }

    public void setReturn_type(List<KeyValue> return_type) {
        this.return_type = return_type;
    }

    public float getReturn_money() {
        return return_money;
    }

    public void setReturn_money(float return_money) {
        this.return_money = return_money;
    }

    public float getMax_return() {
        return max_return;
    }

    public void setMax_return(float max_return) {
        this.max_return = max_return;
    }

    public List<GoodsInfo> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(List<GoodsInfo> goods_list) {
        this.goods_list = goods_list;
    }

    public List<RefundReason> getReason() {
        return reason;
    }

    public void setReason(List<RefundReason> reason) {
        this.reason = reason;
    }
}

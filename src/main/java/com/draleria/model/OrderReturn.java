/*
 * Four string fields read from JSON by Gson under their annotated keys; RespCustmService holds one
 * of these as its detail.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

public class OrderReturn {


    public String getReturn_sn() {
        return return_sn;
    }

    public void setReturn_sn(String return_sn) {
        this.return_sn = return_sn;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getReturn_txt() {
        return return_txt;
    }

    public void setReturn_txt(String return_txt) {
        this.return_txt = return_txt;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Gson matches these fields by key wherever they are declared, and any key the JSON lacks
     * leaves its field null.
     */
    @SerializedName("return_sn")
    private String return_sn;//退款单号
    @SerializedName("order_sn")
    private String order_sn;//订单编号
    @SerializedName("reason")
    private String reason;//退款原因
    @SerializedName("return_txt")
    private String return_txt;//退款详情
}

/*
 * Gson-mapped payment reply that pairs a pay_id string with a nested PayOrder object.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;
import com.draleria.payshare.PayOrder;

public class AliPayInfo {

    @SerializedName("pay_id")
    private String pay_id;
    /**
     * The key must stay spelled pay_parmas to match the JSON exactly; if the key is missing, this
     * field stays null.
     */
    @SerializedName("pay_parmas")
    private PayOrder pay_parmas;

    public String getPay_id() {
        return pay_id;
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }

    public PayOrder getPay_parmas() {
        return pay_parmas;
    }

    public void setPay_parmas(PayOrder pay_parmas) {
        this.pay_parmas = pay_parmas;
    }
}

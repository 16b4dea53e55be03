/*
 * Holds the two strings of a payment response, mapped by Gson from the keys "pay_parmas" and
 * "pay_id", exactly as spelled in the annotations.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

public class WechatPayInfo {

    @SerializedName("pay_parmas")
    private String pay_parmas;
    @SerializedName("pay_id")
    private String pay_id;

    public String getPay_id() {
        return pay_id;
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }

    public String getPay_parmas() {
        return pay_parmas;
    }

    public void setPay_parmas(String pay_parmas) {
        this.pay_parmas = pay_parmas;
    }
}

/*
 * Wraps a single SystemMsg read from the JSON key detail; null when that key is absent.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

public class RespSystemMsg {

    public SystemMsg getDetail() {
        return detail;
    }

    public void setDetail(SystemMsg detail) {
        this.detail = detail;
    }

    @SerializedName("detail")
    private SystemMsg detail;

}

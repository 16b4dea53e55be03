/*
 * Carries a CustmService list and a single OrderReturn detail, read from the keys list and detail.
 * Either one can be present without the other, and an absent key leaves its field null.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RespCustmService {


    public OrderReturn getDetail() {
        return detail;
    }

    public void setDetail(OrderReturn detail) {
        this.detail = detail;
    }

    public List<CustmService> getList() {
        return list;
    }

    public void setList(List<CustmService> list) {
        this.list = list;
    }

    @SerializedName("list")
    private List<CustmService> list;//列表

    @SerializedName("detail")
    private OrderReturn detail;//详情


}

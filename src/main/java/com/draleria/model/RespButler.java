/*
 * Holds the Butler entries found under the JSON key list. The explicit null matches the default,
 * so a missing key also leaves null.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RespButler {

    @SerializedName("list")
    private List<Butler> list = null;

    public List<Butler> getList() {
        return list;
    }

    public void setList(List<Butler> list) {
        this.list = list;
    }
}

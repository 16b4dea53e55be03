/*
 * Adds a Doyen list under the JSON key list to the fields inherited from RespBase; null when
 * absent.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RespDoyen extends RespBase{

    public List<Doyen> getList() {
        return list;
    }

    public void setList(List<Doyen> list) {
        this.list = list;
    }

    @SerializedName("list")
    private List<Doyen> list;
}

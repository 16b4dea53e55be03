/*
 * Holds the DoyenCate entries found under the JSON key doyen; null when the response lacks that
 * key.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RespDiscovery {
    @SerializedName("doyen")
    private List<DoyenCate> doyen;

    public List<DoyenCate> getDoyen() {
        return doyen;
    }

    public void setDoyen(List<DoyenCate> doyen) {
        this.doyen = doyen;
    }
}

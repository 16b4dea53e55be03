/*
 * Groups a named category, keyed by doyen_type, with the list of Doyen entries parsed from the
 * nested list key.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DoyenCate implements Serializable {


    @SerializedName("doyen_type")
    private String doyen_type;

    @SerializedName("name")
    private String name;

    /**
     * Null when the list key is absent; the getter returns this same list object, so edits made
     * through it change this instance.
     */
    @SerializedName("list")
    private List<Doyen> list;

    public String getDoyen_type() {
        return doyen_type;
    }

    public void setDoyen_type(String doyen_type) {
        this.doyen_type = doyen_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Doyen> getList() {
        return list;
    }

    public void setList(List<Doyen> list) {
        this.list = list;
    }
}

/*
 * Adds an ArtSpecial list, bound by its field name list, to whatever RespBase carries.
 */
package com.draleria.model;

import java.util.List;

public class RespArtSpecial extends RespBase {
    private List<ArtSpecial> list;


    public List<ArtSpecial> getList() {
        return list;
    }

    public void setList(List<ArtSpecial> list) {
        this.list = list;
    }
}

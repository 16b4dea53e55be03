/*
 * Entry for a sectioned goods list: one constructor takes a flag, text and subtitle, the other a
 * GoodsInfo.
 */
package com.draleria.model;

import com.jaltevel.utils.adapter.SectionEntity;

public class SectionGoods extends SectionEntity<GoodsInfo> {

    public SectionGoods(boolean isHeader, String header,String subHead) {
        super(isHeader, header);
        this.subTitle = subHead;
    }

    public SectionGoods(GoodsInfo t) {
        super(t);
    }
    /**
     * Entries built from a GoodsInfo keep this empty default; the three-argument constructor
     * overwrites it, even with null.
     */
    private String subTitle = "";
}

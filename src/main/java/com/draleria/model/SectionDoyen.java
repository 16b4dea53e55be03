/*
 * Entry for a sectioned Doyen list: the flag-and-text constructor also stores a DoyenCate, and the
 * other wraps a single Doyen.
 */
package com.draleria.model;

import com.jaltevel.utils.adapter.SectionEntity;

public class SectionDoyen extends SectionEntity<Doyen> {

    public SectionDoyen(boolean isHeader, String header,DoyenCate mCate) {
        super(isHeader, header);
        this.mDoyenCate = mCate;
    }

    /**
     * Leaves mDoyenCate null, so only entries built with the other constructor return a category.
     */
    public SectionDoyen(Doyen t) {
        super(t);
    }

    private DoyenCate mDoyenCate;

    public DoyenCate getmDoyenCate() {
        return mDoyenCate;
    }

    public void setmDoyenCate(DoyenCate mDoyenCate) {
        this.mDoyenCate = mDoyenCate;
    }
}

/*
 * Adds nothing to CommonViewHolder; SectionAdapter.onBindData receives this type, so it can go to
 * CommonViewHolder-typed hooks.
 */
package com.jaltevel.utils.adapter;

import android.view.View;

public class RecyclerViewHolder extends CommonViewHolder {

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }
}

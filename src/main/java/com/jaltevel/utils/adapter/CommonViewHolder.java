/*
 * Adds nothing to BaseViewHolder; it is the holder type that BaseSectionAdapter's binding hooks
 * accept.
 */
package com.jaltevel.utils.adapter;

import android.view.View;

public class CommonViewHolder extends BaseViewHolder {

    public CommonViewHolder(View itemView) {
        super(itemView);
    }
}

/*
 * Row binder for a list of AMapAddress results: the base adapter inflates adapter_location_list
 * for each row and calls convert with the item to fill it in.
 */
package com.draleria.ui.adapter;

import android.content.Context;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.CommonViewHolder;
import com.draleria.R;
import com.draleria.model.AMapAddress;

/**
 * Lists AMapAddress results, showing only the POI name in each row.
 */
public class LocationPoiAdapter extends BaseListAdapter<AMapAddress> {
    public LocationPoiAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_location_list;
    }

    @Override
    protected void convert(CommonViewHolder holder, AMapAddress i, int position) {
         // The position argument is not used, and the row shows getPoiName with no fallback text.
         holder.setText(R.id.txt_name,i.getPoiName());
    }
}

/*
 * Binds Address items into rows of the adapter_location_list layout. Each row shows only the
 * address's details string, placed in the txt_name view, and no click handling is set up here.
 */
package com.draleria.ui.adapter;

import android.content.Context;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.Address;

/**
 * 地址列表适配器
 */
public class LocationAdapter extends BaseListAdapter<Address> {

    public LocationAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_location_list;
    }

    @Override
    protected void bindView(BaseViewHolder holder, Address item, int position) {
        holder.setText(R.id.txt_name, item.getDetails());
    }
}

/*
 * Binds AMapAddress items into adapter_poi rows, showing each entry's place name and address in
 * two text views. The two setText calls are chained on the first call's result, and no click
 * handling is set up here.
 */
package com.draleria.ui.adapter;

import android.content.Context;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.AMapAddress;

/**
 * 地址适配器
 */
public class PoiAdapter extends BaseListAdapter<AMapAddress> {
    public PoiAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_poi;
    }

    @Override
    protected void bindView(BaseViewHolder holder, AMapAddress item, int position) {
        holder.setText(R.id.txt_poiname, item.getPoiName())
                .setText(R.id.txt_address, item.getAddress());
    }
}

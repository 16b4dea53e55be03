/*
 * Binds AMapAddress results into adapter_regeosearch rows, putting the place name in txt_poiname
 * and the address in txt_address through chained setText calls. The binding matches PoiAdapter and
 * differs only in the layout id returned.
 */
package com.draleria.ui.adapter;

import android.content.Context;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.AMapAddress;

public class RegeoSearchAdapter extends BaseListAdapter<AMapAddress> {
    public RegeoSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_regeosearch;
    }

    @Override
    protected void bindView(BaseViewHolder holder, AMapAddress item, int position) {
        holder.setText(R.id.txt_poiname, item.getPoiName())
                .setText(R.id.txt_address, item.getAddress());
    }
}

/*
 * Binds each Reason as a row showing its title and description. The icon's selected state mirrors
 * reason.isSel(), so a row shows a choice only through the Reason's own flag.
 */
package com.draleria.ui.adapter;

import android.content.Context;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.Reason;

public class ServiceReasonAdapter extends BaseListAdapter<Reason> {


    public ServiceReasonAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_custm_service;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, Reason reason, int position) {
        viewHolder.setText(R.id.txt_name,reason.getTitle())
                .setText(R.id.txt_des,reason.getDescription());
        // Set on every bind, so a recycled row never shows a stale selection.
        viewHolder.getView(R.id.imgbtn).setSelected(reason.isSel());

    }
}

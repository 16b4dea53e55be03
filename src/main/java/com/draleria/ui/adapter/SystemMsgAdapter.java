/*
 * Binds SystemMsg items into adapter_system_msg rows showing each message's content and date, plus
 * a marker for unread messages.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.view.View;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.SystemMsg;

/**
 * 系统消息适配器
 */
public class SystemMsgAdapter extends BaseListAdapter<SystemMsg> {
    public SystemMsgAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_system_msg;
    }

    @Override
    protected void bindView(BaseViewHolder holder, SystemMsg item, int position) {
        holder.setText(R.id.txt_content, item.getContent())
                .setText(R.id.txt_datetime, item.getDateline());

        // An is_read value of 0 shows the marker, and any other value hides it. Both cases set
        // visibility, so a reused row never keeps an earlier marker.
        holder.getView(R.id.view_point).setVisibility(item.getIs_read() == 0 ? View.VISIBLE : View.GONE);
    }
}

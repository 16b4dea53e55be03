/*
 * Binds conversation summaries from PrivateMessage items into adapter_private_message rows: the
 * nickname, the last message text, a circular avatar loaded from the face value, and an unread
 * marker.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.view.View;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.PrivateMessage;
import com.draleria.widget.UrlImageView;

/**
 * 私信列表适配器
 */
public class PrivateMessageAdapter extends BaseListAdapter<PrivateMessage> {
    public PrivateMessageAdapter(Context context) {
        super(context);
    }

    /**
     * Holds the avatar view of the row bound most recently, and is reassigned on each bind.
     */
    UrlImageView avatar;

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_private_message;
    }

    @Override
    protected void bindView(BaseViewHolder holder, PrivateMessage item, int position) {
        // Both texts are set on every bind, so a row never keeps another conversation's nickname
        // or last message.
        holder.setText(R.id.txt_title, item.getNickname())
                .setText(R.id.txt_desc, item.getLastmsg());

        avatar = (UrlImageView) holder.getView(R.id.img);
        avatar.setImageCircleAvater(item.getFace());

        // 显示未读消息提示
        holder.getView(R.id.view_point).setVisibility(item.hasNewMsg() ? View.VISIBLE : View.GONE);
    }
}

/*
 * Binds each Follow into adapter_follow with the nickname, the directions text and a circular
 * avatar from getFace, and sends taps on the follow button through ChildClickListener. The divider
 * line's visibility is set on every bind from the row's position.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.view.View;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.CommonViewHolder;
import com.draleria.R;
import com.draleria.model.Follow;
import com.draleria.widget.UrlImageView;

public class FollowAdapter extends BaseListAdapter<Follow> {

    public FollowAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_follow;
    }

    @Override
    protected void convert(final CommonViewHolder holder, final Follow i, final int position) {
        holder.setText(R.id.txt_title, i.getNickname()).setText(R.id.txt_desc, i.getDirections());
        holder.setOnClickListener(R.id.btn_follow,new ChildClickListener());
        imageView = (UrlImageView) holder.getView(R.id.img);
        imageView.setImageCircleAvater(i.getFace());

        // The line divider is hidden on the last row only.
        if(position==getLastPosition()){
            holder.getView(R.id.line).setVisibility(View.GONE);
        }else{
            holder.getView(R.id.line).setVisibility(View.VISIBLE);
        }
    }

    private UrlImageView imageView;
}

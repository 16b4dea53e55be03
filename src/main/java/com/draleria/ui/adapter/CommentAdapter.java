/*
 * Binds each Comment into adapter_comment: nickname, creation time, info line, content, a circular
 * avatar from getFace and a picture from getPic with a default drawable. Taps on the reply button,
 * the picture and the title text each get their own ChildClickListener, so the host can tell them
 * apart by view id.
 */
package com.draleria.ui.adapter;

import android.content.Context;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.CommonViewHolder;
import com.draleria.R;
import com.draleria.model.Comment;
import com.draleria.widget.UrlImageView;

/**
 *评论列表的适配器
 *
 */
public class CommentAdapter extends BaseListAdapter<Comment> {

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_comment;
    }

    @Override
    protected void convert(CommonViewHolder holder, Comment i, int position) {
        holder.setText(R.id.txt_article_name,i.getNickname()).setText(R.id.txt_datetime,i.getCreate_time()).setText(R.id.txt_title,i.getInfo());
        holder.setText(R.id.txt_content,i.getContent());
        UrlImageView avatarView = (UrlImageView) holder.getView(R.id.img_avater);
        avatarView.setImageCircleAvater(i.getFace());
        UrlImageView imageView = (UrlImageView) holder.getView(R.id.img);
        imageView.loadImage(i.getPic(),R.drawable.ico_default_540_405);
        // One listener object per view; the calls chain because setOnClickListener returns the
        // holder.
        holder.setOnClickListener(R.id.btn_repaly,new ChildClickListener()).setOnClickListener(R.id.img,new ChildClickListener()).setOnClickListener(R.id.txt_title, new ChildClickListener());
    }
}

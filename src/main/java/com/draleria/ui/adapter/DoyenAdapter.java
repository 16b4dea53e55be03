/*
 * Fills each adapter_discovery row from a Doyen: nickname, slogan, name and article count through
 * format strings, a cover picture with a default drawable and a circular avatar. The adapter can
 * start empty or from a given list, and both constructors pass their arguments to the base
 * adapter.
 */
package com.draleria.ui.adapter;

import android.content.Context;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.CommonViewHolder;
import com.draleria.R;
import com.draleria.model.Doyen;
import com.draleria.widget.UrlImageView;

import java.util.List;

/**
 * 达人列表适配器
 *
 */
public class DoyenAdapter extends BaseListAdapter<Doyen> {
   public  DoyenAdapter(Context context){
        super(context);
    }
    public DoyenAdapter(List<Doyen> list, Context context) {
        super(list, context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_discovery;
    }

    private UrlImageView imageView;

    private UrlImageView avatarView;

    @Override
    protected void convert(CommonViewHolder holder, Doyen i, int position) {
        holder.setText(R.id.txt_name, i.getNickname()).setText(R.id.txt_slogan, i.getSlogan());
        // The name goes through R.string.doyen_name and the article count through
        // R.string.doyen_article_count, both read from the context held in contextRef.
        holder.getTextView(R.id.txt_article_name).setText(contextRef.get().getString(R.string.doyen_name,i.getName()));
        holder.getTextView(R.id.txt_article_count).setText(contextRef.get().getString(R.string.doyen_article_count,i.getArticle_num()));

        imageView = (UrlImageView) holder.getView(R.id.img);
        imageView.loadImage(i.getShow_picture(),R.drawable.ico_default_540_405);

        avatarView = (UrlImageView) holder.getView(R.id.img_avater);
        avatarView.setImageCircleAvater(i.getFace());
    }
}

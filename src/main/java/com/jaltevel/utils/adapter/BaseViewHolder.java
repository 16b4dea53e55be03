/*
 * Caches a row's child views by id so repeated binds skip findViewById, and offers chainable text
 * and click setters built on that cache.
 */
package com.jaltevel.utils.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用 ViewHolder，子 View 按 id 缓存
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        // A null lookup is stored, but SparseArray.get returns null for it too, so a missing id is
        // searched again on every call.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public TextView getTextView(int id) {
        // The id must name a TextView, otherwise this cast throws ClassCastException.
        return (TextView) getView(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) getView(id);
    }

    public BaseViewHolder setText(int id, CharSequence text) {
        getTextView(id).setText(text);
        return this;
    }

    public void bindText(int id, String text) {
        setText(id, text);
    }

    public BaseViewHolder setHeaderText(int id, CharSequence text) {
        return setText(id, text);
    }

    /**
     * ChildClickListener 绑定到本 holder，点击时按 holder 当前位置回调
     */
    public BaseViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        // A ChildClickListener keeps only one holder, so setting the same instance on another
        // holder rebinds it there.
        if (listener instanceof BaseRecyclerAdapter.ChildClickListener) {
            ((BaseRecyclerAdapter.ChildClickListener) listener).holder = this;
        }
        getView(id).setOnClickListener(listener);
        return this;
    }

    public View getItemView() {
        return itemView;
    }

    public int getItemIndex() {
        // Can be RecyclerView.NO_POSITION (-1) while the row's adapter position is not known, for
        // example after removal and before the next layout.
        return getAdapterPosition();
    }
}

/*
 * Adapts SectionAdapter's hooks to CommonViewHolder-typed ones, so a subclass supplies only the
 * row layout through getItemLayoutId, header binding through convertHeader and row binding through
 * convertContent.
 */
package com.jaltevel.utils.adapter;

import android.content.Context;

import java.util.List;

/**
 * 分组列表：组头经 convertHeader 绑定，组内项用 getItemLayoutId() 布局、经 convertContent 绑定
 */
public abstract class BaseSectionAdapter<T extends SectionEntity> extends SectionAdapter<T> {

    public BaseSectionAdapter(Context context, int sectionHeadResId, List<T> data) {
        super(context, sectionHeadResId, data);
    }

    protected abstract int getItemLayoutId();

    protected abstract void convertHeader(CommonViewHolder holder, T item, int position);

    protected abstract void convertContent(CommonViewHolder holder, T item);

    @Override
    protected int getLayoutId() {
        return getItemLayoutId();
    }

    @Override
    protected void convert(BaseViewHolder holder, T item, int position) {
        // The cast holds when this is reached from SectionAdapter.onBindData, whose holder is a
        // RecyclerViewHolder and so a CommonViewHolder.
        convertHeader((CommonViewHolder) holder, item, position);
    }

    @Override
    protected void convertItem(BaseViewHolder holder, T item) {
        convertContent((CommonViewHolder) holder, item);
    }
}

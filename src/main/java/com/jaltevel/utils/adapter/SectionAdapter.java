/*
 * Splits one flat list of SectionEntity items into header and content rows by each item's isHeader
 * flag: the view type picks the layout, and onBindData picks the binding hook.
 */
package com.jaltevel.utils.adapter;

import android.content.Context;

import java.util.List;

/**
 * 分组列表：组头用 sectionHeadResId 布局，经 convert 绑定；组内项用 getLayoutId()，经 convertItem 绑定
 */
public abstract class SectionAdapter<T extends SectionEntity> extends BaseListAdapter<T> {

    protected int sectionHeadResId;

    public SectionAdapter(Context context, int sectionHeadResId, List<T> data) {
        super(data, context);
        this.sectionHeadResId = sectionHeadResId;
    }

    protected abstract void convertItem(BaseViewHolder holder, T item);

    @Override
    protected int getDataViewType(int index) {
        // Every content row shares view type 0, so all content rows use one layout.
        return getData().get(index).isHeader ? SECTION_HEADER_VIEW : 0;
    }

    @Override
    protected int getLayoutId(int viewType) {
        // A header item gets SECTION_HEADER_VIEW from getDataViewType and so inflates
        // sectionHeadResId; type 0 falls through to getLayoutId().
        return viewType == SECTION_HEADER_VIEW ? sectionHeadResId : getLayoutId();
    }

    @Override
    protected void onBindData(RecyclerViewHolder holder, T item, int position) {
        if (item.isHeader) {
            // Headers are bound with their position; content rows are bound without one.
            convert((BaseViewHolder) holder, item, position);
        } else {
            convertItem(holder, item);
        }
    }
}

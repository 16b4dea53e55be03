/*
 * Sectioned goods list: header rows get each section's header text through setHeaderText, and
 * content rows use adapter_common_list. Binding a content row only stores its img view in the
 * imageView field.
 */
package com.draleria.ui.adapter;

import android.content.Context;

import com.jaltevel.utils.adapter.BaseSectionAdapter;
import com.jaltevel.utils.adapter.CommonViewHolder;
import com.draleria.R;
import com.draleria.model.SectionGoods;
import com.draleria.widget.UrlImageView;

import java.util.List;

public class SectionGoodsAdapter extends BaseSectionAdapter<SectionGoods> {
    @Override
    protected int getItemLayoutId() {
        return R.layout.adapter_common_list;
    }

    @Override
    protected void convertHeader(CommonViewHolder holder, SectionGoods i, int position) {
        // The text comes from the SectionGoods header field.
        holder.setHeaderText(R.id.txtTitle, i.header);
    }

    private UrlImageView imageView = null;

    /**
     * Passes the header layout id and the section list straight to BaseSectionAdapter.
     */
    public SectionGoodsAdapter(Context context, int sectionHeadResId, List<SectionGoods> list) {
        super(context, sectionHeadResId, list);
    }

    @Override
    protected void convertContent(CommonViewHolder holder, SectionGoods mSectionGoods) {
        imageView = (UrlImageView) holder.getView(R.id.img);

    }
}

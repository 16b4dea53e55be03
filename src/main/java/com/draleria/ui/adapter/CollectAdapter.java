/*
 * Fills each saved-goods row with the name, the price formatted by AppUtils.formatPrice and a
 * thumbnail with a default drawable. The delete text is the only view given a ChildClickListener
 * here.
 */
package com.draleria.ui.adapter;

import android.content.Context;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.CommonViewHolder;
import com.draleria.R;
import com.draleria.model.GoodsInfo;
import com.draleria.util.AppUtils;
import com.draleria.widget.UrlImageView;

/**
 * 收藏列表的适配器
 *
 */
public class CollectAdapter extends BaseListAdapter<GoodsInfo> {

    private UrlImageView imageView = null;

    public CollectAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_collect;
    }

    @Override
    protected void convert(CommonViewHolder holder, GoodsInfo i, int position) {
        // setText returns the holder, so both text fields are set in one chain.
        holder.setText(R.id.txt_title, i.getGoods_name()).setText(R.id.txt_price, AppUtils.formatPrice(i.getShop_price()));
        imageView = (UrlImageView) holder.getView(R.id.img);
        imageView.loadImage(i.getGoods_thumb(), R.drawable.ico_default_289_289);
        // 取消收藏 reports its taps apart from the row's, which opens the goods page.
        holder.setOnClickListener(R.id.txt_del, new ChildClickListener());
    }
}

/*
 * Binds a GoodsInfo into each adapter_cate_goods_list row: a thumbnail with a default drawable,
 * the name, the favorite count, the price and a like icon whose selected state follows isLiked.
 * Taps on the like area go through ChildClickListener, so the host can tell them apart from row
 * taps by view id.
 */
package com.draleria.ui.adapter;

import android.content.Context;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.CommonViewHolder;
import com.draleria.R;
import com.draleria.model.GoodsInfo;
import com.draleria.widget.UrlImageView;

public class CateGoodsAdapter extends BaseListAdapter<GoodsInfo> {

    public CateGoodsAdapter(Context context) {
        super(context);

    }

    private UrlImageView imageView;

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_cate_goods_list;
    }

    @Override
    protected void convert(CommonViewHolder holder, GoodsInfo i, int position) {

        imageView = (UrlImageView) holder.getView(R.id.img);
        imageView.loadImage(i.getGoods_thumb(),R.drawable.ico_default_540_405);
        holder.setText(R.id.txt_title, i.getGoods_name());
        holder.setText(R.id.txt_likecount, String.valueOf(i.getFavorite_number()));

        // The price is built from the R.string.price format with the shop price passed as a
        // string, read from the context held in contextRef.
        holder.getTextView(R.id.txt_price).setText(contextRef.get().getString(R.string.price, String.valueOf(i.getShop_price())));

        holder.getView(R.id.ico_like).setSelected(i.isLiked());

        holder.setOnClickListener(R.id.layout_like, new ChildClickListener());
    }
}

/*
 * Binds GoodsInfo items into adapter_refund_product rows: name, attribute values, shop price,
 * ordered quantity, thumbnail, and an image button whose selected state mirrors the item's
 * selected flag. The button gets a click listener.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.widget.ImageButton;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.GoodsInfo;
import com.draleria.util.AppUtils;
import com.draleria.widget.UrlImageView;

public class RefundProductAdapter extends BaseListAdapter<GoodsInfo> {
    public RefundProductAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_refund_product;
    }

    @Override
    protected void bindView(BaseViewHolder holder, GoodsInfo item, int position) {
        holder.bindText(R.id.txt_title, item.getGoods_name());
        holder.bindText(R.id.txt_description, item.getAttr_value_format());
        holder.bindText(R.id.txt_price, AppUtils.formatPrice(item.getShop_price()));
        // The count shown is getGoods_number, so for example 3 ordered goods display as "x3".
        holder.bindText(R.id.txt_goods_num, "x" + String.valueOf(item.getGoods_number()));

        ImageButton imageButton = (ImageButton) holder.getView(R.id.checkBox3);
        // Selection is reapplied on every bind, so a change to the item's flag shows only after
        // the row is bound again.
        imageButton.setSelected(item.isSelected());

        UrlImageView img = (UrlImageView) holder.getView(R.id.img);
        img.loadImage(item.getGoods_thumb(), R.drawable.ico_default_289_289);

        // A new ChildClickListener is attached to the check button on each bind.
        holder.setOnClickListener(R.id.checkBox3, new ChildClickListener());
    }
}

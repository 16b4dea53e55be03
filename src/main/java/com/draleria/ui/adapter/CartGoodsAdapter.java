/*
 * Binds a flat list of GoodsInfo cart items: title, attribute text, price formatted by AppUtils,
 * quantity, thumbnail and the checkbox's selected state. The decrease, increase, image and
 * checkbox views are each given a ChildClickListener so the host can react to taps. The divider
 * under a row is hidden on the last row.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.GoodsInfo;
import com.draleria.util.AppUtils;
import com.draleria.widget.UrlImageView;

public class CartGoodsAdapter extends BaseListAdapter<GoodsInfo> {

    private UrlImageView image = null;
    private ImageButton checkBox = null;

    public CartGoodsAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_cart;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, GoodsInfo goodsInfo, int position) {
        viewHolder.bindText(R.id.txt_title, goodsInfo.getGoods_name());
        viewHolder.bindText(R.id.txt_description, goodsInfo.getAttr_value_format());
        viewHolder.bindText(R.id.txt_price, AppUtils.formatPrice(goodsInfo.getSale_price()));
        viewHolder.bindText(R.id.txt_count, String.valueOf(goodsInfo.getGoods_number()));

        checkBox = (ImageButton) viewHolder.getView(R.id.checkBox3);
        // The checkbox shows the item's own selected flag; nothing in this class changes that
        // flag.
        checkBox.setSelected(goodsInfo.isSelected());
        image = (UrlImageView) viewHolder.getView(R.id.img);
        image.loadImage(goodsInfo.getGoods_thumb(), R.drawable.ico_default_289_289);
        viewHolder.setOnClickListener(R.id.btn_decrease, new ChildClickListener());
        viewHolder.setOnClickListener(R.id.btn_increase, new ChildClickListener());
        viewHolder.setOnClickListener(R.id.img, new ChildClickListener());
        viewHolder.setOnClickListener(R.id.checkBox3, new ChildClickListener());

        // Compares against the base class's getItemCount. With 3 items, position 2 gives 3 == 3
        // and hides the line, while positions 0 and 1 show it.
        viewHolder.getView(R.id.line).setVisibility(position + 1 == getItemCount() ? View.GONE : View.VISIBLE);
    }

}

/*
 * Binds the GoodsInfo items of a refund into adapter_refund_detail rows: name, formatted attribute
 * values, goods price, returned quantity and thumbnail, with the divider hidden on the last row.
 * The quantity shown is the return count, not the ordered number.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.view.View;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.GoodsInfo;
import com.draleria.util.AppUtils;
import com.draleria.widget.UrlImageView;

public class RefundDetailAdapter extends BaseListAdapter<GoodsInfo> {
    public RefundDetailAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_refund_detail;
    }

    @Override
    protected void bindView(BaseViewHolder holder, GoodsInfo item, int position) {
        holder.bindText(R.id.txt_title, item.getGoods_name());
        holder.bindText(R.id.txt_description, item.getAttr_value_format());
        holder.bindText(R.id.txt_price, AppUtils.formatPrice(item.getGoods_price()));
        // The "x" prefix gives, for example, "x2" for a return count of 2.
        holder.bindText(R.id.txt_goods_num, "x" + String.valueOf(item.getGoods_return_number()));

        // The thumbnail uses loadImage instead of the rounded loader, with its own default
        // drawable.
        UrlImageView img = (UrlImageView) holder.getView(R.id.img);
        img.loadImage(item.getGoods_thumb(), R.drawable.ico_default_289_289);

        // The last row has no divider; a reused row shows it again
        holder.getView(R.id.view_diliver).setVisibility(getLastPosition() == position ? View.GONE : View.VISIBLE);
    }
}

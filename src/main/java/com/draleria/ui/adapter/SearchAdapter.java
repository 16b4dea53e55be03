/*
 * Binds GoodsInfo search results into adapter_search_item rows showing the goods name, the shop
 * price formatted by AppUtils.formatPrice, and the thumbnail.
 */
package com.draleria.ui.adapter;

import android.content.Context;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.GoodsInfo;
import com.draleria.util.AppUtils;
import com.draleria.widget.UrlImageView;

public class SearchAdapter extends BaseListAdapter<GoodsInfo> {

    private UrlImageView image = null;

    public SearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_search_item;
    }

    @Override
    protected void bindView(BaseViewHolder holder, GoodsInfo item, int position) {
        holder.setText(R.id.txt_title, item.getGoods_name())
                .setText(R.id.txt_price, AppUtils.formatPrice(item.getShop_price()));
        image = (UrlImageView) holder.getView(R.id.img);
        // The thumbnail is set with setImageURI directly, without the default drawable that the
        // other loaders in these adapters take.
        image.setImageURI(item.getGoods_thumb());
    }
}

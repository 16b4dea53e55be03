/*
 * Binds Brand items into rows of the adapter_brand layout. Each row shows the brand picture as a
 * rounded image with a default drawable fallback, the brand name, and the minimum price rounded to
 * two decimals followed by a fixed text suffix.
 */
package com.draleria.ui.adapter;

import android.content.Context;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.Brand;
import com.draleria.util.AppUtils;
import com.draleria.widget.UrlImageView;

/**
 * 品牌适配器
 */
public class BrandAdapter extends BaseListAdapter<Brand> {
    /**
     * Holds the image view of the row bound most recently, and is reassigned on every bindView
     * call.
     */
    private UrlImageView image;

    public BrandAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_brand;
    }

    @Override
    protected void bindView(BaseViewHolder holder, Brand item, int position) {
        image = (UrlImageView) holder.getView(R.id.img);
        image.loadRoundedImage(item.getBrand_picture(), R.drawable.ico_default_1080_810);
        holder.setText(R.id.txt_title, item.getBrand_name());
        holder.getTextView(R.id.txt_price).setText(AppUtils.roundTo2Decimals(item.getMinPrice()) + "元起");
    }
}

/*
 * Shows one image per GoodsInfo in adapter_image, with the URL chosen by the mode set at
 * construction.
 */
package com.draleria.ui.adapter;

import android.content.Context;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.CommonViewHolder;
import com.draleria.R;
import com.draleria.model.GoodsInfo;
import com.draleria.widget.UrlImageView;

public class ImageAdapter extends BaseListAdapter<GoodsInfo> {

    /**
     * 1 uses getImg_url; any other value, including the default 0, uses getGoods_thumb.
     */
    int mode=0;
    public ImageAdapter(Context context, int mode) {
        super(context);
        this.mode=mode;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_image;
    }

    @Override
    protected void convert(CommonViewHolder holder, GoodsInfo i, int position) {
        UrlImageView imageView = (UrlImageView) holder.getImageView(R.id.img);
        imageView.loadImage(mode==1?i.getImg_url():i.getGoods_thumb(), R.drawable.ico_default_200_200);
    }
}

/*
 * Shows one image per item in an untyped list that may hold GoodsInfo or CrowdFund items, told
 * apart with instanceof. Goods use their thumbnail and set the limit marker; crowdfunding items
 * use getPic. Items of other types keep url at its initial value.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.view.View;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.CommonViewHolder;
import com.draleria.R;
import com.draleria.model.CrowdFund;
import com.draleria.model.GoodsInfo;
import com.draleria.widget.UrlImageView;

/**
 * 商品图片适配器
 *
 */
public class GoodsImageAdapter extends BaseListAdapter{


    public GoodsImageAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_goods_image;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object i, int position) {
        String url="";
        if(i instanceof GoodsInfo){
            url= ((GoodsInfo) i).getGoods_thumb();
            // img_limit is changed only for GoodsInfo items, and is visible when is_limit is 1.
            holder.getView(R.id.img_limit).setVisibility( ((GoodsInfo) i).getIs_limit()==1?View.VISIBLE:View.GONE);
        }else if(i instanceof CrowdFund){
            url=((CrowdFund) i).getPic();
        }

        UrlImageView imageView = (UrlImageView) holder.getImageView(R.id.img);
        imageView.loadImage(url, R.drawable.ico_default_200_200);
    }

}

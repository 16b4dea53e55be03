/*
 * Binds adapter_goods_list rows from an untyped list of GoodsInfo or CrowdFund items, told apart
 * with instanceof. Goods show the name, attributes, "x" plus the quantity, the sale price from
 * formatPrice and a thumbnail. Crowdfunding items show the name, the amount via String.valueOf and
 * a picture. Items of neither type leave the row unchanged.
 */
package com.draleria.ui.adapter;

import android.content.Context;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.CommonViewHolder;
import com.draleria.R;
import com.draleria.model.CrowdFund;
import com.draleria.model.GoodsInfo;
import com.draleria.util.AppUtils;
import com.draleria.widget.UrlImageView;

public class GoodsListAdapter extends BaseListAdapter {

    public GoodsListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_goods_list;
    }

    private UrlImageView imageView = null;

    @Override
    protected void convert(CommonViewHolder holder, Object i, int position) {
        if(i instanceof  GoodsInfo){
            GoodsInfo info = (GoodsInfo) i;
            // Example: a quantity of 3 shows as "x3".
            holder.setText(R.id.txt_title, info.getGoods_name()).setText(R.id.txt_attr, info.getAttr_value_format()).
                    setText(R.id.txt_count, "x" + info.getGoods_number()).setText(R.id.txt_price, AppUtils.formatPrice(info.getSale_price()));
            imageView = (UrlImageView) holder.getView(R.id.img);
            imageView.loadImage(info.getGoods_thumb(), R.drawable.ico_default_289_289);
        }else if(i instanceof CrowdFund) {
            CrowdFund fund = (CrowdFund) i;
            // CrowdFund rows write only the title and price; txt_attr and txt_count are not set
            // for them.
            holder.setText(R.id.txt_title, fund.getCf_name()).setText(R.id.txt_price, String.valueOf(fund.getCf_money()));
            imageView = (UrlImageView) holder.getView(R.id.img);
            imageView.loadImage(fund.getPic(), R.drawable.ico_default_289_289);

        }


    }
}

/*
 * Shows each GroupBuy's status line, goods name, participant total, price and picture. The status
 * text and its color come from getState. Taps on the group-detail and order-detail buttons go
 * through separate ChildClickListeners, so the host can tell them apart by view id.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.CommonViewHolder;
import com.draleria.R;
import com.draleria.model.GroupBuy;
import com.draleria.widget.UrlImageView;

public class GroupBuyAdapter extends BaseListAdapter<GroupBuy> {


    public GroupBuyAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_groupbuy;
    }

    @Override
    protected void convert(CommonViewHolder holder, GroupBuy i, int position) {

        TextView textView = holder.getTextView(R.id.txt_groupbuy_people);
        String status="";
        // State 1 shows "拼团成功" in color_3 and state 2 shows "拼团失败" in color_7. State 0 shows
        // gbuy_3 formatted with getHasNum, in color_4. Any other state leaves status empty.
        switch (i.getState()){
            case 1:
                status="拼团成功";
                textView.setTextColor(contextRef.get().getResources().getColor(R.color.color_3));
                break;
            case 2:
                status="拼团失败";
                textView.setTextColor(contextRef.get().getResources().getColor(R.color.color_7));

                break;
            case 0:
                status=contextRef.get().getString(R.string.gbuy_3,String.valueOf(i.getHasNum()));
                textView.setTextColor(contextRef.get().getResources().getColor(R.color.color_4));

                break;
        }
        textView.setText(status);

        // The gbuy_1 and gbuy_2 formats take the total count and the price as strings from
        // String.valueOf.
        holder.setText(R.id.txt_title, i.getGoodsName()).setText(R.id.txt_groupbuy_count, contextRef.get().getString(R.string.gbuy_1,String.valueOf(i.getAllNum())));

        holder.setText(R.id.txt_groupbuy_price,  contextRef.get().getString(R.string.gbuy_2,String.valueOf(i.getPrice())));
        UrlImageView imageView = (UrlImageView) holder.getView(R.id.img);
        imageView.loadImage(i.getPicture(), R.drawable.ico_default_289_289);

        // Each button gets its own listener object.
        holder.setOnClickListener(R.id.btn_group_detail,new ChildClickListener());
        holder.setOnClickListener(R.id.btn_order_detail,new ChildClickListener());

     }
}

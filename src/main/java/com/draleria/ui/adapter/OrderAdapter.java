/*
 * Binds OrderInfo items into adapter_order rows. Each row shows the order type name, the status
 * text, the first goods entry's thumbnail and name, a total whose format depends on the order
 * type, and the item count. Up to two action buttons are then built from the order's status codes,
 * and a positive end time replaces the status text with a formatted countdown.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.GoodsInfo;
import com.draleria.model.OrderInfo;
import com.draleria.model.OrderStatus;
import com.draleria.util.AppUtils;
import com.draleria.widget.UrlImageView;

import java.util.List;

public class OrderAdapter extends BaseListAdapter<OrderInfo> {

    /**
     * These four view fields hold the views of the row bound most recently, and each one is
     * reassigned inside bindView before it is used.
     */
    private UrlImageView image = null;

    private RelativeLayout optionLayout;

    private Button firstButton;

    private Button secondButton;

    public OrderAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_order;
    }

    @Override
    protected void bindView(BaseViewHolder holder, OrderInfo item, int position) {
        holder.getTextView(R.id.txt_order_no).setText(item.getOrder_type_name());
        holder.setText(R.id.txt_order_status, item.getStatus());
        image = (UrlImageView) holder.getView(R.id.img);

        // Empty defaults mean an order without goods binds empty strings rather than skipping the
        // image and title calls.
        String imgUrl = "";
        String goods_name = "";
        List<GoodsInfo> goodsInfos = item.getGoods_list();
        if (goodsInfos != null && goodsInfos.size() > 0) {
            imgUrl = goodsInfos.get(0).getGoods_thumb();
            goods_name = goodsInfos.get(0).getGoods_name();
        }

        image.loadRoundedImage(imgUrl, R.drawable.ico_default_200_200);
        holder.setText(R.id.txt_order_title, goods_name);
        // Order type 5 formats the amount through the order_scode string resource. Any other type
        // puts a currency sign in front of the amount's string form.
        holder.setText(R.id.txt_order_total, item.getOrderType() == (5) ?
                contextRef.get().getString(R.string.order_scode, String.valueOf(item.getOrder_amount())) :
                "￥" + item.getOrder_amount());
        holder.getTextView(R.id.txt_order_num).setText(contextRef.get().getString(R.string.order_sub_num, String.valueOf(item.getTotalNum())));

        optionLayout = (RelativeLayout) holder.getView(R.id.layout_option);
        firstButton = (Button) holder.getView(R.id.button_0);
        secondButton = (Button) holder.getView(R.id.button_1);

        List<OrderStatus> statuses = item.getStatus_code();
        if (statuses != null && statuses.size() > 0) {
            optionLayout.setVisibility(View.VISIBLE);
            int statusSize = statuses.size();
            // Both buttons are hidden first, so only the buttons chosen below are visible for this
            // order.
            firstButton.setVisibility(View.GONE);
            secondButton.setVisibility(View.GONE);

            // With one status, only button_1 shows it. With two or more, button_1 shows the first
            // status and button_0 the second, and any further statuses are not shown. Each visible
            // button's tag holds its status code.
            if (statusSize == 1) {
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText(statuses.get(0).getTitle());
                secondButton.setTag(statuses.get(0).getCode());
            } else if (statusSize >= 2) {
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText(statuses.get(1).getTitle());
                firstButton.setTag(statuses.get(1).getCode());
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText(statuses.get(0).getTitle());
                secondButton.setTag(statuses.get(0).getCode());
            }
        } else {
            optionLayout.setVisibility(View.GONE);
        }
        // The listeners are attached even when the buttons or their layout are hidden, and each
        // button gets its own ChildClickListener instance.
        holder.setOnClickListener(R.id.button_0, new ChildClickListener());
        holder.setOnClickListener(R.id.button_1, new ChildClickListener());

        // 显示倒计时
        if (item.getEndtime() > 0) {
            // This overwrites the status text set earlier. An end time of 0 or below keeps the
            // plain status.
            holder.setText(R.id.txt_order_status, AppUtils.formatDuration(item.getEndtime()));
        }
    }
}

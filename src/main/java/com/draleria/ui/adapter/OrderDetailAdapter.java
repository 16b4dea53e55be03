/*
 * Binds the GoodsInfo items of one order into adapter_order_detail rows: name, quantity,
 * attributes, price, rounded thumbnail, and an after-sale button whose visibility and label follow
 * the item's after-sale state. The price format depends on mode, which is read at bind time, so
 * setMode affects only rows bound after it.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.GoodsInfo;
import com.draleria.util.AppUtils;
import com.draleria.widget.UrlImageView;

public class OrderDetailAdapter extends BaseListAdapter<GoodsInfo> {
    private UrlImageView image = null;

    private Button cancelButton = null;

    /**
     * Mode 5 switches prices to the order_scode string, and any other value uses formatPrice. The
     * field defaults to 0.
     */
    private int mode;

    public OrderDetailAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_order_detail;
    }

    @Override
    protected void bindView(BaseViewHolder holder, GoodsInfo item, int position) {
        // In mode 5 the shop price goes through roundToInteger and a cast to long, so
        // String.valueOf produces a whole number with no decimal part.
        holder.setText(R.id.txt_order_title, item.getGoods_name())
                .setText(R.id.txt_order_num, "x" + item.getGoods_number())
                .setText(R.id.txt_order_attr, item.getGoods_attr())
                .setText(R.id.txt_order_price, mode == 5 ?
                        contextRef.get().getString(R.string.order_scode, String.valueOf((long) AppUtils.roundToInteger(item.getShop_price()))) :
                        AppUtils.formatPrice(item.getShop_price()));
        image = (UrlImageView) holder.getView(R.id.img);
        image.loadRoundedImage(item.getGoods_thumb(), R.drawable.ico_default_200_200);

        cancelButton = (Button) holder.getView(R.id.btn_cancel);
        // A saleAfter value of -1 hides the button. A value of 0 labels it with order_sale_apply,
        // and any other value uses order_sale_applyed. The listener is attached only when the
        // button is visible.
        int sale_after_status = item.saleAfter();
        cancelButton.setVisibility(sale_after_status == -1 ? View.GONE : View.VISIBLE);
        if (sale_after_status != -1) {
            cancelButton.setText(sale_after_status == 0 ? contextRef.get().getString(R.string.order_sale_apply) :
                    contextRef.get().getString(R.string.order_sale_applyed));
            holder.setOnClickListener(R.id.btn_cancel, new ChildClickListener());
        }

        // The thumbnail gets its own ChildClickListener on every bind, whatever the after-sale
        // state is.
        holder.setOnClickListener(R.id.img, new ChildClickListener());
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}

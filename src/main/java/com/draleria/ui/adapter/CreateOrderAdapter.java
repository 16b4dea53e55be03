/*
 * Renders one order-confirmation block per RespCart: its name, one inflated view_order_goods row
 * per goods item, the item count and a subtotal of quantity times sale price. In mode 1 the block
 * stops after the totals and hides layout_show. Otherwise it also shows the invalid-goods notice,
 * a remark field whose edits are written back into the RespCart, the delivery-time row and the
 * packing fee. Taps on the delivery-time row go to the OnItemSelectListener with the
 * header-adjusted position.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.CommonViewHolder;
import com.draleria.R;
import com.draleria.model.GoodsInfo;
import com.draleria.model.RespCart;
import com.draleria.util.AppUtils;
import com.draleria.widget.UrlImageView;

import timber.log.Timber;

import java.util.List;

public class CreateOrderAdapter extends BaseListAdapter<RespCart> {

    /**
     * Fixed at construction. Mode 1 gives the short block with prices as plain rounded numbers;
     * any other value gives the full block with prices from formatPrice.
     */
    private int mode;
    public CreateOrderAdapter(Context context,int mode) {
        super(context);
        this.mode=mode;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_creater_order;
    }

    @Override
    protected void convert(final CommonViewHolder holder, final RespCart i, final int position) {
        Timber.d("position---> %d",position);
        holder.setText(R.id.txt_title, i.getName());
        LinearLayout layout = (LinearLayout) holder.getView(R.id.layout_container);
        List<GoodsInfo> goodsList = i.getGoodsList();
        // Turns true at the first goods item with is_limit 1 and stays true for the rest of the
        // loop.
        boolean hasInvalid = false;//是否含有无效商品

        float subTotal = 0f;
        // When the goods list is null, the container, the goods count and the subtotal are left as
        // the row last showed them.
        if (goodsList != null) {
            // Removes the goods views inflated by this recycled row's earlier bind; without this,
            // goods rows would pile up on each rebind.
            layout.removeAllViews();

            for (GoodsInfo g : goodsList) {
                View view =  View.inflate(contextRef.get(), R.layout.view_order_goods, null);
                // Each goods row gets a fixed height of 82dp, converted to pixels for the screen
                // density.
                layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(82)));
                UrlImageView imageView = (UrlImageView) view.findViewById(R.id.img);
                imageView.loadImage(g.getGoods_thumb(), R.drawable.ico_default_289_289);

                view.findViewById(R.id.img_limit).setVisibility(g.getIs_limit()==1?View.VISIBLE:View.GONE);
                if (hasInvalid == false) {
                    hasInvalid = g.getIs_limit() == 1;
                }

                // Items with is_limit 1 have their title and price drawn in color_10 by
                // bindTextHighlight.
                boolean isRed= g.getIs_limit()==1;
                bindTextHighlight(view, R.id.txt_title, g.getGoods_name(),isRed);
                bindText(view, R.id.txt_description, g.getAttr_value_format());
                // Mode 1 shows the sale price rounded to two decimals as a bare number; other
                // modes use formatPrice.
                bindTextHighlight(view, R.id.txt_price, mode==1?String.valueOf(AppUtils.roundTo2Decimals(g.getSale_price())):AppUtils.formatPrice(g.getSale_price()),isRed);
                bindText(view, R.id.txt_count, "x" + String.valueOf(g.getGoods_number()));
                // Example: quantities 2 and 1 at sale prices 3.5 and 10 give 2*3.5 + 1*10 = 17.0,
                // which is shown rounded to two decimals.
                subTotal += g.getGoods_number() * g.getSale_price();
            }


            // The count is the number of goods lines, not the sum of their quantities. In either
            // mode the subtotal text is String.valueOf of the sum rounded to two decimals.
            holder.setText(R.id.txt_goods_count, AppUtils.getFormattedString(R.string.tips_order_0, String.valueOf(goodsList.size())))
                    .setText(R.id.txt_subtotal, mode==1?String.valueOf(AppUtils.roundTo2Decimals(subTotal)):String.valueOf(AppUtils.roundTo2Decimals(subTotal))
                    );


        }

        //======隐藏无用控件========
        if(mode==1){
            // In mode 1 the method returns here, so the invalid notice, remark watcher,
            // delivery-time row and packing fee are never bound.
            holder.getView(R.id.layout_show).setVisibility(View.GONE);
            return;
        }

        //config view

        holder.getView(R.id.txt_invalid).setVisibility(hasInvalid == true ? View.VISIBLE : View.GONE);

        // The previous bind's watcher is removed and the remark is set before the watcher below is
        // added, so no watcher writes this setText into an item.
        TextView remarkView = holder.getTextView(R.id.edt_remark);
        // The previous watcher is found through the view's tag. Without removing it, edits in a
        // recycled field would also be written into the RespCart the row showed before.
        remarkView.removeTextChangedListener((TextWatcher) remarkView.getTag());
        holder.setText(R.id.edt_remark, i.getRemark());


        //add listener
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change stores the field's full text as this RespCart's remark, so the
                // setText above restores it when the row is bound again.
                i.setRemark(s.toString());
            }
        };
        remarkView.addTextChangedListener(watcher);
        // Kept in the tag so the next bind of this view can remove it.
        remarkView.setTag(watcher);

        // The delivery-time row appears only when showtime is 1.
        holder.getView(R.id.layout_dispatch).setVisibility(i.getShowtime()==1?View.VISIBLE:View.GONE);
        // An empty gettime shows the "请选择" placeholder; otherwise the text comes from getShow, not
        // from gettime itself.
        holder.setText(R.id.txt_time_select, TextUtils.isEmpty(i.getGettime()) ? "请选择" : i.getShow());
        // A fee of zero or less hides the fee row. A positive fee is shown with String.valueOf,
        // without formatPrice.
        if(i.getPackingFee()>0){
            holder.getView(R.id.layout_packingFee).setVisibility(View.VISIBLE);
            holder.setText(R.id.txt_packingFee,String.valueOf(i.getPackingFee()));
        }else{
            holder.getView(R.id.layout_packingFee).setVisibility(View.GONE);
        }

        holder.getView(R.id.layout_dispatch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.d("click---");
                if (listener != null) {
                    // The reported index is position minus getHeaderCount(); with one header,
                    // position 3 reports 2.
                    listener.onItemSelect(position -getHeaderCount());
                }
            }
        });
    }

    /**
     * Sets text on a view inside an inflated goods row, which the holder does not track.
     */
    void bindText(View container, int resId, String value) {

        TextView txtView = (TextView) container.findViewById(resId);
        txtView.setText(value);
    }

    /**
     * Goods rows are inflated fresh on each bind, so when isHighLight is false the text keeps the
     * layout's own color.
     */
    void bindTextHighlight(View container, int resId, String value, boolean isHighLight) {
        TextView txtView = (TextView) container.findViewById(resId);
        txtView.setText(value);
        if (isHighLight) {
            txtView.setTextColor(contextRef.get().getResources().getColor(R.color.color_10));
        }
    }

    /**
     * Receives the header-adjusted index of the block whose delivery-time row was tapped.
     */
    public OnItemSelectListener listener = null;

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to react to delivery-time taps.
     */
    public interface OnItemSelectListener {
        public void onItemSelect(int position);
    }
}

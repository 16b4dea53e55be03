/*
 * Shows each Coupon's title, description, expiry text, status text and use-button label.
 * Backgrounds and the button's enabled state are chosen from the numeric status. The use button's
 * click is wired through ChildClickListener on every bind, but a disabled button delivers no taps.
 */
package com.draleria.ui.adapter;

import android.content.Context;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.CommonViewHolder;
import com.draleria.R;
import com.draleria.model.Coupon;

/**
 * 优惠券适配器
 *
 */
public class CouponAdapter extends BaseListAdapter<Coupon> {

    public CouponAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_coupon;
    }

    @Override
    protected void convert(CommonViewHolder holder, Coupon i, int position) {

        // All four text fields are written on every bind, so a recycled row never keeps the
        // previous coupon's text.
        holder.setText(R.id.txt_title, i.getTitle()).setText(R.id.txt_desc,i.getInstr()).setText(R.id.txt_expired_time,i.getTime_text())
                .setText(R.id.txt_status, i.getStatusString());
        holder.setText(R.id.btn_use,   i.getUseButtonString());

       holder.setOnClickListener(R.id.btn_use, new ChildClickListener());

        // Any status other than 0 switches both coupon halves and the button to the disabled look
        // and disables the button; status 0 restores the usable look.
        if(i.getStatusInt()!=0){
            holder.getView(R.id.layout_left).setBackgroundResource(R.drawable.icon_coupon_enable_left);
            holder.getView(R.id.layout_right).setBackgroundResource(R.drawable.icon_coupon_enable_right);
            // color_10 is applied as a background resource, giving the disabled button a flat
            // color fill.
            holder.getView(R.id.btn_use).setBackgroundResource(R.color.color_10);
            holder.getView(R.id.btn_use).setEnabled(false);
        }else{
            // Views are reused, so the usable look must be set again here; without it, a row that
            // once showed a disabled coupon would keep that look.
            holder.getView(R.id.layout_left).setBackgroundResource(R.drawable.icon_coupon_left);
            holder.getView(R.id.layout_right).setBackgroundResource(R.drawable.icon_coupon_right);
            holder.getView(R.id.btn_use).setBackgroundResource(R.color.color_4);
            holder.getView(R.id.btn_use).setEnabled(true);
        }
         }


}

/*
 * Binds the progress records of a customer-service request as a timeline, each showing its remark
 * and its dateline formatted as yyyy-MM-dd HH:mm. The first data record is styled as the current
 * step, and the rest use a muted color.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.view.View;

import com.jaltevel.utils.DateUtil;
import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.CustmService;

public class CustomerServiceDetailAdapter extends BaseListAdapter<CustmService> {

    public CustomerServiceDetailAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_custm_detail;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, CustmService custmService, int position) {
        // The incoming position counts header rows, so subtracting getHeaderCount makes 0 mean the
        // first record. With one header, the first record arrives as 1 and becomes 0.
        position =position-getHeaderCount();
        // The first record hides its top line and marks its icon selected and keeps color_1
        // text. Later records get color_3 text.
        viewHolder.getView(R.id.line0).setVisibility(position==0 ? View.INVISIBLE : View.VISIBLE);
        viewHolder.getView(R.id.imgbtn).setSelected(position==0);
        viewHolder.getTextView(R.id.txt_name).setText(custmService.getRemark());
        viewHolder.getTextView(R.id.txt_date).setText(DateUtil.formatTimestamp(custmService.getDateline(), "yyyy-MM-dd HH:mm"));
        // Both branches set the colors so that a recycled row never keeps the other style.
        if(position!=0){
            viewHolder.getTextView(R.id.txt_name).setTextColor(contextRef.get().getResources().getColor(R.color.color_3));
            viewHolder.getTextView(R.id.txt_date).setTextColor(contextRef.get().getResources().getColor(R.color.color_3));
        }else{
            viewHolder.getTextView(R.id.txt_name).setTextColor(contextRef.get().getResources().getColor(R.color.color_1));
            viewHolder.getTextView(R.id.txt_date).setTextColor(contextRef.get().getResources().getColor(R.color.color_1));
        }

    }

}

/*
 * Binds ConsultLog entries into adapter_refund_consult rows. The entry type picks the avatar and
 * role label, the time is always shown, and the message view is shown or hidden depending on
 * whether the message is empty.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.ConsultLog;

public class ConsultLogAdapter extends BaseListAdapter<ConsultLog> {
    public ConsultLogAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_refund_consult;
    }

    @Override
    protected void bindView(BaseViewHolder holder, ConsultLog item, int position) {
        ImageView avatar = holder.getImageView(R.id.img);
        // Types 1 and 2 each set their own avatar drawable and role label. Any other type leaves
        // both as an earlier bind or the layout left them.
        switch (item.getType()) {
            case 1:
                avatar.setImageResource(R.drawable.icon_kefu);
                holder.setText(R.id.txt_role, "客服");
                break;
            case 2:
                avatar.setImageResource(R.drawable.icon_me);
                holder.setText(R.id.txt_role, "自己");
                break;
            default:
                break;
        }

        holder.setText(R.id.txt_date, item.getTime());

        TextView text = holder.getTextView(R.id.txt_content);
        // TextUtils.isEmpty treats null and an empty string alike, so both hide the content view.
        // Visibility is set in both branches because an earlier bind may have hidden the view.
        if (TextUtils.isEmpty(item.getMsg())) {
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
            text.setText(item.getMsg());
        }
    }
}

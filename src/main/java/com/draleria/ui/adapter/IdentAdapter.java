/*
 * Lists each Ident's real name and card number, with a check control selected for the default
 * entry. Taps on the delete text, the default area and the check control each go through
 * ChildClickListener.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.widget.ImageButton;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.CommonViewHolder;
import com.draleria.R;
import com.draleria.model.Ident;

public class IdentAdapter extends BaseListAdapter<Ident> {


    public IdentAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_ident_list;
    }

    @Override
    protected void convert(CommonViewHolder holder, Ident i, int position) {
        holder.setText(R.id.txt_name, i.getRealname()).setText(R.id.txt_identno, i.getCard_number());

        ImageButton checkBox = (ImageButton) holder.getView(R.id.checkBox4);
        // The default state is shown through the selected state, since an ImageButton is not a
        // checkable view.
        checkBox.setSelected(i.isDefault());

        holder.setOnClickListener(R.id.txt_del,new ChildClickListener()).setOnClickListener(R.id.layout_default,new ChildClickListener());
        holder.setOnClickListener(R.id.checkBox4,new ChildClickListener());




    }
}

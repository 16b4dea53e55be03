/*
 * Binds each Address to one row of the address list: name, mobile, formatted detail and a label
 * whose text and color depend on isDefault. This class does not handle taps itself. Taps on the
 * modify button, the checkbox and the default area are each given a new ChildClickListener.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.widget.ImageButton;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.Address;

public class AddressAdapter extends BaseListAdapter<Address> {

    /**
     * Holds only the checkbox of the row bound most recently, because every convert call
     * overwrites it.
     */
    private ImageButton checkBox = null;

    public AddressAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_address;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, Address address, int position) {
        viewHolder.getTextView(R.id.txt_nick).setText(address.getName());
        viewHolder.getTextView(R.id.txt_phone).setText(address.getMobile());
        viewHolder.getTextView(R.id.txt_address).setText(address.getFormatAddressDetail());
        // The label uses one of two fixed strings, picked by isDefault, so a recycled row always
        // gets the text for its current address.
        viewHolder.getTextView(R.id.txt_default).setText(address.isDefault() ? "默认地址" : "设为默认地址");
        // Default addresses get color_4 and others get color_2. contextRef is held by the base
        // class and read with get() on each bind.
        viewHolder.getTextView(R.id.txt_default).setTextColor(address.isDefault() ? contextRef.get().getResources().getColor(R.color.color_4) :
                contextRef.get().getResources().getColor(R.color.color_2));

        checkBox = (ImageButton) viewHolder.getView(R.id.checkBox3);
        // The checkbox is set selected for the default address.
        checkBox.setSelected(address.isDefault());
        // Each bind creates three separate listener instances, one per view.
        viewHolder.setOnClickListener(R.id.btn_modify, new ChildClickListener());
        viewHolder.setOnClickListener(R.id.checkBox3, new ChildClickListener());
        viewHolder.setOnClickListener(R.id.layout_default, new ChildClickListener());
    }

}

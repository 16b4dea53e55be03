/*
 * Shows each City's name in adapter_city_list and reports a tap on the whole row to the listener
 * given to setListener, passing the row position. When no listener is set, taps do nothing.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.view.View;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.CommonViewHolder;
import com.draleria.R;
import com.draleria.model.City;

public class CityAdapter extends BaseListAdapter<City> {
    public CityAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_city_list;
    }

    @Override
    protected void convert(CommonViewHolder holder, City i, final int position) {

        holder.setText(R.id.txt_city_name,i.getCityName());
        // A new click listener is set on every bind and captures this bind's position, so a
        // recycled row reports the position it now shows.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CityAdapter.this.listener != null){
                    CityAdapter.this.listener.onClick(position);
                }
            }
        });
     }

    /**
     * Callback for row taps; the position is the one convert received, with no header adjustment.
     */
    public interface OnItemClickListener {
        public void onClick(int position);
    }

    private OnItemClickListener listener=null;
    public void setListener( OnItemClickListener listener){
        this.listener=listener;
    }
}

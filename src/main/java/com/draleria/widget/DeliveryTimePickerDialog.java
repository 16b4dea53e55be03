/*
 * Builds the content of a three-wheel picker: the province wheel lists the top-level dispatches,
 * the city wheel lists the children of the chosen one, and the county wheel holds a single fixed
 * 免运费 entry. Choosing on the province wheel reloads the city adapter and, through onCitySelected,
 * resets the county wheel; choosing on the county wheel only logs. On complete, the Dispatch
 * objects stored as tags on the three selected views go to the listener.
 */
package com.draleria.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltevel.utils.dialog.BaseDialog;
import com.draleria.R;
import com.draleria.model.Dispatch;
import com.draleria.util.DensityUtil;
import com.draleria.widget.wheel.TosAdapterView;
import com.draleria.widget.wheel.WheelView;

import timber.log.Timber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog for a delivery time on the area picker's three linked wheels: day, time slot and a
 * fixed "免运费" entry, filled from a tree of Dispatch entries whose children come from getList().
 */
public class DeliveryTimePickerDialog
        extends BaseDialog
{

    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView countyWheel = null;

    private AreaAdapter provinceAdapter;
    private AreaAdapter cityAdapter;
    private AreaAdapter countyAdapter = null;


    /**
     * Top-level entries; createContentView needs at least one, and the first entry needs at least
     * one child.
     */
    private List<Dispatch> dispatches = null;

    private OnTimeSelectedListener listener = null;

    public DeliveryTimePickerDialog(Context context, List<Dispatch> dispatches, OnTimeSelectedListener listener)
    {
        super(context);
        this.listener = listener;
        this.dispatches = dispatches;
    }

    @Override
    protected void initViews()
    {

    }

    @Override
    public View createContentView()
    {
        View contentView = View.inflate(context, R.layout.dialog_area_pick, null);
        provinceWheel = (WheelView) contentView.findViewById(R.id.wheel_province);
        cityWheel = (WheelView) contentView.findViewById(R.id.wheel_city);
        countyWheel = (WheelView) contentView.findViewById(R.id.wheel_county);
        // The adapter copies the list, so each wheel works on its own list while the Dispatch
        // objects themselves are shared.
        provinceAdapter = new AreaAdapter(context, dispatches);
        provinceWheel.setAdapter(provinceAdapter);
        provinceWheel.setSelection(0);

        List<Dispatch> cities = dispatches.get(0).getList();
        cityAdapter = new AreaAdapter(getContext(), cities);
        cityWheel.setAdapter(cityAdapter);
        cityWheel.setSelection(0);
        // Whatever list getList returns is emptied and refilled in place; when it is null a fresh
        // list is used, so the county wheel shows one 免运费 entry whatever the data holds.
        List<Dispatch> counties = cities.get(0).getList();
        if (counties == null)
        {
            counties = new ArrayList<>();
        }
        counties.clear();
        counties.add(new Dispatch("免运费"));
        countyAdapter = new AreaAdapter(getContext(), counties);
        countyWheel.setAdapter(countyAdapter);
        countyWheel.setSelection(0);

        // Listeners are attached only after all three adapters exist, because the province and
        // city handlers use cityAdapter and countyAdapter.
        provinceWheel.setOnItemSelectedListener(provinceSelectedListener);
        cityWheel.setOnItemSelectedListener(citySelectedListener);
        countyWheel.setOnItemSelectedListener(countySelectedListener);
        contentView.findViewById(R.id.tv_wheel_complete).setOnClickListener(completeClickListener);
        return contentView;
    }

    @Override
    public void initData()
    {

    }

    @Override
    public void setupWindow()
    {

    }

    private View.OnClickListener completeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Dismissed before the wheels are read; with no listener nothing is read.
            dismiss();
            if (listener != null)
            {
                TextView sel_province = (TextView) provinceWheel.getSelectedView();
                TextView sel_city = (TextView) cityWheel.getSelectedView();
                TextView sel_county = (TextView) countyWheel.getSelectedView();
                // Each tag is the Dispatch that AreaAdapter.getView set for that row, passed in
                // the day, slot, extra order the interface names.
                listener.onTimeSelected((Dispatch) sel_province.getTag(), (Dispatch) sel_city.getTag(), (Dispatch) sel_county.getTag());
            }
        }
    };

    private TosAdapterView.OnItemSelectedListener provinceSelectedListener = new TosAdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id)
        {
            Timber.tag("onItemSelected").d(" Province ----> %d", position);
            onProvinceSelected(position);
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent)
        {

        }
    };

    private TosAdapterView.OnItemSelectedListener citySelectedListener = new TosAdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id)
        {
            Timber.tag("onItemSelected").d("City ----> %d", position);
            onCitySelected(position);
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent)
        {

        }
    };

    private TosAdapterView.OnItemSelectedListener countySelectedListener = new TosAdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id)
        {
            // Only logs: the county wheel holds a single entry, so there is nothing to update.
            Timber.tag("onItemSelected").d(" County----> %d", position);
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent)
        {

        }
    };

    private void onProvinceSelected(int position)
    {
        // Swaps the city list for the chosen province's children; a null list empties the city
        // wheel.
        List<Dispatch> cities = dispatches.get(position).getList();
        cityAdapter.setData(cities);
        // 城市变化时，县城也发生变化，当前选中的条目可能会被刷新掉
        int currentSelected = cityWheel.getSelectedItemPosition();
        if (cities != null && cities.size() > currentSelected)
        {
            onCitySelected(currentSelected);
        }
    }

    private void onCitySelected(int position)
    {
        // Reads from the adapter's own copy, so the position must be valid for the current city
        // list.
        List<Dispatch> counties = cityAdapter.getData().get(position).getList();
        if (counties == null)
        {
            counties = new ArrayList<>();
        }
        counties.clear();
        counties.add(new Dispatch("免运费"));
        countyAdapter.setData(counties);
    }

    /**
     * Called with the selected day, time slot and extra entries, in that order.
     */
    public interface OnTimeSelectedListener
    {
        void onTimeSelected(Dispatch day, Dispatch slot, Dispatch extra);
    }

    public static class AreaAdapter
            extends BaseAdapter
    {

        private WeakReference<Context> contextRef;
        private List<Dispatch> items;
        /**
         * Starts at 40 and is replaced in the constructor by DensityUtil.dp2px of that value; it
         * is used as each row's minimum height.
         */
        int itemMinHeight = 40;

        public AreaAdapter(Context context, List<Dispatch> data)
        {
            contextRef = new WeakReference<Context>(context);
            itemMinHeight = DensityUtil.dp2px(itemMinHeight);
            items = new ArrayList<>();
            if (data != null)
            {
                items.addAll(data);
            }
        }

        @Override
        public int getCount()
        {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            // Rows are read back through their view tags, not through getItem, which returns null.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View result = convertView;
            TextView resultText = null;
            // A new TextView is styled only when nothing is recycled; a recycled convertView is
            // reused as a TextView with the style it already has.
            if (result == null)
            {
                result = new TextView(contextRef.get());
                resultText = (TextView) result;
                resultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                resultText.setTextColor(Color.BLACK);
                resultText.setGravity(Gravity.CENTER);
                resultText.setMinHeight(itemMinHeight);
            }
            // Shows getShow() and falls back to getName() when that is null or empty.
            String show = items.get(position).getShow();
            if (TextUtils.isEmpty(show))
            {
                show = items.get(position).getName();
            }
            if (resultText == null)
            {
                resultText = (TextView) result;
            }
            resultText.setText(show);

            // The tag carries the Dispatch itself, which the complete handler reads back from the
            // selected view.
            resultText.setTag(items.get(position));

            return result;
        }

        /**
         * Replaces the contents in place with a copy of the given list, and null leaves the
         * adapter empty; notifyDataSetChanged makes the wheel redraw.
         */
        public void setData(List<Dispatch> data)
        {
            if (items == null)
            {
                items = new ArrayList<>();
            }
            items.clear();
            if (data != null)
            {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        public List<Dispatch> getData()
        {
            // The live internal list, not a copy.
            return this.items;
        }
    }

}

/*
 * Shows a three-column wheel picker for province, city and county, built from the area tree and
 * starting indexes that AppUtils.parseAddressData returns for the given codes. Each wheel has its
 * own AreaAdapter. Selecting a province refills the city and county adapters, and selecting a city
 * refills the county adapter, so the three columns always describe one branch of the tree.
 * Confirming dismisses the dialog and passes the Area objects tagged on the three selected item
 * views to the listener. onCreateView must run before any selection listener fires, because it
 * creates the adapters those listeners refill.
 */
package com.draleria.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltevel.utils.dialog.BaseViewDialog;
import com.draleria.R;
import com.draleria.model.Area;
import com.draleria.util.AppUtils;
import com.draleria.util.DensityUtil;
import com.draleria.widget.wheel.TosAdapterView;
import com.draleria.widget.wheel.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 * Description:地址选择
 */
public class AreaPickerDialog extends BaseViewDialog {

    /**
     * Top-level column; its items are the entries of areas.
     */
    private WheelView provinceWheel;

    private WheelView cityWheel;

    private WheelView countyWheel = null;

    private AreaAdapter provinceAdapter;

    private AreaAdapter cityAdapter;
    private AreaAdapter countyAdapter = null;

    /**
     * Root of the area tree; each Area's getChild gives the next level down. Filled from the
     * "data" entry of the parse result in onCreateView.
     */
    private List<Area> areas = null;

    /**
     * The three codes are only read once, in onCreateView, to find where each wheel starts.
     */
    private String provinceCode;

    private String cityCode;

    private String countyCode = "";

    /**
     * May be null when built with the four-argument constructor; confirming then only dismisses.
     */
    private OnAreaSelectListener listener = null;

    public AreaPickerDialog(Context context, OnAreaSelectListener listener, String provinceCode, String cityCode, String countyCode) {
        super(context);
        this.listener = listener;
        this.provinceCode = provinceCode;
        this.cityCode = cityCode;
        this.countyCode = countyCode;
    }

    public AreaPickerDialog(Context context, String provinceCode, String cityCode, String countyCode) {
        this(context, null, provinceCode, cityCode, countyCode);
    }

    @Override
    public View onCreateView() {
        View v = View.inflate(mContext, R.layout.dialog_area_pick, null);

        provinceWheel = (WheelView) v.findViewById(R.id.wheel_province);
        cityWheel = (WheelView) v.findViewById(R.id.wheel_city);
        countyWheel = (WheelView) v.findViewById(R.id.wheel_county);

        // Each wheel starts at index 0, and stays there if parseAddressData throws
        // XmlPullParserException.
        int selectedProvince = 0;
        int selectedCity = 0;
        int selectedCounty = 0;

        try {
            // The result map carries the tree under "data" and the starting indexes under
            // "selProvince", "selCity" and "selCounty".
            Map<String, Object> map = AppUtils.parseAddressData(getContext(), provinceCode, cityCode, countyCode);
            areas = (List<Area>) (map.get("data"));
            selectedProvince = (int) map.get("selProvince");
            selectedCity = (int) map.get("selCity");
            selectedCounty = (int) map.get("selCounty");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        provinceAdapter = new AreaAdapter(mContext, areas);
        provinceWheel.setAdapter(provinceAdapter);
        provinceWheel.setSelection(selectedProvince);

        // The city list is the children of the preselected province, and the county list is the
        // children of the preselected city, so the first columns shown match the starting
        // selection.
        List<Area> childs = areas.get(selectedProvince).getChild();
        cityAdapter = new AreaAdapter(getContext(), childs);
        cityWheel.setAdapter(cityAdapter);
        cityWheel.setSelection(selectedCity);

        childs = childs.get(selectedCity).getChild();
        countyAdapter = new AreaAdapter(getContext(), childs);
        countyWheel.setAdapter(countyAdapter);
        countyWheel.setSelection(selectedCounty);

        // Listeners are attached only after the starting selections and adapters are in place.
        provinceWheel.setOnItemSelectedListener(provinceSelectListener);
        cityWheel.setOnItemSelectedListener(citySelectListener);
        countyWheel.setOnItemSelectedListener(countySelectListener);

        v.findViewById(R.id.tv_wheel_complete).setOnClickListener(confirmListener);

        return v;
    }

    @Override
    public void initData() {

    }

    /**
     * Dismisses first, then reads the view under each wheel; each view's tag is the Area that
     * AreaAdapter.getView set on it.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();

            if (listener != null) {
                TextView province = (TextView) provinceWheel.getSelectedView();
                TextView city = (TextView) cityWheel.getSelectedView();
                TextView county = (TextView) countyWheel.getSelectedView();

                listener.onAreaSelected((Area) province.getTag(), (Area) city.getTag(), (Area) county.getTag());
            }
        }
    };

    /**
     * Swaps in the chosen province's cities but keeps the city wheel's current position; the
     * counties follow only if that position still exists. Example: city position 5 and a new
     * province with 3 cities leaves the county list unchanged.
     */
    private void loadCities(int provinceIndex) {
        Area province = areas.get(provinceIndex);

        List<Area> childs = province.getChild();

        cityAdapter.setAreas(childs);

        int cityIndex = cityWheel.getSelectedItemPosition();

        if (childs != null && childs.size() > cityIndex) {
            Area city = childs.get(cityIndex);

            List<Area> counties = city.getChild();

            countyAdapter.setAreas(counties);
        }
    }

    /**
     * Reads from the city adapter's own copy, so it sees the list from the latest loadCities call.
     */
    private void loadCounties(int cityIndex) {
        Area city = cityAdapter.getAreas().get(cityIndex);

        List<Area> counties = city.getChild();

        countyAdapter.setAreas(counties);
    }

    private TosAdapterView.OnItemSelectedListener provinceSelectListener = new TosAdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position,
                      long id) {

            Timber.tag("onItemSelected").d(" Province ----> %d", position);

            loadCities(position);
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {

        }
    };

    private TosAdapterView.OnItemSelectedListener citySelectListener = new TosAdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position,
                      long id) {

            Timber.tag("onItemSelected").d("City ----> %d", position);

            loadCounties(position);

        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {

        }
    };

    /**
     * Only logs; the county is read from the wheel when confirming.
     */
    private TosAdapterView.OnItemSelectedListener countySelectListener = new TosAdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position,
                      long id) {
            Timber.tag("onItemSelected").d(" County----> %d", position);

        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {

        }
    };

    /**
     * Holds its own ArrayList copy of the areas and builds one centred TextView per row, tagged
     * with its Area so callers can get the model back from the view.
     */
    public static class AreaAdapter extends BaseAdapter {

        /**
         * Starts as 40 dp and is converted to pixels once in the constructor; used as each row's
         * minimum height.
         */
        int itemHeight = 40;

        private List<Area> areas;

        private WeakReference<Context> contextRef;

        public AreaAdapter(Context context, List<Area> areas) {
            contextRef = new WeakReference<Context>(context);
            itemHeight = DensityUtil.dp2px(itemHeight);

            // A null source list gives an empty adapter rather than a null field.
            this.areas = new ArrayList<Area>();

            if (areas != null)
                this.areas.addAll(areas);
        }

        @Override
        public int getCount() {
            return (areas != null) ? areas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Items are not served here; the Area is reached through the row view's tag instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TextView textView = null;

            // A new TextView is styled only when there is no recycled view; a recycled view is
            // reused as a TextView from this adapter.
            if (view == null) {
                view = new TextView(contextRef.get());

                textView = (TextView) view;

                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setTextColor(Color.BLACK);
                textView.setGravity(Gravity.CENTER);
                textView.setMinHeight(itemHeight);
            }

            String name = String.valueOf(areas.get(position).getName());

            if (textView == null) {
                textView = (TextView) view;
            }

            textView.setText(name);

            // The confirm listener reads this tag to report the selected Area.
            textView.setTag(areas.get(position));

            return view;
        }

        /**
         * 刷新列表
         *
         * @param areas 新数据
         */
        public void setAreas(List<Area> areas) {
            // Clears and refills the same list object, so a list obtained earlier from getAreas
            // shows the new data.
            if (this.areas == null) {
                this.areas = new ArrayList<Area>();
            }
            this.areas.clear();

            if (areas != null) {
                this.areas.addAll(areas);
            }

            notifyDataSetChanged();
        }

        /**
         * Returns the adapter's internal list itself, not a copy.
         */
        public List<Area> getAreas() {
            return this.areas;
        }
    }


    @Override
    public void setUpDialog() {

    }

    public interface OnAreaSelectListener {
        /**
         * 选择完成
         *
         * @param province 省
         * @param city     市
         * @param county   县
         */
        public void onAreaSelected(Area province, Area city, Area county);
    }

    @Override
    protected void initStyle() {

    }
}

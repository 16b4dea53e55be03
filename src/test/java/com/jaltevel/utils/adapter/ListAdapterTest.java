/*
 * Puts an AddressAdapter with one header and one footer into a RecyclerView inside a Robolectric
 * activity and lays it out at a fixed size. The test then checks how rows are bound and that
 * clicks report data indices. Listeners append readable strings to events, and the whole list is
 * compared at the end, so both tap order and text matter.
 */
package com.jaltevel.utils.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.model.Address;
import com.draleria.ui.adapter.AddressAdapter;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {

    private Activity activity;
    private RecyclerView list;
    /**
     * Each row or child click adds one entry, in the order the taps happen.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * An exact measure and layout make RecyclerView attach its rows synchronously. The test
     * expects header, three rows and footer all to fit in 480×1600.
     */
    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /**
     * row is a child index that includes the header, so child n shows data item n−1.
     */
    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Adds a header and a footer, so children run header, data rows, footer. It also wires
     * listeners that log the position the adapter passes, then installs the adapter.
     */
    private <A extends BaseRecyclerAdapter<?>> A withHeaderAndFooter(final A adapter) {
        adapter.addHeaderView(new TextView(activity));
        adapter.addFooterView(new TextView(activity));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Object item = adapter.getItem(position);
                // An Address is logged by its name; any other item falls back to string
                // concatenation, so null prints as "null".
                events.add("item " + position + " " + (item instanceof Address ? ((Address) item).getName() : item));
            }
        });
        adapter.setOnItemChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseRecyclerAdapter a, View view, int position) {
                events.add("child " + position + " " + activity.getResources().getResourceEntryName(view.getId())
                        + " " + ((Address) a.getItem(position)).getName());
            }
        });
        list.setAdapter(adapter);
        return adapter;
    }

    private static Address address(String name, int isDefault) {
        // Goes through Gson so the JSON key is_default maps onto Address as it does for server
        // data. name is inserted without escaping, so it must not contain a quote.
        return new Gson().fromJson("{\"name\":\"" + name + "\",\"is_default\":" + isDefault + "}", Address.class);
    }

    @Test
    public void addressListBindsRowsAndReportsClicksAsDataIndexBehindHeader() {
        // Attaching the list to the window makes its views shown, which checkedPerformClick below
        // requires.
        activity.setContentView(list);
        withHeaderAndFooter(new AddressAdapter(activity)).setNewData(
                Arrays.asList(address("张三", 1), address("李四", 0), address("王五", 0)));
        layout();

        // Three addresses plus header and footer give 5.
        assertEquals(5, list.getChildCount());
        assertEquals("李四", text(2, R.id.txt_nick));
        // is_default 1 shows 默认地址, while 0 (rows 2 and 3) shows 设为默认地址.
        assertEquals("默认地址", text(1, R.id.txt_default));
        assertEquals("设为默认地址", text(2, R.id.txt_default));

        // Taps as a user makes them: only a shown, enabled view can be clicked.
        shadowOf(list.getChildAt(2)).checkedPerformClick();
        shadowOf((View) list.getChildAt(3).findViewById(R.id.btn_modify)).checkedPerformClick();
        shadowOf((View) list.getChildAt(1).findViewById(R.id.checkBox3)).checkedPerformClick();
        assertEquals(Arrays.asList("item 1 李四", "child 2 btn_modify 王五", "child 0 checkBox3 张三"), events);
    }
}

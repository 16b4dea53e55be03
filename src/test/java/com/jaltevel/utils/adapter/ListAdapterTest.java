package com.jaltevel.utils.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {

    /** A list adapter as the app writes them: rows bound in convert, one child view clickable. */
    static class Rows extends BaseListAdapter<String> {
        Rows(Activity context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_2;
        }

        @Override
        protected void convert(CommonViewHolder holder, String item, int position) {
            holder.setText(android.R.id.text1, item).setText(android.R.id.text2, "#" + position);
            holder.setOnClickListener(android.R.id.text2, new ChildClickListener());
        }
    }

    static class Sec extends SectionEntity<String> {
        Sec(String header) {
            super(true, header);
        }

        Sec(String item, int unused) {
            super(item);
        }
    }

    static class Sections extends BaseSectionAdapter<Sec> {
        Sections(Activity context, List<Sec> data) {
            super(context, android.R.layout.simple_list_item_2, data);
        }

        @Override
        protected int getItemLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void convertHeader(CommonViewHolder holder, Sec item, int position) {
            holder.setHeaderText(android.R.id.text1, item.header);
        }

        @Override
        protected void convertContent(CommonViewHolder holder, Sec item) {
            holder.setText(android.R.id.text1, item.t);
        }
    }

    private Activity activity;
    private RecyclerView list;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
    }

    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private Rows rowsWithHeaderAndFooter() {
        final Rows adapter = new Rows(activity);
        adapter.addHeaderView(new TextView(activity));
        adapter.addFooterView(new TextView(activity));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                events.add("item " + position + " " + adapter.getItem(position));
            }
        });
        adapter.setOnItemChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseRecyclerAdapter a, View view, int position) {
                events.add("child " + position + " " + a.getItem(position));
            }
        });
        list.setAdapter(adapter);
        return adapter;
    }

    @Test
    public void bindsRowsAndReportsClicksAsDataIndexBehindHeader() {
        rowsWithHeaderAndFooter().setNewData(Arrays.asList("苹果", "梨", "桃"));
        layout();

        assertEquals(5, list.getChildCount());
        assertEquals("梨", text(2, android.R.id.text1));
        // Bind hooks get the adapter position, which counts the header row.
        assertEquals("#2", text(2, android.R.id.text2));

        list.getChildAt(2).performClick();
        list.getChildAt(3).findViewById(android.R.id.text2).performClick();
        assertEquals(Arrays.asList("item 1 梨", "child 2 桃"), events);
    }

    @Test
    public void clickAfterRemoveReportsTheRowsCurrentIndex() {
        Rows adapter = rowsWithHeaderAndFooter();
        adapter.setNewData(Arrays.asList("苹果", "梨", "桃"));
        layout();
        View pear = list.getChildAt(2);

        adapter.remove(0);
        layout();
        pear.performClick();
        assertEquals(Arrays.asList("item 0 梨"), events);
    }

    @Test
    public void emptyViewStandsAloneUntilDataArrives() {
        Rows adapter = rowsWithHeaderAndFooter();
        View empty = new TextView(activity);
        adapter.setEmptyView(empty);
        layout();
        assertEquals(1, list.getChildCount());
        assertSame(empty, list.getChildAt(0));

        adapter.setNewData(Arrays.asList("苹果"));
        layout();
        assertEquals(3, list.getChildCount());
        assertEquals("苹果", text(1, android.R.id.text1));
    }

    @Test
    public void sectionAdapterShowsFullWidthHeadsAndItems() {
        list.setLayoutManager(new GridLayoutManager(activity, 2));
        list.setAdapter(new Sections(activity, Arrays.asList(
                new Sec("水果"), new Sec("苹果", 0), new Sec("梨", 0), new Sec("蔬菜"), new Sec("白菜", 0))));
        layout();

        String[] shown = new String[list.getChildCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = text(i, android.R.id.text1);
        }
        assertEquals(Arrays.asList("水果", "苹果", "梨", "蔬菜", "白菜"), Arrays.asList(shown));
        assertEquals(480, list.getChildAt(3).getWidth());
        assertEquals(240, list.getChildAt(4).getWidth());
    }
}

/*
 * Builds the section list that the discovery screen makes from a find-main JSON reply and checks
 * how SectionDoyenAdapter shows it in a two-column staggered grid. Each DoyenCate becomes a head
 * entry followed by one entry per Doyen, with odd positions marked as right-hand cards. The
 * adapter receives the list through setNewData, and a forced 480-wide layout then produces the
 * rows. The asserts read the order of heads and cards, their widths, the divider on heads and the
 * follow details on the cards.
 */
package com.draleria.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.model.Doyen;
import com.draleria.model.DoyenCate;
import com.draleria.model.RespDiscovery;
import com.draleria.model.SectionDoyen;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SectionDoyenAdapterTest {

    /**
     * Two categories: the first has two doyens, one followed with 12 followers and a position, the
     * other not followed; the second has one doyen. That makes five rows in all.
     */
    private static final String FIND_MAIN = "{\"doyen\":["
            + "{\"doyen_type\":\"1\",\"name\":\"美食达人\",\"list\":["
            + "{\"userid\":\"11\",\"nickname\":\"小厨\",\"slogan\":\"好好吃饭\",\"follows\":12,\"isFollow\":1,"
            + "\"position\":\"主厨\",\"msg\":\"8篇文章\",\"show_picture\":\"http://127.0.0.1/a.png\"},"
            + "{\"userid\":\"12\",\"nickname\":\"阿甜\",\"slogan\":\"甜品\",\"follows\":3,\"isFollow\":0}]},"
            + "{\"doyen_type\":\"2\",\"name\":\"旅行达人\",\"list\":["
            + "{\"userid\":\"21\",\"nickname\":\"远方\",\"slogan\":\"在路上\",\"follows\":0,\"isFollow\":0}]}]}";

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void discoveryShowsCategoryHeadsAndDoyenCards() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The list as FragmentDiscovery.loadDiscovery builds it from find-main/.
        RespDiscovery content = new Gson().fromJson(FIND_MAIN, RespDiscovery.class);
        List<SectionDoyen> datas = new ArrayList<>();
        for (DoyenCate cate : content.getDoyen()) {
            // A head entry carries its category and an empty header string, while cards use the
            // one-argument constructor.
            datas.add(new SectionDoyen(true, "", cate));
            for (int i = 0; i < cate.getList().size(); i++) {
                Doyen d = cate.getList().get(i);
                // Left and right alternate within each category: index 0 is left and index 1
                // right, and the count restarts at 0 for the next category.
                d.setIsRight(i % 2 != 0);
                datas.add(new SectionDoyen(d));
            }
        }
        // The adapter starts with an empty list so that every row comes from the later setNewData.
        SectionDoyenAdapter adapter = new SectionDoyenAdapter(activity, R.layout.view_section_doyen,
                new ArrayList<SectionDoyen>());
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        list.setAdapter(adapter);
        adapter.setNewData(datas);
        // A height of 3000 fits all five rows, so getChildCount sees each one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);

        assertEquals(5, list.getChildCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only head rows have txt_cate_name, so its presence tells heads from cards; heads are
            // recorded with a "# " prefix to keep them apart in the expected list.
            shown.add(row.findViewById(R.id.txt_cate_name) != null
                    ? "# " + text(row, R.id.txt_cate_name) : text(row, R.id.txt_name));
        }
        assertEquals(Arrays.asList("# 美食达人", "小厨", "阿甜", "# 旅行达人", "远方"), shown);

        // Heads span both columns; cards take one.
        assertEquals(480, list.getChildAt(0).getWidth());
        assertEquals(240, list.getChildAt(1).getWidth());
        // The first head hides its divider, while the second head, at child 3, shows it to
        // separate the categories.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.view_diliver).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.view_diliver).getVisibility());

        View followed = list.getChildAt(1);
        // The follow count 12 is shown with its suffix, and isFollow 1 gives the followed label on
        // the button; child 2, with isFollow 0, shows the plain follow label.
        assertEquals("12人关注", text(followed, R.id.txt_follow_count));
        assertEquals("主厨", text(followed, R.id.txt_article_name));
        assertEquals("已关注", ((Button) followed.findViewById(R.id.btn_follow)).getText().toString());
        assertEquals("关注", ((Button) list.getChildAt(2).findViewById(R.id.btn_follow)).getText().toString());
    }
}

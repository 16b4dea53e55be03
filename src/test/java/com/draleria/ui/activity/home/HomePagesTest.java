/*
 * Opens the search, find, doyen-category and special-article screens with the intents their
 * callers build, against the backend that HomeTestServer starts with synchronous io. Each test
 * checks the rows a list shows and the URL or extra that a tap hands to the next screen. start
 * forces the component onto any intent, so an intent captured from one screen can be replayed as
 * the next one. next idles the main looper before reading the started intent, so click handlers
 * that post their work have already run. No test here logs in.
 */
package com.draleria.ui.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.model.DoyenCate;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.widget.FlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Search, the find page, a doyen category and the specials, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    /**
     * Started and stopped through HomeTestServer, which also logs out and resets the Rx hooks.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = HomeTestServer.start();
    }

    @After
    public void tearDown() {
        HomeTestServer.stop(server);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass overwrites whatever component the intent had, so the "more" intent taken from
        // the find page opens a real DoyenActivity.
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    private static Intent next(Activity activity) {
        shadowOf(activity.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void searchShowsHotWordsFindsGoodsAndOpensTheGoodsPage() {
        // The hot words are loaded from the backend into autoLayout on start; the first chip reads
        // 车厘子.
        SearchActivity search = start(SearchActivity.class, new Intent().putExtra("TYPE", 1));
        FlowLayout hot = (FlowLayout) search.findViewById(R.id.autoLayout);
        assertEquals("车厘子", ((TextView) hot.getChildAt(0)).getText().toString());

        // Tapping search with an empty field only shows the tip toast.
        search.findViewById(R.id.txt_search).performClick();
        assertEquals(search.getString(R.string.tips_search_), ShadowToast.getTextOfLatestToast());

        // Tapping a hot word searches for it, hides the hot-word block, and lists a single goods
        // row.
        hot.getChildAt(0).performClick();
        shadowOf(search.getMainLooper()).idle();
        assertEquals(View.GONE, search.findViewById(R.id.layout_hot).getVisibility());
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        // The goods row opens HtmlActivity with the detail URL for goods id 101.
        HomeTestServer.row(list, 0).performClick();
        Intent goods = next(search);
        assertEquals(HtmlActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("http://m.shop.example/app-goods/detail?id=101", goods.getStringExtra("URL"));
    }

    @Test
    public void findPageOpensACategoryWhoseDoyensOpenTheirPages() {
        FindActivity find = start(FindActivity.class, new Intent());
        RecyclerView cates = (RecyclerView) find.findViewById(R.id.recyclerView);
        assertEquals(2, cates.getAdapter().getItemCount());
        // Category row 1 holds its own inner recyclerView_child list; tapping its first doyen
        // opens doyen_id 2.
        HomeTestServer.row((RecyclerView) HomeTestServer.row(cates, 1).findViewById(R.id.recyclerView_child), 0).performClick();
        assertEquals("http://m.shop.example/app-doyen/detail?doyen_id=2", next(find).getStringExtra("URL"));
        // The "more" link passes the whole DoyenCate as a serializable "doyen" extra, named 生活达人.
        HomeTestServer.row(cates, 1).findViewById(R.id.txt_cate_more).performClick();
        Intent more = next(find);
        DoyenCate cate = (DoyenCate) more.getSerializableExtra("doyen");
        assertEquals("生活达人", cate.getName());

        // The doyen page takes its title from that extra and lists one doyen, which opens the same
        // detail URL.
        DoyenActivity doyens = start(DoyenActivity.class, more);
        assertEquals("生活达人", doyens.getTitleBar().getTitleView().getText().toString());
        RecyclerView list = (RecyclerView) doyens.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        HomeTestServer.row(list, 0).performClick();
        assertEquals("http://m.shop.example/app-doyen/detail?doyen_id=2", next(doyens).getStringExtra("URL"));
    }

    @Test
    public void specialsShowTheirArticleCountAndOpenTheArticleList() {
        ArtSpecialActivity specials = start(ArtSpecialActivity.class, new Intent());
        RecyclerView list = (RecyclerView) specials.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = HomeTestServer.row(list, 0);
        // Each special row shows its article count, and a tap opens the article list for its
        // category id.
        assertEquals("2篇文章", ((TextView) first.findViewById(R.id.txt_count)).getText().toString());
        first.performClick();
        assertEquals("http://m.shop.example/app-article/list?cate_id=1", next(specials).getStringExtra("URL"));
    }
}

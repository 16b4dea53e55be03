/*
 * Exercises three tabs of MainActivity, plus pages hosted alone on it, against a server from
 * HomeTestServer that is started before each test and stopped after it. Tabs come from the
 * ViewPager's FragmentPagerAdapter, and their WebViews are reached through the nav_content frame.
 * Tests call the JavaScript bridge objects directly, or send events through RxBus1 or RxManager.
 * They then run the main looper, or pause and resume the activity, so the screen applies them.
 * Results are read from the shadow WebView's last loaded URL, started intents, cookies and adapter
 * data.
 */
package com.draleria.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.draleria.R;
import com.draleria.http.RxBus1;
import com.draleria.http.RxManager;
import com.draleria.model.Doyen;
import com.draleria.model.DoyenCate;
import com.draleria.model.Event;
import com.draleria.model.FollowStatus;
import com.draleria.model.SectionDoyen;
import com.draleria.model.User;
import com.draleria.ui.activity.MainActivity;
import com.draleria.ui.activity.home.DoyenActivity;
import com.draleria.ui.activity.home.HomeTestServer;
import com.draleria.ui.activity.home.SearchActivity;
import com.draleria.ui.activity.html.JavaScripInterface;
import com.draleria.ui.adapter.SectionDoyenAdapter;
import com.draleria.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import in.srain.cube.views.ptr.PtrFrameLayout;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home, find and group tabs inside the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private BackendServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        server = HomeTestServer.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        // One test installs a failing device location, so the default is restored here for later
        // tests.
        AMapLocationClient.setDeviceLocation(AMapLocationClient.DEFAULT_LOCATION);
        HomeTestServer.stop(server);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T tab(int position) {
        // Position 0 is home, 1 is find and 2 is group in these tests.
        return (T) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(position);
    }

    private static void post(String event, Object value) {
        // A new RxManager is used for each post; posting needs no subscription of its own.
        new RxManager().post(event, value);
    }

    /** A page of another version, put on the main screen as its own tab would be. */
    private <T extends Fragment> T hosted(T page) {
        // commitNow and an idle looper let the page create its view and start loading before it is
        // returned.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(main.getMainLooper()).idle();
        return page;
    }

    /**
     * Reports load error -2 for the last URL, which swaps an error view into nav_content. Tapping
     * that view's refresh button must put the WebView back as the first child.
     */
    private static void failThenRetry(Fragment tab) {
        WebView web = webView(tab);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
        FrameLayout content = (FrameLayout) tab.getView().findViewById(R.id.nav_content);
        content.getChildAt(0).findViewById(R.id.btn_refresh).performClick();
        assertEquals(web, content.getChildAt(0));
    }

    private static WebView webView(Fragment tab) {
        return (WebView) ((FrameLayout) tab.getView().findViewById(R.id.nav_content)).getChildAt(0);
    }

    private static Intent next(Activity activity) {
        // Pending main-thread work runs first, so an activity start that was posted is recorded
        // before it is read.
        shadowOf(activity.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homePageOpensFindTabDoyenListsSearchAndGetsNativeChanges() {
        FragmentHome home = tab(0);
        FragmentHome.HomeJsBridge js = (FragmentHome.HomeJsBridge) shadowOf(webView(home)).getJavascriptInterface("JSInterface");
        // This bridge call switches the pager to the find tab once the looper runs.
        js.openDoyenPage();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());

        js.openDoyenList("1", "美食达人");
        Intent doyens = next(main);
        assertEquals(DoyenActivity.class.getName(), doyens.getComponent().getClassName());
        assertEquals("1", ((DoyenCate) doyens.getSerializableExtra("doyen")).getDoyen_type());

        home.getView().findViewById(R.id.actionButton2).performClick();
        assertEquals(1, next(main).getIntExtra("TYPE", 0));

        // Action 517 carries article ids. On resume the home page receives them as one refreshLike
        // call with the ids joined by trailing commas, and the main activity's liked list is
        // emptied afterwards.
        Event<List<String>> liked = new Event<>();
        liked.action = 517;
        liked.data = Arrays.asList("5", "6");
        RxBus1.getInstance().send(liked);
        // Pausing and resuming is what delivers the pending event to the page.
        controller.pause().resume();
        assertEquals("javascript:refreshLike('5,6,')", shadowOf(webView(home)).getLastLoadedUrl());
        assertTrue(main.getLikedArticleIds().isEmpty());

        FollowStatus status = new FollowStatus();
        status.setDoyen_id("10005");
        status.setState(1);
        status.setCount(130);
        // EVENT_8 with a FollowStatus reaches the page as nativeChangeFocus(id,state,count).
        post("EVENT_8", status);
        shadowOf(main.getMainLooper()).idle();
        assertEquals("javascript:nativeChangeFocus(10005,1,130)", shadowOf(webView(home)).getLastLoadedUrl());
        // EVENT_9 with a string reaches the page quoted, inside nativeChangeJoin.
        post("EVENT_9", "7");
        shadowOf(main.getMainLooper()).idle();
        assertEquals("javascript:nativeChangeJoin('7')", shadowOf(webView(home)).getLastLoadedUrl());
    }

    @Test
    public void groupPageLoadsOnceReloadsAfterLoginAndServesTheBridge() {
        FragmentGroup group = tab(2);
        // The group page loads when its tab is shown.
        main.findViewById(R.id.tab_group).performClick();
        assertEquals("https://m.artshop.example/mobile-group/index", shadowOf(webView(group)).getLastLoadedUrl());

        JavaScripInterface js = (JavaScripInterface) shadowOf(webView(group)).getJavascriptInterface("JSInterface");
        // addPullToRefersh enables the pull-to-refresh frame once the looper runs.
        js.addPullToRefersh();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(group.getView().findViewById(R.id.store_house_ptr_frame).isEnabled());
        js.toSearch(1);
        assertEquals(SearchActivity.class.getName(), next(main).getComponent().getClassName());

        // After login, action 513 plus a pause and resume reloads the group page exactly once and
        // clears the activity's reload flag. It also puts the first part of the saved token, up to
        // ";", into the page's cookies.
        HomeTestServer.login("13800000001");
        Event<Object> login = new Event<>();
        login.action = 513;
        RxBus1.getInstance().send(login);
        controller.pause().resume();
        assertEquals(1, shadowOf(webView(group)).getReloadInvocations());
        assertTrue(!main.isGroupReloadNeeded());
        String page = "https://m.artshop.example/mobile-group/index";
        assertTrue(CookieManager.getInstance().getCookie(page).contains(PrefsUtil.getString("TOKEN", "").split(";")[0]));
        User.getUser().logout();
        // After logout, action 516 with another pause and resume removes the token cookie.
        login.action = 516;
        RxBus1.getInstance().send(login);
        controller.pause().resume();
        assertTrue(!CookieManager.getInstance().getCookie(page).contains("__TOKEN"));
    }

    @Test
    public void groupPageComesBackWhenRetriedAfterALoadError() {
        FragmentGroup group = tab(2);
        failThenRetry(group);
        assertEquals("https://m.artshop.example/mobile-group/index", shadowOf(webView(group)).getLastLoadedUrl());
    }

    @Test
    public void nearbyPageWaitsForARealFixLoadsOverHttpsAndComesBackOnRetry() {
        // Location permission is granted so the page asks for a fix. The first fix carries a
        // nonzero error code, so a toast shows and nothing loads.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AMapLocationClient.setDeviceLocation(new AMapLocation(0, 0, null, null, null, null) {
            @Override
            public int getErrorCode() {
                return 12; // a failed fix, as the location client reports one
            }
        });
        FragmentFresh nearby = hosted(FragmentFresh.newInstance());
        WebView web = webView(nearby);
        assertEquals("获取位置信息失败!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(web).getLastLoadedUrl());

        // With the default location back, two seconds of looper time let the page try again, load
        // over https and set a location cookie from the fix.
        AMapLocationClient.setDeviceLocation(AMapLocationClient.DEFAULT_LOCATION);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("https://m.app.example/mobile-fresh-main", shadowOf(web).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("https://m.app.example/").contains("__LOCATION=39.989,116.481"));
        failThenRetry(nearby);
    }

    @Test
    public void categoryPageComesBackWhenRetriedAfterALoadError() {
        FragmentHomeChild category = hosted(FragmentHomeChild.newInstance("http://m.shop.example/app-main/index?cat_id=1", -10));
        // The retry must reload the same category URL the page was created with.
        failThenRetry(category);
        assertEquals("http://m.shop.example/app-main/index?cat_id=1", shadowOf(webView(category)).getLastLoadedUrl());
    }

    @Test
    public void discoveryListsDoyensAndFollowsThem() {
        HomeTestServer.login("13800000002");
        final List<FollowStatus> posted = new ArrayList<>();
        RxManager watcher = new RxManager();
        watcher.on("EVENT_8", new Action1<Object>() {
            @Override
            public void call(Object o) {
                posted.add((FollowStatus) o);
            }
        });
        FragmentDiscovery find = tab(1);
        PtrFrameLayout ptr = (PtrFrameLayout) find.getView().findViewById(R.id.store_house_ptr_frame);
        ptr.setDurationToCloseHeader(0); // the header moves at once: no animation to play out
        ptr.setDurationToClose(0);
        // Showing the find tab starts the doyen load, and 500 ms of looper time lets it finish and
        // close the header.
        main.findViewById(R.id.tab_find).performClick();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = (RecyclerView) find.getView().findViewById(R.id.recyclerView);
        SectionDoyenAdapter adapter = (SectionDoyenAdapter) list.getAdapter();
        // Item 1 is doyen 10005 and item 3 is doyen 10006, as the later asserts use them.
        assertEquals(4, adapter.getData().size());
        Doyen cook = (Doyen) adapter.getItem(1).t;
        assertEquals(129, cook.getFollows());

        // Following moves the count from 129 to 130 and sets isFollow. It also posts EVENT_8 with
        // the new count, which the watcher records.
        HomeTestServer.row(list, 1).findViewById(R.id.btn_follow).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(1, cook.getIsFollow());
        assertEquals(130, cook.getFollows());
        assertEquals("10005", posted.get(0).getDoyen_id());
        assertEquals(130, posted.get(0).getCount());

        // A second tap unfollows and brings the count back to 129.
        HomeTestServer.row(list, 1).findViewById(R.id.btn_follow).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(0, cook.getIsFollow());
        assertEquals(129, cook.getFollows());

        FollowStatus elsewhere = new FollowStatus();
        elsewhere.setDoyen_id("10006");
        elsewhere.setState(1);
        // An EVENT_8 from elsewhere for 10006 sets that card to followed, even though the status
        // has no count; the card's count reads 78.
        post("EVENT_8", elsewhere);
        shadowOf(main.getMainLooper()).idle();
        Doyen tidy = (Doyen) adapter.getItem(3).t;
        assertEquals(1, tidy.getIsFollow());
        assertEquals(78, tidy.getFollows());
        // Removes the watcher's subscription so it does not outlive the test.
        watcher.clear();
    }
}

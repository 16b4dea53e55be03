/*
 * Exercises the delivery-address picker, keyword POI search, map view and city lists against the
 * AMap location client and geocode search, whose static setters this class drives. The usual
 * addresses come from an in-process BackendServer. Io work runs immediately, and the computation
 * scheduler is replaced by a TestScheduler, so typed searches wait until the test calls
 * advanceTimeBy. Every pick a screen makes is posted on the RxBus "EVENT_10" channel and collected
 * in picked; tests then check the first pick and that the screen finished. tearDown restores the
 * device location and the geocode result code, because both are static.
 */
package com.draleria.ui.activity.location;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.draleria.R;
import com.draleria.http.RetrofitApi;
import com.draleria.http.RxBus;
import com.draleria.http.UserCenter;
import com.draleria.model.AMapAddress;
import com.draleria.model.User;
import com.jaltevel.utils.adapter.BaseRecyclerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The location screens as their callers start them, with the device stand-in at its default fix
 * (北京市朝阳区花园路) and the local POI table; usual addresses come from the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationScreensTest {

    /**
     * Computation-scheduled work runs on this clock. Advancing it 100 ms, as the search tests do,
     * is what fires a typed search.
     */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Collects every EVENT_10 posting in arrival order; each test reads index 0, the first pick.
     */
    private final List<Object> picked = new ArrayList<>();
    private BackendServer server;
    /**
     * The exact observable returned by register is kept so tearDown can unregister that
     * subscription and no other.
     */
    private Observable<Object> event10;

    @Before
    public void setUp() {
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.immediate();
            }
        });
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return clock;
            }
        });
        server = BackendServer.start(0);
        RetrofitApi.setBaseUrl(server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The coarse location permission is granted up front, so screens ask the location client
        // for a fix rather than for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Subscribed before any screen opens, so no pick posted during setup is missed.
        event10 = RxBus.$().register("EVENT_10");
        event10.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                picked.add(o);
            }
        });
    }

    @After
    public void tearDown() {
        RxBus.$().unregister("EVENT_10", event10);
        AMapLocationClient.setDeviceLocation(AMapLocationClient.DEFAULT_LOCATION);
        // Puts back result code 1000, the value the geocode tests rely on unless they set another.
        GeocodeSearch.setResultCode(1000);
        User.getUser().logout();
        server.stop();
        RxJavaHooks.reset();
    }

    private static void idle() {
        // Runs one second of main-looper time, letting location callbacks and list updates land.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Texts of the rows a list shows (row text = first TextView's text). */
    private static List<String> rows(RecyclerView list) {
        // Reads the adapter's data rather than its views, so rows outside the laid-out area still
        // count. AMapAddress items give their POI name, and any other item its String.valueOf.
        List<String> texts = new ArrayList<>();
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) list.getAdapter();
        for (Object item : adapter.getData()) {
            texts.add(item instanceof AMapAddress ? ((AMapAddress) item).getPoiName() : String.valueOf(item));
        }
        return texts;
    }

    /** Taps the row of the list that shows the text. */
    private static void layOut(RecyclerView list) {
        // Gives the list a 400 × 4000 px frame, so rows become child views that tapRow and the
        // city-list test can walk.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 4000);
    }

    /**
     * Only laid-out children are searched, so a row lying below 4000 px would not be found. A
     * missing text fails the test with an AssertionError instead of tapping nothing.
     */
    private static void tapRow(RecyclerView list, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (shows(row, text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Depth-first match on the exact text of any TextView. Nested RecyclerViews are skipped, so
     * one row's inner list cannot match for it.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same seeded login as elsewhere, here passed as a plain Map; the saved user is what makes the
     * picker load usual addresses.
     */
    private void login() {
        Map<String, Object> login = new HashMap<>();
        login.put("mobile", "13800000001");
        login.put("password", "e14fcd72fc01736928c70c08a0328de5");
        UserCenter.ucLogin(login).toBlocking().first().getData().save();
    }

    @Test
    public void deliveryPickerShowsFixUsualAddressesAndNearbyAndPostsThePick() {
        login();
        LocationListActivity screen = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        idle();
        // The picker names the fix by its POI, shows two usual addresses in the head list, and
        // lists three nearby POIs.
        assertEquals("花园路创业大厦", ((TextView) screen.findViewById(R.id.txt_current_city)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_address).getVisibility());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recyclerView_head)).getAdapter().getItemCount());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        assertEquals("[花园路创业大厦, 花园路便民超市, 阳光花园小区]", rows(list).toString());

        tapRow(list, "阳光花园小区");
        // Tapping a nearby row posts the full AMapAddress, including street address and latitude,
        // then closes the picker.
        AMapAddress address = (AMapAddress) picked.get(0);
        assertEquals("阳光花园小区", address.getPoiName());
        assertEquals("北京市朝阳区花园路12号院", address.getAddress());
        assertEquals(39.9871, address.getLatitude(), 1e-6);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void usualAddressPickPostsItsDetailsAndPoint() {
        login();
        LocationListActivity screen = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        idle();
        // Usual-address rows are matched by their full address text; the pick still arrives as an
        // AMapAddress, with its longitude set.
        tapRow((RecyclerView) screen.findViewById(R.id.recyclerView_head), "北京市朝阳区望湖路15号望湖科技园写字楼");
        AMapAddress address = (AMapAddress) picked.get(0);
        assertEquals("北京市朝阳区望湖路15号望湖科技园写字楼", address.getPoiName());
        assertEquals(116.4835, address.getLongitude(), 1e-6);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void keywordSearchListsMatchesInTheGivenCity() {
        // With C_CITY given, the keyword search looks only in that city, so the match found is the
        // Shanghai one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiSearchActivity.class)
                .putExtra("C_CITY", "上海");
        PoiSearchActivity screen = Robolectric.buildActivity(PoiSearchActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.edt_search)).setText("阳光花园");
        clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        idle();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        assertEquals("[阳光花园小区]", rows(list).toString());

        tapRow(list, "阳光花园小区");
        assertEquals("上海市黄浦区福州路66弄", ((AMapAddress) picked.get(0)).getAddress());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchWithoutCitySearchesInTheLocatedCity() {
        PoiSearchActivity screen = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
        idle();
        // Without C_CITY, the title shows the located city and the search runs there.
        assertEquals("北京市", ((TextView) screen.findViewById(R.id.titleBar_name)).getText().toString());
        ((EditText) screen.findViewById(R.id.edt_search)).setText("阳光花园");
        clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        idle();
        // around the first match only: 东郊阳光花园小区 lies 6 km off
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        assertEquals("[阳光花园小区]", rows(list).toString());
        ((EditText) screen.findViewById(R.id.edt_search)).setText("火星基地");
        clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        idle();
        assertEquals("[]", rows(list).toString());
    }

    private static RecyclerView tab(MapViewActivity screen, int index) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // The fragment getItem returns must already have its view, since the helper reads the list
        // straight from page.getView().
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        return (RecyclerView) page.getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void mapCentresOnTheFixAndListsNearbyPoisPerTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class)
                .putExtra("C_CITY", "");
        // An empty C_CITY behaves like none: the title shows the located city.
        MapViewActivity screen = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        idle();
        AMap map = ((MapView) screen.findViewById(R.id.mapview)).getMap();
        assertEquals("北京市", ((TextView) screen.findViewById(R.id.titleBar_name)).getText().toString());
        // The camera starts on the fix at latitude 39.9890, and the my-location dot is set.
        assertEquals(39.9890, map.getCameraPosition().target.latitude, 1e-6);
        assertNotNull("my-location dot", map.getMyLocation());
        // the own position (at 花园路创业大厦) heads the 7 POIs; one marker, on the fix
        assertEquals(8, rows(tab(screen, 0)).size());
        assertEquals("花园路创业大厦", rows(tab(screen, 0)).get(0));
        assertEquals(1, map.getMapScreenMarkers().size());
        assertEquals(39.9890, map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);

        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabs);
        // Selecting tab 2 loads that tab's POI category, which lists two residential rows.
        tabs.getTabAt(2).select();
        idle();
        assertEquals("[阳光花园小区, 绿荫家园小区]", rows(tab(screen, 2)).toString());

        tapRow(tab(screen, 2), "绿荫家园小区");
        assertEquals("绿荫家园小区", ((AMapAddress) picked.get(0)).getPoiName());
        assertTrue(screen.isFinishing());
    }

    /** Taps the screen's title, which opens its city list, and returns that list. */
    private static CityFragment openCities(FragmentActivity screen) {
        // The title tap shows a CityFragment; it is found among the support fragments, and a
        // missing one fails the test.
        screen.findViewById(R.id.titleBar_name).performClick();
        idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof CityFragment) {
                return (CityFragment) f;
            }
        }
        throw new AssertionError("no city list");
    }

    @Test
    public void cityPickedFromTheListRecentresTheMap() {
        MapViewActivity screen = Robolectric.buildActivity(MapViewActivity.class).setup().get();
        idle();
        CityFragment cities = openCities(screen);
        assertEquals("北京市", ((TextView) cities.getView().findViewById(R.id.txt_current_city)).getText().toString());
        RecyclerView list = (RecyclerView) cities.getView().findViewById(R.id.rv);
        // Picking 上海 hides the city list and renames the title.
        tapRow(list, "上海");
        idle();
        assertTrue(cities.isHidden());
        assertEquals("上海", ((TextView) screen.findViewById(R.id.titleBar_name)).getText().toString());
        AMap map = ((MapView) screen.findViewById(R.id.mapview)).getMap();
        // The camera moves to 31.2304 and the single marker moves with it, replacing the fix
        // marker rather than adding a second one.
        assertEquals(31.2304, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(1, map.getMapScreenMarkers().size());
        assertEquals(31.2304, map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals("[广场金融大厦, 阳光花园小区, 黄浦实验学校]", rows(tab(screen, 0)).toString());
    }

    @Test
    public void cityListIsSortedByPinyinAndShowsTheLocatedCity() {
        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class).setup().get();
        idle();
        assertEquals("北京市", ((TextView) screen.findViewById(R.id.titleBar_name)).getText().toString());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv);
        // Each child is read as a TextView, so the list must hold only city rows. The order is
        // pinyin: 成都 (cheng) comes before 重庆 (chong), and 厦门 (xiam) before 西安 (xian), since m
        // sorts before n.
        layOut(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        assertEquals("[北京, 成都, 重庆, 广州, 杭州, 南京, 上海, 深圳, 天津, 武汉, 厦门, 西安]", names.toString());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void failedFixIsNotTakenForThePositionAndLocatingGoesOn() {
        // A fix that carries a nonzero error code, given to three screens at once; each must
        // report the failure instead of showing the 0,0 point.
        AMapLocation failed = new AMapLocation(0, 0, "", "", "", "");
        failed.setErrorCode(12);
        failed.setErrorInfo("缺少定位权限");
        AMapLocationClient.setDeviceLocation(failed);
        LocationListActivity picker = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        LocationActivity cityPage = Robolectric.buildActivity(LocationActivity.class).setup().get();
        PoiSearchActivity search = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
        CityFragment cities = openCities(search);
        assertTrue(ShadowToast.showedToast("获取位置信息失败!"));

        // After the good fix is restored, two seconds of looper time let every screen retry. All
        // of them end up showing the located place, proving that locating kept going after the
        // failure.
        AMapLocationClient.setDeviceLocation(AMapLocationClient.DEFAULT_LOCATION);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("花园路创业大厦", text(picker.findViewById(R.id.txt_current_city)));
        assertEquals(3, rows((RecyclerView) picker.findViewById(R.id.recyclerView)).size());
        assertEquals("北京市", text(cityPage.findViewById(R.id.titleBar_name)));
        assertEquals("北京市", text(search.findViewById(R.id.titleBar_name)));
        assertEquals("北京市", text(cities.getView().findViewById(R.id.txt_current_city)));
    }

    @Test
    public void failedGeocodeLeavesTheSearchAndTheMapAsTheyWere() {
        // A result code other than the default 1000 makes the geocode step fail.
        GeocodeSearch.setResultCode(1804);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiSearchActivity.class)
                .putExtra("C_CITY", "上海");
        PoiSearchActivity search = Robolectric.buildActivity(PoiSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.edt_search)).setText("阳光花园");
        clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        idle();
        // With the geocode failing, the Shanghai search lists nothing.
        assertEquals("[]", rows((RecyclerView) search.findViewById(R.id.recyclerView)).toString());

        MapViewActivity screen = Robolectric.buildActivity(MapViewActivity.class).setup().get();
        idle();
        tapRow((RecyclerView) openCities(screen).getView().findViewById(R.id.rv), "上海");
        idle();
        AMap map = ((MapView) screen.findViewById(R.id.mapview)).getMap();
        // Picking 上海 then leaves the camera on the Beijing fix, and tab 0 still starts with the
        // own position.
        assertEquals(39.9890, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals("花园路创业大厦", rows(tab(screen, 0)).get(0));
    }
}

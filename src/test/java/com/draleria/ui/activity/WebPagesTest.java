/*
 * Drives HtmlActivity, GoodsDetailActivity, ManageKeeperActivity and ShowPhotoActivity the way
 * their pages would. It calls the registered JSInterface objects directly and feeds URLs to the
 * WebViewClient. It then checks started intents, bus events, loaded URLs, cookies and toasts.
 * HomeTestServer supplies the backend and logins for each test. Where a page calls from WebView's
 * bridge thread, a thread named JavaBridge makes the call, and the main looper is idled afterward
 * so posted work runs.
 */
package com.draleria.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.draleria.R;
import com.draleria.http.RxBus1;
import com.draleria.http.RxManager;
import com.draleria.model.Event;
import com.draleria.model.OrderInfo;
import com.draleria.model.PrivateMessage;
import com.draleria.ui.activity.cart.SettlementActivity;
import com.draleria.ui.activity.cart.SingleCartActivity;
import com.draleria.ui.activity.home.HomeTestServer;
import com.draleria.ui.activity.html.JavaScripInterface;
import com.draleria.ui.activity.usercenter.UserCentreServer;
import com.draleria.ui.activity.usercenter.login.LoginActivity;
import com.draleria.ui.activity.usercenter.message.PrivateMsgActivity;
import com.lidong.photopicker.PhotoPickerActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import rx.Subscription;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HtmlActivity's JS bridge, GoodsDetailActivity, ManageKeeperActivity and the photo post, as a page would call them. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = HomeTestServer.start();
    }

    @After
    public void tearDown() {
        // Restores the CANCEL answer so a test that set SUCCESS does not affect later ones.
        UMShareAPI.setAnswer(UMShareAPI.Answer.CANCEL, null);
        HomeTestServer.stop(server);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass fills in the component, so callers pass only the extras.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static HtmlActivity page() {
        // An article URL on the app's own host, used as the standard page in these tests.
        return open(HtmlActivity.class, new Intent().putExtra("URL", "http://m.shop.example/app-article/detail?id=1"));
    }

    private static WebView webView(Activity activity) {
        return (WebView) ((FrameLayout) activity.findViewById(R.id.container)).getChildAt(0);
    }

    private static <T> T bridge(Activity activity) {
        // Unchecked cast chosen by the caller's target type, which must match the activity's
        // bridge class.
        return (T) shadowOf(webView(activity)).getJavascriptInterface("JSInterface");
    }

    private static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        // Idles first so that any start posted to the main looper has been recorded.
        shadowOf(activity.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void photoPostNeedsLoginThenOpensThePostScreen() {
        HtmlActivity page = page();
        JavaScripInterface js = bridge(page);
        // Without a login, the post request opens LoginActivity instead.
        js.toSay("7");
        shadowOf(page.getMainLooper()).idle();
        assertOpens(LoginActivity.class, shadowOf(page).getNextStartedActivity());

        HomeTestServer.login("13800000001");
        // Once logged in, the post opens ShowPhotoActivity for result with request code 909 and
        // the tid passed through.
        js.toShow("7");
        ShadowActivity.IntentForResult post = nextForResult(page);
        assertOpens(ShowPhotoActivity.class, post.intent);
        assertEquals("7", post.intent.getStringExtra("tid"));
        assertEquals(909, post.requestCode);
    }

    @Test
    public void cartAndLikeFlagsArePostedOnBackAndCartOpensForResult() {
        final List<Event> events = new ArrayList<>();
        // Collects every event posted on the bus; it is unsubscribed at the end so later tests'
        // events are not added.
        Subscription bus = RxBus1.getInstance().toObserverable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                events.add((Event) o);
            }
        });
        HtmlActivity page = page();
        JavaScripInterface js = bridge(page);
        js.toShopCart();
        ShadowActivity.IntentForResult cart = nextForResult(page);
        assertOpens(SingleCartActivity.class, cart.intent);
        assertEquals(777, cart.requestCode);

        // These calls only record state; the matching events come out when back is pressed.
        js.cartChanged();
        js.likeEvent("3");
        js.likeEvent("4");
        // Liking 3 twice cancels it: the sequence 3, 4, 3 leaves only 4 in the event data.
        js.likeEvent("3");
        page.onBackPressed();
        // Event order is the cart refresh (512) first, then the like list (517).
        assertEquals(512, events.get(0).action);
        assertTrue(events.get(0).refresh);
        assertEquals(517, events.get(1).action);
        assertEquals(Arrays.asList("4"), events.get(1).data);
        bus.unsubscribe();
    }

    @Test
    public void shareFetchesTheShareInfoAndReportsTheAnswer() {
        // Makes the share call answer success so the success toast can be checked.
        UMShareAPI.setAnswer(UMShareAPI.Answer.SUCCESS, null);
        HtmlActivity page = page();
        ((JavaScripInterface) bridge(page)).share("101", "1");
        shadowOf(page.getMainLooper()).idle();
        // The share call only fetches the share info; the dialog opens from the title bar's right
        // button.
        page.getTitleBar().getRightButton().performClick();
        shadowOf(page.getMainLooper()).idle();
        // Clicking txt_wx in the share dialog runs the share, which gets the preset answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_wx).performClick();
        shadowOf(page.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareTypeSixCalledOnTheBridgeThreadOpensTheDialogAtOnce() throws Exception {
        HtmlActivity page = page();
        final JavaScripInterface js = bridge(page);
        // Named like WebView's bridge thread; share type 6 then opens the dialog without the title
        // button press.
        Thread javaBridge = new Thread(new Runnable() {
            @Override
            public void run() {
                js.share("10004", "6");
            }
        }, "JavaBridge");
        javaBridge.start();
        // join makes sure the bridge call has finished before the main looper is idled.
        javaBridge.join();
        shadowOf(page.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.draleria.widget.ShareDialog);
        // the invitation's share info arrives and goes to the share stand-in, which answers "cancelled"
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_wx).performClick();
        shadowOf(page.getMainLooper()).idle();
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void directBuyOnTheBridgeThreadConfirmsTheOrderFirst() throws Exception {
        HomeTestServer.login("13800000001");
        HtmlActivity page = page();
        final JavaScripInterface js = bridge(page);
        Thread javaBridge = new Thread(new Runnable() {
            @Override
            public void run() {
                // With these arguments, the buy call leads to an order confirmation screen with
                // TAG 1, TYPE 0 and a cart extra.
                js.sendOffered("1011", "101", 3, "", "2");
            }
        }, "JavaBridge");
        javaBridge.start();
        javaBridge.join();
        shadowOf(page.getMainLooper()).idle();
        Intent confirm = shadowOf(page).getNextStartedActivity();
        assertOpens(com.draleria.ui.activity.cart.CreateOrderActivity.class, confirm);
        assertEquals(1, confirm.getIntExtra("TAG", -1));
        assertEquals(0, confirm.getIntExtra("TYPE", -1));
        assertTrue(confirm.getSerializableExtra("CART") != null);

        // After a second user logs in, a freshly opened page's cookie must carry the new token.
        HomeTestServer.login("13800000002");
        page();
        // Keeps the part before the first semicolon; for example, "__TOKEN=abc; path=/" gives
        // "__TOKEN=abc".
        String token = com.draleria.util.PrefsUtil.getString("TOKEN", "").split(";")[0];
        assertTrue(android.webkit.CookieManager.getInstance().getCookie("http://m.shop.example/").contains(token));
    }

    @Test
    public void rewardPaysThroughTheCheckoutAndTellsThePage() {
        HtmlActivity page = page();
        ((JavaScripInterface) bridge(page)).reward("RW1001", "6.60");
        // The reward opens the checkout for result with the order number, the amount "6.60" parsed
        // to 6.6, and payType 0.
        ShadowActivity.IntentForResult pay = nextForResult(page);
        assertOpens(SettlementActivity.class, pay.intent);
        OrderInfo order = (OrderInfo) pay.intent.getSerializableExtra("ORDERINFO");
        assertEquals("RW1001", order.getOrder_sn());
        assertEquals(6.6f, order.getOrder_amount(), 0.001f);
        assertEquals(0, pay.intent.getIntExtra("payType", -1));

        // Returning RESULT_OK for that request makes the page run rewardOk in its WebView.
        shadowOf(page).receiveResult(pay.intent, Activity.RESULT_OK, null);
        assertEquals("javascript:rewardOk()", shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void focusChangeFromOnePageReachesTheOpenPages() {
        HtmlActivity page = page();
        ((JavaScripInterface) bridge(page)).sendFocusState("10005", 1, 129);
        shadowOf(page.getMainLooper()).idle();
        // The arguments 10005, 1 and 129 come back in the same order inside the JavaScript call
        // loaded into the page.
        assertEquals("javascript:nativeChangeFocus(10005,1,129)", shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void goodsDetailOpensCartAndSendsLinksToTheirScreens() {
        GoodsDetailActivity goods = open(GoodsDetailActivity.class, new Intent().putExtra("URL", "http://m.shop.example/app-goods/detail?id=101"));
        ((GoodsDetailActivity.JSInterface) bridge(goods)).toShopCart();
        // The goods page's bridge opens the same cart screen as HtmlActivity's.
        assertOpens(SingleCartActivity.class, nextForResult(goods).intent);

        WebView web = webView(goods);
        // Another goods detail link opens a new GoodsDetailActivity instead of loading in place;
        // an article link opens HtmlActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.shop.example/app-goods/detail?id=102");
        assertOpens(GoodsDetailActivity.class, shadowOf(goods).getNextStartedActivity());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.shop.example/app-article/detail?id=1");
        assertOpens(HtmlActivity.class, shadowOf(goods).getNextStartedActivity());
    }

    @Test
    public void outsideLinksOpenInTheBrowserAndOutsidePagesGetNoSession() {
        HomeTestServer.login("13800000001");
        String partner = "http://shop.partner.example/app-goods/detail?id=7";
        GoodsDetailActivity goods = open(GoodsDetailActivity.class, new Intent().putExtra("URL", partner));
        // String.valueOf turns a missing cookie into the string "null", so contains still works
        // when no cookie exists.
        assertTrue(!String.valueOf(android.webkit.CookieManager.getInstance().getCookie(partner)).contains("__TOKEN"));
        WebView web = webView(goods);
        // A link to another host goes to the system browser as ACTION_VIEW with the same URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, partner);
        Intent browser = shadowOf(goods).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(partner, browser.getDataString());

        // an order's tracking page on the carrier's site, then a link from one of the app's pages
        String track = "http://www.express.example/track?no=SF1001";
        // Opening a carrier page must not set the session cookie for that host either.
        open(HtmlActivity.class, new Intent().putExtra("URL", track));
        assertTrue(!String.valueOf(android.webkit.CookieManager.getInstance().getCookie(track)).contains("__TOKEN"));
        HtmlActivity page = page();
        web = webView(page);
        // From one of the app's own pages, the same outside link also leaves the app.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, track);
        assertEquals(track, shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void butlerPageDialsAndOpensPrivateMessages() {
        ManageKeeperActivity keeper = open(ManageKeeperActivity.class, new Intent().putExtra("URL", "http://m.shop.example/mobile-butler-main/"));
        // The butler screen sets its own title text.
        assertEquals("管家助手", keeper.getTitleBar().getTitleView().getText().toString());
        ManageKeeperActivity.JSInterface js = bridge(keeper);
        js.callPhone("13800000004");
        // ACTION_DIAL with a tel: URI only opens the dialer, so no call permission is involved.
        Intent dial = shadowOf(keeper).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000004", dial.getDataString());

        js.sendPrivateMsg("10004", "王管家");
        // Idled so a start posted to the main looper is recorded.
        shadowOf(keeper.getMainLooper()).idle();
        Intent msg = shadowOf(keeper).getNextStartedActivity();
        assertOpens(PrivateMsgActivity.class, msg);
        // Only the uid is checked; it becomes the message's touid.
        assertEquals("10004", ((PrivateMessage) msg.getSerializableExtra("MESSAGE")).getTouid());
    }

    @Test
    public void photoPostUploadsThePickedPhotoAndPostsTheComment() throws Exception {
        HomeTestServer.login("13800000001");
        final List<Object> joined = new ArrayList<>();
        RxManager watcher = new RxManager();
        // Records what a successful post sends on EVENT_9; the watcher is cleared at the end.
        watcher.on("EVENT_9", new Action1<Object>() {
            @Override
            public void call(Object o) {
                joined.add(o);
            }
        });
        ShowPhotoActivity post = open(ShowPhotoActivity.class, new Intent().putExtra("tid", "7"));
        GridView grid = (GridView) post.findViewById(R.id.gridView);
        // With no photos yet, cell 0 opens the picker allowing 6 picks and no preselection.
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = nextForResult(post);
        assertOpens(PhotoPickerActivity.class, pick.intent);
        assertEquals(6, pick.intent.getIntExtra(PhotoPickerActivity.EXTRA_SELECT_COUNT, 0));
        assertTrue(pick.intent.getStringArrayListExtra(PhotoPickerActivity.EXTRA_DEFAULT_SELECTED_LIST).isEmpty());

        // A picture file path under the cache dir, returned as the picker's result.
        String photo = UserCentreServer.photo(post.getCacheDir(), "picked.png");
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(photo));
        shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        // One picked photo gives 2 cells, so the grid keeps one cell beyond the photos.
        assertEquals(2, grid.getAdapter().getCount());
        // Cell 0 now holds the photo, so the click previews the picked list instead of picking
        // again.
        grid.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList(photo), nextForResult(post).intent.getStringArrayListExtra(com.lidong.photopicker.PhotoPreviewActivity.EXTRA_PHOTOS));

        ((android.widget.EditText) post.findViewById(R.id.edt_content)).setText("好吃又新鲜");
        // The right text button publishes the typed text with the photo.
        post.getTitleBar().getRightTextButton().performClick();
        shadowOf(post.getMainLooper()).idle();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        assertTrue(post.isFinishing());
        // The post sends the topic id 7 on EVENT_9 exactly once.
        assertEquals(Arrays.<Object>asList("7"), joined);
        watcher.clear();
    }
}

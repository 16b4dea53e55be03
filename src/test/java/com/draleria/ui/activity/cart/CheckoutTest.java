/*
 * Runs the checkout flow under Robolectric against an in-process BackendServer: confirming a cart,
 * picking an address and an identity card, creating the order, the cashier's pay buttons and back
 * handling, joining as a member, and the result pages. Io-scheduled Rx work is made synchronous,
 * so every api call has answered before the next assertion. Each test logs in a seeded mobile
 * number and builds its screen's intent the way the app does, through form and confirm or cashier.
 * Results from picker screens are handed back with receiveResult, because the shadowed activities
 * are not chained. tearDown puts every static it touched back, so later tests start clean.
 */
package com.draleria.ui.activity.cart;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.draleria.R;
import com.draleria.http.Goods;
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.RetrofitApi;
import com.draleria.http.UserCenter;
import com.draleria.model.GoodsInfo;
import com.draleria.model.OrderInfo;
import com.draleria.model.ReqOrder;
import com.draleria.model.ResComfirmCart;
import com.draleria.model.User;
import com.draleria.ui.activity.usercenter.address.AddressActivity;
import com.draleria.ui.activity.usercenter.ident.IdentListActivity;
import com.draleria.ui.activity.usercenter.order.OrderActivity;
import com.draleria.widget.CommonDialog;
import com.draleria.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order confirmation, address and identity pick, order creation and the cashier, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Started fresh for each test; its base URL is installed into RetrofitApi before any call is
     * made.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        // With io swapped for immediate, every subscribeOn(io) call runs on the caller. A blocking
        // first() or a screen's request has therefore finished when the next line runs.
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler s) {
                return Schedulers.immediate();
            }
        });
        // Port 0 lets the server take any free port. setBaseUrl must follow, or Retrofit would
        // still point at the previous test's stopped server.
        server = BackendServer.start(0);
        RetrofitApi.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        // Both pay answers are static, so they are put back here. Otherwise the success answer set
        // in the cashier test would leak into later tests.
        PayTask.setAnswer(null);
        WXAPIFactory.setAnswer(-2);
        // Logs out while the server is still up. Otherwise the saved user would carry over into
        // the next test, which may log in as someone else.
        User.getUser().logout();
        server.stop();
        // Removes the immediate io hook, so code that runs after this class gets the real
        // schedulers again.
        RxJavaHooks.reset();
    }

    /**
     * Blocks for the first login response and saves its user data, so screens opened afterwards
     * see that account; every test that creates or confirms an order calls it first.
     */
    private static void login(String mobile) {
        Request login = new Request();
        login.put("mobile", mobile);
        login.put("password", "e14fcd72fc01736928c70c08a0328de5");
        UserCenter.ucLogin(login).toBlocking().first().getData().save();
    }

    /** The orderForm FragmentCart sends for one goods, address and coupon left empty. */
    private static String form(long goodsId, long skuId, int number) {
        // One ReqGoods with the given goods, sku and count; the list is a singleton, so the form
        // always carries exactly one line.
        ReqOrder.ReqGoods goods = new ReqOrder.ReqGoods();
        goods.setGoods_id(goodsId);
        goods.setSku_id(skuId);
        goods.setGoods_number(number);
        ReqOrder order = new ReqOrder();
        order.setGoods(Collections.singletonList(goods));
        // The empty address_id is written as the literal text "address_id":"" in the JSON;
        // cashier() finds and replaces exactly that text, so the field name and the empty value
        // must not change.
        order.setAddress_id("");
        order.setCoupon_id("");
        return new Gson().toJson(order);
    }

    /**
     * Posts category 0, version "2.0" and the form to OrderConfirm and returns the confirmed cart;
     * createOrder passes it on as the CART extra.
     */
    private static ResComfirmCart confirm(long goodsId, long skuId, int number) {
        Request request = new Request();
        request.put("category", 0);
        request.put("version", "2.0");
        request.put("orderForm", form(goodsId, skuId, number));
        return Order.OrderConfirm(request).toBlocking().first().getData();
    }

    /**
     * setup() takes the activity through create, start and resume; the idle that follows lets
     * requests and posted callbacks land before the caller asserts on views.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(activity);
        return activity;
    }

    private static void idle(Activity activity) {
        // idleFor advances the looper clock by one second, so messages posted with a delay of up
        // to one second run as well, not only those already due.
        shadowOf(activity.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The countdown test passes TAG 1 and COUNTDOWN 3 to get a closing timer; these flows pass 0
     * for both, and TAG 0 also reaches the cashier, as checked after submit.
     */
    private static CreateOrderActivity createOrder(ResComfirmCart cart) {
        return start(CreateOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateOrderActivity.class)
                .putExtra("TAG", 0).putExtra("COUNTDOWN", 0).putExtra("CART", cart));
    }

    /**
     * Account 13800000002 has no address, so opening the order screen raises the no-address dialog
     * at once. Its cancel button starts AddressActivity for a result, with request code 200 and
     * NEEDBACK true.
     */
    @Test
    public void orderWithoutAddressAsksForOneAndTakesThePickedAddress() {
        login("13800000002");
        CreateOrderActivity screen = createOrder(confirm(107, 1071, 2));
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("您尚未创建收货地址哦!", dialog.titleView.getText().toString());
        assertEquals("添加新地址", dialog.cancelView.getText().toString());
        dialog.cancelView.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddressActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(200, asked.requestCode);
        assertTrue(asked.intent.getBooleanExtra("NEEDBACK", false));

        // The captured intent is replayed as a real AddressActivity. onRightClick, the three field
        // edits and btn_save add one address, which becomes row 0 after the idle.
        AddressActivity book = start(AddressActivity.class, asked.intent);
        book.onRightClick();
        ((TextView) book.findViewById(R.id.edt_name)).setText("小红");
        ((TextView) book.findViewById(R.id.edt_mobile)).setText("13800000002");
        ((TextView) book.findViewById(R.id.edt_details)).setText("深圳市南山区科技园1号");
        book.findViewById(R.id.btn_save).performClick();
        idle(book);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) book.findViewById(R.id.recyclerView);
        // The list has no parent that lays it out. It is measured and laid out by hand so
        // findViewHolderForAdapterPosition returns a holder instead of null.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Because NEEDBACK was set, tapping the row ends the address book with RESULT_OK and the
        // picked address in its result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());

        // The result is handed to the order screen by hand, together with the original request
        // intent, so onActivityResult sees request code 200.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(book).getResultIntent());
        idle(screen);
        assertEquals("小红", text(screen, R.id.txt_address_name));
        assertEquals("深圳市南山区科技园1号", text(screen, R.id.txt_address_detail));

        screen.findViewById(R.id.button).performClick(); // fresh goods wait for a delivery time
        assertEquals("请选择配送时间", ShadowToast.getTextOfLatestToast());
        list = (android.support.v7.widget.RecyclerView) screen.findViewById(R.id.recyclerView);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Row 1 holds the delivery-time picker. tv_wheel_complete closes the wheel dialog with its
        // current choice, after which submit gets past the toast and opens the cashier.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_dispatch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wheel_complete).performClick();
        screen.findViewById(R.id.button).performClick();
        idle(screen);
        assertEquals(SettlementActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void submitCreatesTheOrderWithThePickedIdentityAndOpensTheCashier() {
        login("13800000001"); // has addresses; 501 is the default
        // Two identity cards are added through the api. The first one added shows as the card in
        // use, and the second becomes row 1 of the identity list.
        Request ident = new Request();
        ident.put("realname", "王小明");
        ident.put("card_number", "11010519900307123X");
        UserCenter.ucuserIdcardAdd(ident).toBlocking().first();
        ident.put("realname", "李小明");
        ident.put("card_number", "110105199003071236");
        UserCenter.ucuserIdcardAdd(ident).toBlocking().first();

        CreateOrderActivity screen = createOrder(confirm(104, 1041, 3));
        assertEquals("小明", text(screen, R.id.txt_address_name));
        assertEquals("王小明", text(screen, R.id.txt_ident_use));
        // The total is 3 × ￥38.00 = ￥114.00, since cashier() shows one unit of goods 104 / sku
        // 1041 at ￥38.00.
        assertEquals("合计：￥114.00", text(screen, R.id.txt_sub));

        screen.findViewById(R.id.layout_ident).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // NEEDBACK arrives here as an int and the list is not started for a result. Tapping row 1
        // finishes the list and updates the order screen without any receiveResult.
        assertEquals(1, pick.getIntExtra("NEEDBACK", 0));
        IdentListActivity idents = start(IdentListActivity.class, pick);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) idents.findViewById(R.id.recyclerView);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(screen);
        assertTrue(idents.isFinishing());
        assertEquals("李小明", text(screen, R.id.txt_ident_use));

        screen.findViewById(R.id.layout_voucher).performClick(); // the re-confirm keeps the picked card
        ShadowActivity.IntentForResult coupon = shadowOf(screen).getNextStartedActivityForResult();
        // The coupon screen's answer is faked with couponId "1". The re-confirm that follows takes
        // ￥114.00 down to ￥104.00, i.e. ￥10 off.
        shadowOf(screen).receiveResult(coupon.intent, Activity.RESULT_OK, new Intent().putExtra("couponId", "1"));
        idle(screen);
        assertEquals("新人专享券", text(screen, R.id.txt_vocher_use));
        assertEquals("合计：￥104.00", text(screen, R.id.txt_sub));
        assertEquals("李小明", text(screen, R.id.txt_ident_use));

        screen.findViewById(R.id.button).performClick();
        idle(screen);
        Intent cashier = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettlementActivity.class.getName(), cashier.getComponent().getClassName());
        // The cashier receives the created OrderInfo as a serializable extra; its amount must
        // match the discounted total shown before submit.
        OrderInfo order = (OrderInfo) cashier.getSerializableExtra("ORDERINFO");
        assertEquals(104.0f, order.getOrder_amount(), 0.001);
        assertEquals(0, cashier.getIntExtra("TAG", -1));
        assertFalse(screen.isFinishing()); // TAG 0: stays below the cashier
        // After the order is created, the user's server-side cart is empty, read back through
        // goodsCartList.
        assertTrue(Goods.goodsCartList(new Request()).toBlocking().first().getData().getGoods().isEmpty());
    }

    /**
     * Creates an order directly for one unit of 104/1041, with address 501 spliced into the form
     * text in place of the empty id, and opens the cashier on it. payType is passed through; the
     * back-press test shows -1 asks before leaving and 0 leaves at once.
     */
    private SettlementActivity cashier(int payType) {
        Request request = new Request();
        request.put("category", 0);
        request.put("orderForm", form(104, 1041, 1).replace("\"address_id\":\"\"", "\"address_id\":\"501\""));
        OrderInfo order = Order.OrderCreate(request).toBlocking().first().getData();
        return start(SettlementActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettlementActivity.class)
                .putExtra("ORDERINFO", order).putExtra("TAG", 0).putExtra("TYPE", 0).putExtra("payType", payType));
    }

    /**
     * The pay result comes back from another thread, so the main looper is idled repeatedly. There
     * are at most 50 rounds of 1 s looper time plus 20 ms real sleep, and the loop stops as soon
     * as the screen finishes. An interrupt simply ends the wait.
     */
    private static void waitForPayThread(Activity activity) {
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            idle(activity);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    public void cashierPaysThroughWechatAndAlipayStandIns() {
        login("13800000001");
        SettlementActivity screen = cashier(-1);
        assertEquals("￥38.00", text(screen, R.id.textView1));

        // With no com.tencent.mm package installed, the wechat_pay button only toasts. Installing
        // a PackageInfo under that name in the shadow package manager lets the next tap start
        // WXPayEntryActivity.
        screen.findViewById(R.id.wechat_pay).performClick();
        assertEquals("未安装微信客户端!", ShadowToast.getTextOfLatestToast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        screen.findViewById(R.id.wechat_pay).performClick();
        idle(screen);
        Intent answer = shadowOf(screen).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The entry screen is started with the captured intent. With the answer left at its
        // tearDown value, it reports the cancel toast on the cashier.
        start(WXPayEntryActivity.class, answer);
        idle(screen);
        assertEquals("取消支付!", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.ali_pay).performClick(); // the stand-in answers "cancelled"
        waitForPayThread(screen);
        // After a cancelled ali_pay the cashier stays open and starts nothing, so the later
        // success can be told apart.
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // With this answer set, the ali_pay tap ends by opening PaySucActivity, passing on the
        // cashier's TAG 0.
        PayTask.setAnswer("resultStatus={9000};memo={};result={}");
        screen.findViewById(R.id.ali_pay).performClick();
        waitForPayThread(screen);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaySucActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("TAG", -1));
    }

    @Test
    public void leavingTheCashierAsksFirstUnlessItIsAReward() {
        login("13800000001");
        SettlementActivity screen = cashier(-1);
        screen.onBackPressed();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认离开收银台吗?", dialog.titleView.getText().toString());
        assertFalse(screen.isFinishing());
        // Only the dialog's confirm button finishes the cashier, and it opens the order list on
        // the way out.
        dialog.sureView.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(OrderActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A cashier opened with payType 0 finishes on back directly, with no dialog.
        SettlementActivity reward = cashier(0);
        reward.onBackPressed();
        assertTrue(reward.isFinishing());
    }

    @Test
    public void joiningAsMemberOpensTheCashierForTheMemberOrder() {
        login("13800000001");
        MemberActivity screen = start(MemberActivity.class, new Intent(RuntimeEnvironment.getApplication(), MemberActivity.class));
        // The join button creates the member order and starts the cashier for a result with
        // payType 2 and an amount of ￥99.00.
        screen.findViewById(R.id.button).performClick();
        idle(screen);
        ShadowActivity.IntentForResult pay = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SettlementActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(2, pay.intent.getIntExtra("payType", -1));
        assertEquals(99.0f, ((OrderInfo) pay.intent.getSerializableExtra("ORDERINFO")).getOrder_amount(), 0.001);
        // Feeding RESULT_OK back with no data is enough for the member screen to finish.
        shadowOf(screen).receiveResult(pay.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void confirmationCountdownClosesTheScreen() {
        login("13800000001");
        // start() has already idled one second here, so the screen is checked to be still open
        // before the remaining three seconds are run.
        CreateOrderActivity screen = start(CreateOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CreateOrderActivity.class).putExtra("TAG", 1).putExtra("COUNTDOWN", 3).putExtra("CART", confirm(104, 1041, 1)));
        assertEquals(View.VISIBLE, screen.getTitleBar().getSubtitleView().getVisibility());
        assertFalse(screen.isFinishing());
        shadowOf(screen.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resultPagesAndTheGoodsList() {
        // TAG 1 is reused for both PaySucActivity instances; a fresh instance is built for
        // btn_home, so its started-activity queue is empty.
        Intent paid = new Intent(RuntimeEnvironment.getApplication(), PaySucActivity.class).putExtra("TAG", 1);
        PaySucActivity suc = start(PaySucActivity.class, paid);
        suc.findViewById(R.id.btn_order).performClick();
        assertEquals(OrderActivity.class.getName(), shadowOf(suc).getNextStartedActivity().getComponent().getClassName());
        suc = start(PaySucActivity.class, paid);
        suc.findViewById(R.id.btn_home).performClick();
        assertTrue(suc.isFinishing());
        // btn_home finishes the result page and starts nothing.
        assertNull(shadowOf(suc).getNextStartedActivity());

        ScoreSucActivity score = start(ScoreSucActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ScoreSucActivity.class).putExtra("BOOLEAN", false));
        // BOOLEAN false selects the failure text on the score result page.
        assertEquals("很抱歉，兑换失败!", text(score, R.id.txt_result));

        java.util.ArrayList<GoodsInfo> goods = new java.util.ArrayList<>();
        goods.add(new GoodsInfo());
        goods.add(new GoodsInfo());
        // Two empty GoodsInfo items are enough here: the title's right button shows the count, and
        // the adapter holds one row per item.
        GoodsListActivity list = start(GoodsListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GoodsListActivity.class).putExtra("GOODS", goods));
        assertEquals("共2件", list.getTitleBar().getRightTextButton().getText().toString());
        assertEquals(2, ((android.support.v7.widget.RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}

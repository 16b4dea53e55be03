/*
 * Exercises the order screens of user 10001 under Robolectric against the seeded test server: the
 * status tabs of the order list with paging, cancelling from the list, the detail screen's action
 * button for paid, shipped, received and unpaid orders, evaluation and after-sales. Before each
 * test the user logs in and RxJava's computation scheduler is swapped for a TestScheduler, so
 * throttled clicks pass only when that clock is advanced. Results are checked on screen and again
 * by reading the order back from the server with order(). Follow-up screens are built by hand from
 * the captured intents, and results are handed back with receiveResult.
 */
package com.draleria.ui.activity.usercenter.order;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.RetrofitApi;
import com.draleria.model.GoodsInfo;
import com.draleria.model.OrderInfo;
import com.draleria.ui.activity.usercenter.UserCentreServer;
import com.draleria.http.RxManager;
import com.draleria.ui.adapter.CustomerServiceDetailAdapter;
import com.draleria.ui.adapter.OrderAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order list tabs, order detail, cancel, confirm receipt and evaluation, against the seed orders of user 10001. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest extends UserCentreServer {

    /**
     * Seed order numbers by state: in the list, UNPAID comes first on the 全部 tab and SHIPPED first
     * on tab 3.
     */
    private static final String PAID = "G20240601004";
    private static final String SHIPPED = "G20240601003";
    private static final String RECEIVED = "G20240601002";
    private static final String UNPAID = "G20240601005";

    /**
     * The hook below returns this one scheduler for every computation request, so its time only
     * moves through advanceTimeBy.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void logIn() {
        login("13800000001");
        // the throttled buttons (throttleFirst) run on the computation scheduler
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                // The scheduler passed in is ignored; every computation request gets the test
                // clock.
                return clock;
            }
        });
    }

    private static OrderInfo order(String sn) {
        Request request = new Request();
        request.put("order_sn", sn);
        return Order.OrderDetail(request).toBlocking().first().getData();
    }

    /**
     * Takes the fragment for a position straight from the FragmentPagerAdapter and expects its
     * view to already exist.
     */
    private static RecyclerView page(OrderActivity screen, int page) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
    }

    /** Opens the order list; its pull-to-refresh frames animate in no time (the test clock only moves when idled). */
    private static OrderActivity openList(int position) {
        OrderActivity screen = Robolectric.buildActivity(OrderActivity.class,
                new Intent().putExtra("position", position)).setup().get();
        // Each of the five pages' RecyclerViews sits inside a PtrFrameLayout; zero close durations
        // and no minimum loading time let refreshes settle inside the idle below.
        for (int i = 0; i < 5; i++) {
            PtrFrameLayout frame = (PtrFrameLayout) ((View) page(screen, i).getParent());
            frame.setDurationToClose(0);
            frame.setDurationToCloseHeader(0);
            frame.setLoadingMinTime(0);
        }
        // Two seconds of idling let the first loads and refresh frames finish before the caller
        // looks at any list.
        idleFor(2000);
        return screen;
    }

    private static OrderAdapter listOf(OrderActivity screen, int page) {
        return (OrderAdapter) page(screen, page).getAdapter();
    }

    /**
     * Checks the next activity started for a result, both by class name and by request code.
     */
    private static ShadowActivity.IntentForResult next(android.app.Activity screen, Class<?> opened, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(opened.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode & 0xffff); // a fragment's request carries its index above

        return next;
    }

    @Test
    public void listTabsShowOrdersByStatus() {
        OrderActivity screen = openList(1);
        // Tab 0 (全部) holds the user's five seed orders, newest unpaid one first.
        assertEquals(5, listOf(screen, 0).getData().size());
        assertEquals(UNPAID, listOf(screen, 0).getItem(0).getOrder_sn());
        // "position" 1 opens the 待付款 tab, which loads when it becomes visible
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        OrderAdapter unpaid = listOf(screen, 1);
        assertEquals(1, unpaid.getData().size());
        assertEquals("待付款", unpaid.getItem(0).getStatus());
        // all 5 rows of 全部 show: a scroll that stops there asks for page 2, which ends the list
        RecyclerView all = page(screen, 0);
        // The item count of 6 against five orders of data means the end footer row was added after
        // page 2 came back empty.
        row(all, 4);
        all.smoothScrollBy(0, 1);
        idleFor(1000);
        assertEquals(6, all.getAdapter().getItemCount());

        // The 已发货 header switches to tab 3.
        screen.findViewById(R.id.txt_sended).performClick();
        idleFor(1000);
        assertEquals(SHIPPED, listOf(screen, 3).getItem(0).getOrder_sn());
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() {
        // Creates a sixth order so page 2 has one row: one unit of goods 103, sku 1031, to address
        // 501 with no coupon.
        Request create = new Request();
        create.put("category", 0);
        create.put("orderForm", "{\"goods\":[{\"goods_id\":103,\"sku_id\":1031,\"goods_number\":1}],"
                + "\"address_id\":\"501\",\"coupon_id\":\"\",\"type\":\"0\"}");
        assertTrue(Order.OrderCreate(create).toBlocking().first().isSuc());
        OrderActivity screen = openList(0);
        RecyclerView all = page(screen, 0);
        assertEquals(5, listOf(screen, 0).getData().size());
        // page 2 (the sixth order) is answered with a failure, then asked for again
        RetrofitApi.setBaseUrl(server.baseUrl() + "gone/");
        row(all, 4);
        all.smoothScrollBy(0, 1);
        idleFor(1000);
        // After restoring the base URL the same scroll stop asks again; index 5 holds the oldest
        // seed order, so the new order landed on page 1.
        RetrofitApi.setBaseUrl(server.baseUrl());
        row(all, 4);
        all.smoothScrollBy(0, 1);
        idleFor(1000);
        assertEquals(6, listOf(screen, 0).getData().size());
        assertEquals("G20240601001", listOf(screen, 0).getItem(5).getOrder_sn());
    }

    @Test
    public void cancelFromListSendsTheChosenReason() {
        OrderActivity screen = openList(1);
        // In an unpaid row, button_0 is the cancel action.
        Button cancel = (Button) row(page(screen, 1), 0).findViewById(R.id.button_0);
        assertEquals("取消订单", cancel.getText().toString());
        cancel.performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView reasons = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        // Reason row 2 is 下错单了; it reaches CancelSucActivity as the "string" extra, started with
        // request code 200.
        row(reasons, 2).performClick();
        dialog.findViewById(R.id.sure).performClick();
        idle();

        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        Intent done = next(screen, CancelSucActivity.class, 200).intent;
        assertEquals("下错单了", done.getStringExtra("string"));
        assertEquals("已取消", order(UNPAID).getStatus());
        // Once CancelSucActivity is built and time passes, the 全部 tab's first row shows the
        // cancelled status.
        Robolectric.buildActivity(CancelSucActivity.class, done).setup();
        idleFor(1000);
        assertEquals("已取消", listOf(screen, 0).getItem(0).getStatus());
    }

    @Test
    public void detailShowsTheOrderAndItsFirstAction() {
        OrderDetailActivity screen = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("ORDERSN", PAID)).setup().get();
        idle();
        assertEquals("订单编号：" + PAID, ((TextView) screen.findViewById(R.id.txt_order_no)).getText().toString());
        // A paid order with two goods rows totalling ￥ 137.8.
        assertEquals("￥ 137.8", ((TextView) screen.findViewById(R.id.txt_goods_total)).getText().toString());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // a paid order waits for shipping: no action, but a refund can be asked for
        assertEquals(View.GONE, screen.findViewById(R.id.btn_order).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_refund).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_track).getVisibility());
    }

    @Test
    public void confirmReceiptThenEvaluate() {
        OrderDetailActivity screen = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("ORDERSN", SHIPPED)).setup().get();
        idle();
        Button action = (Button) screen.findViewById(R.id.btn_order);
        assertEquals("确认收货", action.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_track).getVisibility());
        // Confirming receipt starts OrderEvalActivity with request code 400 and turns the button
        // into 去评价.
        action.performClick();
        idle();

        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        Intent eval = next(screen, OrderEvalActivity.class, 400).intent;
        assertEquals(SHIPPED, eval.getStringExtra("orderno"));
        assertEquals("去评价", action.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_order_deal).getVisibility());
        assertEquals("待评价", order(SHIPPED).getStatus());
    }

    @Test
    public void evaluationSendsRatedGoodsOnly() {
        // Copied into an ArrayList so the goods can travel as a serializable extra.
        ArrayList<GoodsInfo> goods = new ArrayList<>(order(RECEIVED).getGoods_list());
        OrderEvalActivity screen = Robolectric.buildActivity(OrderEvalActivity.class,
                new Intent().putExtra("GOODS", goods).putExtra("orderno", RECEIVED)).setup().get();
        // Submitting before any rating is refused with a toast.
        screen.findViewById(R.id.button).performClick();
        assertEquals("未输入评价信息", ShadowToast.getTextOfLatestToast());

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        ViewGroup stars = (ViewGroup) row(list, 0).findViewById(R.id.ratingbar);
        // Clicks the fifth star, then moves the test clock three seconds so the throttled submit
        // button accepts the next click.
        stars.getChildAt(4).performClick();
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        screen.findViewById(R.id.button).performClick();
        idle();

        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        next(screen, EvalSucActivity.class, 401);
        assertEquals("已完成", order(RECEIVED).getStatus());
        // A completed order carries a single status code.
        assertTrue(order(RECEIVED).getStatus_code().size() == 1);
    }

    /**
     * Strips "去支付" and reads the rest as minutes:seconds; "去支付14:59" gives 14 * 60 + 59 = 899.
     */
    private static int secondsShown(Button button) {
        String[] ms = button.getText().toString().replace("去支付", "").split(":");
        return Integer.parseInt(ms[0]) * 60 + Integer.parseInt(ms[1]);
    }

    @Test
    public void payCountdownTicksOncePerSecondAcrossReloads() {
        OrderDetailActivity screen = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("ORDERSN", UNPAID)).setup().get();
        idle();
        // One EVENT_17 and two EVENT_18 posts reload the detail; if each reload kept its own timer
        // running, one second would take more than one second off the countdown.
        RxManager bus = new RxManager();
        bus.post("EVENT_17", null);
        bus.post("EVENT_18", null);
        bus.post("EVENT_18", null);
        idle();
        Button pay = (Button) screen.findViewById(R.id.btn_order);
        assertEquals(View.VISIBLE, pay.getVisibility());
        int before = secondsShown(pay);
        idleFor(1000);
        assertEquals(before - 1, secondsShown(pay));
    }

    @Test
    public void afterSalesForAReceivedGoods() {
        OrderDetailActivity screen = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("ORDERSN", RECEIVED)).setup().get();
        idle();
        RecyclerView goods = (RecyclerView) screen.findViewById(R.id.recyclerView);
        // In a goods row of a received order, btn_cancel reads 申请售后 and starts the form with
        // request code 100.
        Button service = (Button) row(goods, 0).findViewById(R.id.btn_cancel);
        assertEquals("申请售后", service.getText().toString());
        service.performClick();
        ShadowActivity.IntentForResult apply = next(screen, ApplyCustmServiceActivity.class, 100);

        ApplyCustmServiceActivity form = Robolectric.buildActivity(ApplyCustmServiceActivity.class, apply.intent).setup().get();
        idle();
        // Submitting with no reason is refused; picking row 0 then lets the form finish with
        // RESULT_OK.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择售后原因", ShadowToast.getTextOfLatestToast());
        row((RecyclerView) form.findViewById(R.id.recyclerView), 0).performClick();
        form.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form's result is passed back to the detail by hand, after which the same button
        // reads 已申请售后 and starts CustmServiceActivity.
        shadowOf(screen).receiveResult(apply.intent, android.app.Activity.RESULT_OK, shadowOf(form).getResultIntent());

        service = (Button) row(goods, 0).findViewById(R.id.btn_cancel);
        assertEquals("已申请售后", service.getText().toString());
        service.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustmServiceActivity.class.getName(), detail.getComponent().getClassName());
        CustmServiceActivity record = Robolectric.buildActivity(CustmServiceActivity.class, detail).setup().get();
        idle();
        RecyclerView steps = (RecyclerView) record.findViewById(R.id.recyclerView);
        assertEquals(1, ((CustomerServiceDetailAdapter) steps.getAdapter()).getData().size());
        // The record has one step, whose reason is row 0 of the form, 质量问题.
        assertEquals("售后原因：质量问题", ((TextView) row(steps, 0).findViewById(R.id.txt_reason)).getText().toString());
    }
}

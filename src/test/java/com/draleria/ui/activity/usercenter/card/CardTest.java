/*
 * Drives the member-card screens end to end with Robolectric against a BackendServer, with RxJava
 * IO work forced onto the calling thread. Each activity is opened through open(), which records
 * its controller so that tearDown can destroy it, reset the PayTask, WXAPIFactory and UMShareAPI
 * answers, log out and stop the server. A purchase is chained by hand: each step's started Intent
 * is taken from its shadow and opened as the next activity. idleUntil polls the main looper for
 * toasts that arrive from a worker thread. Two tests end by rebinding one view holder to check
 * that recycled rows carry nothing over.
 */
package com.draleria.ui.activity.usercenter.card;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RetrofitApi;
import com.draleria.http.RxManager;
import com.draleria.http.UserCenter;
import com.draleria.model.RPCardOrder;
import com.draleria.model.User;
import com.draleria.model.UserCard;
import com.draleria.model.UserCardInfo;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.cart.SettlementActivity;
import com.draleria.ui.activity.html.JavaScripInterface;
import com.draleria.ui.adapter.UserCardDetailAdapter;
import com.draleria.ui.adapter.UserCardFridAdapter;
import com.draleria.ui.adapter.UserCardSelfAdapter;
import com.draleria.util.Constants;
import com.draleria.widget.CardPayDialog;
import com.draleria.wxapi.WXPayEntryActivity;
import com.jaltevel.utils.adapter.RecyclerViewHolder;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying a member card against the backend replacement, with the pay and share stand-ins
 * answering "cancelled" until the test sets another answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

    /**
     * An empty BaseActivity subclass that serves only as the host activity for the
     * JavaScripInterface and CardPayDialog tests.
     */
    public static class Page extends BaseActivity {
    }

    /**
     * JUnit builds a new instance for each test, so this field is null at every setUp. setUpAs can
     * run a second time inside a test, and the null check keeps that second call from starting
     * another server.
     */
    private BackendServer server;
    /**
     * Every controller opened during the test, in the order opened. tearDown walks this list to
     * take each controller down.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // The default member for most tests. The wallet tests call setUpAs again with another
        // account, which then only repeats the login.
        setUpAs("13800000001", "e14fcd72fc01736928c70c08a0328de5");
    }

    private void setUpAs(String mobile, String passwordMd5) {
        // With the IO scheduler replaced by Schedulers.immediate, Retrofit calls finish on the
        // calling thread before the next line runs. tearDown undoes this with RxJavaHooks.reset.
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.immediate();
            }
        });
        if (server == null) {
            server = BackendServer.start(0);
            RetrofitApi.setBaseUrl(server.baseUrl());
        }
        Request login = new Request();
        login.put("mobile", mobile);
        login.put("password", passwordMd5);
        // The blocking first() waits for the login reply. The saved User is the session that
        // tearDown ends with User.getUser().logout().
        Response<User> reply = UserCenter.ucLogin(login).toBlocking().first();
        reply.getData().save();
    }

    /** Starts a screen; tearDown destroys it, so its bus listeners do not reach later tests. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start and resume before its controller is
        // recorded for tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // Each screen is paused, stopped and destroyed in that order, the same order a real
            // activity leaves the foreground.
            screen.pause().stop().destroy();
        }
        // These calls restore the answers every test starts from. The tests rely on them for their
        // first, cancelled attempts at paying and sharing.
        PayTask.setAnswer(null);
        WXAPIFactory.setAnswer(-2);
        UMShareAPI.setAnswer(null, null);
        User.getUser().logout();
        // The server is stopped before the Rx hooks are reset. The next setUp installs the
        // immediate scheduler again and starts a new server.
        server.stop();
        RxJavaHooks.reset();
    }

    /** Runs the main looper until the condition holds (the Alipay stand-in answers on a worker thread). */
    private static void idleUntil(Activity activity, Check check) throws InterruptedException {
        // Runs at most 200 rounds of 10 ms, about two seconds in all. Each round runs the queued
        // main-looper tasks and then sleeps so the worker thread can post. The final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 200 && !check.ok(); i++) {
            shadowOf(activity.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(check.ok());
    }

    private interface Check {
        boolean ok();
    }

    private static Check toast(final String text) {
        return new Check() {
            @Override
            public boolean ok() {
                // Only the latest toast is compared. If a matching toast is followed by any other
                // toast, the check no longer passes.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /**
     * The cast throws if the id does not belong to a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void giftCardIsPaidWithAlipayThenShared() throws InterruptedException {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CardPayActivity.class)
                .putExtra("CARDID", "2").putExtra("TYPE", 2);
        CardPayActivity amount = open(CardPayActivity.class, start);
        // One btn_increase click before continuing is what the confirm screen's two recipients,
        // one card each, and its total of 400.0 follow from.
        amount.findViewById(R.id.btn_increase).performClick();
        amount.findViewById(R.id.button).performClick();

        // Robolectric records started activities without launching them. Opening the recorded
        // Intent by hand moves the flow to the confirm step.
        CardPay2Activity confirm = open(CardPay2Activity.class, shadowOf(amount).getNextStartedActivity());
        // Idling lets the order details load before the summary texts are read.
        shadowOf(confirm.getMainLooper()).idle();
        assertEquals("共赠送2人，每人1张", text(confirm, R.id.txt_give_detail));
        assertEquals("合计：400.0", text(confirm, R.id.txt_sub));
        confirm.findViewById(R.id.button).performClick();
        shadowOf(confirm.getMainLooper()).idle();

        Intent toCashier = shadowOf(confirm).getNextStartedActivity();
        assertEquals(SettlementActivity.class.getName(), toCashier.getComponent().getClassName());
        // The confirm step hands over to SettlementActivity with payType 3. A missing extra would
        // read as the -1 default and fail the assertion.
        assertEquals(3, toCashier.getIntExtra("payType", -1));
        final SettlementActivity cashier = open(SettlementActivity.class, toCashier);

        cashier.findViewById(R.id.ali_pay).performClick();
        // The first Alipay attempt gets the default cancel answer. No started activity afterwards
        // shows that a cancelled payment does not move on.
        idleUntil(cashier, toast("用户中途取消"));
        assertEquals(null, shadowOf(cashier).getNextStartedActivity());

        // With a success answer set, the same button now reaches CardPaySucActivity.
        PayTask.setAnswer("resultStatus={9000};memo={};result={success=\"true\"}");
        cashier.findViewById(R.id.ali_pay).performClick();
        idleUntil(cashier, toast("支付成功"));
        Intent toDone = shadowOf(cashier).getNextStartedActivity();
        assertEquals(CardPaySucActivity.class.getName(), toDone.getComponent().getClassName());

        CardPaySucActivity done = open(CardPaySucActivity.class, toDone);
        shadowOf(done.getMainLooper()).idle();
        // Once the success screen has idled, both earlier purchase steps must already be
        // finishing.
        assertTrue(amount.isFinishing() && confirm.isFinishing());
        assertTrue(text(done, R.id.txt_order_info).contains("家居礼品卡 共2张"));

        // Share opens a dialog, and txt_wx picks WeChat. The default share answer produces the
        // cancel toast.
        done.findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_wx).performClick();
        idleUntil(done, toast("分享取消"));
    }

    @Test
    public void weChatResultReachesTheCardDialogThroughTheEntryActivity() throws InterruptedException {
        Page page = open(Page.class, null);
        // The JavaScript bridge's toPay shows the card pay dialog on the host page. The test then
        // grabs that dialog through ShadowDialog.
        new JavaScripInterface(page, null).toPay("1", 1);
        shadowOf(page.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_wechat).performClick();
        shadowOf(page.getMainLooper()).idle();
        payInWeChat(page);
        // The first WeChat round uses the default answer and ends with the cancel toast. After
        // setAnswer(0), the same round ends with the success toast.
        idleUntil(page, toast("取消支付!"));

        WXAPIFactory.setAnswer(0);
        dialog.findViewById(R.id.btn_wechat).performClick();
        shadowOf(page.getMainLooper()).idle();
        payInWeChat(page);
        idleUntil(page, toast("支付成功!"));

        // a closed dialog no longer answers a later payment (e.g. one made at the cashier)
        ShadowToast.reset();
        // Posts EVENT_14 once with the dialog open and counts the toasts, N. After dismiss, the
        // same post must give exactly N − 1, so only the dialog's listener stopped answering.
        new RxManager().post("EVENT_14", 0);
        shadowOf(page.getMainLooper()).idle();
        int answersWithDialog = ShadowToast.shownToastCount();
        dialog.dismiss();
        ShadowToast.reset();
        new RxManager().post("EVENT_14", 0);
        shadowOf(page.getMainLooper()).idle();
        assertEquals(answersWithDialog - 1, ShadowToast.shownToastCount());
    }

    @Test
    public void cardDialogWithoutAnOrderFormLeavesThePayButtonsIdle() {
        Page page = open(Page.class, null);
        // An empty RPCardOrder has no order form. Neither pay button may close the dialog or start
        // an activity.
        CardPayDialog dialog = new CardPayDialog(page, new RPCardOrder());
        dialog.show();
        dialog.findViewById(R.id.btn_wechat).performClick();
        dialog.findViewById(R.id.btn_qq).performClick();
        shadowOf(page.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(page).getNextStartedActivity());
        // Dismissing here keeps the dialog from outliving the test.
        dialog.dismiss();
    }

    /** What the WeChat client does: it opens the app's WXPayEntryActivity with its answer. */
    private void payInWeChat(Activity from) {
        // The dialog's WeChat button must have started WXPayEntryActivity. That Intent is opened
        // as the WeChat client would open it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
        WXPayEntryActivity entry = open(WXPayEntryActivity.class, intent);
        // The entry activity hands the answer on and finishes straight away. The toast checked
        // afterwards shows that the answer reached the dialog.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void walletListsThePaidCardsBoughtForOneself() {
        // Because the server already exists, setUpAs only logs in again, this time as the member
        // whose wallet holds paid cards.
        setUpAs("13800000003", "e9a5b934db6905019371cfe0d9a9ede8");
        UserCardActivity wallet = open(UserCardActivity.class, null);
        shadowOf(wallet.getMainLooper()).idle();
        ViewPager pager = (ViewPager) wallet.findViewById(R.id.viewpager);
        assertEquals("送给自己", pager.getAdapter().getPageTitle(0));
        View self = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        RecyclerView list = (RecyclerView) self.findViewById(R.id.recyclerView);
        // Tab 0, titled as checked above, lists one paid card. Tab 1 lists none.
        assertEquals(1, list.getAdapter().getItemCount());
        View gifts = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        assertEquals(0, ((RecyclerView) gifts.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // a friends' row recycled from a fully claimed order shows the next order's claimed counts
        UserCardFridAdapter friends = new UserCardFridAdapter(wallet);
        // Row 0 has quantity 2 and getNum 2, so it is fully claimed. Row 1 has quantity 2 and no
        // getNum set. Binding positions 0 and then 1 on one holder mimics RecyclerView reuse.
        friends.setNewData(Arrays.asList(new UserCard(), new UserCard()));
        friends.getItem(0).setQuantity(2);
        friends.getItem(0).setGetNum(2);
        friends.getItem(1).setQuantity(2);
        RecyclerViewHolder holder = friends.onCreateViewHolder(list, 0);
        friends.onBindViewHolder(holder, 0);
        friends.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.layout_receive).getVisibility());
    }

    @Test
    public void walletRowOpensTheCardsCodes() {
        // Same wallet member as the previous test, so the first row of tab 0 is its one paid card.
        setUpAs("13800000003", "e9a5b934db6905019371cfe0d9a9ede8");
        UserCardActivity wallet = open(UserCardActivity.class, null);
        shadowOf(wallet.getMainLooper()).idle();
        ViewPager pager = (ViewPager) wallet.findViewById(R.id.viewpager);
        View self = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        RecyclerView list = (RecyclerView) self.findViewById(R.id.recyclerView);
        // the address view opens the card's address page, a tap on the row the card's codes (user-card/detail)
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.txt_card_addr).performClick();
        String orderSn = ((UserCardSelfAdapter) list.getAdapter()).getItem(0).getOrderSn();
        // The expected URL is Constants.userCardAddressUrl with the row's order_sn appended as a
        // query. It is read from the URL extra of the activity the address click started.
        assertEquals(Constants.userCardAddressUrl + "?order_sn=" + orderSn, shadowOf(wallet).getNextStartedActivity().getStringExtra("URL"));
        row.performClick();
        // A tap on the row itself starts UserCardDetailActivity. Opening that Intent shows the
        // card's codes.
        UserCardDetailActivity detail = open(UserCardDetailActivity.class, shadowOf(wallet).getNextStartedActivity());
        shadowOf(detail.getMainLooper()).idle();
        RecyclerView codes = (RecyclerView) detail.findViewById(R.id.recyclerView);
        assertEquals(2, codes.getAdapter().getItemCount());
        View code = codes.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("共1张", ((TextView) code.findViewById(R.id.txt_card_status)).getText().toString());
        // Send on a code opens the share dialog. WeChat with the default answer ends in the cancel
        // toast.
        code.findViewById(R.id.txt_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_wx).performClick();
        shadowOf(detail.getMainLooper()).idle();
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());

        // a recycled row keeps no earlier row's money, nor (list type 2) its status
        UserCardDetailAdapter rows = new UserCardDetailAdapter(detail, 2);
        rows.setNewData(Arrays.asList(new UserCardInfo(), new UserCardInfo()));
        // Position 1 has getState 1, and position 0 keeps every default. Binding 1, then 0, then 1
        // again on one holder must leave the money text empty after 0 and the status text empty
        // after 1.
        rows.getItem(1).setGetState(1);
        RecyclerViewHolder holder = rows.onCreateViewHolder(codes, 0);
        rows.onBindViewHolder(holder, 1);
        rows.onBindViewHolder(holder, 0);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.txt_card_money)).getText().toString());
        rows.onBindViewHolder(holder, 1);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.txt_card_status)).getText().toString());
    }
}

/*
 * Drives the cart screen end to end. Each test logs in through UserCenter.ucLogin against a
 * BackendServer, opens SingleCartActivity and taps rows of its RecyclerView. It then compares the
 * adapter's SectionCart rows, the totals text and what Goods.goodsCartList returns from the
 * server. RxJava IO work is made immediate and computation work runs on a TestScheduler, so idle()
 * must advance that clock and then run the main looper before any assert on delayed updates. For
 * the default member, rows run: head, goods 103, goods 106, head, goods 107.
 */
package com.draleria.ui.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.http.Goods;
import com.draleria.http.Request;
import com.draleria.http.RetrofitApi;
import com.draleria.http.UserCenter;
import com.draleria.model.GoodsInfo;
import com.draleria.model.RespCart;
import com.draleria.model.SectionCart;
import com.draleria.model.User;
import com.draleria.ui.activity.MainActivity;
import com.draleria.ui.activity.cart.CreateOrderActivity;
import com.draleria.ui.activity.cart.MemberActivity;
import com.draleria.ui.activity.cart.SingleCartActivity;
import com.draleria.ui.activity.usercenter.UserCentreServer;
import com.draleria.ui.activity.usercenter.ident.IdentAddActivity;
import com.draleria.widget.CommonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaPlugins;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart (FragmentCart in SingleCartActivity, as the web pages' toShopCart opens it) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class FragmentCartTest {

    /**
     * A virtual clock for computation-scheduler work such as the delayed totals count; it only
     * moves when a test advances it.
     */
    private final TestScheduler clock = new TestScheduler();
    private BackendServer server;
    private ActivityController<SingleCartActivity> controller;
    private SingleCartActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() {
        // IO work runs on the calling thread, so blocking server calls and the screen's loads
        // finish before the next line runs.
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler s) {
                return Schedulers.immediate();
            }
        });
        // Computation work waits on clock, which lets the tests decide when timers and delays
        // fire.
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler s) {
                return clock;
            }
        });
        // The server is started with port 0 and its baseUrl is handed to RetrofitApi, so every app
        // request in the test goes to it.
        server = BackendServer.start(0);
        RetrofitApi.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        // The user is logged out before the server stops. The two resets undo setUp so later tests
        // get normal schedulers.
        User.getUser().logout();
        server.stop();
        RxJavaHooks.reset();
        RxJavaPlugins.getInstance().reset();
    }

    /** Logs in through the app's own login call and opens the cart. */
    private void open(String mobile, String passwordMd5) {
        Request login = new Request();
        login.put("mobile", mobile);
        login.put("password", passwordMd5);
        // Blocks on the login reply and saves its user data, so the activity built next starts
        // logged in.
        UserCenter.ucLogin(login).toBlocking().first().getData().save();
        controller = Robolectric.buildActivity(SingleCartActivity.class).setup();
        screen = controller.get();
        // Lets the cart load and any delayed work run before the list is looked up.
        idle();
        list = (RecyclerView) screen.findViewById(R.id.recyclerView);
    }

    private void openMember() {
        open("13800000002", "e14fcd72fc01736928c70c08a0328de5");
    }

    private void idle() {
        // Three virtual seconds release the work waiting on clock, then one second of the main
        // looper runs what that work hands to the UI thread. Clock comes first for that reason.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        shadowOf(screen.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private List<SectionCart> rows() {
        // Returns the adapter's own list, so the asserts see the same SectionCart objects the
        // screen changes.
        return ((com.draleria.ui.adapter.CartSectionAdapter) list.getAdapter()).getData();
    }

    /** Lays the whole list out, so every row has a view holder. */
    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /**
     * Lays the list out first so findViewHolderForAdapterPosition can find a holder for a row that
     * has not been shown yet.
     */
    private void click(int row, int viewId) {
        layout();
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(viewId).performClick();
        idle();
    }

    private void clickView(int viewId) {
        screen.findViewById(viewId).performClick();
        idle();
    }

    private String text(int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    /**
     * Reads the cart back from the server as "idxnumber" strings in group order, to check what the
     * server actually kept.
     */
    private List<String> serverCart() {
        List<String> lines = new ArrayList<>();
        for (RespCart group : Goods.goodsCartList(new Request()).toBlocking().first().getData().getGoods()) {
            for (GoodsInfo g : group.getGoodsList()) {
                lines.add(g.getGoods_id() + "x" + g.getGoods_number());
            }
        }
        return lines;
    }

    @Test
    public void cartLoadsItsGroupsWithEveryRowUnselected() {
        openMember();
        List<SectionCart> rows = rows();
        // Five rows: two heads and three goods, in the order the server returns them.
        assertEquals(5, rows.size());
        assertEquals("商城直发", rows.get(0).getHead().getName());
        assertEquals(103L, rows.get(1).t.getGoods_id());
        assertEquals(106L, rows.get(2).t.getGoods_id());
        assertEquals("生鲜配送", rows.get(3).getHead().getName());
        assertEquals(107L, rows.get(4).t.getGoods_id());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_data).getVisibility());
        // Nothing is selected at load, so both the total and the count read zero.
        assertEquals("合计：￥0.00", text(R.id.txt_sub));
        assertEquals("已选0件", text(R.id.txt_select));
    }

    @Test
    public void quantityChangesOnlyWhenTheServerTakesIt() {
        openMember();
        // Goods 103 is at 2 on the server and goes to 3; the row reflects the value the server
        // accepted.
        click(1, R.id.btn_increase);
        assertEquals(3, rows().get(1).t.getGoods_number());
        click(2, R.id.btn_decrease); // already 1: nothing is sent
        assertEquals(1, rows().get(2).t.getGoods_number());
        // The server holds 103 at 3 and 106 still at 1, so the decrease changed nothing there.
        assertEquals("[103x3, 106x1, 107x1]", serverCart().toString());
    }

    @Test
    public void selectedGoodsAreCollectedThenDeleted() {
        openMember();
        // Ticks 106 and 107, which sit under different heads.
        click(2, R.id.checkBox3);
        click(4, R.id.checkBox3);
        screen.findViewById(R.id.actionButton3).performClick(); // 编辑
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_edit).getVisibility());
        // Collecting adds the selected goods to the favourites list that is then read back from
        // the server.
        clickView(R.id.txt_collect);
        List<Long> favourites = new ArrayList<>();
        for (GoodsInfo g : Goods.goodsCollectList(new Request()).toBlocking().first().getData()) {
            favourites.add(g.getGoods_id());
        }
        assertTrue(favourites.contains(106L) && favourites.contains(107L) && favourites.size() == 2);
        assertEquals(5, rows().size()); // collecting keeps them in the cart

        // Deletes the two selected goods, leaving only the first head and 103, both on screen and
        // on the server.
        clickView(R.id.button_del);
        assertEquals(2, rows().size()); // the emptied fresh section goes with its goods
        assertEquals(103L, rows().get(1).t.getGoods_id());
        assertEquals("[103x2]", serverCart().toString());
    }

    @Test
    public void swipingARowOpensItsDeleteButton() {
        openMember();
        layout();
        // Row 4 is goods 107, the last row.
        View row = list.findViewHolderForAdapterPosition(4).itemView;
        // Every touch uses the vertical centre of the row so the gesture stays on it.
        float y = row.getTop() + row.getHeight() / 2f;
        // Dragging from x 400 to x 200 in two moves is a leftward swipe that slides the row's
        // foreground to uncover the delete button.
        touch(MotionEvent.ACTION_DOWN, 400, y);
        touch(MotionEvent.ACTION_MOVE, 300, y);
        touch(MotionEvent.ACTION_MOVE, 200, y);
        touch(MotionEvent.ACTION_UP, 200, y);
        View delete = row.findViewById(R.id.delete);
        // A negative translation shows that the foreground has moved left.
        assertTrue(row.findViewById(R.id.rowFG).getTranslationX() < 0);
        // The tap goes to the middle of the delete view's horizontal extent, at the same height as
        // the swipe.
        float x = delete.getLeft() + delete.getWidth() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle();
        // Three rows remain: removing 107 empties its section, so its head goes with it, while 103
        // and 106 stay on the server.
        assertEquals(3, rows().size());
        assertEquals("[103x2, 106x1]", serverCart().toString());
    }

    /**
     * Builds one event stamped with the current uptime and no meta state, sends it through the
     * list, then recycles it.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void selectionTotalsFollowHeadsGoodsAndSelectAll() {
        openMember();
        // Goods 103 at quantity 2 gives 99.80, which is 49.90 each, and counts as two items. The
        // count therefore follows quantity, not rows.
        click(1, R.id.checkBox3);
        assertEquals("合计：￥99.80", text(R.id.txt_sub));
        assertEquals("已选2件", text(R.id.txt_select));

        // ticking another section's head keeps the goods picked here
        click(3, R.id.checkBox_head);
        assertTrue(rows().get(1).t.isSelected());
        assertFalse(rows().get(2).t.isSelected());
        // 144.80 is the 99.80 for 103 plus 45.00 from 107 in the second section; 106 stays out.
        assertEquals("合计：￥144.80", text(R.id.txt_sub));

        CheckBox all = (CheckBox) screen.findViewById(R.id.checkBox);
        // The box is marked pressed around the click, as a finger tap would leave it.
        all.setPressed(true);
        all.performClick();
        all.setPressed(false);
        idle();
        // Select-all adds 106 as well: 203.80 minus 144.80 leaves 59.00 for it.
        assertEquals("合计：￥203.80", text(R.id.txt_sub));
        // after select-all, clearing and re-ticking one goods ticks its head again
        click(2, R.id.checkBox3);
        // Clearing 106 clears its head. Ticking 106 again restores the head and, since every goods
        // is then selected, select-all too.
        assertFalse(rows().get(0).getHead().isSelected());
        click(2, R.id.checkBox3);
        assertTrue(rows().get(0).getHead().isSelected());
        assertTrue(all.isChecked());
    }

    @Test
    public void goodsClearedUnderAHeadOutOfSightClearsTheHeadForBulkDelete() {
        openMember();
        click(0, R.id.checkBox_head); // 103 and 106
        // Scrolling to the last row takes row 0 off screen, so its head has no bound view when 106
        // is cleared.
        list.scrollToPosition(4); // the head leaves the screen
        idle();
        // Clears 106 while its head is out of sight. The head must still drop its tick, or the
        // bulk delete would treat the whole section as selected and remove 106 with 103.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.checkBox3).performClick();
        idle();
        screen.findViewById(R.id.actionButton3).performClick();
        idle();
        clickView(R.id.button_del);
        assertEquals("[106x1, 107x1]", serverCart().toString());
        assertEquals(4, rows().size()); // 106 keeps its head
        assertEquals("商城直发", rows().get(0).getHead().getName());
    }

    @Test
    public void leavingRightAfterAHeadOrSelectAllTapLeavesNoTotalsUpdateBehind() {
        openMember();
        // Gathers errors that Rx reports, so a late totals update hitting a destroyed screen shows
        // up in this list.
        List<Throwable> errors = UserCentreServer.catchRxErrors();
        layout();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox_head).performClick();
        CheckBox all = (CheckBox) screen.findViewById(R.id.checkBox);
        all.setPressed(true);
        all.performClick();
        controller.pause().stop().destroy(); // within the 200 ms before the totals are counted
        // Advancing the clock now fires the delayed totals work after the screen is gone; the list
        // must stay empty.
        idle();
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void freshShippingRuleSendsToShopBelowTheThresholdElseExplains() {
        openMember();
        // Selecting only 107 leaves the fresh section 14.0 short of free shipping, as the head
        // hint shows.
        click(4, R.id.checkBox3);
        layout();
        TextView hint = (TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.txt_fullcut);
        assertEquals("还差14.0元免运费", hint.getText().toString());
        // One more 107 crosses the threshold, and the head's right text turns to the free-shipping
        // label.
        click(4, R.id.btn_increase);
        layout();
        assertEquals("已免运费", ((TextView) list.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.txt_head_right)).getText().toString());
        // Above the threshold, tapping the head text explains the rule in a dialog with one
        // dismiss button.
        click(3, R.id.txt_head_right);
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("运费规则说明", dialog.titleView.getText().toString());
        assertEquals("我知道了", dialog.cancelView.getText().toString());
        dialog.cancelView.performClick();

        // Back below the threshold, the same tap finishes this screen and starts MainActivity.
        click(4, R.id.btn_decrease);
        click(3, R.id.txt_head_right);
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settleChecksMemberThenIdCardThenConfirms() {
        open("13800000001", "e14fcd72fc01736928c70c08a0328de5"); // not a member
        click(1, R.id.checkBox3);
        // A non-member who settles is sent to MemberActivity with a member extra.
        clickView(R.id.button);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("member"));
        User.getUser().logout();

        open("13800000003", "e9a5b934db6905019371cfe0d9a9ede8"); // member, imported goods, no ID card
        clickView(R.id.button);
        // Nothing is selected on this fresh open, so settling only shows a toast.
        assertEquals("未选择商品!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        click(1, R.id.checkBox3);
        // Extra clock time lets delayed work from the selection finish before settling.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        clickView(R.id.button);
        // A member with imported goods but no ID card on file is sent to add one.
        assertEquals(IdentAddActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        User.getUser().logout();

        openMember();
        // A full member passes both checks and reaches CreateOrderActivity with TAG 1 and the cart
        // attached.
        click(1, R.id.checkBox3);
        clickView(R.id.button);
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreateOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("TAG", -1));
        assertTrue(next.hasExtra("CART"));
    }

    @Test
    public void emptiedSingleCartGoesBackWithAResult() {
        open("13800000001", "e14fcd72fc01736928c70c08a0328de5");
        click(1, R.id.checkBox3);
        screen.findViewById(R.id.actionButton3).performClick();
        idle();
        // Deleting the selected goods at row 1 leaves this user's cart empty, so the empty layout
        // appears.
        clickView(R.id.button_del);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_empty).getVisibility());
        // The shop button then finishes the screen with RESULT_OK for its caller.
        clickView(R.id.btn_shop);
        assertTrue(screen.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}

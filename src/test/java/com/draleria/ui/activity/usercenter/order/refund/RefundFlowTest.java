/*
 * Covers refunds for user 10001 under Robolectric against the seeded server: choosing goods and
 * filling the refund form with reason, type and photos, the refund detail and its negotiation log,
 * and confirming receipt of an order with a refund open. refundOnServer files a refund through
 * Order.OrderRefund so later screens start from it, and order() reads the state back from the
 * server after each action. Follow-up screens are built by hand from the captured intents, and the
 * photo picker's result is handed back with receiveResult.
 */
package com.draleria.ui.activity.usercenter.order.refund;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.RxManager;
import com.draleria.model.ConsultLog;
import com.draleria.model.OrderInfo;
import com.draleria.ui.activity.usercenter.UserCentreServer;
import com.draleria.ui.activity.usercenter.order.OrderDetailActivity;
import com.draleria.ui.adapter.ConsultLogAdapter;
import com.lidong.photopicker.PhotoPickerActivity;
import com.lidong.photopicker.PhotoPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Refund request (goods, reason, type), refund detail and negotiation log, and receipt of an order under refund. */
@RunWith(RobolectricTestRunner.class)
public class RefundFlowTest extends UserCentreServer {

    private static final String PAID = "G20240601004";
    private static final String SHIPPED = "G20240601003";

    @Before
    public void logIn() {
        login("13800000001");
    }

    private static OrderInfo order(String sn) {
        Request request = new Request();
        request.put("order_sn", sn);
        return Order.OrderDetail(request).toBlocking().first().getData();
    }

    /**
     * Turns every run of digits in the goods ids into 1, so "103,104" sends goods_number "1,1",
     * one unit of each; reason type 1, receive status 2, 29.9 and 有破损 are what the log test later
     * looks for.
     */
    private static void refundOnServer(String sn, String goodsId) {
        Request request = new Request();
        request.put("order_sn", sn);
        request.put("goods_id", goodsId);
        request.put("goods_number", goodsId.replaceAll("\\d+", "1"));
        request.put("reason_type", "1");
        request.put("receive_status", "2");
        request.put("refund_total", 29.9);
        request.put("desc", "有破损");
        assertTrue(Order.OrderRefund(request).toBlocking().first().isSuc());
    }

    /** Picks row i in the RefundReasonDialog now showing and confirms it. */
    private static void pick(int i) {
        // Works on the dialog shown most recently, so a reason dialog must have just been opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        row((RecyclerView) dialog.findViewById(R.id.recyclerView), i).performClick();
        dialog.findViewById(R.id.sure).performClick();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void refundRequestWithReasonAndType() throws Exception {
        RefundProductselectActivity select = Robolectric.buildActivity(RefundProductselectActivity.class,
                new Intent().putExtra("ORDERSN", PAID)).setup().get();
        idle();
        // Going on with no goods ticked is refused with a toast.
        select.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择退款商品", ShadowToast.getTextOfLatestToast());
        // Ticking checkBox3 selects the first goods row, which allows at most ￥99.8 back.
        row((RecyclerView) select.findViewById(R.id.recyclerView), 0).findViewById(R.id.checkBox3).performClick();
        select.findViewById(R.id.btn_next).performClick();
        Intent apply = shadowOf(select).getNextStartedActivity();
        assertEquals(RefundActivity.class.getName(), apply.getComponent().getClassName());

        RefundActivity screen = Robolectric.buildActivity(RefundActivity.class, apply).setup().get();
        idle();
        assertEquals("最多可退￥99.8", text(screen, R.id.txt_refund_maxmoney));
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.layout_reason).performClick();
        // Reason row 1 is picked; the form still refuses to submit until a refund type is chosen
        // too.
        pick(1);
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择退款类型", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.layout_reason_type).performClick();
        pick(0);
        assertEquals("仅退款", text(screen, R.id.txt_reason_type));

        // five photos can be picked: the add tile is no photo, and it goes at five
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        // Position 0 is the add tile; the picker starts with an empty default selection.
        grid.performItemClick(null, 0, 0);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(pick.getStringArrayListExtra(PhotoPickerActivity.EXTRA_DEFAULT_SELECTED_LIST).isEmpty());
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            photos.add(photo(screen.getCacheDir(), i + ".png"));
        }
        // Five paths come back under "select_result"; the count stays 5 because the add tile is
        // dropped once five photos are held.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<>(photos)));
        assertEquals(5, grid.getAdapter().getCount());
        // Clicking position 4 opens the preview with all five photos in picking order.
        grid.performItemClick(null, 4, 4);
        Intent preview = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(photos, preview.getStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS));

        // A separate RxManager subscribed to EVENT_18 counts the reloads sent toward the order
        // detail, and is cleared right after the submit so it does not outlive the test.
        final List<Object> reloads = new ArrayList<>();
        RxManager detail = new RxManager();
        detail.on("EVENT_18", new Action1<Object>() {
            @Override
            public void call(Object o) {
                reloads.add("EVENT_18");
            }
        });
        screen.findViewById(R.id.btn_submit).performClick();
        idle();
        detail.clear();

        assertEquals("退款申请已提交", ShadowToast.getTextOfLatestToast());
        // One submit sends exactly one EVENT_18, starts RefundDetailActivity, marks the order as
        // on return and stores all five images.
        assertEquals(1, reloads.size());
        assertEquals(RefundDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        OrderInfo order = order(PAID);
        assertEquals(0, order.getReturnStatus());
        assertEquals(1, order.getIs_on_return());
        Request request = new Request();
        request.put("order_sn", PAID);
        assertEquals(5, Order.OrderRefundAfter(request).toBlocking().first().getData().getImg_list().size());
    }

    @Test
    public void refundDetailLeadsToTheNegotiationLog() {
        refundOnServer(PAID, "103,104");
        RefundDetailActivity detail = Robolectric.buildActivity(RefundDetailActivity.class,
                new Intent().putExtra("ORDERSN", PAID)).setup().get();
        idle();
        assertEquals("退款审核中", text(detail, R.id.txt_status));
        // the last row has no divider; its view, reused for another row, shows it again
        RecyclerView goods = (RecyclerView) detail.findViewById(R.id.recyclerView);
        // Row 1 is the last of the two goods rows, so its divider is hidden.
        View last = row(goods, 1);
        assertEquals(View.GONE, last.findViewById(R.id.view_diliver).getVisibility());
        // Rebinding the same holder to position 0 must show the divider again, so the hidden state
        // does not stick to a recycled view.
        goods.getAdapter().bindViewHolder(goods.getChildViewHolder(last), 0);
        assertEquals(View.VISIBLE, last.findViewById(R.id.view_diliver).getVisibility());
        detail.findViewById(R.id.txt_consult).performClick();
        Intent consult = shadowOf(detail).getNextStartedActivity();

        RefundConsultActivity screen = Robolectric.buildActivity(RefundConsultActivity.class, consult).setup().get();
        idle();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        ConsultLogAdapter logs = (ConsultLogAdapter) list.getAdapter();
        // The log holds one type 2 entry for the filed refund, and row 1 after it shows the
        // request details.
        assertEquals(1, logs.getData().size());
        ConsultLog log = logs.getData().get(0);
        assertEquals(2, log.getType());
        assertTrue(log.getMsg().contains("商品质量问题"));
        String footer = ((TextView) row(list, 1).findViewById(R.id.txt_desc)).getText().toString();
        assertTrue(footer, footer.contains("退货退款") && footer.contains("29.9") && footer.contains("有破损"));
    }

    @Test
    public void receiptOfAnOrderUnderRefundAsksFirstAndClosesTheRefund() {
        refundOnServer(SHIPPED, "105");
        OrderDetailActivity screen = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("ORDERSN", SHIPPED)).setup().get();
        idle();
        // With a refund open, confirming receipt first shows a prompt; only its sure button goes
        // on, leaving the order 待评价 and no longer on return.
        screen.findViewById(R.id.btn_order).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("该订单存在有退款记录的宝贝，确认收货将关闭退款。", ((TextView) dialog.findViewById(R.id.tip)).getText().toString());
        dialog.findViewById(R.id.sure).performClick();
        idle();
        OrderInfo order = order(SHIPPED);
        assertEquals("待评价", order.getStatus());
        assertEquals(0, order.getIs_on_return());
    }
}

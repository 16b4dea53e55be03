/*
 * Loads one order by its order number, shows its address, amounts, times, remark, refund state,
 * latest tracking line and goods, and offers the order's first status action on a single button.
 * loadOrderDetail fetches the order and fillOrderInfo redraws everything from it. Reloads follow
 * results from the evaluation and cancellation screens, the EVENT_18 bus event and a confirmed
 * receipt. The button's tag carries the status code that handleStatusAction dispatches on: pay,
 * cancel with a reason, confirm receipt, evaluate or open tracking. When the order has an end
 * time, a Handler driven by handleMessage counts it down once a second on the button and disables
 * the button at zero.
 */
package com.draleria.ui.activity.usercenter.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltevel.utils.DateUtil;
import com.jaltevel.utils.adapter.BaseRecyclerAdapter;
import com.jakewharton.rxbinding.view.RxView;
import com.draleria.R;
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.Address;
import com.draleria.model.BaseModel;
import com.draleria.model.Event;
import com.draleria.model.GoodsInfo;
import com.draleria.model.OrderHandlerStatus;
import com.draleria.model.OrderInfo;
import com.draleria.model.OrderStatus;
import com.draleria.model.RefundReason;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.ui.activity.cart.SettlementActivity;
import com.draleria.ui.activity.usercenter.order.refund.RefundDetailActivity;
import com.draleria.ui.activity.usercenter.order.refund.RefundProductselectActivity;
import com.draleria.ui.adapter.OrderDetailAdapter;
import com.draleria.util.AppUtils;
import com.draleria.util.Constants;
import com.draleria.util.DensityUtil;
import com.draleria.widget.CommonDialog;
import com.draleria.widget.RefundReasonDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import timber.log.Timber;

/**
 * 订单详情
 */

public class OrderDetailActivity extends BaseActivity implements Handler.Callback {

    private RecyclerView recyclerView = null;
    private ScrollView scrollView;
    private Button orderButton;
    /** The scroll view's layout (above the action button), given back when the button shows again. */
    private ViewGroup.LayoutParams scrollParams;
    private OrderDetailAdapter goodsAdapter = null;

    private OrderInfo orderInfo = null;

    /**
     * Order number from the "ORDERSN" extra; every load and the cancellation screen use it, and
     * while it is empty no load is made.
     */
    private String orderSn = "";
    /**
     * Full goods list of the loaded order; the adapter may be showing only a three-item subList
     * view of it.
     */
    private List<GoodsInfo> goodsList = null;

    /**
     * From the "needRefrshList" extra; when true, leaving the screen posts the order list refresh
     * event.
     */
    private boolean needRefreshList = false;
    /**
     * Countdown in seconds, from the "endtime" extra and then from each loaded order. It is also
     * passed on as the end time when paying.
     */
    private int remainingSeconds = 0;
    private Handler countdownHandler = null;
    /**
     * Title of the first status, kept so each countdown tick can rebuild the button text around
     * it.
     */
    private String buttonTitle = "";
    /**
     * Adapter position of the goods row whose after-sales button was tapped last, or -1; read when
     * the application screen returns.
     */
    private int pendingGoodsIndex = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setTitle(getString(R.string.title_order_detail));

        orderSn = getIntent().getStringExtra("ORDERSN");
        needRefreshList = getIntent().getBooleanExtra("needRefrshList", false);
        remainingSeconds = getIntent().getIntExtra("endtime", 0);
        goodsList = new ArrayList<GoodsInfo>();

        bindViews();

        // Messages to this handler call handleMessage below; it is created before the first load
        // because fillOrderInfo posts to it.
        countdownHandler = new Handler(this);
        loadOrderDetail();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the countdown stops touching views once the screen is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    private void bindViews() {

        scrollView = findViewTyped(R.id.scrollView);
        // Kept so fillOrderInfo can give the scroll view back its original layout when the button
        // reappears.
        scrollParams = scrollView.getLayoutParams();

        orderButton = findViewTyped(R.id.btn_order);

        recyclerView = findViewTyped(R.id.recyclerView);
        goodsAdapter = new OrderDetailAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(goodsAdapter);

        goodsAdapter.setOnItemChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseRecyclerAdapter adapter, View view, final int position) {
                // After-sales button on a goods row: goods whose saleAfter() returns 1 open
                // CustmServiceActivity with their return number, others open
                // ApplyCustmServiceActivity for result 100, which onActivityResult uses to update
                // that row.
                if (view.getId() == R.id.btn_cancel) {
                    pendingGoodsIndex = position;
                    GoodsInfo goods = goodsAdapter.getItem(position);
                    if (goods.saleAfter() == 1) {
                        Intent intent = new Intent(OrderDetailActivity.this, CustmServiceActivity.class);
                        startActivity(intent.putExtra("return_sn", goods.getReturn_sn()));
                    } else {
                        Intent intent = new Intent(OrderDetailActivity.this, ApplyCustmServiceActivity.class);
                        startActivityForResult(intent.putExtra("order_sn", orderSn)
                                .putExtra("product_id", goods.getProduct_id())
                                .putExtra("goods_id", goods.getGoods_id()), 100);
                    }

                } else if (view.getId() == R.id.img) {
                    // A goods image opens that goods' detail page, built from its goods id, in the
                    // in-app web view.
                    String url = "http://m.shop.example/app-goods/detail?id=" + goodsAdapter.getItem(position).getGoods_id();
                    startActivity(new Intent(OrderDetailActivity.this, HtmlActivity.class).putExtra("URL", url));
                }
            }
        });


        // throttleFirst drops further clicks for two seconds after one is passed on, so a double
        // tap dials or acts only once.
        RxView.clicks(findViewTyped(R.id.img_contact_service)).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                callService();
            }
        });

        RxView.clicks(orderButton).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (null != orderInfo) {
                    // The tag holds the code of the order's first status, set by fillOrderInfo.
                    int code = (int) orderButton.getTag();
                    handleStatusAction(code, orderInfo);
                }
            }
        });

        // EVENT_17 hides the action button and lets the scroll view fill the screen; the next fill
        // that has a status shows the button again.
        rxManager.on("EVENT_17", new Action1<Object>() {
            @Override
            public void call(Object o) {
                orderButton.setVisibility(View.GONE);
                scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
            }
        });

        // EVENT_18 reloads the order and redraws the screen.
        rxManager.on("EVENT_18", new Action1<Object>() {
            @Override
            public void call(Object o) {
                loadOrderDetail();
            }
        });

    }

    /**
     * The title bar's back button takes the same path as the system back key.
     */
    @Override
    public void onLeftClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Posts the same action that OrderActivity's bus handler checks for, so the order list can
        // be told to refresh.
        if (needRefreshList) {
            Event event = new Event();
            event.action = Constants.orderListRefreshAction;
            postEvent(event);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results count: 100 comes from the after-sales application, 400 from
        // evaluation and 200 from the cancellation screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if (pendingGoodsIndex != -1) {
                    GoodsInfo goods = goodsAdapter.getItem(pendingGoodsIndex);
                    // Updates the row in place instead of reloading: sets is_after_sales to "1",
                    // takes the new return number when one came back, and redraws just that row.
                    goods.setIs_after_sales("1");

                    if (null != data) {
                        String returnSn = data.getStringExtra("return_sn");
                        if (!TextUtils.isEmpty(returnSn)) {
                            goods.setReturn_sn(returnSn);
                        }
                    }

                    goodsAdapter.notifyItemChanged(pendingGoodsIndex);
                }
            } else if (requestCode == 400 || requestCode == 200) {
                // Evaluation or cancellation changed the order's state, so it is fetched again.
                loadOrderDetail();
            }
        }
    }

    private void fillOrderInfo() {

        // Does nothing until an order has loaded.
        if (null != orderInfo) {

            // The first tick goes out immediately. handleMessage then repeats every second until
            // zero. A reload drops the pending tick and counts from the reloaded order.
            countdownHandler.removeCallbacksAndMessages(null);
            remainingSeconds = orderInfo.getEndtime();
            if (remainingSeconds > 0) {
                countdownHandler.sendEmptyMessage(0);
            }

            // Without an address, the address rows keep whatever they showed before.
            Address address = orderInfo.getUser_address();
            if (null != address) {
                findTextView(R.id.txt_account).setText(getString(R.string.order_detail_tip0, address.getConsignee()));
                findTextView(R.id.txt_address_detail).setText(getString(R.string.order_detail_tip1, address.getDisplayDetail()));
                findTextView(R.id.txt_mobile).setText(address.getMobile());
            }

            int orderType = orderInfo.getOrderType();

            // Order type 5 shows the goods amount through the order_scode string on both the goods
            // row and the total row; other types show a yuan sign, with goods_amount for goods and
            // order_amount for the total.
            findTextView(R.id.txt_goods_price).setText(orderType == 5 ?
                    getString(R.string.order_scode, String.valueOf(orderInfo.getGoods_amount())) :
                    ("￥ " + orderInfo.getGoods_amount()));
            findTextView(R.id.txt_goods_deliver).setText("+ " + orderInfo.getShipping_fee());
            findTextView(R.id.txt_goods_discount).setText("- " + orderInfo.getDiscount());
            findTextView(R.id.txt_goods_total).setText(orderType == 5 ?
                    getString(R.string.order_scode, String.valueOf(orderInfo.getGoods_amount())) :
                    "￥ " + orderInfo.getOrder_amount());
            findTextView(R.id.txt_order_no).setText(getString(R.string.order_detail_tip2, orderInfo.getOrder_sn()));

            // A time of zero or less hides its row, a later time shows it again. The same rule
            // applies to the three time rows below.
            if (orderInfo.getCreate_time() > 0) {
                findTextView(R.id.txt_order_time).setVisibility(View.VISIBLE);
                findTextView(R.id.txt_order_time).setText(getString(R.string.order_detail_tip3,
                        DateUtil.formatTimestamp(orderInfo.getCreate_time(), "yyyy-MM-dd HH:mm")));
            } else {
                findTextView(R.id.txt_order_time).setVisibility(View.GONE);
            }

            if (orderInfo.getPay_time() > 0) {
                findTextView(R.id.txt_order_paytime).setVisibility(View.VISIBLE);
                findTextView(R.id.txt_order_paytime).setText(getString(R.string.order_detail_tip4,
                        DateUtil.formatTimestamp(orderInfo.getPay_time(), "yyyy-MM-dd HH:mm")));
            } else {
                findTextView(R.id.txt_order_paytime).setVisibility(View.GONE);
            }

            if (orderInfo.getShipping_time() > 0) {
                findTextView(R.id.txt_order_sendtime).setVisibility(View.VISIBLE);
                findTextView(R.id.txt_order_sendtime).setText(getString(R.string.order_detail_tip5,
                        DateUtil.formatTimestamp(orderInfo.getShipping_time(), "yyyy-MM-dd HH:mm")));
            } else {
                findTextView(R.id.txt_order_sendtime).setVisibility(View.GONE);
            }

            if (orderInfo.getReceipt_time() > 0) {
                findTextView(R.id.txt_order_deal).setVisibility(View.VISIBLE);
                findTextView(R.id.txt_order_deal).setText(getString(R.string.order_detail_tip6,
                        DateUtil.formatTimestamp(orderInfo.getReceipt_time(), "yyyy-MM-dd HH:mm")));
            } else {
                findTextView(R.id.txt_order_deal).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(orderInfo.getRemark())) {
                findViewTyped(R.id.layout_remark).setVisibility(View.VISIBLE);
                findTextView(R.id.txt_order_remark).setText(orderInfo.getRemark());
            } else {
                findViewTyped(R.id.layout_remark).setVisibility(View.GONE);
            }

            // fill button
            List<OrderStatus> statusCode = orderInfo.getStatus_code();
            if (statusCode != null && statusCode.size() > 0) {
                // Only the first status is offered; its title and code go on the button.
                OrderStatus status = statusCode.get(0);

                buttonTitle = status.getTitle();

                orderButton.setText(buttonTitle);
                orderButton.setTag(status.getCode());
                // shown and enabled again after EVENT_17 or an ended countdown
                orderButton.setVisibility(View.VISIBLE);
                orderButton.setEnabled(true);
                // Restores the layout saved in bindViews, undoing the full-screen layout set when
                // the button was hidden.
                scrollView.setLayoutParams(scrollParams);

            } else {
                // hide button
                orderButton.setVisibility(View.GONE);
                // With no status, the scroll view takes the button's space.
                scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));

            }

            int returnstatus = orderInfo.getReturnStatus();
            // Return states 0 to 4 show the refund row with its status name; any other value
            // leaves the row's visibility as it was.
            switch (returnstatus) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    findViewTyped(R.id.layout_refund).setVisibility(View.VISIBLE);
                    findButton(R.id.btn_refund).setText(orderInfo.getReturnStatusName());
                    findButton(R.id.btn_refund).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Read from orderInfo at click time, so a reload changes where the
                            // button leads: state 4 with refunds allowed starts a refund by
                            // choosing products, and anything else shows the refund detail.
                            if (orderInfo.getReturnStatus() == 4 && orderInfo.getIs_allow_refund() == 1) {// 申请退款

                                startActivity(new Intent(OrderDetailActivity.this, RefundProductselectActivity.class)
                                        .putExtra("ORDERSN", orderInfo.getOrder_sn()));
                            } else {
                                startActivity(new Intent(OrderDetailActivity.this, RefundDetailActivity.class)
                                        .putExtra("ORDERSN", orderInfo.getOrder_sn()));
                            }
                        }
                    });
                    break;
            }

            List<OrderHandlerStatus> tracks = orderInfo.getTrack();
            if (null != tracks && tracks.size() > 0) {
                findViewTyped(R.id.layout_track).setVisibility(View.VISIBLE);
                // The row shows the last entry in the track list, and tapping it opens the
                // tracking URL when there is one.
                findTextView(R.id.txt_track).setText(tracks.get(tracks.size() - 1).getContent());
                RxView.clicks(findViewTyped(R.id.layout_track)).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        if (null != orderInfo) {
                            String trackurl = orderInfo.getTrackurl();
                            if (!TextUtils.isEmpty(trackurl)) {
                                startActivity(new Intent(OrderDetailActivity.this, HtmlActivity.class)
                                        .putExtra("URL", trackurl));
                            }
                        }
                    }
                });
            } else {
                findViewTyped(R.id.layout_track).setVisibility(View.GONE);
            }

            List<GoodsInfo> goods = orderInfo.getGoods_list();
            if (goods != null) {
                // A null goods list leaves the adapter's previous rows in place; otherwise
                // goodsList is refilled in place.
                goodsList.clear();
                goodsList.addAll(goods);

                final int count = goodsList.size();
                goodsAdapter.setMode(orderInfo.getOrderType());
                // the "共N件" footer of an earlier load goes first
                goodsAdapter.removeAllFooterView();

                // More than three goods collapse to the first three, with a footer that toggles.
                // Example: five goods show three rows and 共5件; a tap shows all five and 收起, and
                // another tap returns to three.
                if (count > 3) {
                    // 只显示3个

                    goodsAdapter.setNewData(goodsList.subList(0, 3));

                    View footerView = View.inflate(this, R.layout.view_footer_more, null);

                    final TextView totalCountView = (TextView) footerView.findViewById(R.id.txt_total_count);
                    totalCountView.setText("共" + count + "件");

                    final ImageButton pointIcon = (ImageButton) footerView.findViewById(R.id.ico_point);

                    RelativeLayout layout = (RelativeLayout) footerView.findViewById(R.id.layout_up);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            List<GoodsInfo> datas = goodsAdapter.getData();
                            // The adapter's current size tells which state the footer is in: more
                            // than three rows means expanded.
                            if (datas.size() > 3) {
                                // set 3 data
                                goodsAdapter.setNewData(goodsList.subList(0, 3));
                                totalCountView.setText("共" + count + "件");
                                pointIcon.setImageResource(R.drawable.ico_point_down);
                            } else {
                                goodsAdapter.setNewData(goodsList);
                                totalCountView.setText("收起");
                                pointIcon.setImageResource(R.drawable.ico_point_up);
                            }
                        }
                    });

                    // The footer height is fixed at 28dp.
                    footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(28)));
                    goodsAdapter.addFooterView(footerView);

                } else {
                    goodsAdapter.setNewData(goodsList);
                }
            }

        }
    }

    private void loadOrderDetail() {
        // Only a non-empty order number is requested; an unsuccessful response leaves the screen
        // as it was, and an error shows its message.
        if (!TextUtils.isEmpty(orderSn)) {
            Request request = new Request();
            request.put("order_sn", orderSn);

            Order.OrderDetail(request).compose(RxSchedulersHelper.<Response<OrderInfo>>io_main(this))
                    .subscribe(new RxSubscriber<Response<OrderInfo>>() {
                        @Override
                        public void _onNext(Response<OrderInfo> response) {
                            handleResponse(response);
                        }

                        private void handleResponse(Response<OrderInfo> response) {
                            if (response.isSuc()) {
                                orderInfo = response.getData();
                                fillOrderInfo();
                            }
                        }

                        @Override
                        public void _onError(String message) {
                            showToast(message);
                        }

                    });
        }
    }

    private void callService() {
        // ACTION_DIAL opens the dialer with the number filled in, and the user places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-0000-000"));
        startActivity(intent);
    }

    private void handleStatusAction(int actionCode, final OrderInfo order) {

        if (null != order) {
            // Codes not listed here do nothing.
            switch (actionCode) {
                case 100:
                    // pay
                    order.setEndtime(remainingSeconds);
                    startActivity(new Intent(this, SettlementActivity.class).putExtra("ORDERINFO", order)
                            .putExtra("TYPE", order.getOrderType() == 12 ? 5 : 0)
                            .putExtra("payType", 1));
                    break;
                case 200:
                    // cancel order
                    List<RefundReason> reasons = new ArrayList<RefundReason>();
                    reasons.add(new RefundReason("我不想买了", true));
                    reasons.add(new RefundReason("信息填写错误，重新下单", false));
                    reasons.add(new RefundReason("下错单了", false));
                    reasons.add(new RefundReason("其他原因", false));
                    // The chosen reason's type name is sent as the cancellation reason; a null
                    // selection cancels nothing.
                    new RefundReasonDialog(this, reasons, new RefundReasonDialog.OnRefundReasonSelectListener() {
                        @Override
                        public void onReasonSelected(RefundReason reason) {
                            if (null != reason) {
                                cancelOrder(reason.getTypeName(), order);
                            }
                        }
                    }).show();
                    break;
                case 700:
                    // confirm receipt

                    if (null != orderInfo) {

                        // When the order has goods in a return, receipt is confirmed only after
                        // the user accepts a warning that doing so closes the refund.
                        if (orderInfo.getIs_on_return() == 1) {
                            // 显示提示窗口，请求二次确认
                            final CommonDialog dialog = new CommonDialog(this);
                            dialog.show();

                            dialog.setTitleText("提示");
                            dialog.setTip("该订单存在有退款记录的宝贝，确认收货将关闭退款。");

                            dialog.setCancelText("取消");
                            dialog.setSureText("确定");

                            dialog.setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.setSureListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    confirmReceipt(order);
                                }
                            });
                        } else {
                            confirmReceipt(order);
                        }
                    }

                    break;
                case 400:
                    // evaluate
                    startActivityForResult(new Intent(this, OrderEvalActivity.class)
                            .putExtra("GOODS", (Serializable) order.getGoods_list())
                            .putExtra("orderno", order.getOrder_sn()), 400);
                    break;
                case 600:
                    // track
                    openTrackUrl(order.getTrackurl());
                    break;
            }
        }
    }

    private void openTrackUrl(String url){
        // An empty URL shows a toast instead of opening the web view.
        if(TextUtils.isEmpty(url)){
            showToast("暂无物流信息!");
        }else{
            startActivity(new Intent(this, HtmlActivity.class).putExtra("URL", url));
        }
    }

    private void cancelOrder(final String reason, final OrderInfo order) {
        Request request = new Request();
        request.put("order_sn", order.getOrder_sn());
        request.put("reason", reason);

        Order.OrderGoodsCancel(request).compose(RxSchedulersHelper.<Response<BaseModel>>io_main(this))
                .subscribe(new RxSubscriber<Response<BaseModel>>() {
                    @Override
                    public void _onNext(Response<BaseModel> response) {
                        handleResponse(response);
                    }

                    private void handleResponse(Response<BaseModel> response) {
                        // The server's message is shown whether or not the cancellation succeeded.
                        showToast(response.getMsg());

                        if (response.isSuc()) {

                            // On success the cancellation screen opens for result 200, after which
                            // onActivityResult reloads the order.
                            startActivityForResult(new Intent(OrderDetailActivity.this, CancelSucActivity.class)
                                    .putExtra("ORDERSN", orderSn)
                                    .putExtra("string", reason), 200);

                        }


                    }

                    @Override
                    public void _onError(String message) {
                        showToast(message);
                    }

                });
    }

    private void confirmReceipt(final OrderInfo order) {
        Request request = new Request();
        request.put("order_sn", order.getOrder_sn());

        Order.OrderIncomegoods(request).compose(RxSchedulersHelper.<Response<BaseModel>>io_main(this))
                .subscribe(new RxSubscriber<Response<BaseModel>>() {
                    @Override
                    public void _onNext(Response<BaseModel> response) {
                        handleResponse(response);
                    }

                    private void handleResponse(Response<BaseModel> response) {
                        showToast(response.getMsg());

                        if (response.isSuc()) {

                            // On success the order list is told to refresh, the order is reloaded,
                            // and the evaluation screen opens at once with the order object passed
                            // in, whose goods list is the one from before the reload.
                            Event event = new Event();
                            event.action = Constants.orderListRefreshAction;
                            postEvent(event);

                            loadOrderDetail();

                            handleStatusAction(400, order);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        showToast(message);
                    }

                });
    }

    @Override
    public boolean handleMessage(Message message) {
        // Decrements first, so the first tick, sent as soon as the order loads, already shows one
        // second less. Example: an end time of 3 shows 2, 1 and 0 a second apart and disables the
        // button at 0.
        remainingSeconds--;
        Timber.d("handleMessage->%d", remainingSeconds);

        String temp = buttonTitle + "<font color='#5bb531'>"
                + AppUtils.formatDuration(remainingSeconds) +
                "</font>";


        // Html.fromHtml renders the remaining time in green after the status title.
        orderButton.setText(Html.fromHtml(temp));
        if (remainingSeconds > 0) {
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            countdownHandler.removeCallbacksAndMessages(null);
            orderButton.setEnabled(false);
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}

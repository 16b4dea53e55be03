/*
 * Shows one tab of the user's orders, filtered by the order type given to newInstance.
 * Pull-to-refresh resets to page 1, and loadOrders fetches a page and either replaces or appends
 * the list; scrolling to the end raises the page, while hasMore and pageFailed keep the page
 * counter consistent. After each successful load, a Handler loop counts every order's remaining
 * time down once per second and reloads the list when a countdown reaches zero. Row buttons go
 * through handleOrderAction to payment, cancellation with a reason dialog, evaluation, logistics
 * or receipt confirmation. Results from screens started with codes 400 and 200, and the EVENT_12
 * and EVENT_17 bus events, lead back to refreshData.
 */
package com.draleria.ui.activity.usercenter.order;

import timber.log.Timber;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jaltevel.utils.adapter.BaseRecyclerAdapter;
import com.jaltevel.utils.adapter.RecyclerViewHolder;
import com.draleria.R;
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.BaseModel;
import com.draleria.model.OrderInfo;
import com.draleria.model.RefundReason;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.ui.activity.cart.SettlementActivity;
import com.draleria.ui.adapter.OrderAdapter;
import com.draleria.ui.fragment.BaseFragment;
import com.draleria.util.AppUtils;
import com.draleria.util.DensityUtil;
import com.draleria.widget.CommonDialog;
import com.draleria.widget.RefundReasonDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class OrderFragment extends BaseFragment
    implements Handler.Callback, BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnItemChildClickListener {

    /**
     * Argument key for the order type; newInstance writes it, and onCreate reads it with -1 as the
     * default.
     */
    private static String POSITION_KEY = "POSITION";

    /**
     * Updated by onScrolled on every scroll and read when scrolling stops, to decide whether to
     * load the next page.
     */
    private int lastVisiblePos = 0;

    /**
     * Sent as "type" in every list request, and compared with OrderActivity's refresh position and
     * with 1 and 2 when bus events arrive.
     */
    private int orderType = -1;

    /**
     * Drives the countdown: every message it delivers goes to handleMessage, which posts the next
     * one.
     */
    private Handler handler = null;

    private boolean fragmentVisible = false;

    public void setFragmentVisible(boolean fragmentVisible) {
        this.fragmentVisible = fragmentVisible;
    }

    public static OrderFragment newInstance(int orderType) {
        Timber.d("=== OrderFragment ===");

        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION_KEY,orderType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderType = getArguments().getInt(POSITION_KEY,-1);
        // Created in onCreate on the main thread with this fragment as its callback, so the ticks
        // and the row text updates in handleMessage run on that thread.
        handler = new Handler(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending tick; without this, handleMessage would keep rescheduling itself after
        // the fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    private RecyclerView recyclerView = null;

    private OrderAdapter orderAdapter = null;

    private PtrClassicFrameLayout refreshLayout = null;

    private LinearLayoutManager layoutManager = null;

    @Override
    protected void initView() {
        recyclerView =
            findView(R.id.recyclerView);
        orderAdapter = new OrderAdapter(getContext());
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect,
                          View view,
                          RecyclerView parent,
                          RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 7 dp gap below each order card.
                outRect.bottom = DensityUtil.dp2px(7);
            }
        });
        recyclerView.setAdapter(orderAdapter);
        orderAdapter.setEmptyView(getEmptyView("列表还是空的",R.drawable.ico_order_empty));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                          int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // load the next page once scrolling stops near the end of the list
                if (newState==RecyclerView.SCROLL_STATE_IDLE) {
                    // lastVisiblePos comes from onScrolled. The next page loads when the last
                    // visible item is within two of the item count, for example last visible 8
                    // with 10 items. After an empty page, no further loads happen.
                    if (lastVisiblePos+2>=orderAdapter.getItemCount()&&hasMore) {
                        Timber.d("load more");
                        // The page number is raised before the request, so the response is
                        // appended to the list instead of replacing it. hasMore stays off until
                        // that page comes back, so a second stop asks for nothing.
                        hasMore = false;
                        ++page;
                        loadOrders();
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePos = layoutManager.findLastVisibleItemPosition();
            }
        });
        orderAdapter.setOnItemClickListener(this);
        orderAdapter.setOnItemChildClickListener(this);

        refreshLayout =
            findView(R.id.store_house_ptr_frame);
        // Horizontal drags do not start a pull-to-refresh, so swiping between tabs is not taken as
        // a refresh.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content,
                                             View header) {
                // A pull starts a refresh only when the list is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to page 1 makes onOrdersLoaded replace the list and clear the footer
                // instead of appending.
                page = 1;
                loadOrders();
            }
        });

        
        // Only order types 1 and 2 reload on these bus events; the other tabs ignore them.
        rxManager.on("EVENT_12", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (orderType == 1||orderType==2) {
                    refreshData();
                }
            }
        });
        
        rxManager.on("EVENT_17", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (orderType == 1||orderType==2) {
                    refreshData();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // OrderActivity can mark one tab for reloading. Only the tab whose orderType equals its
        // refresh position reloads, and the flag is then cleared so later resumes do not repeat
        // the reload. The host activity must be an OrderActivity, or the cast fails.
        if (((OrderActivity)getActivity()).isNeedRefresh()
                && orderType==(((OrderActivity)getActivity()).getRefreshPosition())) {
            if (refreshLayout != null &&!refreshLayout.isRefreshing()) {
                refreshLayout.autoRefresh();
            }
            ((OrderActivity)getActivity()).setNeedRefresh(false);
        }
    }

    @Override
    public void onActivityCreated(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the type 1 list starts loading without waiting to become visible
        if (orderType == 1) {
            setUserVisibleHint(true);
        }
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        Timber.d("isPrepared="+prepared+"  isVisible="+visibleToUser);
        // Loads only while the adapter holds no orders, so returning to a tab that already has
        // data keeps its list and scroll position.
        if (prepared) {
            List<OrderInfo> list = orderAdapter.getData();
            if (list == null || list.size()==0) {
                refreshData();
            }
        }
    }


    /**
     * Does nothing while a refresh is already running; otherwise it triggers autoRefresh after 300
     * ms, which runs onRefreshBegin and so reloads from page 1.
     */
    public void refreshData() {
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 300);
        }

    }

    /**
     * Each request carries the tab's type, the current page as p and ps of 5; whether the result
     * replaces or extends the list depends on page.
     */
    private void loadOrders() {
        Request request = new Request();
        request.put("type", orderType);
        request.put("p", page);
        request.put("ps", 5);
        Order.OrderList(request)
            .compose(RxSchedulersHelper.<Response<List<OrderInfo>>>io_main(this))
            .subscribe(new RxSubscriber() {
                @Override
                public void _onNext(Object o) {
                    onOrdersLoaded((Response<List<OrderInfo>>)o);
                }

                public void onOrdersLoaded(Response<List<OrderInfo>> response) {
                    // Ends the refresh animation before the success check, so it stops on both
                    // outcomes.
                    refreshLayout.refreshComplete();

                    if (response.isSuc()) {
                        // Clears any pending tick before sending a new one, so only one countdown
                        // loop runs; without this, every load would add another loop and orders
                        // would count down faster.
                        handler.removeCallbacksAndMessages(null);
                        if (page==1) {
                            // the end-of-list footer (one cached view) goes with the old pages
                            orderAdapter.removeAllFooterView();
                            orderAdapter.setNewData(response.getData());
                        } else {
                            orderAdapter.addData(response.getData());
                        }
                        // An empty page ends paging. For example, if page 3 returns 0 orders,
                        // hasMore becomes false, the footer is added, and no scroll load happens
                        // until a refresh starts again at page 1.
                        hasMore = response.getData().size()>0;
                        if (!hasMore) {
                            orderAdapter.addFooterView(createFooterView(getString(R.string.common_empty)));
                        }
                        // restart the countdown ticks for the loaded orders
                        handler.sendEmptyMessage(0);
                    } else {
                        pageFailed();
                    }
                }

                @Override
                public void _onError(String msg) {
                    showToast(msg);
                    refreshLayout.refreshComplete();
                    pageFailed();
                }
            });
    }

    // a next page that did not come back is asked for again on the next stop
    private void pageFailed() {
        // For example, if scrolling raised page from 2 to 3 and that request failed, page returns
        // to 2 and hasMore turns back on, so the next idle stop asks for page 3 again. A failed
        // page 1 changes nothing.
        if (page > 1) {
            --page;
            hasMore = true;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The detail screen receives the row's current remaining time and its order number.
        startActivity(
            new Intent(getActivity(),OrderDetailActivity.class)
            .putExtra("endtime",orderAdapter.getItem(position).getEndtime())
                .putExtra("ORDERSN",orderAdapter.getItem(position).getOrder_sn())
        );
    }

    @Override
    public void onItemChildClick(BaseRecyclerAdapter adapter,
                  View view,
                  int position) {
        int type = 0;
        switch (view.getId()) {
            case R.id.button_0:
            case R.id.button_1:
                // The action code comes from the button's tag and must be an Integer, or the cast
                // throws; handleOrderAction ignores codes it does not list.
                type = (int) view.getTag();
                handleOrderAction(type, orderAdapter.getItem(position));
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 400 comes back from the evaluation screen and 200 from the cancellation success screen;
        // either one returning OK reloads this list.
        if (resultCode == Activity.RESULT_OK
            && (requestCode == 400 || requestCode == 200)) {
            refreshData();
        }
    }

    private void handleOrderAction(int type,final OrderInfo orderInfo) {
        if (orderInfo == null) {
            return;
        }
        switch (type) {
            case 100://支付
                startActivity(
                    new Intent(getActivity(),SettlementActivity.class)
                    .putExtra("ORDERINFO",orderInfo)
                    .putExtra("TYPE",orderInfo.getOrderType()==12?5:0)
                    .putExtra("payType", 1)
                );
                break;
            case 200://取消订单
                // Four fixed reasons, with only the first built with true. The selected reason's
                // type name becomes the cancel request's reason, and a null selection sends
                // nothing.
                final List<RefundReason> list = new ArrayList<>();
                list.add(new RefundReason("我不想买了", true));
                list.add(new RefundReason("信息填写错误，重新下单", false));
                list.add(new RefundReason("下错单了", false));
                list.add(new RefundReason("其他原因", false));

                RefundReasonDialog dialog = new RefundReasonDialog(getActivity(),
                    list, new RefundReasonDialog.OnRefundReasonSelectListener() {
                    @Override
                    public void onReasonSelected(RefundReason reason) {
                        if (reason != null) {
                            cancelOrder(reason.getTypeName(), orderInfo);
                        }
                    }
                });
                dialog.show();

                break;

            case 400://去评价
                startActivityForResult(
                    new Intent(getActivity(),OrderEvalActivity.class)
                    .putExtra("GOODS", (Serializable) orderInfo.getGoods_list())
                    .putExtra("orderno",orderInfo.getOrder_sn()),
                    400);
                break;
            case 600://跟踪物流
                openLogistics(orderInfo.getTrackurl());
                break;
            case 700://确认收货
                if (orderInfo != null) {
                    // When is_on_return is 1, receipt is confirmed only after the user presses the
                    // confirm button in the dialog; otherwise it is confirmed at once.
                    if (orderInfo.getIs_on_return()==1) {
                        final CommonDialog commonDialog = new CommonDialog(getActivity());
                        commonDialog.show();
                        commonDialog.setTitleText("提示");
                        commonDialog.setTip("该订单存在有退款记录的宝贝，确认收货将关闭退款。");
                        commonDialog.setCancelText("取消");
                        commonDialog.setSureText("确定");

                        commonDialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commonDialog.dismiss();
                            }
                        });

                        commonDialog.setSureListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commonDialog.dismiss();
                                confirmReceipt(orderInfo);
                            }
                        });
                    } else {
                        confirmReceipt(orderInfo);
                    }
                }
                break;
        }
    }

    private void openLogistics(String url) {
        if (TextUtils.isEmpty(url)) {
            showToast("暂无物流信息!");
        } else {
            startActivity(new Intent(getActivity(), HtmlActivity.class)
                .putExtra("URL",url));
        }
    }

    /**
     * On success, opens CancelSucActivity with the order number and reason under request code 200,
     * and onActivityResult reloads the list when that screen returns OK.
     */
    private void cancelOrder(final String reason, final OrderInfo orderInfo) {
        Request request = new Request();
        request.put("order_sn", orderInfo.getOrder_sn());
        request.put("reason", reason);
        Order.OrderGoodsCancel(request)
            .compose(RxSchedulersHelper.<Response<BaseModel>>io_main((BaseActivity)getActivity()))
            .subscribe(new RxSubscriber() {
                @Override
                public void _onNext(Object o) {
                    onCancelResponse((Response<BaseModel>)o);
                }

                public void onCancelResponse(Response<BaseModel> response) {
                    showToast(response.getMsg());
                    if (response.isSuc()) {
                        startActivityForResult(new Intent(getActivity(),
                            CancelSucActivity.class).putExtra("ORDERSN",
                            orderInfo.getOrder_sn()).putExtra("string", reason), 200);
                    }
                }

                @Override
                public void _onError(String msg) {
                    showToast(msg);
                }
            });
    }

    private void confirmReceipt(final OrderInfo orderInfo) {
        Request request = new Request();
        request.put("order_sn", orderInfo.getOrder_sn());
        Order.OrderIncomegoods(request)
            .compose(RxSchedulersHelper.<Response<BaseModel>>io_main((BaseActivity)getActivity()))
            .subscribe(new RxSubscriber() {
                @Override
                public void _onNext(Object o) {
                    onConfirmResponse((Response<BaseModel>)o);
                }

                public void onConfirmResponse(Response<BaseModel> response) {
                    showToast(response.getMsg());
                    if (response.isSuc()) {
                        // A confirmed receipt reloads the list and then opens the evaluation
                        // screen for the same order, using request code 400, whose OK result
                        // reloads again.
                        refreshData();
                        handleOrderAction(400,orderInfo);
                    }
                }

                @Override
                public void _onError(String msg) {
                    showToast(msg);
                }
            });
    }

    // counts the remaining time of every order down once a second
    @Override
    public boolean handleMessage(Message msg) {
        // Each tick, every order with a positive endtime has its current value stored as
        // initEndTime, is decremented, and has its status text updated if its row currently has a
        // view holder; rows without one only change in the data. For example, endtime 2 gives init
        // 2 and end 1, then init 1 and end 0; on the next tick end is 0 while init is 1, so init
        // becomes 0 and a single reload is triggered.
        List<OrderInfo> list = orderAdapter.getData();
        // An empty list stops the loop, and the next successful load restarts it with
        // sendEmptyMessage(0).
        if (list ==null || list.size()==0) {
            handler.removeCallbacksAndMessages(null);
            return false;
        }
        for (int i=0;i<list.size();i++){
            OrderInfo orderInfo = list.get(i);
            int endtime = orderInfo.getEndtime();
            if (endtime>0) {
                orderInfo.setInitEndTime(endtime);
                orderInfo.setEndtime(--endtime);
                RecyclerViewHolder viewHolder = (RecyclerViewHolder)recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder!=null) {
                    viewHolder.setText(R.id.txt_order_status, AppUtils.formatDuration(orderInfo.getEndtime()));
                }
            } else {
                // the countdown just ran out, so reload the list
                if (orderInfo.getInitEndTime()>0) {
                    orderInfo.setInitEndTime(0);
                    refreshData();
                }
            }
        }
        // Re-posting from inside the callback keeps one message circulating every second until
        // removeCallbacksAndMessages clears it.
        handler.sendEmptyMessageDelayed(0,1000);
        return false;
    }
}

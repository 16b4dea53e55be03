/*
 * Lists the user's group buys with pull-to-refresh. Each row has two buttons: one opens the
 * group-buy page in HtmlActivity, the other opens OrderDetailActivity for that row's order. Every
 * load asks only for page 1 with page size 100 and replaces the adapter data. Both the reply path
 * and the error path end the refresh.
 */
package com.draleria.ui.activity.usercenter.groupbuy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.GroupBuy;
import com.draleria.model.RespList;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.ui.activity.usercenter.order.OrderDetailActivity;
import com.draleria.ui.adapter.GroupBuyAdapter;
import com.draleria.util.Constants;
import com.jaltevel.utils.adapter.BaseRecyclerAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 我的拼团：user-groupbuy/list 的列表，下拉刷新；每行可看拼团详情页和订单详情
 */
public class GroupbuyActivity extends BaseActivity {

    private RecyclerView recyclerView = null;
    private GroupBuyAdapter adapter = null;
    private PtrClassicFrameLayout ptrFrame = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the favourites layout, which provides the recyclerView and store_house_ptr_frame
        // ids this screen looks up.
        setContentView(R.layout.activity_collection);
        setTitle("我的拼团");

        recyclerView = findViewTyped(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupBuyAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(getEmptyView("暂时没有参加任何拼团哦", R.drawable.my_icon_add));
        adapter.setOnItemChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseRecyclerAdapter baseAdapter, View view, int position) {
                GroupBuy groupBuy = adapter.getItem(position);
                // Child views other than the two buttons fall through and do nothing.
                switch (view.getId()) {
                    case R.id.btn_group_detail:
                        // State 1 picks the success page, state 2 the failure page, and any other
                        // state, such as 0, the in-progress page.
                        String url = groupBuy.getState() == 1 ? Constants.groupbuyDetailSuccessUrl
                                : groupBuy.getState() == 2 ? Constants.groupbuyDetailFailUrl : Constants.groupbuyDetailIngUrl;
                        startActivity(new Intent(GroupbuyActivity.this, HtmlActivity.class)
                                .putExtra("URL", url + "?joinid=" + groupBuy.getJoinid() + "&buyid=" + groupBuy.getBuyid()));
                        break;
                    case R.id.btn_order_detail:
                        // The order detail screen is opened by order number under "ORDERSN", the
                        // same extra name the card screens use.
                        startActivity(new Intent(GroupbuyActivity.this, OrderDetailActivity.class)
                                .putExtra("ORDERSN", groupBuy.getOrder_sn()));
                        break;
                }
            }
        });

        ptrFrame = findViewTyped(R.id.store_house_ptr_frame);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadGroupbuys();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });
        loadGroupbuys();
    }

    void loadGroupbuys() {
        Request request = new Request();
        // The request is fixed at the first page of 100 and no later page is requested, so entries
        // past the hundredth are not listed.
        request.put("p", 1);
        request.put("ps", 100);
        UserCenter.ucuserGroupbuyList(request)
                .compose(RxSchedulersHelper.<Response<RespList<GroupBuy>>>io_main(false, this))
                .subscribe(new RxSubscriber<Response<RespList<GroupBuy>>>() {
                    @Override
                    public void _onNext(Response<RespList<GroupBuy>> response) {
                        // Called before checking success, so the pull header closes on every
                        // reply.
                        ptrFrame.refreshComplete();
                        if (response.isSuc()) {
                            // The list in the reply replaces all current rows.
                            adapter.setNewData(response.getData().getList());
                        } else {
                            showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ptrFrame.refreshComplete();
                        showToast(msg);
                    }
                });
    }
}

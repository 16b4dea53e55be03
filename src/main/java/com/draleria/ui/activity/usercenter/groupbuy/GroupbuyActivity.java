package com.draleria.ui.activity.usercenter.groupbuy;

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
import com.draleria.ui.adapter.GroupBuyAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 我的拼团：user-groupbuy/list 的列表，下拉刷新
 */
public class GroupbuyActivity extends BaseActivity {

    private RecyclerView recyclerView = null;
    private GroupBuyAdapter adapter = null;
    private PtrClassicFrameLayout ptrFrame = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        setTitle("我的拼团");

        recyclerView = findViewTyped(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupBuyAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(getEmptyView("暂时没有参加任何拼团哦", R.drawable.my_icon_add));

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
        request.put("p", 1);
        request.put("ps", 100);
        UserCenter.ucuserGroupbuyList(request)
                .compose(RxSchedulersHelper.<Response<RespList<GroupBuy>>>io_main(false, this))
                .subscribe(new RxSubscriber<Response<RespList<GroupBuy>>>() {
                    @Override
                    public void _onNext(Response<RespList<GroupBuy>> response) {
                        ptrFrame.refreshComplete();
                        if (response.isSuc()) {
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

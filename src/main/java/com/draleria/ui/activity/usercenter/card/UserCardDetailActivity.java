/*
 * Loads one card order's detail by its order number and lists its codes, and lets the user share
 * the whole order from any row. A successful detail reply fills userCard and gives the adapter the
 * amount, the per-code count, the type name and the code list. The "TYPE" extra is only passed to
 * the adapter constructor. A share runs in this order: the dialog choice sets shareTo, shareCard
 * asks for share info with type 12 and the order id, and ShareHelper receives the title, text,
 * image and link. The share result comes back in onShareResult and is shown as a toast.
 */
package com.draleria.ui.activity.usercenter.card;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltevel.utils.adapter.BaseRecyclerAdapter;
import com.draleria.R;
import com.draleria.http.Common;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.ShareInfo;
import com.draleria.model.UserCard;
import com.draleria.payshare.ShareHelper;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.adapter.UserCardDetailAdapter;
import com.draleria.widget.ShareDialog;

/**
 * 卡详情：extra "ORDERSN"（卡包里的订单号）、"TYPE"（卡包页 1/2/3）。GET user-card/detail 的券码列表，
 * 每个券码 per_num 张；未领取券码的"赠送"把这笔卡券订单分享给朋友（share/get type 12，同购买成功页）。
 */
public class UserCardDetailActivity extends BaseActivity implements ShareHelper.ShareCallback {

    private UserCardDetailAdapter adapter;
    /**
     * Set only when the detail request succeeds. shareCard depends on it, and since the rows come
     * from this same object, a row click can only happen after it is set.
     */
    private UserCard userCard;
    /**
     * Channel picked in the share dialog. It is written just before shareCard runs and is used
     * both as the request parameter and as the ShareHelper target, so the two always agree.
     */
    private String shareTo = "";
    /**
     * Created on the first successful share-info reply and reused for every later share.
     */
    private ShareHelper shareHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recylerview);
        setTitle("卡详情");
        RecyclerView recyclerView = findViewTyped(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // "TYPE" falls back to 1 when the extra is missing.
        adapter = new UserCardDetailAdapter(this, getIntent().getIntExtra("TYPE", 1));
        adapter.setOnItemChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseRecyclerAdapter baseAdapter, View view, int position) {
                new ShareDialog(UserCardDetailActivity.this, 1, new ShareDialog.OnShareListener() {
                    @Override
                    public void onShareSelected(int index) {
                        // Index 0 selects "WEIXIN_CIRCLE"; any other index, such as 1, selects
                        // "WEIXIN".
                        shareTo = index == 0 ? "WEIXIN_CIRCLE" : "WEIXIN";
                        shareCard();
                    }
                }).show();
            }
        });
        recyclerView.setAdapter(adapter);

        Request request = new Request();
        request.put("order_sn", getIntent().getStringExtra("ORDERSN"));
        UserCenter.ucusercardDetail(request).compose(RxSchedulersHelper.<Response<UserCard>>io_main(this))
                .subscribe(new RxSubscriber<Response<UserCard>>() {
                    @Override
                    public void _onNext(Response<UserCard> response) {
                        if (response.isSuc()) {
                            userCard = response.getData();
                            // These values are handed over before setNewData, so rows bound from
                            // the new list already see them.
                            adapter.setMoney(userCard.getCardAmount());
                            adapter.setCardCount(userCard.getPer_num());
                            adapter.setCardTypeName(userCard.getCard_type_name());
                            adapter.setNewData(userCard.getList());
                        } else {
                            showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToast(msg);
                    }
                });
    }

    private void shareCard() {
        Request params = new Request();
        params.put("type", 12);
        // The share is keyed by the order id, not by the order number used to load the detail.
        params.put("id", userCard.getOrderId());
        params.put("shareTo", shareTo);
        Common.cmShareinfo(params).compose(RxSchedulersHelper.<Response<ShareInfo>>io_main(this))
                .subscribe(new RxSubscriber<Response<ShareInfo>>() {
                    @Override
                    public void _onNext(Response<ShareInfo> result) {
                        if (result.isSuc()) {
                            ShareInfo si = result.getData();
                            if (shareHelper == null) {
                                shareHelper = new ShareHelper(UserCardDetailActivity.this);
                            }
                            // The activity passes itself as the callback, so the outcome arrives
                            // in onShareResult.
                            shareHelper.share(si.getTitle(), si.getContent(), si.getImg(), si.getUrl(), shareTo, UserCardDetailActivity.this);
                        } else {
                            showToast(result.getMsg());
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToast(msg);
                    }
                });
    }

    @Override
    public void onShareResult(String result, Throwable error) {
        // Only the result text is shown; the error argument is not read.
        showToast(result);
    }
}

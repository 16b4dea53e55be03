/*
 * Lets the user request after-sales service for one goods line of an order. The three extras are
 * read once in onCreate and reused by goodsRequest, both to fetch the allowed reasons and to
 * submit, so the reason list and the submission name the same order, product and goods. Tapping a
 * reason row makes it the only selected one. submit looks for that reason, sends its id with the
 * typed text, and on success returns the server's return number to the caller.
 */
package com.draleria.ui.activity.usercenter.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draleria.R;
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.BaseModel;
import com.draleria.model.Reason;
import com.draleria.model.RespReason;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.adapter.ServiceReasonAdapter;
import com.jaltevel.utils.adapter.listener.OnItemClickListener;

/**
 * 申请售后：extras "order_sn"、"product_id"、"goods_id"。选一个原因、填说明后提交，
 * 成功时带 "return_sn" 回 RESULT_OK。
 */
public class ApplyCustmServiceActivity extends BaseActivity {

    private ServiceReasonAdapter reasonAdapter;
    private String orderSn;
    private long productId;
    private long goodsId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_custm_service);
        setTitle("申请售后");
        orderSn = getIntent().getStringExtra("order_sn");
        // Missing extras default to 0 and are sent to the server as 0.
        productId = getIntent().getLongExtra("product_id", 0);
        goodsId = getIntent().getLongExtra("goods_id", 0);

        RecyclerView recyclerView = findViewTyped(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        reasonAdapter = new ServiceReasonAdapter(this);
        recyclerView.setAdapter(reasonAdapter);
        reasonAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Radio-style selection: the flag is cleared on every row except the tapped
                // position, so at most one reason has sel set when submit runs.
                for (int i = 0; i < reasonAdapter.getDataCount(); i++) {
                    reasonAdapter.getItem(i).setSel(i == position);
                }
                reasonAdapter.refresh();
            }
        });
        findViewTyped(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        loadReasons();
    }

    private Request goodsRequest() {
        Request request = new Request();
        request.put("order_sn", orderSn);
        request.put("product_id", productId);
        request.put("goods_id", goodsId);
        return request;
    }

    private void loadReasons() {
        Order.OrderGetservice(goodsRequest()).compose(RxSchedulersHelper.<Response<RespReason>>io_main(this))
                .subscribe(new RxSubscriber<Response<RespReason>>() {
                    @Override
                    public void _onNext(Response<RespReason> response) {
                        if (response.isSuc()) {
                            reasonAdapter.setNewData(response.getData().getList());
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

    private void submit() {
        Reason selected = null;
        // Scans all reasons. The click handler above leaves at most one selected, but if several
        // were set, the last one would win.
        for (Reason reason : reasonAdapter.getData()) {
            if (reason.isSel()) {
                selected = reason;
            }
        }
        // Also stops submission when the reason list is empty, for example after loading failed.
        if (selected == null) {
            showToast("请选择售后原因");
            return;
        }
        Request request = goodsRequest();
        request.put("reason_id", selected.getId());
        // The description may be empty; nothing checks its length before it is sent.
        request.put("content", findEditText(R.id.edt_content).getText().toString());
        Order.OrderService(request).compose(RxSchedulersHelper.<Response<BaseModel>>io_main(this))
                .subscribe(new RxSubscriber<Response<BaseModel>>() {
                    @Override
                    public void _onNext(Response<BaseModel> response) {
                        // The server message is shown whether or not the request succeeded.
                        showToast(response.getMsg());
                        if (response.isSuc()) {
                            // The caller receives the new return number under "return_sn"; on
                            // failure the screen stays open for another try.
                            setResult(RESULT_OK, new Intent().putExtra("return_sn", response.getData().getReturn_sn()));
                            finish();
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToast(msg);
                    }
                });
    }
}

/*
 * Loads the refund state of one order, keyed by the "ORDERSN" extra, from OrderRefundAfter. It
 * fills a status line, a formatted description and the list of returned goods. The same order
 * number is kept in a field so the consult link can pass it on to RefundConsultActivity. On a
 * failed response or a network error only a toast is shown, and the screen keeps its unfilled
 * layout.
 */
package com.draleria.ui.activity.usercenter.order.refund;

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
import com.draleria.model.RPRefundDetail;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.adapter.RefundDetailAdapter;

/**
 * 退款详情：extra "ORDERSN"。显示退款状态、原因、类型、金额、说明和退货商品；"协商记录"进入协商历史。
 */
public class RefundDetailActivity extends BaseActivity {

    private RefundDetailAdapter adapter;
    private String orderSn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        setTitle("退款详情");
        orderSn = getIntent().getStringExtra("ORDERSN");

        RecyclerView recyclerView = findViewTyped(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RefundDetailAdapter(this);
        recyclerView.setAdapter(adapter);
        findViewTyped(R.id.txt_consult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link works before the detail has loaded, since it needs only the order
                // number from the intent.
                startActivity(new Intent(RefundDetailActivity.this, RefundConsultActivity.class).putExtra("ORDERSN", orderSn));
            }
        });

        Request request = new Request();
        request.put("order_sn", orderSn);
        Order.OrderRefundAfter(request).compose(RxSchedulersHelper.<Response<RPRefundDetail>>io_main(this))
                .subscribe(new RxSubscriber<Response<RPRefundDetail>>() {
                    @Override
                    public void _onNext(Response<RPRefundDetail> response) {
                        if (response.isSuc()) {
                            RPRefundDetail detail = response.getData();
                            findTextView(R.id.txt_status).setText(detail.getReturn_status_name());
                            // order_2 takes four values in this order: reason type name, return
                            // type name, returned goods amount and description. The amount goes
                            // through String.valueOf, so no currency rounding or formatting is
                            // applied here.
                            findTextView(R.id.txt_desc).setText(getString(R.string.order_2, detail.getReasonTypeName(),
                                    detail.getReturnTypeName(), String.valueOf(detail.getReturnGoodsAmount()), detail.getDesc()));
                            adapter.setNewData(detail.getGoods_list());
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
}

/*
 * Shows one after-sales request, identified by the "return_sn" extra, as a list. A header card
 * holds the request summary and the rows below it are the processing records. The header is
 * inflated and attached before the adapter is set, then filled in when OrderServiceDetail answers;
 * a failed response leaves it blank and shows a toast.
 */
package com.draleria.ui.activity.usercenter.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.OrderReturn;
import com.draleria.model.RespCustmService;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.adapter.CustomerServiceDetailAdapter;

/**
 * 售后详情：extra "return_sn"。头部是售后单，下面是处理记录。
 */
public class CustmServiceActivity extends BaseActivity {

    private CustomerServiceDetailAdapter adapter;
    private View headerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recylerview);
        setTitle("售后详情");
        RecyclerView recyclerView = findViewTyped(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CustomerServiceDetailAdapter(this);
        // Inflated without a parent because the adapter hosts it. It is kept in a field so the
        // response handler can reach its TextViews later.
        headerView = View.inflate(this, R.layout.view_custm_service_header, null);
        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);

        Request request = new Request();
        request.put("return_sn", getIntent().getStringExtra("return_sn"));
        Order.OrderServiceDetail(request).compose(RxSchedulersHelper.<Response<RespCustmService>>io_main(this))
                .subscribe(new RxSubscriber<Response<RespCustmService>>() {
                    @Override
                    public void _onNext(Response<RespCustmService> response) {
                        if (response.isSuc()) {
                            // The header's TextViews are looked up on headerView itself, because
                            // they live inside the list and not in the activity's content layout.
                            OrderReturn detail = response.getData().getDetail();
                            ((TextView) headerView.findViewById(R.id.txt_return_sn)).setText("售后单号：" + detail.getReturn_sn());
                            ((TextView) headerView.findViewById(R.id.txt_order_no)).setText(getString(R.string.order_detail_tip2, detail.getOrder_sn()));
                            ((TextView) headerView.findViewById(R.id.txt_reason)).setText("售后原因：" + detail.getReason());
                            ((TextView) headerView.findViewById(R.id.txt_desc)).setText(detail.getReturn_txt());
                            // The record list fills the rows below the header.
                            adapter.setNewData(response.getData().getList());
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

/*
 * First step of a refund. It lists an order's goods from OrderGetordergoods, lets the user tick
 * any number of them, and hands the ticked GoodsInfo items to RefundActivity. The selection is
 * stored in each GoodsInfo's selected flag: the checkbox toggles it, and the "next" button reads
 * it back.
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
import com.draleria.model.GoodsInfo;
import com.draleria.model.RespList;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.adapter.RefundProductAdapter;
import com.jaltevel.utils.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;

/**
 * 选择退款商品：extra "ORDERSN"。勾选后"下一步"进入申请退款（"ORDERSN"、"GOODS"）。
 */
public class RefundProductselectActivity extends BaseActivity {

    private RefundProductAdapter adapter;
    private String orderSn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_productselect);
        setTitle("选择退款商品");
        orderSn = getIntent().getStringExtra("ORDERSN");

        RecyclerView recyclerView = findViewTyped(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RefundProductAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseRecyclerAdapter a, View view, int position) {
                // Only clicks on the checkbox change the selection; clicks on other child views of
                // the row are ignored here.
                if (view.getId() == R.id.checkBox3) {
                    GoodsInfo goods = adapter.getItem(position);
                    // The model flag is flipped rather than read from the checkbox, and the rows
                    // are then redrawn from the models.
                    goods.setSelected(!goods.isSelected());
                    adapter.refresh();
                }
            }
        });
        findViewTyped(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items are collected in list order from the current adapter data, and the
                // ArrayList is put in the intent as the "GOODS" extra.
                ArrayList<GoodsInfo> selected = new ArrayList<>();
                for (GoodsInfo goods : adapter.getData()) {
                    if (goods.isSelected()) {
                        selected.add(goods);
                    }
                }
                // At least one item is required. This also blocks the step while the list is
                // empty, for example when loading failed.
                if (selected.isEmpty()) {
                    showToast("请选择退款商品");
                    return;
                }
                startActivity(new Intent(RefundProductselectActivity.this, RefundActivity.class)
                        .putExtra("ORDERSN", orderSn).putExtra("GOODS", selected));
                // This screen is closed after the next step starts, so going back from
                // RefundActivity skips it.
                finish();
            }
        });

        Request request = new Request();
        request.put("order_sn", orderSn);
        Order.OrderGetordergoods(request).compose(RxSchedulersHelper.<Response<RespList<GoodsInfo>>>io_main(this))
                .subscribe(new RxSubscriber<Response<RespList<GoodsInfo>>>() {
                    @Override
                    public void _onNext(Response<RespList<GoodsInfo>> response) {
                        if (response.isSuc()) {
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

/*
 * Collects a rating and text for each goods entry of one order and submits them together as a
 * single evaluation. onCreate reads the goods list and order number from the launching intent, and
 * initViews binds the goods to the list adapter. The throttled submit button calls submitEval,
 * which filters the adapter's entries, serializes them with Gson and posts them together with the
 * anonymity flag kept by the check box. A successful response opens a success screen with request
 * code 401, and onActivityResult closes this screen with RESULT_OK when that screen returns OK.
 */
package com.draleria.ui.activity.usercenter.order;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import timber.log.Timber;

import com.google.gson.Gson;
import com.draleria.R;
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.BaseModel;
import com.draleria.model.GoodsInfo;
import com.draleria.model.ReqEval;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.adapter.OrderEvaluateAdapter;
import com.draleria.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class OrderEvalActivity extends BaseActivity {
    
    /**
     * Goods received under the "GOODS" extra; the adapter is built from this list, and submitEval
     * reads entries back through the adapter rather than from this field.
     */
    private List<GoodsInfo> goodsList = null;
    
    /**
     * Order number from the "orderno" extra, sent as order_num inside the JSON body; it stays
     * empty when the extra is absent.
     */
    private String orderNo = "";
    
    private RecyclerView recyclerView = null;
    
    private OrderEvaluateAdapter evalAdapter = null;
    
    private CheckBox anonymousCheckBox = null;
    
    /**
     * Mirrors the check box through its listener and is sent as ishide, 1 when checked and 0
     * otherwise.
     */
    private boolean isAnonymous = false;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_eval);
        setTitle(R.string.title_order_eval);
        // Unchecked cast: the extra must be a serialized List of GoodsInfo, which is how
        // OrderFragment puts it before starting this screen.
        goodsList =
            (List<GoodsInfo>) getIntent().getSerializableExtra("GOODS");
        orderNo = getIntent().getStringExtra("orderno");
        
        initViews();
    }
    
    private void initViews() {
        
        anonymousCheckBox =
            findViewTyped(R.id.checkBox);
        
        recyclerView =
            findViewTyped(R.id.recyclerView);
        
        evalAdapter = new OrderEvaluateAdapter(goodsList);
        
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(evalAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            
            @Override
            public void getItemOffsets(Rect outRect,
                          int itemPosition,
                          RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                // Leaves 10 dp of space under every row.
                outRect.bottom = DensityUtil.dp2px(10);
            }
        });
        
        // ignore repeated taps on the submit button within two seconds
        com.jakewharton.rxbinding.view.RxView.clicks(findButton(R.id.button))
            .throttleFirst(2, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    submitEval();
                }
            });
        
        
        anonymousCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAnonymous = isChecked;
            }
        });
        
        
    }
    
    
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the success page closes this screen as well
        if (resultCode == RESULT_OK && requestCode == 401) {
            setResult(RESULT_OK);
            finish();
        }
    }
    
    /**
     * Builds one ReqEval.Data per goods entry that has a positive rating or non-empty text. For
     * example, with goods rated 4 and no text, rated 0 with text, and rated 0 with no text, the
     * first two are sent and the third is skipped.
     */
    private void submitEval() {
        List<GoodsInfo> items = evalAdapter.getGoodsList();
        List<ReqEval.Data> evalData = new ArrayList<>();
        
        ReqEval.Data data;
        for (GoodsInfo info : items) {
            // goods without a rating and without text are not sent
            if (info.getRating()<=0&&TextUtils.isEmpty(info.getContent())) {
                continue;
            }
            data = new ReqEval.Data();
            data.setGoods_id(info.getGoods_id());
            data.setContent(info.getContent());
            data.setLevel(info.getRating());
            evalData.add(data);
        }
        
        // When every entry was skipped, a toast is shown and no request is made.
        if (evalData.size()==0) {
            showToast("未输入评价信息");
            return;
        }
        
        
        ReqEval reqEval = new ReqEval();
        reqEval.setData(evalData);
        reqEval.setOrder_num(orderNo);
        
        // The whole evaluation list travels as one JSON string in the "data" field, next to the
        // ishide flag, rather than as separate form fields.
        String json = new Gson().toJson(reqEval);
        Timber.d(json);
        
        Request request = new Request();
        request.put("data", json);
        request.put("ishide", isAnonymous ? 1:0);
        
        Order.OrderGoodscomment(request)
            .compose(RxSchedulersHelper.<Response<BaseModel>>io_main(this))
            .subscribe(new RxSubscriber() {
                @Override
                public void _onNext(Object o) {
                    handleResponse((Response<BaseModel>)o);
                }
    
                public void handleResponse(Response<BaseModel> response) {
                    // The server message is shown whether or not the call succeeded; only success
                    // opens EvalSucActivity, using the 401 request code that onActivityResult
                    // checks.
                    showToast(response.getMsg());
                    if (response.isSuc()) {
                        startActivityForResult(new Intent(OrderEvalActivity.this,EvalSucActivity.class),401);
                    }
                }

                @Override
                public void _onError(String msg) {
                    showToast(msg);
                }
            });
        
    }
}

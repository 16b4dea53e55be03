/*
 * Confirmation screen for a cancelled order: it fills two labels from its extras, broadcasts
 * EVENT_12 once when created, and returns RESULT_OK from both exits.
 */
package com.draleria.ui.activity.usercenter.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.draleria.R;
import com.draleria.ui.activity.BaseActivity;

/**
 * 订单已取消：显示订单号和取消原因（"ORDERSN"、"string"）。返回、完成都回 RESULT_OK，调用方据此刷新。
 */
public class CancelSucActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_suc);
        setTitle("取消成功");
        findTextView(R.id.txt_order_no).setText(getString(R.string.order_detail_tip2, getIntent().getStringExtra("ORDERSN")));
        findTextView(R.id.txt_reason).setText("取消原因：" + getIntent().getStringExtra("string"));
        // the 全部 and 待付款 lists reload
        rxManager.post("EVENT_12", null);
        findViewTyped(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the close button and the system back key share
                // one exit and give the same result.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}

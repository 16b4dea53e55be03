/*
 * Shows the result of a points exchange, chosen by the boolean extra "BOOLEAN". Two buttons both
 * unwind to MainActivity through ActivityRouter and finish this screen; one of them also opens
 * OrderActivity.
 */
package com.draleria.ui.activity.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.jaltevel.utils.ActivityRouter;
import com.draleria.R;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.MainActivity;
import com.draleria.ui.activity.usercenter.order.OrderActivity;

/**
 * 积分兑换结果
 */
public class ScoreSucActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_suc);
        // Defaults to false, so a launch without the extra shows the failure title and text.
        boolean success = getIntent().getBooleanExtra("BOOLEAN", false);
        setTitle(success ? "兑换成功" : "兑换失败");
        findTextView(R.id.txt_result).setText(success ? "恭喜您，兑换成功!" : "很抱歉，兑换失败!");

        findViewById(R.id.btn_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike PaySucActivity, unwinding to MainActivity here does not depend on how the
                // screen was reached.
                ActivityRouter.getInstance().backTo(MainActivity.class, null);
                startActivity(new Intent(ScoreSucActivity.this, OrderActivity.class));
                finish();
            }
        });
        findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouter.getInstance().backTo(MainActivity.class, null);
                finish();
            }
        });
    }
}

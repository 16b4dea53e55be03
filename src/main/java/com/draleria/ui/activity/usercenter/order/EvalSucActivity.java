/*
 * Confirmation screen after an evaluation. Its close button and the back key both finish with
 * RESULT_OK through the same onBackPressed path.
 */
package com.draleria.ui.activity.usercenter.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.draleria.R;
import com.draleria.ui.activity.BaseActivity;

/**
 * 评价成功。返回、完成都回 RESULT_OK，评价页随之关闭。
 */
public class EvalSucActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eval_suc);
        setTitle("评价成功");
        findViewTyped(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only the result code is returned; no extras are set.
        setResult(RESULT_OK);
        finish();
    }
}

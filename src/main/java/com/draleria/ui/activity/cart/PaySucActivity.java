/*
 * Payment-success screen with two buttons: one opens the order list, the other goes home. The
 * "TAG" extra decides whether the stack is first unwound back to MainActivity.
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
 * 支付成功
 */
public class PaySucActivity extends BaseActivity {

    // 0 - 购物车下单  1 - 单个商品/H5 下单
    private int tag = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_suc);
        setTitle("支付成功");
        // A missing extra defaults to 0, the cart-order case.
        tag = getIntent().getIntExtra("TAG", 0);

        findViewById(R.id.btn_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
                startActivity(new Intent(PaySucActivity.this, OrderActivity.class));
                finish();
            }
        });
        findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
                finish();
            }
        });
    }

    /**
     * Only tag 0 unwinds to MainActivity. With tag 1 the buttons just finish this screen, or open
     * orders and finish, returning to whatever launched it.
     */
    private void goBack() {
        if (tag == 0)
            ActivityRouter.getInstance().backTo(MainActivity.class, null);
    }
}

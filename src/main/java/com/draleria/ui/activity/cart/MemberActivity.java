/*
 * Lets the user buy a membership. A button click creates a membership order on the server, and the
 * returned order goes to SettlementActivity with payType 2. A RESULT_OK under request code 100
 * then shows a success toast and closes this screen.
 */
package com.draleria.ui.activity.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.OrderInfo;
import com.draleria.ui.activity.BaseActivity;

/**
 * 开通会员：下会员单后到收银台支付
 */
public class MemberActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        setTitle("开通会员");
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinMember();
            }
        });
    }

    /**
     * Sends an empty Request. On success the order info travels as the extra "ORDERINFO". A server
     * refusal or a network error only shows a toast, and the screen stays open for another try.
     */
    private void joinMember() {
        UserCenter.ucButlerJoinuser(new Request())
                .compose(RxSchedulersHelper.<Response<OrderInfo>>io_main(this))
                .subscribe(new RxSubscriber<Response<OrderInfo>>() {
                    @Override
                    public void _onNext(Response<OrderInfo> response) {
                        if (response.isSuc()) {
                            startActivityForResult(new Intent(MemberActivity.this, SettlementActivity.class)
                                    .putExtra("ORDERINFO", response.getData())
                                    .putExtra("payType", 2), 100);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 ties this check to the settlement launch above. A cancelled or unpaid
        // settlement returns without RESULT_OK and leaves this screen open.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            showToast("会员开通成功!");
            finish();
        }
    }
}

/*
 * Binds a phone number to the user passed in the "USER" extra. One button requests an SMS code and
 * the other sends the number, code, uid and openid. On success the in-memory user gets the number
 * and the mobile flag "1" and is saved. The screen then returns RESULT_OK and closes.
 */
package com.draleria.ui.activity.usercenter.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;

import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.BaseModel;
import com.draleria.model.User;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.widget.LoginTextItem;

/**
 * 第三方登录后绑定手机号：extra "USER"。验证码绑定成功后保存用户并回 RESULT_OK。
 */
public class BindMobileActivity extends BaseActivity {

    /**
     * Taken from the extra. bindMobile reads uid and openid from it and, on success, updates and
     * saves this same object.
     */
    private User user;
    private LoginTextItem mobileItem;
    private LoginTextItem codeItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        setTitle("绑定手机号");
        user = (User) getIntent().getSerializableExtra("USER");
        mobileItem = findViewTyped(R.id.item_mobile);
        // The phone and code fields both use a numeric keyboard.
        mobileItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        codeItem = findViewTyped(R.id.item_code);
        codeItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        findViewTyped(R.id.btn_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
        findViewTyped(R.id.btn_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindMobile();
            }
        });
    }

    /**
     * Read fresh on each call, with no trimming or checks.
     */
    private String mobile() {
        return mobileItem.getEditText().getText().toString();
    }

    private void sendSmsCode() {
        Request req = new Request();
        req.put("mobile", mobile());
        // Type 3 is sent for this bind flow; the password reset screen sends 2.
        req.put("type", 3);
        UserCenter.ucSendsms(req).compose(RxSchedulersHelper.<Response<BaseModel>>io_main(this))
                .subscribe(new RxSubscriber<Response<BaseModel>>() {
                    @Override
                    public void _onNext(Response<BaseModel> response) {
                        showToast(response.getMsg());
                    }

                    @Override
                    public void _onError(String msg) {
                        showToast(msg);
                    }
                });
    }

    private void bindMobile() {
        // Captured once so the number saved on success is the one that was sent, even if the field
        // changes while the request runs.
        final String mobile = mobile();
        Request req = new Request();
        req.put("mobile", mobile);
        req.put("smscode", codeItem.getEditText().getText().toString());
        req.put("uid", user.getUid());
        req.put("openid", user.getOpenid());
        UserCenter.ucBindmobile(req).compose(RxSchedulersHelper.<Response<BaseModel>>io_main(this))
                .subscribe(new RxSubscriber<Response<BaseModel>>() {
                    @Override
                    public void _onNext(Response<BaseModel> response) {
                        showToast(response.getMsg());
                        if (response.isSuc()) {
                            // The local user is updated to match the bound number before it is
                            // saved.
                            user.setMobile(mobile);
                            user.setIsmobile("1");
                            // Saved before setResult and finish, so the caller sees the updated
                            // user once RESULT_OK arrives.
                            user.save();
                            setResult(RESULT_OK);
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

/*
 * Provides a form that adds one identity record. The button reads the name and id number, requires
 * both, and posts them. On success the screen returns RESULT_OK and closes. IdentListActivity
 * opens it with startActivity and reloads its list in onResume when this screen closes.
 */
package com.draleria.ui.activity.usercenter.ident;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.BaseModel;
import com.draleria.ui.activity.BaseActivity;

/**
 * 添加身份证信息（海关清关用）
 */
public class IdentAddActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ident_add);
        setTitle("添加身份信息");
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Both fields are trimmed, so input made only of spaces counts as empty.
        String realname = findEditText(R.id.edt_name).getText().toString().trim();
        String cardNumber = findEditText(R.id.edt_identno).getText().toString().trim();
        // Only emptiness is checked here, and no request is sent unless both fields have text.
        if (TextUtils.isEmpty(realname) || TextUtils.isEmpty(cardNumber)) {
            showToast("请填写姓名和身份证号");
            return;
        }
        Request request = new Request();
        request.put("realname", realname);
        request.put("card_number", cardNumber);
        UserCenter.ucuserIdcardAdd(request)
                .compose(RxSchedulersHelper.<Response<BaseModel>>io_main(this))
                .subscribe(new RxSubscriber<Response<BaseModel>>() {
                    @Override
                    public void _onNext(Response<BaseModel> response) {
                        // The server message shows either way; on failure the screen stays open so
                        // the entries can be corrected.
                        showToast(response.getMsg());
                        if (response.isSuc()) {
                            // RESULT_OK is set before finish so a caller waiting for a result sees
                            // success.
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

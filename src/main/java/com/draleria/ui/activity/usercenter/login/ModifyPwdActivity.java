package com.draleria.ui.activity.usercenter.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.jaltevel.utils.ActivityRouter;
import com.jaltevel.utils.InputUtils;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.jakewharton.rxbinding.view.RxView;
import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.BaseModel;
import com.draleria.model.User;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.MainActivity;
import com.draleria.util.Md5Util;
import com.draleria.widget.LoginTextItem;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.functions.Func3;
import rx.Observable;

public class ModifyPwdActivity extends BaseActivity {

    private LoginTextItem D;
    private LoginTextItem E;
    private LoginTextItem F;
    private EditText G;
    private EditText H;
    private EditText I = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mofidy_password);
        setTitle(R.string.tips_pwd);
        initViews();
    }

    private void initViews() {
        D = (LoginTextItem) findViewTyped(R.id.item_old_pwd);
        E = (LoginTextItem) findViewTyped(R.id.item_new_pwd);
        F = (LoginTextItem) findViewTyped(R.id.item_new_repwd);
        G = D.getEditText();
        H = E.getEditText();
        I = F.getEditText();
        G.setFilters(new InputFilter[]{InputUtils.inputFilter()});
        H.setFilters(new InputFilter[]{InputUtils.inputFilter()});
        I.setFilters(new InputFilter[]{InputUtils.inputFilter()});

        G.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        H.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        I.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        RxTextView.textChanges(G).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                boolean valid = charSequence.length() >= 6 && InputUtils.isValid(charSequence.toString());
                D.setLeftIconSelect(valid);
                D.setRightVisible(charSequence.length()>0);
            }
        });

        RxTextView.textChanges(H).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                boolean valid = charSequence.length() >= 6 && InputUtils.isValid(charSequence.toString());
                E.setLeftIconSelect(valid);
                E.setRightVisible(charSequence.length()>0);
            }
        });

        RxTextView.textChanges(I).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                boolean valid = charSequence.length() >= 6 && InputUtils.isValid(charSequence.toString());
                F.setLeftIconSelect(valid);
                F.setRightVisible(charSequence.length()>0);
            }
        });

        // Submit is enabled only when all three passwords are valid and the new ones match
        Observable.combineLatest(RxTextView.textChangeEvents(G),
                RxTextView.textChangeEvents(H),
                RxTextView.textChangeEvents(I),
                new Func3<TextViewTextChangeEvent, TextViewTextChangeEvent, TextViewTextChangeEvent, Boolean>() {
                    @Override
                    public Boolean call(TextViewTextChangeEvent oldPwdText, TextViewTextChangeEvent newPwdText, TextViewTextChangeEvent repeatPwdText) {
                        String oldPwdStr = oldPwdText.text().toString();
                        String newPwdStr = newPwdText.text().toString();
                        String str = repeatPwdText.text().toString();
                        boolean b1 = oldPwdStr.length() >= 6 && InputUtils.isValid(oldPwdStr.toString()),
                                b2 = str.length() >= 6 && InputUtils.isValid(str.toString()),
                                b3 = newPwdStr.length() >= 6 && InputUtils.isValid(newPwdStr.toString()),
                                b4 = newPwdStr.equals(str);
                        return b1 && b2 && b3 && b4;
                    }
                }
        ).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean enabled) {
                findViewTyped(R.id.btn_submit).setEnabled(enabled);
            }
        });

        RxView.clicks(findViewTyped(R.id.btn_submit))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        submitPasswordChange();
                    }
                });

        RxView.clicks(findViewTyped(R.id.txt_forget))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        startActivity(new Intent(ModifyPwdActivity.this, ForgetStep1Activity.class).putExtra("forget",1));
                    }
                });
    }

    private void submitPasswordChange() {
        String oldPwdStr = G.getText().toString();
        String newPwdStr = H.getText().toString();
        if (oldPwdStr.equals(newPwdStr)) {
            showToast("旧密码与新密码相同");
        } else {
            Request req = new Request();
            req.put("opass", Md5Util.md5(oldPwdStr));
            req.put("npass", Md5Util.md5(newPwdStr));
            req.put("npass2", Md5Util.md5(I.getText().toString()));
            UserCenter.ucChangepass(req)
                    .compose(RxSchedulersHelper.io_main(this))
                    .subscribe(new RxSubscriber<Response<BaseModel>>() {
                        @Override
                        public void _onNext(Response<BaseModel> response) {
                            handleChangeResponse(response);
                        }

                        @Override
                        public void _onError(String msg) {
                            showToast(msg);
                        }
                    });
        }
    }

    private void handleChangeResponse(Response<BaseModel> response) {
        showToast(response.getMsg());
        if (response.isSuc()) {
            ActivityRouter.getInstance().backTo(MainActivity.class, null);
            User.getUser().logout();
            startActivity(new Intent(ModifyPwdActivity.this, LoginActivity.class));
            finish();
        }
    }
}

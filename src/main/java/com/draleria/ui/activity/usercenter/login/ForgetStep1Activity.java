/*
 * Resets a password in three steps, each starting only after the previous one succeeds. submit
 * checks the two new-password fields locally, checkCode verifies the phone and SMS code, and
 * rePasswd stores the MD5 of the new password. With the "forget" extra set to 1, the screen
 * unwinds to MainActivity, logs out and opens LoginActivity. Otherwise it logs in with the same
 * MD5, saves the user and number, and returns RESULT_OK. Toaster shows each step's message and
 * errors, and the later steps extend it to chain the next call.
 */
package com.draleria.ui.activity.usercenter.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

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
import com.draleria.util.PrefsUtil;
import com.draleria.widget.LoginTextItem;
import com.jaltevel.utils.ActivityRouter;
import com.jaltevel.utils.InputUtils;

/**
 * 找回密码：手机号 + 验证码（checkCode），再设新密码（rePasswd）。从登录页来时随后用新密码登录并回 RESULT_OK；
 * 从修改密码来（"forget"=1）时像修改密码成功一样退出登录、回到登录页。
 */
public class ForgetStep1Activity extends BaseActivity {

    private EditText mobileEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    private EditText repwdEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_step1);
        setTitle("找回密码");
        mobileEdit = ((LoginTextItem) findViewTyped(R.id.item_mobile)).getEditText();
        mobileEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit = ((LoginTextItem) findViewTyped(R.id.item_code)).getEditText();
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        pwdEdit = ((LoginTextItem) findViewTyped(R.id.item_new_pwd)).getEditText();
        repwdEdit = ((LoginTextItem) findViewTyped(R.id.item_new_repwd)).getEditText();
        // Both new-password fields get the same input filter and masked text type.
        for (EditText edit : new EditText[]{pwdEdit, repwdEdit}) {
            edit.setFilters(new InputFilter[]{InputUtils.inputFilter()});
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        findViewTyped(R.id.btn_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Request req = new Request();
                req.put("mobile", mobileEdit.getText().toString());
                // Type 2 is sent for this reset flow, whereas BindMobileActivity sends 3.
                req.put("type", 2);
                UserCenter.ucSendsms(req).compose(RxSchedulersHelper.<Response<BaseModel>>io_main(ForgetStep1Activity.this))
                        .subscribe(new Toaster());
            }
        });
        findViewTyped(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        final String pwd = pwdEdit.getText().toString();
        // For example "abc12" fails the length check; "abc123" typed twice passes if
        // InputUtils.isValid accepts it.
        if (pwd.length() < 6 || !InputUtils.isValid(pwd) || !pwd.equals(repwdEdit.getText().toString())) {
            showToast("请输入两次相同的6位以上新密码");
            return;
        }
        Request req = new Request();
        req.put("mobile", mobileEdit.getText().toString());
        req.put("smscode", codeEdit.getText().toString());
        UserCenter.ucCheckcodeaction(req).compose(RxSchedulersHelper.<Response<BaseModel>>io_main(this))
                .subscribe(new Toaster() {
                    @Override
                    public void _onNext(Response<BaseModel> response) {
                        // The super call shows the server message before success is checked.
                        super._onNext(response);
                        if (response.isSuc()) {
                            // The hash is computed once here and passed on, so the reset and the
                            // later login send the same value.
                            resetPassword(Md5Util.md5(pwd));
                        }
                    }
                });
    }

    private void resetPassword(final String md5) {
        Request req = new Request();
        req.put("mobile", mobileEdit.getText().toString());
        req.put("npass", md5);
        // The same hash goes into both npass and npass2, because the two entries were already
        // matched locally.
        req.put("npass2", md5);
        UserCenter.ucRepasswd(req).compose(RxSchedulersHelper.<Response<BaseModel>>io_main(this))
                .subscribe(new Toaster() {
                    @Override
                    public void _onNext(Response<BaseModel> response) {
                        super._onNext(response);
                        // On failure the chain stops after the toast.
                        if (!response.isSuc()) {
                            return;
                        }
                        if (getIntent().getIntExtra("forget", 0) == 1) {
                            // The stack is unwound to MainActivity first. The user is then logged
                            // out and the login screen opened on top.
                            ActivityRouter.getInstance().backTo(MainActivity.class, null);
                            User.getUser().logout();
                            startActivity(new Intent(ForgetStep1Activity.this, LoginActivity.class));
                            finish();
                        } else {
                            // Logs in with the MD5 hash, the same form that was sent to rePasswd.
                            login(md5);
                        }
                    }
                });
    }

    private void login(String md5) {
        Request req = new Request();
        req.put("mobile", mobileEdit.getText().toString());
        req.put("password", md5);
        UserCenter.ucLogin(req).compose(RxSchedulersHelper.<Response<User>>io_main(this))
                .subscribe(new RxSubscriber<Response<User>>() {
                    @Override
                    public void _onNext(Response<User> response) {
                        if (response.isSuc()) {
                            response.getData().save();
                            // The phone number returned by the login is stored under "SP_MOBILE".
                            PrefsUtil.putString("SP_MOBILE", response.getData().getMobile());
                            setResult(RESULT_OK);
                        }
                        // Closes in every case. On a failed login no message is shown and the
                        // caller gets no RESULT_OK, even though the password has already been
                        // changed.
                        finish();
                    }

                    @Override
                    public void _onError(String msg) {
                        showToast(msg);
                    }
                });
    }

    /**
     * Shared subscriber that shows the server message for any reply and the text of any error. The
     * SMS request uses it directly, and checkCode and rePasswd subclass it to chain their next
     * step.
     */
    private class Toaster extends RxSubscriber<Response<BaseModel>> {
        @Override
        public void _onNext(Response<BaseModel> response) {
            showToast(response.getMsg());
        }

        @Override
        public void _onError(String msg) {
            showToast(msg);
        }
    }
}

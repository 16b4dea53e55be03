/*
 * Registers a new account with a mobile number, an SMS code and a password, with live checks that
 * enable the register button. The code button calls ucSendsms and, on success, starts a 60-second
 * countdown driven by countdownHandler messages with what 0, handled in handleMessage; the mobile
 * watcher checks for a pending message so typing cannot re-enable the button mid-countdown.
 * doRegister refuses to send while the terms checkbox is cleared. A successful registration saves
 * the user and opens RegisterSucActivity, whose RESULT_OK is passed back as this screen's result.
 */
package com.draleria.ui.activity.usercenter.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.jaltevel.utils.InputUtils;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.BaseModel;
import com.draleria.model.User;
import com.draleria.payshare.UmengEvents;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.util.Constants;
import com.draleria.util.Md5Util;
import com.draleria.widget.LoginTextItem;

import rx.functions.Action1;
import rx.functions.Func3;
import rx.Observable;

public class RegisterActivity extends BaseActivity implements Handler.Callback {

    private LoginTextItem mobileItem;
    private LoginTextItem codeItem;
    private LoginTextItem pwdItem;
    private EditText mobileEdit;
    private EditText codeEdit;
    private EditText pwdEdit = null;
    private CheckBox serviceCheckBox = null;
    private Button codeButton = null;
    private Handler countdownHandler = null;
    /**
     * Seconds left on the SMS countdown; reset to 60 on each successful send and decremented once
     * per tick in handleMessage.
     */
    private int secondsLeft = 60;
    /**
     * Starts true and then follows the terms checkbox; doRegister checks it before building any
     * request.
     */
    private boolean termsAccepted = true;
    private String mobile = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        setTitle("注册");
        mobile = getIntent().getStringExtra("MOBILE");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message stops countdown ticks from touching views after destroy;
        // the handler is never null here because onCreate builds it in initViews.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    protected void initViews() {
        // The activity itself is the Handler.Callback, so countdown messages arrive in
        // handleMessage on the thread that created the handler.
        countdownHandler = new Handler(this);
        mobileItem = findViewTyped(R.id.item_reg_mobile);
        codeItem = findViewTyped(R.id.item_reg_code);
        pwdItem = findViewTyped(R.id.item_reg_password);

        mobileEdit = mobileItem.getEditText();
        mobileEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit = codeItem.getEditText();
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        pwdEdit = pwdItem.getEditText();
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdEdit.setFilters(new InputFilter[]{InputUtils.inputFilter()});

        serviceCheckBox = findViewTyped(R.id.cb_service);
        codeButton = findViewTyped(R.id.btn_code);
        // Register is enabled for an 11-digit mobile, a code of at least 4 chars and a valid password
        Observable.combineLatest(RxTextView.textChanges(mobileEdit),
                RxTextView.textChanges(codeEdit),
                RxTextView.textChanges(pwdEdit),
                new Func3<CharSequence, CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence mobileSeq, CharSequence codeSeq, CharSequence passwordSeq) {
                        // For example, an 11-digit mobile, the code "1234" and the password
                        // "abc123" enable the button, provided InputUtils.isValid accepts the
                        // password; a 3-character code keeps it disabled.
                        return mobileSeq.length() == 11 && codeSeq.length() >= 4 && passwordSeq.length() >= 6 && InputUtils.isValid(passwordSeq.toString());
                    }
                }
        ).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean enabled) {
                findViewTyped(R.id.btn_register).setEnabled(enabled);
            }
        });

        RxTextView.textChanges(mobileEdit).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                boolean valid = charSequence.length() == 11;
                // the code button stays off while its countdown runs
                codeButton.setEnabled(valid && !countdownHandler.hasMessages(0));
                mobileItem.setLeftIconSelect(valid);
                mobileItem.setRightVisible(charSequence.length()>0);
            }
        });

        RxTextView.textChanges(codeEdit).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                // Only the icon changes here; the code field has no right element.
                boolean valid = charSequence.length() >= 4;
                codeItem.setLeftIconSelect(valid);
            }
        });

        RxTextView.textChanges(pwdEdit).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                boolean valid = charSequence.length() >= 6 && InputUtils.isValid(charSequence.toString());
                pwdItem.setLeftIconSelect(valid);
                pwdItem.setRightVisible(charSequence.length()>0);
            }
        });

        serviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                termsAccepted = isChecked;
            }
        });
    }

    /**
     * Dispatches the code button, the terms link and the register button by id; any other id is
     * ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_code:
                sendSmsCode();
                break;
            case R.id.txt_service:
                // Opens a local asset page in HtmlActivity, passed under the "URL" extra.
                startActivity(new Intent(this, HtmlActivity.class).putExtra("URL", "file:///android_asset/service.html"));
                break;
            case R.id.btn_register:
                doRegister();
                break;
        }
    }

    private void sendSmsCode() {
        Request req = new Request();
        req.put("mobile", mobileEdit.getText().toString());
        req.put("type", 1);
        UserCenter.ucSendsms(req)
                .compose(RxSchedulersHelper.io_main(this))
                .subscribe(new RxSubscriber<Response<BaseModel>>() {
                    @Override
                    public void _onNext(Response<BaseModel> response) {
                        handleSmsResponse(response);
                    }

                    @Override
                    public void _onError(String msg) {
                        showToast(msg);
                    }
                });
    }

    private void handleSmsResponse(Response<BaseModel> response) {
        showToast(response.getMsg());
        // A ret of 21 closes this screen after the message toast instead of starting the
        // countdown; the check comes before isSuc, so it wins even if isSuc also holds.
        if (response.getRet() == 21) {
            onBackPressed();
        } else if (response.isSuc()) {
            UmengEvents.onEvent(RegisterActivity.this, UmengEvents.registerEvent2);
            // Resetting the counter and clearing pending ticks before the first immediate tick
            // ensures a repeat success never runs two countdowns at once.
            secondsLeft = 60;
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler.sendEmptyMessage(0);
        }
    }

    private void doRegister() {
        if (!termsAccepted) {
            showToast("未选择同意使用条款及隐私政策");
        } else {
            String phone_nbr = mobileEdit.getText().toString();
            String psw = pwdEdit.getText().toString();
            String code = codeEdit.getText().toString();
            Request req = new Request();
            req.put("mobile", phone_nbr);
            req.put("password", Md5Util.md5(psw));
            req.put("smscode", code);
            UserCenter.ucRegister(req)
                    .compose(RxSchedulersHelper.io_main(this))
                    .subscribe(new RxSubscriber<Response<User>>() {
                        @Override
                        public void _onNext(Response<User> response) {
                            handleRegisterResponse(response);
                        }

                        @Override
                        public void _onError(String msg) {
                            showToast(msg);
                        }
                    });
        }
    }

    private void handleRegisterResponse(Response<User> response) {
        showToast(response.getMsg());
        if (response.isSuc()) {
            UmengEvents.onEvent(RegisterActivity.this, UmengEvents.registerEvent3);
            // The user is saved before RegisterSucActivity opens; only its RESULT_OK ends this
            // screen.
            response.getData().save();
            startActivityForResult(new Intent(RegisterActivity.this, RegisterSucActivity.class), Constants.registerSucRequestCode);
        }
    }

    // Countdown for the SMS code button, ticking once per second
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The first tick comes at once after a successful send, so the label shows 59 and
                // then counts down every 1000 ms; when the count reaches 0, the button is
                // re-enabled with its original label, about 59 seconds after sending.
                secondsLeft--;
                codeButton.setEnabled(false);
                codeButton.setText(getString(R.string.reg_seconds, String.valueOf(secondsLeft)));
                if (secondsLeft > 0) {
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    countdownHandler.removeCallbacksAndMessages(null);
                    codeButton.setEnabled(true);
                    codeButton.setText(getString(R.string.reg_check_code));
                }
                break;
        }
        // Returning false lets Handler also run its own handleMessage, which does nothing for a
        // plain Handler.
        return false;
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Passing RESULT_OK up lets LoginActivity, which opened this screen with
        // registerRequestCode, finish the login too.
        if(res == RESULT_OK && req == Constants.registerSucRequestCode) {
            setResult(RESULT_OK);
            finish();
        }
    }
}

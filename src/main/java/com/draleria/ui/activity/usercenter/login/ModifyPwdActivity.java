/*
 * Lets a signed-in user change their password through three password fields, old, new and repeat,
 * each checked live for at least six characters that pass InputUtils.isValid. A combined watcher
 * enables submit only when all three pass and the new and repeat texts are equal.
 * submitPasswordChange rejects an unchanged password locally, otherwise sends MD5 hashes of all
 * three to the server, and handleChangeResponse logs the user out on success and opens
 * LoginActivity.
 */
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

    private LoginTextItem oldPwdItem;
    private LoginTextItem newPwdItem;
    private LoginTextItem repeatPwdItem;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText repeatPwdEdit = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mofidy_password);
        setTitle(R.string.tips_pwd);
        initViews();
    }

    private void initViews() {
        oldPwdItem = findViewTyped(R.id.item_old_pwd);
        newPwdItem = findViewTyped(R.id.item_new_pwd);
        repeatPwdItem = findViewTyped(R.id.item_new_repwd);
        oldPwdEdit = oldPwdItem.getEditText();
        newPwdEdit = newPwdItem.getEditText();
        repeatPwdEdit = repeatPwdItem.getEditText();
        // The same InputUtils filter goes on all three fields, so text that the validity check
        // below would reject can be blocked already at typing time.
        oldPwdEdit.setFilters(new InputFilter[]{InputUtils.inputFilter()});
        newPwdEdit.setFilters(new InputFilter[]{InputUtils.inputFilter()});
        repeatPwdEdit.setFilters(new InputFilter[]{InputUtils.inputFilter()});

        oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        repeatPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        RxTextView.textChanges(oldPwdEdit).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                // The icon uses the same rule as the submit check below, so a field's icon is
                // selected exactly when that field counts as valid for submit.
                boolean valid = charSequence.length() >= 6 && InputUtils.isValid(charSequence.toString());
                oldPwdItem.setLeftIconSelect(valid);
                oldPwdItem.setRightVisible(charSequence.length()>0);
            }
        });

        RxTextView.textChanges(newPwdEdit).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                boolean valid = charSequence.length() >= 6 && InputUtils.isValid(charSequence.toString());
                newPwdItem.setLeftIconSelect(valid);
                newPwdItem.setRightVisible(charSequence.length()>0);
            }
        });

        RxTextView.textChanges(repeatPwdEdit).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                boolean valid = charSequence.length() >= 6 && InputUtils.isValid(charSequence.toString());
                repeatPwdItem.setLeftIconSelect(valid);
                repeatPwdItem.setRightVisible(charSequence.length()>0);
            }
        });

        // Submit is enabled only when all three passwords are valid and the new ones match
        Observable.combineLatest(RxTextView.textChangeEvents(oldPwdEdit),
                RxTextView.textChangeEvents(newPwdEdit),
                RxTextView.textChangeEvents(repeatPwdEdit),
                new Func3<TextViewTextChangeEvent, TextViewTextChangeEvent, TextViewTextChangeEvent, Boolean>() {
                    @Override
                    public Boolean call(TextViewTextChangeEvent oldPwdText, TextViewTextChangeEvent newPwdText, TextViewTextChangeEvent repeatPwdText) {
                        String oldPwdStr = oldPwdText.text().toString();
                        String newPwdStr = newPwdText.text().toString();
                        String repeatPwdStr = repeatPwdText.text().toString();
                        // For example, old "abc123", new "xyz789", repeat "xyz789" gives true; a
                        // repeat of "xyz78" fails both its length check and the match.
                        boolean oldValid = oldPwdStr.length() >= 6 && InputUtils.isValid(oldPwdStr),
                                repeatValid = repeatPwdStr.length() >= 6 && InputUtils.isValid(repeatPwdStr),
                                newValid = newPwdStr.length() >= 6 && InputUtils.isValid(newPwdStr),
                                newMatches = newPwdStr.equals(repeatPwdStr);
                        return oldValid && repeatValid && newValid && newMatches;
                    }
                }
        ).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean enabled) {
                findViewTyped(R.id.btn_submit).setEnabled(enabled);
            }
        });

        // A two-second throttle drops repeat taps so one change request goes out per burst of
        // clicks.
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
                        // Opens the forget flow with extra "forget" set to 1 and without awaiting
                        // a result, so this screen stays on the back stack.
                        startActivity(new Intent(ModifyPwdActivity.this, ForgetStep1Activity.class).putExtra("forget",1));
                    }
                });
    }

    private void submitPasswordChange() {
        String oldPwdStr = oldPwdEdit.getText().toString();
        String newPwdStr = newPwdEdit.getText().toString();
        // The comparison is on the raw text before hashing; equal passwords are rejected here
        // without any request.
        if (oldPwdStr.equals(newPwdStr)) {
            showToast("旧密码与新密码相同");
        } else {
            Request req = new Request();
            req.put("opass", Md5Util.md5(oldPwdStr));
            req.put("npass", Md5Util.md5(newPwdStr));
            // The repeat field is hashed separately as npass2, so the server receives both new
            // values as well.
            req.put("npass2", Md5Util.md5(repeatPwdEdit.getText().toString()));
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
        // The server message is toasted in every case; on failure the screen stays so the user can
        // retry.
        showToast(response.getMsg());
        if (response.isSuc()) {
            // After unwinding to MainActivity through ActivityRouter, the stored user is logged
            // out and a fresh LoginActivity is opened before this screen finishes, so the user
            // must sign in with the new password.
            ActivityRouter.getInstance().backTo(MainActivity.class, null);
            User.getUser().logout();
            startActivity(new Intent(ModifyPwdActivity.this, LoginActivity.class));
            finish();
        }
    }
}

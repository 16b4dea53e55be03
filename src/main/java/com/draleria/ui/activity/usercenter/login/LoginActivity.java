/*
 * Signs a user in, either with a mobile number and password or through a two-step third-party auth
 * run by SocialLogin, then announces the login and closes. initViews wires live text watchers that
 * drive button enablement and field icons, plus throttled click streams that start either doLogin
 * or a SocialLogin flow. The social buttons set loginType, which onAuthComplete and
 * sendThirdPartyLogin later read to choose field names and the request type. Every server success
 * either saves the user and calls finishLogin, or opens a follow-up screen (butler setup, mobile
 * binding, register, forget password) whose RESULT_OK in onActivityResult also ends in
 * finishLogin.
 */
package com.draleria.ui.activity.usercenter.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.draleria.model.Event;
import com.draleria.model.User;
import com.draleria.payshare.SocialLogin;
import com.draleria.payshare.UmengEvents;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.usercenter.butler.ButlerActivity;
import com.draleria.util.Constants;
import com.draleria.util.Md5Util;
import com.draleria.util.PrefsUtil;
import com.draleria.widget.LoginTextItem;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.functions.Func2;
import rx.Observable;
import timber.log.Timber;

public class LoginActivity extends BaseActivity implements SocialLogin.AuthCallback {

    private LoginTextItem accountItem = null;
    private LoginTextItem pwdItem = null;
    private EditText accountEdit = null;
    private EditText pwdEdit = null;

    private Button loginButton = null;
    /**
     * Created on the first social button tap and reused afterwards; onActivityResult forwards
     * results to it only once it exists.
     */
    private SocialLogin socialLogin = null;
    /**
     * Empty until a social button is tapped, then "appWechat" or "qq"; onAuthComplete treats any
     * value other than "qq" as the Weixin path.
     */
    private String loginType = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    private void initViews() {
        accountItem = findViewTyped(R.id.item_account);
        pwdItem = findViewTyped(R.id.item_pwd);
        accountEdit = accountItem.getEditText();
        accountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Prefills the account with the mobile stored under "SP_MOBILE" by handleLoginResponse, or
        // an empty field if none was stored.
        String mobile = PrefsUtil.getString("SP_MOBILE","");
        accountEdit.setText(mobile);

        pwdEdit = pwdItem.getEditText();
        pwdEdit.setFilters(new InputFilter[]{InputUtils.inputFilter()});
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        loginButton = findButton(R.id.btn_login);

        // Login button is enabled only for an 11-digit mobile and a password of at least 6 chars
        Observable.combineLatest(RxTextView.textChangeEvents(accountEdit),
                RxTextView.textChangeEvents(pwdEdit),
                new Func2<TextViewTextChangeEvent, TextViewTextChangeEvent, Boolean>() {
                    @Override
                    public Boolean call(TextViewTextChangeEvent accountText, TextViewTextChangeEvent pwdText) {
                        // RxBinding emits the current text on subscribe, so this runs at once with
                        // the initial values; for example, an 11-digit prefilled mobile with an
                        // empty password gives false until six password characters are typed.
                        return accountText.text().length() == 11 && pwdText.text().length() >= 6;
                    }
                }
        ).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean enabled) {
                loginButton.setEnabled(enabled);
            }
        });

        RxTextView.textChanges(pwdEdit).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                boolean valid = charSequence.length() >= 6;
                // The left icon marks whether the password meets the 6-character minimum, and the
                // right element shows only while the field has any text.
                pwdItem.setLeftIconSelect(valid);
                pwdItem.setRightVisible(charSequence.length() > 0);
            }
        });

        RxTextView.textChanges(accountEdit).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                boolean valid = charSequence.length() == 11;
                // Uses the same 11-digit rule as the button check, so the icon and the login
                // button agree.
                accountItem.setLeftIconSelect(valid);
                accountItem.setRightVisible(charSequence.length() > 0);
            }
        });

        // throttleFirst passes the first tap and drops further taps for one second, so a quick
        // double tap sends one login request.
        RxView.clicks(findViewTyped(R.id.btn_login))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        doLogin();
                    }
                });

        RxView.clicks(findViewTyped(R.id.btn_wechat))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        loginType = "appWechat";
                        // Only the Weixin path logs an event through UmengEvents; the QQ path
                        // below does not.
                        UmengEvents.onEvent(LoginActivity.this, UmengEvents.loginEvent1);
                        if (socialLogin == null)
                            socialLogin = new SocialLogin(LoginActivity.this, LoginActivity.this);

                        if (socialLogin.isWeixinInstalled()) {
                            // The loading indicator stays up until an auth callback dismisses it:
                            // onAuthError, onAuthCancel or onAuthComplete with null info.
                            showLoading();
                            socialLogin.loginWeixin();
                        } else
                            showToast("未安装微信客户端！");
                    }
                });

        RxView.clicks(findViewTyped(R.id.btn_qq))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        loginType = "qq";
                        if (socialLogin == null)
                            socialLogin = new SocialLogin(LoginActivity.this, LoginActivity.this);

                        if (socialLogin.isQqInstalled()) {
                            showLoading();
                            socialLogin.loginQq();
                        } else
                            showToast("未安装QQ客户端！");
                    }
                });
    }

    /**
     * Handles the close, register and forget-password views by id and ignores any other view;
     * register and forget are started for a result so their RESULT_OK finishes the login.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                onBackPressed();
                break;
            case R.id.txt_reg:
                UmengEvents.onEvent(this, UmengEvents.registerEvent1);
                startActivityForResult(new Intent(this, RegisterActivity.class), Constants.registerRequestCode);
                break;
            case R.id.txt_forget:
                startActivityForResult(new Intent(this, ForgetStep1Activity.class), Constants.forgetPasswordRequestCode);
                break;
            default:
                break;
        }
    }

    /**
     * The request carries the MD5 of the typed password rather than the text; the response is
     * delivered on the main thread through io_main.
     */
    private void doLogin() {
        Request req = new Request();
        req.put("mobile", accountEdit.getText().toString());
        req.put("password", Md5Util.md5(pwdEdit.getText().toString()));

        UserCenter.ucLogin(req)
                .compose(RxSchedulersHelper.io_main(this))
                .subscribe(new RxSubscriber<Response<User>>() {
                    @Override
                    public void _onNext(Response<User> response) {
                        handleLoginResponse(response);
                    }

                    @Override
                    public void _onError(String msg) {
                        showToast(msg);
                    }
                });
    }

    private void handleLoginResponse(Response<User> response) {
        // The server message is toasted whatever the outcome; nothing else happens when isSuc is
        // false.
        showToast(response.getMsg());
        if(response.isSuc())
        {
            User user = response.getData();
            user.save();

            // Remembers the mobile so the next visit prefills the account field in initViews.
            PrefsUtil.putString("SP_MOBILE", user.getMobile());

            // A role of 1 with no butler mobile sends the user to ButlerActivity first; its
            // RESULT_OK then finishes the login through onActivityResult.
            if(user.getRole() == 1 && TextUtils.isEmpty(user.getButler_mobile()) && TextUtils.isEmpty(user.getButler_mobile()))
                startActivityForResult(new Intent(this, ButlerActivity.class), Constants.butlerRequestCode);
            else
                finishLogin();
        }
    }

    /**
     * Arguments are positional: nickname, openid, sex, face, matching the call in onAuthComplete;
     * fewer than four arguments throws ArrayIndexOutOfBoundsException.
     */
    private void sendThirdPartyLogin(String... args) {
        Request req = new Request();
        req.put("nickname", args[0]);
        req.put("openid", args[1]);
        req.put("sex", args[2]);
        req.put("face", args[3]);
        req.put("type", loginType);

        UserCenter.ucThirdlogin(req)
                .compose(RxSchedulersHelper.io_main(this))
                .subscribe(new RxSubscriber<Response<User>>() {
                    @Override
                    public void _onNext(Response<User> response) {
                        handleThirdPartyResponse(response);
                    }

                    @Override
                    public void _onError(String msg) {
                        showToast(msg);
                    }
                });
    }

    private void handleThirdPartyResponse(Response<User> response) {
        showToast(response.getMsg());
        if(response.isSuc())
        {
            User user = response.getData();
            // A user without a bound mobile is not saved here; the user object goes to
            // BindMobileActivity under "USER", and its RESULT_OK finishes the login. Unlike
            // password login, the mobile is not stored for prefill.
            if (user.isBindMobile()) {
                user.save();
                if(user.getRole() == 1 && TextUtils.isEmpty(user.getButler_mobile()) && TextUtils.isEmpty(user.getButler_mobile()))
                    startActivityForResult(new Intent(this, ButlerActivity.class), Constants.butlerRequestCode);
                else
                    finishLogin();
            } else
                startActivityForResult(new Intent(this, BindMobileActivity.class).putExtra("USER", user), Constants.bindMobileRequestCode);
        }
    }

    @Override
    public void onAuthComplete(int type, Map<String, String> info) {
        Timber.d("=== onComplete ===");
        // Null info means the step failed: type 0 is the authorization step, any other type the
        // user-info fetch, and each gets its own toast.
        if (info == null) {
            dismissLoading();
            if (type == 0)
                showToast("授权失败!");
            else
                showToast("获取用户信息失败!");
        } else {
            // type 0 is the authorization step; the user info is fetched afterwards
            if (type == 0) {
                if (loginType.equals("qq")) {
                    socialLogin.fetchQqInfo();
                } else {
                    socialLogin.fetchWeixinInfo();
                }
            } else {
                String openid;
                String name;
                String imgUrl;
                String sex;
                if (loginType.equals("qq")) {
                    openid = info.get("openid");
                    name = info.get("screen_name");
                    imgUrl = info.get("profile_image_url");
                    String gender = info.get("gender");
                    // Only the exact text 男 maps to "1"; any other value, empty or missing gives
                    // "0".
                    if (!TextUtils.isEmpty(gender) && gender.equals("男")) {
                        sex = "1";
                    } else {
                        sex = "0";
                    }
                } else {
                    // The Weixin path sends the unionid in the openid slot and passes its sex
                    // value through unchanged.
                    openid = info.get("unionid");
                    name = info.get("nickname");
                    imgUrl = info.get("headimgurl");
                    sex = info.get("sex");
                }

                Timber.d("openid=%s, name=%s,profile_image_url=%s ", openid, name, imgUrl);

                sendThirdPartyLogin(name, openid, sex, imgUrl);
            }
        }
    }

    @Override
    public void onAuthError(int type, Throwable throwable) {
        // Errors and cancellation only close the loading indicator; no toast is shown.
        Timber.d("=== onError ===");
        dismissLoading();
    }

    @Override
    public void onAuthCancel(int type) {
        Timber.d("=== onCancel ===");
        dismissLoading();
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Every result is forwarded to SocialLogin first, whatever the request code, before the
        // request codes of this screen are checked.
        if (socialLogin != null)
            socialLogin.onActivityResult(req, res, data);

        if (res == RESULT_OK &&
                (req == Constants.registerRequestCode ||
                        req == Constants.bindMobileRequestCode ||
                        req == Constants.butlerRequestCode ||
                        req == Constants.forgetPasswordRequestCode)) {
            finishLogin();
        }
    }

    private void finishLogin() {
        // The event carries only the login action and no user data; onBackPressed then leaves this
        // screen.
        Event<User> event = new Event<>();
        event.action = Constants.loginAction;
        postEvent(event);

        onBackPressed();
    }
}

/*
 * Walks the login screens through their flows against the server: password login, login by a
 * member without a butler, a wrong password, QQ login followed by binding a mobile, registration
 * with an SMS code, the agreement check, changing and resetting a password, and the
 * register-success countdown. Text is entered through type(), which reaches the EditText inside
 * each LoginTextItem. Session results are read back from User.getUser() and the config
 * SharedPreferences. SMS codes are read from server.lastSmsCode only after the screen has asked
 * for one and the looper has idled. Screens started for a result are checked by class and request
 * code, and their results are fed back with receiveResult.
 */
package com.draleria.ui.activity.usercenter.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.draleria.R;
import com.draleria.http.RxBus1;
import com.draleria.model.Event;
import com.draleria.model.User;
import com.draleria.ui.activity.usercenter.UserCentreServer;
import com.draleria.ui.activity.usercenter.butler.ButlerActivity;
import com.draleria.widget.LoginTextItem;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password login, registration with an SMS code, and changing the password, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends UserCentreServer {

    private static void type(Activity screen, int item, String text) {
        // The cast throws if the id is not a LoginTextItem.
        EditText edit = ((LoginTextItem) screen.findViewById(item)).getEditText();
        edit.setText(text);
    }

    private static SharedPreferences config() {
        // Mode 0 is MODE_PRIVATE. This is the file where the screens keep TOKEN and SP_MOBILE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
    }

    private LoginActivity loginWith(String mobile, String password) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.item_account, mobile);
        type(screen, R.id.item_pwd, password);
        // The button is asserted enabled before the click, so the test also checks that filling
        // both fields enables it.
        assertTrue(screen.findViewById(R.id.btn_login).isEnabled());
        screen.findViewById(R.id.btn_login).performClick();
        idle();
        return screen;
    }

    @Test
    public void passwordLoginStoresSessionAndPostsEvent513() {
        final List<Integer> events = new ArrayList<>();
        // Subscribing before the login lets every bus event of the flow be recorded. Unsubscribing
        // right after keeps the list from growing during later checks.
        Subscription bus = RxBus1.getInstance().toObserverable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                events.add(((Event) o).action);
            }
        });
        LoginActivity screen = loginWith("13800000001", "123456");
        bus.unsubscribe();

        assertTrue(config().getString("TOKEN", "").startsWith("__TOKEN="));
        assertEquals(10001, User.getUser().getUid());
        assertTrue(User.getUser().isLogin());
        assertEquals("13800000001", config().getString("SP_MOBILE", ""));
        // frequency counts duplicates too, so event 513 must have been posted exactly once.
        assertEquals(1, java.util.Collections.frequency(events, 513));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void memberWithoutButlerPicksOneFirst() {
        LoginActivity screen = loginWith("13800000003", "abc123");
        // A member without a butler is sent to ButlerActivity with request code 1536. The login
        // screen stays open until RESULT_OK comes back and only then finishes.
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ButlerActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1536, next.requestCode);
        assertFalse(screen.isFinishing());
        shadowOf(screen).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPasswordKeepsTheScreen() {
        LoginActivity screen = loginWith("13800000001", "1234567");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(User.getUser().isLogin());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void qqLoginThenBindMobile() {
        Map<String, String> profile = new HashMap<>();
        profile.put("openid", "qq-openid-1");
        profile.put("screen_name", "小企鹅");
        profile.put("profile_image_url", "http://img.shop.example/face/qq.jpg");
        profile.put("gender", "男");
        UMShareAPI.setInstalled(SHARE_MEDIA.QQ, true);
        // QQ is marked installed and answers with this profile. The finally block restores "not
        // installed" and the cancel answer for later tests.
        UMShareAPI.setAnswer(UMShareAPI.Answer.SUCCESS, profile);
        try {
            LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
            screen.findViewById(R.id.btn_qq).performClick();
            idle();
            ShadowActivity.IntentForResult bind = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(BindMobileActivity.class.getName(), bind.intent.getComponent().getClassName());
            // After QQ login alone the member is not logged in. The session only starts once a
            // mobile is bound, through request 1285.
            assertEquals(1285, bind.requestCode);
            assertFalse(User.getUser().isLogin());

            // The bind screen is opened with the Intent the login screen started. The nickname
            // checked after binding comes from the QQ profile.
            BindMobileActivity binder = Robolectric.buildActivity(BindMobileActivity.class, bind.intent).setup().get();
            type(binder, R.id.item_mobile, "13900005678");
            binder.findViewById(R.id.btn_code).performClick();
            idle();
            type(binder, R.id.item_code, server.lastSmsCode("13900005678"));
            binder.findViewById(R.id.btn_bind).performClick();
            idle();
            assertEquals(Activity.RESULT_OK, shadowOf(binder).getResultCode());
            assertTrue(User.getUser().isLogin());
            assertEquals("小企鹅", User.getUser().getNickname());
            assertEquals("13900005678", User.getUser().getMobile());

            // Passing RESULT_OK back to the login screen makes it finish.
            shadowOf(screen).receiveResult(bind.intent, Activity.RESULT_OK, null);
            assertTrue(screen.isFinishing());
        } finally {
            UMShareAPI.setInstalled(SHARE_MEDIA.QQ, false);
            UMShareAPI.setAnswer(UMShareAPI.Answer.CANCEL, null);
        }
    }

    @Test
    public void registerWithSmsCode() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(screen, R.id.item_reg_mobile, "13900001234");
        screen.findViewById(R.id.btn_code).performClick();
        idle();
        String code = server.lastSmsCode("13900001234");
        assertNotNull(code);
        // Once a code has been sent, the code button is disabled.
        assertFalse(screen.findViewById(R.id.btn_code).isEnabled());
        type(screen, R.id.item_reg_code, code);
        type(screen, R.id.item_reg_password, "secret1");
        screen.findViewById(R.id.btn_register).performClick();
        idle();

        assertTrue(User.getUser().isLogin());
        assertEquals("13900001234", User.getUser().getMobile());
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RegisterSucActivity.class.getName(), next.intent.getComponent().getClassName());
        // A successful registration logs the member in and opens RegisterSucActivity with request
        // code 1281.
        assertEquals(1281, next.requestCode);
    }

    @Test
    public void registeredNumberClosesTheRegisterScreen() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // An already registered number gets the toast at the code step, and the register screen
        // finishes.
        type(screen, R.id.item_reg_mobile, "13800000001");
        screen.findViewById(R.id.btn_code).performClick();
        idle();
        assertEquals("该手机号已注册，请直接登录", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registrationNeedsTheAgreement() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // One click clears the agreement box, which means it starts checked. Registering then
        // stops at the agreement toast.
        screen.findViewById(R.id.cb_service).performClick();
        screen.findViewById(R.id.btn_register).performClick();
        assertEquals("未选择同意使用条款及隐私政策", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changedPasswordLogsOutAndOpensLogin() {
        login("13800000001");
        ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(screen, R.id.item_old_pwd, "123456");
        type(screen, R.id.item_new_pwd, "654321");
        type(screen, R.id.item_new_repwd, "654321");
        assertTrue(screen.findViewById(R.id.btn_submit).isEnabled());
        screen.findViewById(R.id.btn_submit).performClick();
        idle();

        // After the change, the stored token is empty and the member is logged out. The new
        // password then logs in again.
        assertEquals("", config().getString("TOKEN", ""));
        assertFalse(User.getUser().isLogin());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        loginWith("13800000001", "654321");
        assertTrue(User.getUser().isLogin());
    }

    @Test
    public void registrationSuccessClosesItselfWithOk() {
        RegisterSucActivity screen = Robolectric.buildActivity(RegisterSucActivity.class).setup().get();
        assertEquals("2秒", ((android.widget.TextView) screen.findViewById(R.id.txt_second)).getText().toString());
        // The countdown starts at 2 seconds. 2000 ms of looper time bring it to the end, and the
        // screen finishes with RESULT_OK.
        idleFor(2000);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void forgottenPasswordIsResetAndLogsIn() {
        ForgetStep1Activity screen = Robolectric.buildActivity(ForgetStep1Activity.class).setup().get();
        type(screen, R.id.item_mobile, "13800000005");
        screen.findViewById(R.id.btn_code).performClick();
        idle();
        type(screen, R.id.item_code, server.lastSmsCode("13800000005"));
        type(screen, R.id.item_new_pwd, "newpass1");
        type(screen, R.id.item_new_repwd, "newpass1");
        screen.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(User.getUser().isLogin());
        // The reset logs the seed member straight in. The test logs out and back in with the new
        // password to prove it was stored.
        assertEquals(10005, User.getUser().getUid());
        User.getUser().logout();
        loginWith("13800000005", "newpass1");
        assertTrue(User.getUser().isLogin());
    }
}

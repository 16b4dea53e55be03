// Part of a small working replacement of the app's backend server, for tests and local runs; it is
// not the real server. Handlers of the account routes beside login/register: third-party login
// (QQ / WeChat, by openid), binding a mobile to such an account, changing the password, and the
// forgotten-password pair checkCode + rePasswd. SMS codes come from the Store's outbox
// (user-main/sendSms in Routes). Keys follow the app's User model.
package backend;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class LoginRoutes {

    private final Store store;
    /** Mobiles whose SMS code was checked by checkCode and that may now set a new password once. */
    private final Set<String> verified = new HashSet<>();

    LoginRoutes(Store store) {
        this.store = store;
    }

    void addTo(Map<String, BackendServer.Route> routes) {
        routes.put("user-main/third", this::third);
        routes.put("user-main/bindMobile", this::bindMobile);
        routes.put("user-main/changepass", this::changepass);
        routes.put("user-main/checkCode", this::checkCode);
        routes.put("user-main/rePasswd", this::rePasswd);
    }

    /**
     * POST user-main/third, params nickname, openid, sex, face, type ("qq" | "appWechat"): the account
     * of that openid (made on first use, with no mobile: ismobile "0"), logged in.
     */
    private Object third(Call c) {
        String openid = c.need("openid", "授权失败，请重试");
        String type = c.need("type", "不支持的登录方式");
        if (!"qq".equals(type) && !"appWechat".equals(type)) {
            throw new Call.Fail("不支持的登录方式");
        }
        JsonObject user = null;
        for (JsonObject u : store.users) {
            if (openid.equals(Store.text(u, "openid", ""))) {
                user = u;
            }
        }
        if (user == null) {
            // addUser wants a mobile; a third-party account has none until it is bound
            user = store.addUser("0000", "");
            user.addProperty("mobile", "");
            user.addProperty("openid", openid);
            user.addProperty("nickname", c.str("nickname", "用户"));
            user.addProperty("face", c.str("face", ""));
            user.addProperty("sex", "1".equals(c.str("sex", "1")) ? 1 : 2);
            if ("appWechat".equals(type)) {
                user.addProperty("wechatName", c.str("nickname", ""));
            }
        }
        c.newToken = store.newSession(user.get("uid").getAsLong());
        c.msg = "登录成功";
        return store.publicUser(user, c.newToken);
    }

    /** POST user-main/bindMobile, params mobile, smscode, uid, openid: binds the mobile to the third-party account. */
    private Object bindMobile(Call c) {
        String mobile = mobile(c);
        String code = c.need("smscode", "请输入验证码");
        JsonObject user = c.userOrNull();
        if (user == null) {
            String openid = c.need("openid", "请先登录");
            for (JsonObject u : store.users) {
                if (openid.equals(Store.text(u, "openid", "")) && c.str("uid", "").equals(u.get("uid").getAsString())) {
                    user = u;
                }
            }
        }
        if (user == null) {
            throw new Call.Fail("请先登录");
        }
        JsonObject owner = store.userByMobile(mobile);
        if (owner != null && owner != user) {
            throw new Call.Fail("该手机号已绑定其他账号");
        }
        if (!store.takeSmsCode(mobile, code)) {
            throw new Call.Fail("验证码错误");
        }
        user.addProperty("mobile", mobile);
        c.msg = "绑定成功";
        return new JsonObject();
    }

    /** POST user-main/changepass, params opass, npass, npass2 (md5): the user's sessions end with it. */
    private Object changepass(Call c) {
        JsonObject user = c.user();
        String old = md5Param(c, "opass");
        String npass = md5Param(c, "npass");
        if (!npass.equals(md5Param(c, "npass2"))) {
            throw new Call.Fail("两次输入的新密码不一致");
        }
        if (!old.equals(Store.text(user, "password", ""))) {
            throw new Call.Fail("旧密码错误");
        }
        user.addProperty("password", npass);
        endSessions(user.get("uid").getAsLong());
        c.msg = "密码修改成功，请重新登录";
        return new JsonObject();
    }

    /** POST user-main/checkCode, params mobile, smscode: the code sent to a registered mobile. */
    private Object checkCode(Call c) {
        String mobile = mobile(c);
        String code = c.need("smscode", "请输入验证码");
        if (store.userByMobile(mobile) == null) {
            throw new Call.Fail("该手机号未注册");
        }
        if (!store.takeSmsCode(mobile, code)) {
            throw new Call.Fail("验证码错误");
        }
        verified.add(mobile);
        c.msg = "";
        return new JsonObject();
    }

    /** POST user-main/rePasswd, params mobile, npass, npass2 (md5): new password after checkCode. */
    private Object rePasswd(Call c) {
        String mobile = mobile(c);
        String npass = md5Param(c, "npass");
        if (!npass.equals(md5Param(c, "npass2"))) {
            throw new Call.Fail("两次输入的新密码不一致");
        }
        if (!verified.contains(mobile)) {
            throw new Call.Fail("请先验证手机号");
        }
        JsonObject user = store.userByMobile(mobile);
        user.addProperty("password", npass);
        verified.remove(mobile);
        endSessions(user.get("uid").getAsLong());
        c.msg = "密码已重置";
        return new JsonObject();
    }

    private void endSessions(long uid) {
        for (Iterator<Long> it = store.sessions.values().iterator(); it.hasNext(); ) {
            if (it.next() == uid) {
                it.remove();
            }
        }
    }

    private static String mobile(Call c) {
        String mobile = c.need("mobile", "请输入手机号");
        if (!mobile.matches("1\\d{10}")) {
            throw new Call.Fail("手机号格式不正确");
        }
        return mobile;
    }

    private static String md5Param(Call c, String name) {
        String password = c.need(name, "请输入密码").toLowerCase(Locale.ROOT);
        if (!password.matches("[0-9a-f]{32}")) {
            throw new Call.Fail("密码格式不正确");
        }
        return password;
    }
}

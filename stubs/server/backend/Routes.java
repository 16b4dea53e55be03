// Part of a small working replacement of the app's backend server, for tests and local runs; it is
// not the real server. Handlers of the routes for the home tabs, version check, share, search,
// SMS, register, login, profile and upload. Paths are relative to the base URL, exactly as the
// app's Retrofit interfaces (com.draleria.http.Common, Home, UserCenter) give them; JSON keys follow
// the app's model classes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

final class Routes {

    private final Store store;

    Routes(Store store) {
        this.store = store;
    }

    void addTo(Map<String, BackendServer.Route> routes) {
        routes.put("main", this::homeCategories);
        routes.put("main/version", this::version);
        routes.put("share/get", this::share);
        routes.put("search-main/hot", this::searchHot);
        routes.put("goods-main/search", this::search);
        routes.put("user-main/sendSms", this::sendSms);
        routes.put("user-main/register", this::register);
        routes.put("user-main/login", this::login);
        routes.put("user-main/profile", this::profile);
        routes.put("user-main/upload", this::upload);
    }

    /** GET main: Cate {category: [{cat_id, catName, url}]}, the home page tabs. */
    private Object homeCategories(Call c) {
        JsonObject cate = new JsonObject();
        cate.add("category", store.list("categories").deepCopy());
        return cate;
    }

    /**
     * GET main/version, param version (the app's versionName): Version {version, content,
     * forceUpdate, donwload}. An up-to-date app gets its own version back, which the app shows as
     * "已为最新版本"; an older one (or a request without version) gets the server's version, forced
     * when the app's version is below min_version.
     */
    private Object version(Call c) {
        JsonObject latest = store.section("version");
        String current = c.str("version", "");
        JsonObject v = new JsonObject();
        if (!current.isEmpty() && compareVersions(current, latest.get("version").getAsString()) >= 0) {
            v.addProperty("version", current);
            v.addProperty("content", "当前已是最新版本");
            v.addProperty("forceUpdate", false);
            v.addProperty("donwload", "");
        } else {
            v.addProperty("version", latest.get("version").getAsString());
            v.addProperty("content", latest.get("content").getAsString());
            v.addProperty("forceUpdate", !current.isEmpty()
                    && compareVersions(current, latest.get("min_version").getAsString()) < 0);
            v.addProperty("donwload", c.baseUrl + latest.get("download").getAsString());
        }
        return v;
    }

    /**
     * GET share/get, params type, id, shareTo: ShareInfo {title, content, img, url}. Types: 1 goods,
     * 2 article, 3 doyen, 4 butler (id = the item's id), 5 the app itself (no id), 6 an invitation
     * to the app from a page's own share button (id = the inviting user's uid). The url carries the
     * target platform as from=.
     */
    private Object share(Call c) {
        int type = c.integer("type", 0);
        String id = c.str("id");
        String shareTo = c.need("shareTo", "请选择分享平台");
        if (!Arrays.asList("WEIXIN_CIRCLE", "WEIXIN", "SINA", "QQ", "QZONE").contains(shareTo)) {
            throw new Call.Fail("不支持的分享平台");
        }
        JsonObject app = store.section("app");
        String web = app.get("mobile_base").getAsString();
        String title;
        String content;
        String img;
        String url;
        if (type == 5) {
            title = app.get("name").getAsString();
            content = app.get("slogan").getAsString();
            img = app.get("logo").getAsString();
            url = app.get("download_page").getAsString();
        } else if (type == 6) {
            JsonObject inviter = id == null || !id.matches("\\d{1,18}") ? null : store.userById(Long.parseLong(id));
            if (inviter == null) {
                throw new Call.Fail(id == null ? "缺少分享内容" : "分享的内容不存在");
            }
            title = Store.text(inviter, "nickname", "") + "邀请您加入" + app.get("name").getAsString();
            content = app.get("slogan").getAsString();
            img = Store.text(inviter, "face", "").isEmpty() ? app.get("logo").getAsString() : Store.text(inviter, "face", "");
            url = app.get("download_page").getAsString() + "?inviter=" + id;
        } else if (type >= 1 && type <= 4) {
            if (id == null) {
                throw new Call.Fail("缺少分享内容");
            }
            String[] section = {"goods", "articles", "doyens", "butlers"};
            String[] key = {"goods_id", "article_id", "doyen_id", "butler_id"};
            JsonObject item = store.find(section[type - 1], key[type - 1], id);
            if (item == null) {
                throw new Call.Fail("分享的内容不存在");
            }
            if (type == 1) {
                title = item.get("goods_name").getAsString();
                content = String.format(Locale.ROOT, "¥%.2f %s", item.get("shop_price").getAsDouble(),
                        Store.text(item, "content", ""));
                img = item.get("goods_thumb").getAsString();
                url = web + "app-goods/detail?id=" + id;
            } else if (type == 2) {
                title = item.get("title").getAsString();
                content = shorten(item.get("content").getAsString(), 40);
                img = item.get("thumb").getAsString();
                url = web + "app-article/detail?id=" + id;
            } else if (type == 3) {
                title = item.get("nickname").getAsString() + "的主页";
                content = item.get("slogan").getAsString();
                img = item.get("face").getAsString();
                url = web + "app-doyen/detail?doyen_id=" + id;
            } else {
                title = "我的生活管家：" + item.get("nickname").getAsString();
                content = item.get("butler_desc").getAsString();
                img = item.get("picture").getAsString();
                url = web + "mobile-butler-main/detail?butler_id=" + id;
            }
        } else {
            throw new Call.Fail("不支持的分享类型");
        }
        url += (url.contains("?") ? "&" : "?") + "from=" + shareTo.toLowerCase(Locale.ROOT);
        JsonObject info = new JsonObject();
        info.addProperty("title", title);
        info.addProperty("content", content);
        info.addProperty("img", img);
        info.addProperty("url", url);
        return info;
    }

    /** GET search-main/hot, param type: {"list": [keywords]}, seed words plus what was searched with results. */
    private Object searchHot(Call c) {
        JsonArray list = new JsonArray();
        for (String w : store.hotWords(c.str("type", "1"), 8)) {
            list.add(w);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /**
     * POST goods-main/search, params name (keyword), type, lat/lng: List&lt;GoodsInfo&gt; whose goods_name
     * contains every word of the keyword. Type 2 (fresh, from the discovery tab) keeps fresh goods
     * (rtype "2") only, and none when a numeric lat/lng lies outside the fresh delivery area.
     */
    private Object search(Call c) {
        String keyword = c.need("name", "请输入搜索关键词");
        String type = c.str("type", "1");
        boolean fresh = "2".equals(type);
        if (fresh && !inFreshArea(c.decimal("lat"), c.decimal("lng"))) {
            return new JsonArray();
        }
        String[] words = keyword.toLowerCase(Locale.ROOT).split("\\s+");
        JsonArray result = new JsonArray();
        for (JsonElement e : store.list("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (fresh && !"2".equals(Store.text(g, "rtype", ""))) {
                continue;
            }
            String name = g.get("goods_name").getAsString().toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                all &= name.contains(w);
            }
            if (all) {
                result.add(g.deepCopy());
            }
        }
        if (result.size() > 0) {
            store.countSearch(type, keyword);
        }
        return result;
    }

    private boolean inFreshArea(Double lat, Double lng) {
        if (lat == null || lng == null) {
            return true; // no usable location: not filtered
        }
        JsonObject area = store.section("fresh_delivery");
        double dLat = Math.toRadians(lat - area.get("lat").getAsDouble());
        double dLng = Math.toRadians(lng - area.get("lng").getAsDouble());
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(area.get("lat").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
        double km = 6371 * 2 * Math.asin(Math.sqrt(a));
        return km <= area.get("radius_km").getAsDouble();
    }

    /** POST user-main/sendSms, params mobile, type (1 = register): puts a code into the outbox; ret 21 when registered. */
    private Object sendSms(Call c) {
        String mobile = mobile(c);
        if (c.integer("type", 1) == 1 && store.userByMobile(mobile) != null) {
            throw new Call.Fail(21, "该手机号已注册，请直接登录");
        }
        store.sendSms(mobile);
        c.msg = "验证码已发送";
        return new JsonObject();
    }

    /** POST user-main/register, params mobile, password (md5 hex), smscode: new user, logged in. */
    private Object register(Call c) {
        String mobile = mobile(c);
        String password = passwordMd5(c, "password");
        String code = c.need("smscode", "请输入验证码");
        if (store.userByMobile(mobile) != null) {
            throw new Call.Fail("该手机号已注册");
        }
        if (!store.takeSmsCode(mobile, code)) {
            throw new Call.Fail("验证码错误");
        }
        JsonObject user = store.addUser(mobile, password);
        c.newToken = store.newSession(user.get("uid").getAsLong());
        c.msg = "注册成功";
        return store.publicUser(user, c.newToken);
    }

    /** POST user-main/login, params mobile, password (md5 hex): the user, logged in. */
    private Object login(Call c) {
        String mobile = mobile(c);
        String password = passwordMd5(c, "password");
        JsonObject user = store.userByMobile(mobile);
        if (user == null) {
            throw new Call.Fail("该手机号未注册");
        }
        if (!password.equals(Store.text(user, "password", ""))) {
            throw new Call.Fail("密码错误");
        }
        c.newToken = store.newSession(user.get("uid").getAsLong());
        c.msg = "登录成功";
        return store.publicUser(user, c.newToken);
    }

    /** POST user-main/profile, optional param face (修改头像, e.g. an upload's file_url): the current user. */
    private Object profile(Call c) {
        JsonObject user = c.user();
        if (c.str("face") != null) {
            user.addProperty("face", c.str("face"));
        }
        return store.publicUser(user, c.token());
    }

    /**
     * POST user-main/upload, multipart with one part named "file" (or a raw image body): keeps the
     * bytes in memory and answers {"file_url": "&lt;baseUrl&gt;upload/&lt;n&gt;.png"}, served back by GET.
     */
    private Object upload(Call c) {
        c.user();
        Call.Part part = c.parts.get("file");
        byte[] bytes = part != null ? part.bytes
                : c.contentType.toLowerCase(Locale.ROOT).startsWith("image/") ? c.body : null;
        if (bytes == null || bytes.length == 0) {
            throw new Call.Fail("请选择要上传的图片");
        }
        String type = part != null ? part.contentType : c.contentType;
        if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("image/")) {
            type = "image/png";
        }
        int n = store.addUpload(bytes, type);
        JsonObject data = new JsonObject();
        data.addProperty("file_url", c.baseUrl + "upload/" + n + ".png");
        c.msg = "上传成功";
        return data;
    }

    // ---- helpers ----

    private static String mobile(Call c) {
        String mobile = c.need("mobile", "请输入手机号");
        if (!mobile.matches("1\\d{10}")) {
            throw new Call.Fail("手机号格式不正确");
        }
        return mobile;
    }

    private static String passwordMd5(Call c, String name) {
        String password = c.need(name, "请输入密码").toLowerCase(Locale.ROOT);
        if (!password.matches("[0-9a-f]{32}")) {
            throw new Call.Fail("密码格式不正确");
        }
        return password;
    }

    /** Compares dotted versions numerically ("1.10.0" > "1.9"); non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? leadingNumber(x[i]) : 0;
            int q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int leadingNumber(String s) {
        String digits = s.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() || digits.length() > 9 ? 0 : Integer.parseInt(digits);
    }

    private static String shorten(String s, int max) {
        return s.length() <= max ? s : s.substring(0, max) + "…";
    }
}

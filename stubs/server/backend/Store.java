// Part of a small working replacement of the app's backend server, for tests and local runs; it is
// not the real server. The store: seed data read from the class path resource /seed.json, plus the
// state the routes change (users, sessions, SMS outbox, uploads, search counts), all in memory.
// Not thread-safe by itself: BackendServer runs every route while holding the store's lock.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    /** An uploaded file, kept in memory and served back under upload/&lt;n&gt;.png. */
    static final class Upload {
        final byte[] bytes;
        final String contentType;

        Upload(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private final SecureRandom random = new SecureRandom();

    /** Seed sections (goods, categories, doyens, ...). Read-only; copy an entry before changing it. */
    final JsonObject seed;

    /** Accounts: seed users plus registered ones. Each keeps its "password" (md5 hex) and "butler_id". */
    final List<JsonObject> users = new ArrayList<>();
    /** Session token (value of the __TOKEN cookie) to uid. */
    final Map<String, Long> sessions = new HashMap<>();
    /** SMS outbox: mobile to the last code sent to it. Nothing leaves the process. */
    final Map<String, String> smsOutbox = new HashMap<>();
    /** Uploaded files; the index is the file's number in its URL. */
    final List<Upload> uploads = new ArrayList<>();
    /** Search type to keyword to weight; seeded from hot_words, raised by searches that found goods. */
    final Map<String, Map<String, Integer>> searchCounts = new HashMap<>();
    /** Orders of every kind (goods and card orders), by order_sn, in the order they were made. */
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** Each user's cart lines (uid -> lines, each a JsonObject with cart_id, goods_id, sku_id, goods_number). */
    final Map<Long, List<JsonObject>> carts = new HashMap<>();
    /** Each user's favourite goods ids (uid -> goods ids). */
    final Map<Long, List<Long>> favorites = new HashMap<>();
    /** Whom each user follows (uid -> followed uids, oldest first); user-follow/* and the find tab read it. */
    final Map<Long, List<Long>> follows = new HashMap<>();
    /** Each user's coupons (uid -> {coupon_id, status "0" unused / "2" used, use_time}), seeded from user_coupons. */
    final Map<Long, List<JsonObject>> coupons = new HashMap<>();

    /** Where SMS codes are printed (the standalone server sets System.out); null = silent. */
    PrintStream smsLog;

    private long nextUid = 10001;

    Store(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : list("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            users.add(u);
            nextUid = Math.max(nextUid, u.get("uid").getAsLong() + 1);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("hot_words").entrySet()) {
            JsonArray words = e.getValue().getAsJsonArray();
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (int i = 0; i < words.size(); i++) {
                counts.put(words.get(i).getAsString(), words.size() - i);
            }
            searchCounts.put(e.getKey(), counts);
        }
    }

    static JsonObject loadSeed() {
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json not found on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, JsonObject.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    // ---- seed lookups ----

    JsonArray list(String section) {
        JsonArray a = seed.getAsJsonArray(section);
        return a == null ? new JsonArray() : a;
    }

    JsonObject section(String name) {
        return seed.getAsJsonObject(name);
    }

    /** The entry of a seed list whose key has the given value (compared as text), or null. */
    JsonObject find(String section, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : list(section)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && value.equals(o.get(key).getAsString())) {
                return o;
            }
        }
        return null;
    }

    // ---- users and sessions ----

    JsonObject userByMobile(String mobile) {
        for (JsonObject u : users) {
            if (u.get("mobile").getAsString().equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    JsonObject userById(long uid) {
        for (JsonObject u : users) {
            if (u.get("uid").getAsLong() == uid) {
                return u;
            }
        }
        return null;
    }

    JsonObject userByToken(String token) {
        Long uid = token == null ? null : sessions.get(token);
        return uid == null ? null : userById(uid);
    }

    JsonObject addUser(String mobile, String passwordMd5) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", nextUid++);
        u.addProperty("mobile", mobile);
        u.addProperty("password", passwordMd5);
        u.addProperty("nickname", "用户" + mobile.substring(mobile.length() - 4));
        u.addProperty("face", "");
        u.addProperty("sex", 1);
        u.addProperty("role", 0);
        u.addProperty("ismember", "0");
        u.addProperty("isbus", 0);
        u.addProperty("butler_id", "");
        u.addProperty("last_edit_dateline", String.valueOf(System.currentTimeMillis() / 1000));
        users.add(u);
        return u;
    }

    /** Opens a session for the user and returns its token (the __TOKEN cookie value). */
    String newSession(long uid) {
        String token = hex(16);
        sessions.put(token, uid);
        return token;
    }

    /** The user as the app's User model reads it (model/User.java keys), without the password. */
    JsonObject publicUser(JsonObject u, String token) {
        JsonObject out = new JsonObject();
        out.addProperty("uid", u.get("uid").getAsLong());
        for (String key : new String[]{"face", "mobile", "nickname", "directions", "province", "city",
                "district", "last_edit_dateline", "openid", "wechatName"}) {
            out.addProperty(key, text(u, key, ""));
        }
        out.addProperty("lv", text(u, "lv", "1"));
        out.addProperty("sex", u.has("sex") ? u.get("sex").getAsInt() : 1);
        out.addProperty("state", text(u, "state", "1"));
        out.addProperty("token", token == null ? "" : token);
        out.addProperty("role", u.has("role") ? u.get("role").getAsInt() : 0);
        out.addProperty("ismobile", text(u, "mobile", "").isEmpty() ? "0" : "1");
        out.addProperty("isweixin", text(u, "openid", "").isEmpty() ? "0" : "1");
        out.addProperty("ismember", text(u, "ismember", "0"));
        JsonObject butler = find("butlers", "butler_id", text(u, "butler_id", ""));
        out.addProperty("butler_name", butler == null ? "" : butler.get("nickname").getAsString());
        out.addProperty("butler_mobile", butler == null ? "" : butler.get("mobile").getAsString());
        out.addProperty("isbus", u.has("isbus") ? u.get("isbus").getAsInt() : 0);
        return out;
    }

    // ---- SMS outbox ----

    /** Puts a new 6-digit code for the mobile into the outbox and returns it. */
    String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsOutbox.put(mobile, code);
        if (smsLog != null) {
            smsLog.println("SMS to " + mobile + ": 验证码 " + code);
        }
        return code;
    }

    /** True if the code is the last one sent to the mobile; a matching code is used up. */
    boolean takeSmsCode(String mobile, String code) {
        if (code != null && code.equals(smsOutbox.get(mobile))) {
            smsOutbox.remove(mobile);
            return true;
        }
        return false;
    }

    // ---- uploads ----

    /** Stores the bytes and returns the file's number. */
    int addUpload(byte[] bytes, String contentType) {
        uploads.add(new Upload(bytes, contentType));
        return uploads.size() - 1;
    }

    // ---- search ----

    List<String> hotWords(String type, int max) {
        Map<String, Integer> counts = searchCounts.get(type);
        List<String> words = new ArrayList<>();
        if (counts == null) {
            return words;
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue()); // stable: ties keep seed order
        for (int i = 0; i < entries.size() && i < max; i++) {
            words.add(entries.get(i).getKey());
        }
        return words;
    }

    void countSearch(String type, String keyword) {
        Map<String, Integer> counts = searchCounts.get(type);
        if (counts == null) {
            counts = new LinkedHashMap<>();
            searchCounts.put(type, counts);
        }
        Integer n = counts.get(keyword);
        counts.put(keyword, n == null ? 1 : n + 1);
    }

    // ---- helpers ----

    static String text(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}

// Part of a small working replacement of the app's backend server, for tests and local runs; it is
// not the real server. Handlers of the user-centre routes: order counts of the me tab, butlers,
// follows, private messages, article comments, coupons, feedback, system messages, group buys and
// favourites. Follows and coupons live in the shared Store (other areas read them); the messages,
// comments, feedback and read marks live here. Keys follow the app's models (RPOrderCount, Butler,
// Follow, PrivateMessage, RespMsgCount, Comment, Coupon, SystemMsg, GroupBuy, GoodsInfo).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class UserRoutes {

    private final Store store;
    /** Private messages, oldest first: {id, suid, ruid, content, dateline (s), read}. */
    private final List<JsonObject> pms = new ArrayList<>();
    /** Article comments, oldest first: {comment_id, article_id, uid, content, create_time (s)}. */
    private final List<JsonObject> comments = new ArrayList<>();
    /** Per user, the highest comment id already listed by butler-article/commentList. */
    private final Map<Long, Integer> commentsSeen = new HashMap<>();
    /** "uid:msg_id" of the system messages a user has read. */
    private final Set<String> systemRead = new HashSet<>();
    /** Feedback received: {uid, content, dateline}. */
    final List<JsonObject> feedback = new ArrayList<>();

    UserRoutes(Store store) {
        this.store = store;
        for (JsonElement e : store.list("user_coupons")) {
            JsonObject c = e.getAsJsonObject();
            userCoupons(c.get("uid").getAsLong()).add(c.deepCopy());
        }
        for (JsonElement e : store.list("follows")) {
            JsonObject f = e.getAsJsonObject();
            following(f.get("uid").getAsLong()).add(f.get("fuid").getAsLong());
        }
        for (JsonElement e : store.list("comments")) {
            comments.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : store.list("private_messages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("read", false);
            pms.add(m);
        }
    }

    void addTo(Map<String, BackendServer.Route> routes) {
        routes.put("user-order/getAllTypeCount", this::orderCounts);
        routes.put("butler-main/butlerChooseList", this::butlerList);
        routes.put("butler-main/bindButler", this::bindButler);
        routes.put("user-follow/followList", this::followList);
        routes.put("user-follow/addFollow", this::addFollow);
        routes.put("user-follow/cancelFollow", this::cancelFollow);
        routes.put("user-pm/index", this::pmIndex);
        routes.put("user-pm/detail", this::pmDetail);
        routes.put("user-pm/send", this::pmSend);
        routes.put("user-pm/msgCenter", this::msgCenter);
        routes.put("butler-article/commentList", this::commentList);
        routes.put("butler-article/saveComment", this::saveComment);
        routes.put("user-order/couponList", this::couponList);
        routes.put("user-main/feedback", this::feedback);
        routes.put("user-message/index", this::systemList);
        routes.put("user-message/detail", this::systemDetail);
        routes.put("user-groupbuy/list", this::groupbuyList);
        routes.put("goods-favorite/list", this::favoriteList);
        routes.put("goods-favorite/del", this::favoriteDel);
    }

    // ---- me tab ----

    /**
     * GET user-order/getAllTypeCount: RPOrderCount. Badges from the user's goods orders in
     * Store.orders ("kind":"goods"): unpay = pay_status "0" and order_status "0"; unsend = paid,
     * shipping_status "0"; sended = shipping_status "1"; unevaluate = shipping_status "2" and
     * comment_status "0". follows, collections and msgs (unread messages of all kinds) as text.
     */
    private Object orderCounts(Call c) {
        long uid = uid(c);
        int total = 0, unpay = 0, unsend = 0, sended = 0, unevaluate = 0;
        for (JsonObject o : store.orders.values()) {
            if (!"goods".equals(Store.text(o, "kind", "")) || o.get("uid").getAsLong() != uid) {
                continue;
            }
            total++;
            String order = Store.text(o, "order_status", "0");
            boolean paid = !"0".equals(Store.text(o, "pay_status", "0"));
            String shipping = Store.text(o, "shipping_status", "0");
            if (!paid && "0".equals(order)) {
                unpay++;
            } else if (paid && "0".equals(shipping)) {
                unsend++;
            } else if ("1".equals(shipping)) {
                sended++;
            } else if ("2".equals(shipping) && "0".equals(Store.text(o, "comment_status", "0"))) {
                unevaluate++;
            }
        }
        List<Long> favs = store.favorites.get(uid);
        JsonObject data = new JsonObject();
        data.addProperty("total", total);
        data.addProperty("unpay", unpay);
        data.addProperty("unsend", unsend);
        data.addProperty("sended", sended);
        data.addProperty("unevaluate", unevaluate);
        data.addProperty("follows", String.valueOf(following(uid).size()));
        data.addProperty("collections", String.valueOf(favs == null ? 0 : favs.size()));
        data.addProperty("msgs", String.valueOf(unreadPms(uid) + newComments(uid) + unreadSystem(uid)));
        return data;
    }

    // ---- butlers ----

    /** GET butler-main/butlerChooseList: RespButler {list: [Butler]}. */
    private Object butlerList(Call c) {
        c.user();
        JsonArray list = new JsonArray();
        for (JsonElement e : store.list("butlers")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            for (String key : new String[]{"butler_id", "picture", "nickname", "butler_desc"}) {
                out.addProperty(key, Store.text(b, key, ""));
            }
            list.add(out);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** POST butler-main/bindButler, param butler_id: the user's butler becomes that one. */
    private Object bindButler(Call c) {
        JsonObject user = c.user();
        String id = c.need("butler_id", "请选择管家");
        if (store.find("butlers", "butler_id", id) == null) {
            throw new Call.Fail("管家不存在");
        }
        user.addProperty("butler_id", id);
        c.msg = "绑定成功";
        return new JsonObject();
    }

    // ---- follows ----

    /** GET user-follow/followList, params p, ps: RespList&lt;Follow&gt;, newest follow first. */
    private Object followList(Call c) {
        List<Long> mine = following(uid(c));
        List<JsonObject> rows = new ArrayList<>();
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject u = store.userById(mine.get(i));
            if (u == null) {
                continue;
            }
            JsonObject doyen = store.find("doyens", "userid", u.get("uid").getAsString());
            JsonObject f = new JsonObject();
            f.addProperty("uid", u.get("uid").getAsString());
            f.addProperty("doyen_id", doyen == null ? "" : doyen.get("doyen_id").getAsString());
            f.addProperty("nickname", Store.text(u, "nickname", ""));
            f.addProperty("directions", doyen == null ? Store.text(u, "directions", "") : Store.text(doyen, "slogan", ""));
            f.addProperty("face", Store.text(u, "face", ""));
            rows.add(f);
        }
        return page(c, rows);
    }

    /** GET user-follow/addFollow, param fuid (a user id). */
    private Object addFollow(Call c) {
        long uid = uid(c);
        long fuid = followee(c);
        if (fuid == uid) {
            throw new Call.Fail("不能关注自己");
        }
        List<Long> mine = following(uid);
        if (mine.contains(fuid)) {
            throw new Call.Fail("已经关注过了");
        }
        mine.add(fuid);
        c.msg = "关注成功";
        return new JsonObject();
    }

    /** GET user-follow/cancelFollow, param fuid (a user id). */
    private Object cancelFollow(Call c) {
        long uid = uid(c);
        long fuid = followee(c);
        if (!following(uid).remove(Long.valueOf(fuid))) {
            throw new Call.Fail("尚未关注");
        }
        c.msg = "已取消关注";
        return new JsonObject();
    }

    private long followee(Call c) {
        String fuid = c.need("fuid", "请选择关注的用户");
        JsonObject u;
        try {
            u = store.userById(Long.parseLong(fuid));
        } catch (NumberFormatException e) {
            u = null;
        }
        if (u == null) {
            throw new Call.Fail("用户不存在");
        }
        return u.get("uid").getAsLong();
    }

    // ---- private messages ----

    /** GET user-pm/index: RespPrivateMsg, one row per peer (newest conversation first). */
    private Object pmIndex(Call c) {
        long uid = uid(c);
        Map<Long, JsonObject> last = new LinkedHashMap<>();
        Map<Long, Integer> unread = new HashMap<>();
        for (JsonObject m : pms) {
            long s = m.get("suid").getAsLong();
            long r = m.get("ruid").getAsLong();
            if (s != uid && r != uid) {
                continue;
            }
            long peer = s == uid ? r : s;
            last.remove(peer);
            last.put(peer, m);
            if (r == uid && !m.get("read").getAsBoolean()) {
                unread.put(peer, unread.containsKey(peer) ? unread.get(peer) + 1 : 1);
            }
        }
        List<Long> peers = new ArrayList<>(last.keySet());
        JsonArray list = new JsonArray();
        for (int i = peers.size() - 1; i >= 0; i--) {
            long peer = peers.get(i);
            JsonObject u = store.userById(peer);
            JsonObject row = new JsonObject();
            row.addProperty("uid", String.valueOf(peer));
            row.addProperty("nickname", u == null ? "" : Store.text(u, "nickname", ""));
            row.addProperty("face", u == null ? "" : Store.text(u, "face", ""));
            row.addProperty("lastmsg", last.get(peer).get("content").getAsString());
            row.addProperty("newnum", String.valueOf(unread.containsKey(peer) ? unread.get(peer) : 0));
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /**
     * GET user-pm/detail, params id (0 = the latest, else messages older than that id), touid:
     * RespPrivateMsg with up to 10 messages with that user, newest first. Received ones become read.
     */
    private Object pmDetail(Call c) {
        long uid = uid(c);
        long peer = peer(c);
        int before = c.integer("id", 0);
        JsonArray list = new JsonArray();
        for (int i = pms.size() - 1; i >= 0 && list.size() < 10; i--) {
            JsonObject m = pms.get(i);
            long s = m.get("suid").getAsLong();
            long r = m.get("ruid").getAsLong();
            if (!((s == uid && r == peer) || (s == peer && r == uid))
                    || (before > 0 && m.get("id").getAsInt() >= before)) {
                continue;
            }
            if (r == uid) {
                m.addProperty("read", true);
            }
            JsonObject sender = store.userById(s);
            JsonObject row = new JsonObject();
            row.addProperty("id", m.get("id").getAsInt());
            row.addProperty("suid", String.valueOf(s));
            row.addProperty("sface", sender == null ? "" : Store.text(sender, "face", ""));
            row.addProperty("content", m.get("content").getAsString());
            row.addProperty("dateline", time(m.get("dateline").getAsLong()));
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** POST user-pm/send, params touid, msg. */
    private Object pmSend(Call c) {
        long uid = uid(c);
        long peer = peer(c);
        String text = c.need("msg", "请输入私信内容");
        if (peer == uid) {
            throw new Call.Fail("不能给自己发私信");
        }
        int id = pms.isEmpty() ? 1 : pms.get(pms.size() - 1).get("id").getAsInt() + 1;
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("suid", uid);
        m.addProperty("ruid", peer);
        m.addProperty("content", text);
        m.addProperty("dateline", System.currentTimeMillis() / 1000);
        m.addProperty("read", false);
        pms.add(m);
        c.msg = "发送成功";
        return new JsonObject();
    }

    private long peer(Call c) {
        String touid = c.need("touid", "请选择私信对象");
        try {
            JsonObject u = store.userById(Long.parseLong(touid));
            if (u != null) {
                return u.get("uid").getAsLong();
            }
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Call.Fail("用户不存在");
    }

    /** GET user-pm/msgCenter: RespMsgCount {msgs, comments, systems}, unread counts as text. */
    private Object msgCenter(Call c) {
        long uid = uid(c);
        JsonObject data = new JsonObject();
        data.addProperty("msgs", String.valueOf(unreadPms(uid)));
        data.addProperty("comments", String.valueOf(newComments(uid)));
        data.addProperty("systems", String.valueOf(unreadSystem(uid)));
        return data;
    }

    private int unreadPms(long uid) {
        int n = 0;
        for (JsonObject m : pms) {
            if (m.get("ruid").getAsLong() == uid && !m.get("read").getAsBoolean()) {
                n++;
            }
        }
        return n;
    }

    // ---- comments ----

    /**
     * GET butler-article/commentList, params p, ps: RespList&lt;Comment&gt;, newest first: the comments
     * of other users on articles the user wrote (as a doyen) or commented on. Listing marks them seen.
     */
    private Object commentList(Call c) {
        long uid = uid(c);
        List<JsonObject> mine = commentsFor(uid);
        List<JsonObject> rows = new ArrayList<>();
        int seen = commentsSeen.containsKey(uid) ? commentsSeen.get(uid) : 0;
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject m = mine.get(i);
            seen = Math.max(seen, m.get("comment_id").getAsInt());
            JsonObject author = store.userById(m.get("uid").getAsLong());
            JsonObject article = store.find("articles", "article_id", m.get("article_id").getAsString());
            JsonObject row = new JsonObject();
            row.addProperty("nickname", author == null ? "" : Store.text(author, "nickname", ""));
            row.addProperty("face", author == null ? "" : Store.text(author, "face", ""));
            row.addProperty("create_time", time(m.get("create_time").getAsLong()));
            row.addProperty("content", m.get("content").getAsString());
            row.addProperty("info", article == null ? "" : Store.text(article, "title", ""));
            row.addProperty("pic", article == null ? "" : Store.text(article, "thumb", ""));
            row.addProperty("article_id", m.get("article_id").getAsString());
            rows.add(row);
        }
        commentsSeen.put(uid, seen);
        return page(c, rows);
    }

    /** POST butler-article/saveComment, params id (article id), content. */
    private Object saveComment(Call c) {
        long uid = uid(c);
        String articleId = c.need("id", "文章不存在");
        String content = c.need("content", "请输入评论内容");
        if (store.find("articles", "article_id", articleId) == null) {
            throw new Call.Fail("文章不存在");
        }
        JsonObject m = new JsonObject();
        m.addProperty("comment_id", comments.isEmpty() ? 1 : comments.get(comments.size() - 1).get("comment_id").getAsInt() + 1);
        m.addProperty("article_id", articleId);
        m.addProperty("uid", uid);
        m.addProperty("content", content);
        m.addProperty("create_time", System.currentTimeMillis() / 1000);
        comments.add(m);
        c.msg = "评论成功";
        return new JsonObject();
    }

    /** Comments by others on articles the user wrote or commented on, oldest first. */
    private List<JsonObject> commentsFor(long uid) {
        Set<String> articles = new HashSet<>();
        JsonObject doyen = store.find("doyens", "userid", String.valueOf(uid));
        for (JsonElement e : store.list("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (doyen != null && doyen.get("doyen_id").getAsString().equals(Store.text(a, "doyen_id", ""))) {
                articles.add(a.get("article_id").getAsString());
            }
        }
        for (JsonObject m : comments) {
            if (m.get("uid").getAsLong() == uid) {
                articles.add(m.get("article_id").getAsString());
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : comments) {
            if (m.get("uid").getAsLong() != uid && articles.contains(m.get("article_id").getAsString())) {
                out.add(m);
            }
        }
        return out;
    }

    private int newComments(long uid) {
        int seen = commentsSeen.containsKey(uid) ? commentsSeen.get(uid) : 0;
        int n = 0;
        for (JsonObject m : commentsFor(uid)) {
            if (m.get("comment_id").getAsInt() > seen) {
                n++;
            }
        }
        return n;
    }

    // ---- coupons ----

    /**
     * POST user-order/couponList, params type (1 unused, 2 used, 3 expired), p, ps: RespCoupon
     * {list: [Coupon]} with status "0" usable, "2" used, "3" expired.
     */
    private Object couponList(Call c) {
        long uid = uid(c);
        int type = c.integer("type", 1);
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject held : userCoupons(uid)) {
            JsonObject coupon = store.find("coupons", "coupon_id", Store.text(held, "coupon_id", ""));
            if (coupon == null) {
                continue;
            }
            boolean used = "2".equals(Store.text(held, "status", "0"));
            boolean expired = !used && Long.parseLong(Store.text(coupon, "end_time", "0")) <= now;
            int kind = used ? 2 : expired ? 3 : 1;
            if (kind != type) {
                continue;
            }
            JsonObject row = coupon.deepCopy();
            row.addProperty("uid", String.valueOf(uid));
            row.addProperty("status", used ? "2" : expired ? "3" : "0");
            row.addProperty("use_time", Store.text(held, "use_time", ""));
            row.addProperty("time_text", day(row.get("start_time").getAsLong()) + "-" + day(row.get("end_time").getAsLong()));
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", slice(c, rows));
        return data;
    }

    private List<JsonObject> userCoupons(long uid) {
        List<JsonObject> list = store.coupons.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            store.coupons.put(uid, list);
        }
        return list;
    }

    // ---- feedback ----

    /** GET user-main/feedback, param content. */
    private Object feedback(Call c) {
        long uid = uid(c);
        String content = c.need("content", "请输入信息");
        JsonObject f = new JsonObject();
        f.addProperty("uid", uid);
        f.addProperty("content", content);
        f.addProperty("dateline", System.currentTimeMillis() / 1000);
        feedback.add(f);
        c.msg = "感谢您的反馈";
        return new JsonObject();
    }

    // ---- system messages ----

    /** GET user-message/index, params p, ps: RespList&lt;SystemMsg&gt;, newest first; listing marks them read. */
    private Object systemList(Call c) {
        long uid = uid(c);
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> mine = systemFor(uid);
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject m = mine.get(i);
            rows.add(systemRow(uid, m));
        }
        JsonObject data = (JsonObject) page(c, rows);
        for (JsonElement e : data.getAsJsonArray("list")) {
            systemRead.add(uid + ":" + e.getAsJsonObject().get("msg_id").getAsString());
        }
        return data;
    }

    /** GET user-message/detail, param id: RespSystemMsg {detail}; it becomes read. */
    private Object systemDetail(Call c) {
        long uid = uid(c);
        String id = c.need("id", "消息不存在");
        for (JsonObject m : systemFor(uid)) {
            if (m.get("msg_id").getAsString().equals(id)) {
                JsonObject data = new JsonObject();
                data.add("detail", systemRow(uid, m));
                systemRead.add(uid + ":" + id);
                return data;
            }
        }
        throw new Call.Fail("消息不存在");
    }

    private List<JsonObject> systemFor(long uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.list("system_messages")) {
            JsonObject m = e.getAsJsonObject();
            long to = m.get("uid").getAsLong();
            if (to == 0 || to == uid) {
                out.add(m);
            }
        }
        return out;
    }

    private JsonObject systemRow(long uid, JsonObject m) {
        JsonObject row = new JsonObject();
        row.addProperty("msg_id", m.get("msg_id").getAsString());
        row.addProperty("content", m.get("content").getAsString());
        row.addProperty("dateline", time(m.get("dateline").getAsLong()));
        row.addProperty("is_read", systemRead.contains(uid + ":" + m.get("msg_id").getAsString()) ? 1 : 0);
        return row;
    }

    private int unreadSystem(long uid) {
        int n = 0;
        for (JsonObject m : systemFor(uid)) {
            if (!systemRead.contains(uid + ":" + m.get("msg_id").getAsString())) {
                n++;
            }
        }
        return n;
    }

    // ---- group buys ----

    /**
     * GET user-groupbuy/list, params p, ps: RespList&lt;GroupBuy&gt; of the user's group-buy orders in
     * Store.orders (order_type "12" or a joinid), newest first. An order with a joinid joined that
     * group; one without started its own group, keyed by its order_sn. Each row holds its order_sn,
     * the group's key as joinid and the order_id as buyid. hasNum = the paid orders of
     * the group, allNum = the order's group_num (2 when absent); state 2 when the order was
     * cancelled (order_status "2"), 1 when the group is full, else 0.
     */
    private Object groupbuyList(Call c) {
        long uid = uid(c);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : store.orders.values()) {
            if (o.has("uid") && o.get("uid").getAsLong() == uid
                    && ("12".equals(Store.text(o, "order_type", "")) || !Store.text(o, "joinid", "").isEmpty())) {
                mine.add(0, o);
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : mine) {
            String group = Store.text(o, "joinid", "").isEmpty() ? Store.text(o, "order_sn", "") : Store.text(o, "joinid", "");
            int has = 0;
            for (JsonObject other : store.orders.values()) {
                boolean member = group.equals(Store.text(other, "joinid", ""))
                        || (group.equals(Store.text(other, "order_sn", "")) && Store.text(other, "joinid", "").isEmpty());
                if (member && !"0".equals(Store.text(other, "pay_status", "0"))) {
                    has++;
                }
            }
            int all = o.has("group_num") ? o.get("group_num").getAsInt() : 2;
            JsonObject goods = o.has("goods_list") && o.getAsJsonArray("goods_list").size() > 0
                    ? o.getAsJsonArray("goods_list").get(0).getAsJsonObject() : new JsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("order_sn", Store.text(o, "order_sn", ""));
            row.addProperty("joinid", group);
            row.addProperty("buyid", Store.text(o, "order_id", ""));
            row.addProperty("goodsName", Store.text(goods, "goods_name", ""));
            row.addProperty("picture", Store.text(goods, "goods_thumb", ""));
            row.addProperty("price", Store.text(o, "order_amount", "0"));
            row.addProperty("allNum", all);
            row.addProperty("hasNum", has);
            row.addProperty("state", "2".equals(Store.text(o, "order_status", "0")) ? 2 : has >= all ? 1 : 0);
            rows.add(row);
        }
        return page(c, rows);
    }

    // ---- favourites ----

    /** GET goods-favorite/list: List&lt;GoodsInfo&gt; of the user's favourite goods, newest first. */
    private Object favoriteList(Call c) {
        List<Long> favs = store.favorites.get(uid(c));
        JsonArray list = new JsonArray();
        if (favs != null) {
            for (int i = favs.size() - 1; i >= 0; i--) {
                JsonObject g = store.find("goods", "goods_id", String.valueOf(favs.get(i)));
                if (g != null) {
                    JsonObject row = g.deepCopy();
                    row.addProperty("isfav", "1");
                    list.add(row);
                }
            }
        }
        return list;
    }

    /** GET goods-favorite/del, param goods_id (comma list): removes them from the favourites. */
    private Object favoriteDel(Call c) {
        List<Long> favs = store.favorites.get(uid(c));
        int removed = 0;
        for (String id : c.need("goods_id", "请选择商品").split(",")) {
            try {
                if (favs != null && favs.remove(Long.valueOf(id.trim()))) {
                    removed++;
                }
            } catch (NumberFormatException e) {
                throw new Call.Fail("参数错误：goods_id");
            }
        }
        if (removed == 0) {
            throw new Call.Fail("商品未收藏");
        }
        c.msg = "已取消收藏";
        return new JsonObject();
    }

    // ---- helpers ----

    private List<Long> following(long uid) {
        List<Long> list = store.follows.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            store.follows.put(uid, list);
        }
        return list;
    }

    private static long uid(Call c) {
        return c.user().get("uid").getAsLong();
    }

    /** RespList: {list: page p (1-based) of ps rows, count: all rows}. */
    private static Object page(Call c, List<JsonObject> rows) {
        JsonObject data = new JsonObject();
        data.add("list", slice(c, rows));
        data.addProperty("count", rows.size());
        return data;
    }

    private static JsonArray slice(Call c, List<JsonObject> rows) {
        int p = Math.max(1, c.integer("p", 1));
        int ps = Math.max(1, c.integer("ps", 10));
        JsonArray list = new JsonArray();
        for (int i = (p - 1) * ps; i < rows.size() && i < p * ps; i++) {
            list.add(rows.get(i));
        }
        return list;
    }

    private static String time(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds);
    }

    private static String day(long seconds) {
        return format("yyyy.MM.dd", seconds);
    }

    private static String format(String pattern, long seconds) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(seconds * 1000));
    }
}

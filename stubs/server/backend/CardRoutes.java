// Part of a small working replacement of the app's backend server, for tests and local runs; it is
// not the real server. Handlers of the member-card ("微卡") routes: confirm and create a card order
// (buy for oneself, order_type 1, or a gift to friends, order_type 2), the card wallet list, and
// share/get type 12 (a paid card order). Card orders go into the shared Store.orders, marked
// "kind":"card", so payment-pay/paySubmit finds them by order_sn. Keys follow the app's UserCard,
// RPCardOrder and OrderInfo models; seed.json "card_orders" holds paid ones for the wallet, and
// user-card/detail lists a paid card order's codes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CardRoutes {

    /** Seconds an unpaid card order may wait for payment. */
    private static final int PAY_SECONDS = 1800;

    private final Store store;

    /** Seeds the paid card orders of seed.json "card_orders" into the shared order store. */
    CardRoutes(Store store) {
        this.store = store;
        for (JsonElement e : store.list("card_orders")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            store.orders.put(o.get("order_sn").getAsString(), o);
        }
    }

    void addTo(Map<String, BackendServer.Route> routes) {
        routes.put("user-card/confirmOrder", this::confirmOrder);
        routes.put("user-card/createOrder", this::createOrder);
        routes.put("user-card/list", this::list);
        routes.put("user-card/detail", this::detail);
        final BackendServer.Route share = routes.get("share/get");
        routes.put("share/get", c -> c.integer("type", 0) == 12 ? shareCardOrder(c) : share.handle(c));
    }

    /**
     * POST user-card/confirmOrder, params card_id, order_type (1 for oneself with goods_num, 2 a gift
     * with people_num, per_num, message): RPCardOrder {orderForm: UserCard with the totals}.
     */
    private Object confirmOrder(Call c) {
        c.user();
        JsonObject card = card(c.need("card_id", "请选择卡券"));
        int type = c.integer("order_type", 1);
        JsonObject form;
        if (type == 1) {
            form = form(card, 1, c.integer("goods_num", 1), 1, 1, "");
        } else if (type == 2) {
            form = form(card, 2, 0, c.integer("people_num", 1), c.integer("per_num", 1), c.str("message", ""));
        } else {
            throw new Call.Fail("不支持的订单类型");
        }
        JsonObject data = new JsonObject();
        data.add("orderForm", form);
        return data;
    }

    /**
     * POST user-card/createOrder, param orderForm (the UserCard JSON from confirmOrder; for order_type 1
     * get_num is the number bought): a new unpaid card order, answered as OrderInfo. Totals are
     * computed again from the card, not taken from the form.
     */
    private Object createOrder(Call c) {
        JsonObject user = c.user();
        JsonObject sent;
        try {
            sent = JsonParser.parseString(c.need("orderForm", "订单信息有误")).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Call.Fail("订单信息有误");
        }
        JsonObject card = card(Store.text(sent, "card_id", null));
        int type = intOf(sent, "order_type");
        JsonObject form;
        if (type == 1) {
            int num = intOf(sent, "get_num");
            form = form(card, 1, num > 0 ? num : intOf(sent, "total_number"), 1, 1, "");
        } else if (type == 2) {
            form = form(card, 2, 0, intOf(sent, "people_num"), intOf(sent, "per_num"), Store.text(sent, "message", ""));
        } else {
            throw new Call.Fail("不支持的订单类型");
        }
        int orderId = 1;
        for (JsonObject o : store.orders.values()) {
            orderId = Math.max(orderId, intOf(o, "order_id") + 1);
        }
        String sn = "C" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + orderId;
        JsonObject order = form.deepCopy();
        order.addProperty("kind", "card");
        order.addProperty("order_id", orderId);
        order.addProperty("order_sn", sn);
        order.addProperty("uid", user.get("uid").getAsLong());
        order.addProperty("order_amount", form.get("total_amount").getAsDouble());
        order.addProperty("goods_amount", String.valueOf(form.get("total_amount").getAsDouble()));
        order.addProperty("quantity", form.get("total_number").getAsInt());
        order.addProperty("order_status", "0");
        order.addProperty("pay_status", "0");
        order.addProperty("create_time", System.currentTimeMillis() / 1000);
        order.addProperty("endtime", PAY_SECONDS);
        store.orders.put(sn, order);

        JsonObject info = new JsonObject();
        info.addProperty("order_id", String.valueOf(orderId));
        info.addProperty("order_sn", sn);
        info.addProperty("order_type", String.valueOf(type));
        info.addProperty("order_amount", form.get("total_amount").getAsDouble());
        info.addProperty("pay_status", "0");
        info.addProperty("endtime", PAY_SECONDS);
        return info;
    }

    /**
     * GET user-card/list, params type (1 bought for oneself, 2 given to friends, 3 received from
     * friends), p, ps: RespList&lt;UserCard&gt; of the user's paid card orders, newest first. Nothing
     * in this replacement hands a gift to another user, so type 3 lists none.
     */
    private Object list(Call c) {
        long uid = c.user().get("uid").getAsLong();
        int type = c.integer("type", 1);
        int page = Math.max(1, c.integer("p", 1));
        int size = Math.max(1, c.integer("ps", 10));
        List<JsonObject> mine = new ArrayList<>();
        if (type == 1 || type == 2) {
            for (JsonObject o : store.orders.values()) {
                if ("card".equals(Store.text(o, "kind", "")) && o.get("uid").getAsLong() == uid
                        && intOf(o, "order_type") == type && "1".equals(Store.text(o, "pay_status", "0"))) {
                    mine.add(o);
                }
            }
        }
        Collections.reverse(mine);
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < mine.size() && i < page * size; i++) {
            JsonObject o = mine.get(i);
            JsonObject row = row(o);
            row.addProperty("get_num", 0);
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", rows);
        data.addProperty("count", mine.size());
        return data;
    }

    /**
     * GET user-card/detail, param order_sn of one of the user's paid card orders: UserCard with list
     * of its codes (UserCardInfo), one per card bought for oneself or one per friend of a gift, each
     * worth per_num cards; a code is the order_sn and its number. Nothing in this replacement hands a
     * code to another user, so every code is unclaimed (get_state 0).
     */
    private Object detail(Call c) {
        long uid = c.user().get("uid").getAsLong();
        JsonObject o = store.orders.get(c.need("order_sn", "请选择卡券"));
        if (o == null || !"card".equals(Store.text(o, "kind", "")) || o.get("uid").getAsLong() != uid
                || !"1".equals(Store.text(o, "pay_status", "0"))) {
            throw new Call.Fail("该卡券不存在");
        }
        int codes = intOf(o, "order_type") == 2 ? intOf(o, "people_num") : intOf(o, "quantity");
        JsonArray list = new JsonArray();
        for (int i = 1; i <= codes; i++) {
            JsonObject code = new JsonObject();
            code.add("card_id", o.get("card_id"));
            code.add("picture", o.get("picture"));
            code.addProperty("get_uid", 0);
            code.addProperty("get_code", o.get("order_sn").getAsString() + String.format(Locale.ROOT, "%02d", i));
            code.addProperty("get_state", 0);
            code.addProperty("get_state_name", "未领取");
            list.add(code);
        }
        JsonObject data = row(o);
        data.add("list", list);
        return data;
    }

    /** share/get type 12, id = order_id of the user's card order: ShareInfo to pass the cards on. */
    private Object shareCardOrder(Call c) {
        long uid = c.user().get("uid").getAsLong();
        String id = c.need("id", "缺少分享内容");
        String shareTo = c.need("shareTo", "请选择分享平台");
        for (JsonObject o : store.orders.values()) {
            if ("card".equals(Store.text(o, "kind", "")) && id.equals(Store.text(o, "order_id", ""))
                    && o.get("uid").getAsLong() == uid) {
                JsonObject info = new JsonObject();
                info.addProperty("title", "送你" + o.get("card_name").getAsString());
                info.addProperty("content", Store.text(o, "message", "").isEmpty()
                        ? store.section("app").get("slogan").getAsString() : o.get("message").getAsString());
                info.addProperty("img", o.get("picture").getAsString());
                info.addProperty("url", store.section("app").get("mobile_base").getAsString()
                        + "mobile-user-card/receive?order_sn=" + o.get("order_sn").getAsString()
                        + "&from=" + shareTo.toLowerCase(Locale.ROOT));
                return info;
            }
        }
        throw new Call.Fail("分享的内容不存在");
    }

    // ---- helpers ----

    /** The UserCard keys of a card order; none of its cards is received yet. */
    private static JsonObject row(JsonObject o) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"card_id", "card_name", "card_type", "card_type_name", "card_amount",
                "picture", "order_id", "order_sn", "order_type", "quantity", "total_number", "total_amount",
                "people_num", "per_num", "message"}) {
            row.add(key, o.get(key));
        }
        row.addProperty("receive_num", 0);
        row.addProperty("unreceive_num", intOf(o, "quantity"));
        return row;
    }

    private JsonObject card(String cardId) {
        JsonObject card = store.find("cards", "card_id", cardId);
        if (card == null) {
            throw new Call.Fail("该卡券不存在");
        }
        return card;
    }

    /** The order form (UserCard keys) for num cards (type 1) or people x per cards (type 2). */
    private static JsonObject form(JsonObject card, int type, int num, int people, int per, String message) {
        if (num < 0 || people < 1 || per < 1 || (type == 1 && num < 1)) {
            throw new Call.Fail("请选择购买数量");
        }
        int total = type == 1 ? num : people * per;
        JsonObject form = card.deepCopy();
        form.addProperty("order_type", type);
        form.addProperty("get_num", type == 1 ? total : 0);
        form.addProperty("people_num", people);
        form.addProperty("per_num", per);
        form.addProperty("message", message);
        form.addProperty("total_number", total);
        form.addProperty("total_amount", card.get("card_amount").getAsDouble() * total);
        form.addProperty("score", card.get("score").getAsInt() * total);
        return form;
    }

    private static int intOf(JsonObject o, String key) {
        try {
            return Integer.parseInt(Store.text(o, key, "0").replaceAll("\\.0+$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

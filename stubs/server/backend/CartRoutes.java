// Part of a small working replacement of the app's backend server, for tests and local runs; it is
// not the real server. Handlers of the cart and checkout routes: the cart (Store.carts, seeded from
// the "carts" section of seed.json), favourites (Store.favorites), the member check and the member
// order (put into Store.orders, marked "kind":"member", so payment-pay/paySubmit finds it by
// order_sn), customs ID cards and the address book. ID cards and addresses are kept on the user's
// own record in Store.users, under "idcards" and "addresses" (Ident and Address keys), so the order
// routes can read the chosen and default ones; idcards(user), addresses(user) and the default*
// helpers below give them. The address book starts from the "usual_addresses" section. Cart
// groups (rtype, name, shipping, free-shipping threshold) come from the "cart_groups" section;
// goods with "need_idcard":1 need an ID card to be ordered.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CartRoutes {

    /** Seconds an unpaid member order may wait for payment. */
    private static final int PAY_SECONDS = 1800;

    private final Store store;

    CartRoutes(Store store) {
        this.store = store;
        for (JsonElement e : store.list("carts")) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            long uid = line.remove("uid").getAsLong();
            cart(uid).add(line);
        }
        // The address book starts with the seed's usual addresses; each user's first is the default.
        for (JsonElement e : store.list("usual_addresses")) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject user = store.userById(seed.get("uid").getAsLong());
            JsonObject a = new JsonObject();
            a.addProperty("address_id", seed.get("address_id").getAsString());
            a.addProperty("is_default", addresses(user).size() == 0 ? 1 : 0);
            for (String key : new String[]{"name", "consignee"}) {
                a.addProperty(key, seed.get("consignee").getAsString());
            }
            a.addProperty("mobile", seed.get("mobile").getAsString());
            for (String key : new String[]{"details", "formatAddressDetail", "displayDetail"}) {
                a.addProperty(key, seed.get("details").getAsString());
            }
            a.addProperty("lat", seed.get("lat").getAsDouble());
            a.addProperty("lng", seed.get("lng").getAsDouble());
            addresses(user).add(a);
        }
    }

    void addTo(Map<String, BackendServer.Route> routes) {
        routes.put("user-cart/listnew", this::cartList);
        routes.put("user-cart/update", this::cartUpdate);
        routes.put("user-cart/del", this::cartDel);
        routes.put("goods-favorite/add", this::favoriteAdd);
        routes.put("butler-main/show", this::memberShow);
        routes.put("butler-main/joinUser", this::memberJoin);
        routes.put("user-idcard/check", this::idcardCheck);
        routes.put("user-idcard/list", this::idcardList);
        routes.put("user-idcard/add", this::idcardAdd);
        routes.put("user-idcard/del", this::idcardDel);
        routes.put("user-idcard/setdefault", this::idcardSetDefault);
        routes.put("user-address/list", this::addressList);
        routes.put("user-address/addFreshAddress", this::addressAdd);
        routes.put("user-address/updateFreshAddress", this::addressUpdate);
        routes.put("user-address/del", this::addressDel);
    }

    // ---- cart ----

    /**
     * POST user-cart/listnew: GoodsCart {goods: [RespCart {rtype, name, shipping, shippingFee,
     * shippingMsg, goodsList: [GoodsInfo]}], cartGoodsNumber, totalAmount, endtime}, one group per
     * cart group that has lines, in the order of cart_groups. endtime 0: lines are not reserved.
     */
    private Object cartList(Call c) {
        List<JsonObject> lines = cart(uid(c));
        JsonArray groups = new JsonArray();
        int number = 0;
        double total = 0;
        for (JsonElement e : store.list("cart_groups")) {
            JsonObject group = e.getAsJsonObject();
            String rtype = group.get("rtype").getAsString();
            JsonArray goodsList = new JsonArray();
            for (JsonObject line : lines) {
                JsonObject goods = goods(line.get("goods_id").getAsString());
                if (goods == null || !rtype.equals(Store.text(goods, "rtype", ""))) {
                    continue;
                }
                JsonObject info = new JsonObject();
                info.addProperty("cart_id", line.get("cart_id").getAsInt());
                info.addProperty("goods_id", goods.get("goods_id").getAsLong());
                info.addProperty("sku_id", line.get("sku_id").getAsLong());
                info.addProperty("goods_name", goods.get("goods_name").getAsString());
                info.addProperty("goods_thumb", goods.get("goods_thumb").getAsString());
                info.addProperty("attr_value_format", Store.text(goods, "content", ""));
                info.addProperty("sale_price", goods.get("shop_price").getAsDouble());
                info.addProperty("goods_number", line.get("goods_number").getAsInt());
                info.addProperty("rtype", rtype);
                goodsList.add(info);
                number += line.get("goods_number").getAsInt();
                total += goods.get("shop_price").getAsDouble() * line.get("goods_number").getAsInt();
            }
            if (goodsList.size() > 0) {
                JsonObject resp = group.deepCopy();
                resp.addProperty("rtype", group.get("rtype").getAsInt());
                resp.add("goodsList", goodsList);
                groups.add(resp);
            }
        }
        JsonObject data = new JsonObject();
        data.add("goods", groups);
        data.addProperty("cartGoodsNumber", number);
        data.addProperty("totalAmount", Math.round(total * 100) / 100.0);
        data.addProperty("orderPayAmount", Math.round(total * 100) / 100.0);
        data.addProperty("activityAmount", 0);
        data.addProperty("endtime", 0);
        return data;
    }

    /** POST user-cart/update, params cart_id, number: the line's new quantity (1..stock). */
    private Object cartUpdate(Call c) {
        JsonObject line = line(uid(c), c.need("cart_id", "请选择商品"));
        int number = c.integer("number", 0);
        if (number < 1) {
            throw new Call.Fail("商品数量不能少于1件");
        }
        JsonObject goods = goods(line.get("goods_id").getAsString());
        if (goods != null && goods.has("stock") && number > goods.get("stock").getAsInt()) {
            throw new Call.Fail("库存不足");
        }
        line.addProperty("goods_number", number);
        c.msg = "修改成功";
        return new JsonObject();
    }

    /** POST user-cart/del, param cart_id = "12,15": removes those lines of the user's cart. */
    private Object cartDel(Call c) {
        List<JsonObject> lines = cart(uid(c));
        List<String> ids = ids(c.need("cart_id", "请选择要删除的商品"));
        int removed = 0;
        for (Iterator<JsonObject> it = lines.iterator(); it.hasNext(); ) {
            if (ids.contains(it.next().get("cart_id").getAsString())) {
                it.remove();
                removed++;
            }
        }
        if (removed == 0) {
            throw new Call.Fail("商品不在购物车中");
        }
        c.msg = "删除成功";
        return new JsonObject();
    }

    /** POST goods-favorite/add, param goods_id = "101,102": adds the goods not yet favourites. */
    private Object favoriteAdd(Call c) {
        List<Long> favorites = favorites(store, uid(c));
        for (String id : ids(c.need("goods_id", "请选择要收藏的商品"))) {
            if (goods(id) == null) {
                throw new Call.Fail("商品不存在");
            }
            if (!favorites.contains(Long.valueOf(id))) {
                favorites.add(Long.valueOf(id));
            }
        }
        c.msg = "收藏成功";
        return new JsonObject();
    }

    /** The user's favourite goods ids (the list itself, kept in Store.favorites). */
    static List<Long> favorites(Store store, long uid) {
        List<Long> list = store.favorites.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            store.favorites.put(uid, list);
        }
        return list;
    }

    // ---- member ----

    /** POST butler-main/show, param type: RespMember {ismember} of the current user (1 = member). */
    private Object memberShow(Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("ismember", "1".equals(Store.text(c.user(), "ismember", "0")) ? 1 : 0);
        return data;
    }

    /** POST butler-main/joinUser: a new unpaid member order (OrderInfo) at the seed's member_fee. */
    private Object memberJoin(Call c) {
        JsonObject user = c.user();
        if ("1".equals(Store.text(user, "ismember", "0"))) {
            throw new Call.Fail("您已经是会员了");
        }
        int orderId = 1;
        for (JsonObject o : store.orders.values()) {
            orderId = Math.max(orderId, o.has("order_id") ? o.get("order_id").getAsInt() + 1 : 1);
        }
        double fee = store.seed.get("member_fee").getAsDouble();
        String sn = "M" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + orderId;
        JsonObject order = new JsonObject();
        order.addProperty("kind", "member");
        order.addProperty("order_id", orderId);
        order.addProperty("order_sn", sn);
        order.addProperty("uid", user.get("uid").getAsLong());
        order.addProperty("order_amount", fee);
        order.addProperty("goods_amount", String.valueOf(fee));
        order.addProperty("order_status", "0");
        order.addProperty("pay_status", "0");
        order.addProperty("create_time", System.currentTimeMillis() / 1000);
        order.addProperty("endtime", PAY_SECONDS);
        store.orders.put(sn, order);

        JsonObject info = new JsonObject();
        info.addProperty("order_id", String.valueOf(orderId));
        info.addProperty("order_sn", sn);
        info.addProperty("order_amount", fee);
        info.addProperty("pay_status", "0");
        info.addProperty("endtime", PAY_SECONDS);
        return info;
    }

    // ---- ID cards ----

    /** POST user-idcard/check, param goods_id_list: {result: 1} when a goods needs an ID card the user has not given. */
    private Object idcardCheck(Call c) {
        JsonObject user = c.user();
        boolean need = false;
        for (String id : ids(c.need("goods_id_list", "请选择商品"))) {
            JsonObject goods = goods(id);
            need |= goods != null && goods.has("need_idcard") && goods.get("need_idcard").getAsInt() == 1;
        }
        JsonObject data = new JsonObject();
        data.addProperty("result", need && idcards(user).size() == 0 ? 1 : 0);
        return data;
    }

    /** GET user-idcard/list: List&lt;Ident&gt; {id, realname, card_number, is_default}. */
    private Object idcardList(Call c) {
        return idcards(c.user()).deepCopy();
    }

    /** POST user-idcard/add, params realname, card_number (18 characters): the first card becomes the default. */
    private Object idcardAdd(Call c) {
        JsonArray cards = idcards(c.user());
        String realname = c.need("realname", "请输入真实姓名");
        String number = c.need("card_number", "请输入身份证号码").toUpperCase(Locale.ROOT);
        if (!number.matches("\\d{17}[\\dX]")) {
            throw new Call.Fail("身份证号码格式不正确");
        }
        for (JsonElement e : cards) {
            if (number.equals(e.getAsJsonObject().get("card_number").getAsString())) {
                throw new Call.Fail("该身份证已添加");
            }
        }
        JsonObject card = new JsonObject();
        card.addProperty("id", String.valueOf(nextId("idcards", "id")));
        card.addProperty("realname", realname);
        card.addProperty("card_number", number);
        card.addProperty("is_default", cards.size() == 0 ? 1 : 0);
        cards.add(card);
        c.msg = "添加成功";
        return new JsonObject();
    }

    /** POST user-idcard/del, param id: true; a removed default passes to the first card left. */
    private Object idcardDel(Call c) {
        JsonArray cards = idcards(c.user());
        JsonObject card = byId(cards, "id", c.need("id", "请选择身份信息"), "身份信息不存在");
        cards.remove(card);
        if (card.get("is_default").getAsInt() == 1 && cards.size() > 0) {
            cards.get(0).getAsJsonObject().addProperty("is_default", 1);
        }
        c.msg = "删除成功";
        return true;
    }

    /** POST user-idcard/setdefault, param id: true; that card becomes the only default. */
    private Object idcardSetDefault(Call c) {
        JsonArray cards = idcards(c.user());
        JsonObject card = byId(cards, "id", c.need("id", "请选择身份信息"), "身份信息不存在");
        for (JsonElement e : cards) {
            e.getAsJsonObject().addProperty("is_default", e == card ? 1 : 0);
        }
        c.msg = "设置成功";
        return true;
    }

    /** The user's ID cards (Ident objects), kept on the user record under "idcards". */
    static JsonArray idcards(JsonObject user) {
        return listOf(user, "idcards");
    }

    /** The user's default ID card, or null. */
    static JsonObject defaultIdcard(JsonObject user) {
        return defaultOf(idcards(user));
    }

    // ---- addresses ----

    /** POST user-address/list: List&lt;Address&gt; of the current user, the default first. */
    private Object addressList(Call c) {
        JsonArray out = new JsonArray();
        JsonObject def = defaultAddress(c.user());
        if (def != null) {
            out.add(def.deepCopy());
        }
        for (JsonElement e : addresses(c.user())) {
            if (e != def) {
                out.add(e.deepCopy());
            }
        }
        return out;
    }

    /** POST user-address/addFreshAddress, params name, mobile, details[, lat, lng]: the new Address; the first one is the default. */
    private Object addressAdd(Call c) {
        JsonArray list = addresses(c.user());
        JsonObject a = new JsonObject();
        a.addProperty("address_id", String.valueOf(nextId("addresses", "address_id")));
        a.addProperty("is_default", list.size() == 0 ? 1 : 0);
        fill(a, c, true);
        list.add(a);
        c.msg = "添加成功";
        return a.deepCopy();
    }

    /** POST user-address/updateFreshAddress, params address_id and any of name, mobile, details, lat, lng, is_default=1. */
    private Object addressUpdate(Call c) {
        JsonArray list = addresses(c.user());
        JsonObject a = byId(list, "address_id", c.need("address_id", "请选择地址"), "地址不存在");
        fill(a, c, false);
        if (c.integer("is_default", 0) == 1) {
            for (JsonElement e : list) {
                e.getAsJsonObject().addProperty("is_default", e == a ? 1 : 0);
            }
        }
        c.msg = "保存成功";
        return a.deepCopy();
    }

    /** POST user-address/del, param address_id; a removed default passes to the first address left. */
    private Object addressDel(Call c) {
        JsonArray list = addresses(c.user());
        JsonObject a = byId(list, "address_id", c.need("address_id", "请选择地址"), "地址不存在");
        list.remove(a);
        if (a.get("is_default").getAsInt() == 1 && list.size() > 0) {
            list.get(0).getAsJsonObject().addProperty("is_default", 1);
        }
        c.msg = "删除成功";
        return new JsonObject();
    }

    /** The user's address book (Address objects), kept on the user record under "addresses". */
    static JsonArray addresses(JsonObject user) {
        return listOf(user, "addresses");
    }

    /** The user's default address, or null. */
    static JsonObject defaultAddress(JsonObject user) {
        return defaultOf(addresses(user));
    }

    private static void fill(JsonObject a, Call c, boolean required) {
        String name = required ? c.need("name", "请输入收货人") : c.str("name");
        String mobile = required ? c.need("mobile", "请输入手机号码") : c.str("mobile");
        String details = required ? c.need("details", "请输入详细地址") : c.str("details");
        if (mobile != null && !mobile.matches("1\\d{10}")) {
            throw new Call.Fail("手机号格式不正确");
        }
        if (name != null) {
            a.addProperty("name", name);
            a.addProperty("consignee", name);
        }
        if (mobile != null) {
            a.addProperty("mobile", mobile);
        }
        if (details != null) {
            a.addProperty("details", details);
            a.addProperty("formatAddressDetail", details);
            a.addProperty("displayDetail", details);
        }
        Double lat = c.decimal("lat");
        Double lng = c.decimal("lng");
        if (lat != null && lng != null) {
            a.addProperty("lat", lat);
            a.addProperty("lng", lng);
        }
    }

    // ---- helpers ----

    private long uid(Call c) {
        return c.user().get("uid").getAsLong();
    }

    private List<JsonObject> cart(long uid) {
        List<JsonObject> lines = store.carts.get(uid);
        if (lines == null) {
            lines = new ArrayList<>();
            store.carts.put(uid, lines);
        }
        return lines;
    }

    private JsonObject line(long uid, String cartId) {
        for (JsonObject line : cart(uid)) {
            if (line.get("cart_id").getAsString().equals(cartId)) {
                return line;
            }
        }
        throw new Call.Fail("商品不在购物车中");
    }

    private JsonObject goods(String goodsId) {
        return store.find("goods", "goods_id", goodsId);
    }

    /** One more than the largest id under key in every user's list (ids are unique across users). */
    private long nextId(String listKey, String key) {
        long next = 1;
        for (JsonObject u : store.users) {
            for (JsonElement e : listOf(u, listKey)) {
                next = Math.max(next, e.getAsJsonObject().get(key).getAsLong() + 1);
            }
        }
        return next;
    }

    private static JsonArray listOf(JsonObject user, String key) {
        if (!user.has(key)) {
            user.add(key, new JsonArray());
        }
        return user.getAsJsonArray(key);
    }

    private static JsonObject defaultOf(JsonArray list) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("is_default").getAsInt() == 1) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject byId(JsonArray list, String key, String id, String failMsg) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Call.Fail(failMsg);
    }

    private static List<String> ids(String commaList) {
        List<String> ids = new ArrayList<>();
        for (String id : commaList.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }
}

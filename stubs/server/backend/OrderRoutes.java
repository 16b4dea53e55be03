// Part of a small working replacement of the app's backend server, for tests and local runs; it is
// not the real server. Handlers of the goods-order routes: confirm and create an order, the order
// list and detail, cancel, confirm receipt, evaluation, refunds (goods to refund, form data,
// application, detail and negotiation log), per-goods after-sales, and payment-pay/paySubmit for
// any order in the shared Store.orders (goods orders made here, card orders made by CardRoutes).
// Goods orders are kept in Store.orders marked "kind":"goods" with an internal "state"
// (unpaid, cancelled, paid, shipped, received, done); what the app reads (status text, the
// status_code action buttons, endtime, the refund row) is computed from it on every reply.
// Seed orders come from the "orders" section of seed.json, their times given as seconds ago.
// Keys follow the app's OrderInfo, GoodsInfo, RPRefund, RPRefundDetail and RespCustmService models.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class OrderRoutes {

    /** Seconds an unpaid order waits for payment before it is closed. */
    private static final int PAY_SECONDS = 1800;
    /** Refund reasons (reason_type) and refund types (receive_status) offered by refundDetail. */
    private static final String[][] REFUND_REASONS = {{"1", "商品质量问题"}, {"2", "商品与描述不符"}, {"3", "发错货或漏发"}, {"4", "不想要了"}};
    private static final String[][] REFUND_TYPES = {{"1", "仅退款"}, {"2", "退货退款"}};
    /** After-sales reasons offered by getservice: id, title, description. */
    private static final String[][] SERVICE_REASONS = {
            {"1", "质量问题", "商品破损、变质或无法正常使用"},
            {"2", "发错商品", "收到的商品与订单不一致"},
            {"3", "其他问题", "请在说明中描述您遇到的问题"}};

    private final Store store;
    /** After-sales records by return_sn: order_sn, goods_id, reason, return_txt, list [{remark, dateline}]. */
    private final Map<String, JsonObject> services = new LinkedHashMap<>();
    /** Evaluations by goods_id: [{uid, order_sn, content, level, ishide, time}]. */
    private final Map<Long, List<JsonObject>> comments = new HashMap<>();

    OrderRoutes(Store store) {
        this.store = store;
        long now = now();
        for (JsonElement e : store.list("orders")) {
            JsonObject s = e.getAsJsonObject();
            long uid = s.get("uid").getAsLong();
            JsonArray goods = new JsonArray();
            for (JsonElement g : s.getAsJsonArray("goods")) {
                JsonArray pair = g.getAsJsonArray();
                goods.add(orderGoods(seedGoods(pair.get(0).getAsString()), pair.get(1).getAsInt()));
            }
            JsonObject o = newOrder(s.get("order_sn").getAsString(), uid, "1", goods, seedAddress(uid), "",
                    now - s.get("created_ago").getAsLong());
            String state = s.get("state").getAsString();
            setState(o, state);
            long created = o.get("create_time").getAsLong();
            if (!"unpaid".equals(state) && !"cancelled".equals(state)) {
                o.addProperty("pay_time", created + 60);
            }
            if ("shipped".equals(state) || "received".equals(state) || "done".equals(state)) {
                o.addProperty("shipping_time", created + 3600);
                addTrack(o, "您的订单已出库，快递单号 " + o.get("order_sn").getAsString().substring(1));
                addTrack(o, "快件已到达派送站点，正在派送");
            }
            if ("received".equals(state) || "done".equals(state)) {
                o.addProperty("receipt_time", created + 86400);
            }
            if ("cancelled".equals(state)) {
                o.addProperty("cancel_reason", "我不想买了");
            }
            store.orders.put(o.get("order_sn").getAsString(), o);
        }
    }

    void addTo(Map<String, BackendServer.Route> routes) {
        routes.put("user-order/confirm", this::confirm);
        routes.put("user-order/create", this::create);
        routes.put("user-order/list", this::list);
        routes.put("user-order/detail", this::detail);
        routes.put("user-order/cancel", this::cancel);
        routes.put("user-order/doget", this::doget);
        routes.put("user-order/goodsComment", this::goodsComment);
        routes.put("user-order/getOrderGoods", this::orderGoodsForRefund);
        routes.put("user-order/refundDetail", this::refundForm);
        routes.put("user-order/refund", this::refund);
        routes.put("user-order/refundAfter", this::refundDetail);
        routes.put("user-order/refundConsult", this::refundDetail);
        routes.put("user-order/getservice", this::serviceReasons);
        routes.put("user-order/service", this::service);
        routes.put("user-order/serviceDetail", this::serviceDetail);
        routes.put("payment-pay/paySubmit", this::paySubmit);
    }

    // ---- confirm and create ----

    /**
     * POST user-order/confirm, params category, version, orderForm = JSON {goods:[{goods_id, sku_id,
     * goods_number}], address_id, coupon_id, joinid, type}: ResComfirmCart with the goods grouped by
     * rtype, the totals, the user's usable coupons and the chosen address.
     */
    private Object confirm(Call c) {
        JsonObject user = c.user();
        JsonObject form = orderForm(c);
        JsonArray goods = formGoods(form);
        double total = goodsTotal(goods);
        JsonObject coupon = coupon(user, Store.text(form, "coupon_id", ""), total);
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonElement e : goods) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            String rtype = g.get("rtype").getAsString();
            JsonObject group = groups.get(rtype);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("rtype", Integer.parseInt(rtype));
                group.addProperty("name", "2".equals(rtype) ? "生鲜" : "普通商品");
                group.addProperty("shipping", "快递");
                group.addProperty("shippingFee", 0);
                group.addProperty("shippingMsg", "免运费");
                group.add("goodsList", new JsonArray());
                // Fresh goods are delivered at a chosen time; exchange orders (type "1") hide the time row.
                boolean timed = "2".equals(rtype) && !"1".equals(Store.text(form, "type", ""));
                group.addProperty("showtime", timed ? 1 : 0);
                group.add("timelist", timed ? deliveryTimes() : new JsonArray());
                group.addProperty("remark", "");
                group.addProperty("packingFee", 0);
                groups.put(rtype, group);
            }
            g.addProperty("is_limit", 0);
            group.getAsJsonArray("goodsList").add(g);
        }
        JsonArray newgoods = new JsonArray();
        for (JsonObject group : groups.values()) {
            newgoods.add(group);
        }
        JsonArray coupons = new JsonArray();
        List<JsonObject> own = store.coupons.get(user.get("uid").getAsLong());
        if (own != null) {
            for (JsonObject uc : own) {
                JsonObject seed = store.find("coupons", "coupon_id", Store.text(uc, "coupon_id", ""));
                if (seed != null && usable(uc, seed, total)) {
                    JsonObject row = seed.deepCopy();
                    row.addProperty("status", "0");
                    coupons.add(row);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("newgoods", newgoods);
        data.addProperty("order_type", intOr(Store.text(form, "type", "0"), 0));
        data.add("couponList", coupons);
        data.addProperty("couponTips", coupon != null ? coupon.get("title").getAsString() : coupons.size() == 0 ? "暂无可用优惠券" : "");
        data.addProperty("totalAmount", total);
        data.addProperty("couponAmount", coupon == null ? 0 : coupon.get("worth").getAsInt());
        data.addProperty("activityAmount", 0);
        data.addProperty("vipAmount", 0);
        data.addProperty("shippingFee", 0);
        data.addProperty("orderPayAmount", money(total - (coupon == null ? 0 : coupon.get("worth").getAsDouble())));
        data.addProperty("goodsNumbers", goodsNumber(goods));
        JsonObject address = address(user, Store.text(form, "address_id", ""));
        data.add("address", address == null ? emptyAddress() : address);
        JsonObject idcard = CartRoutes.defaultIdcard(user);
        data.add("default_idcard", idcard == null ? null : idcard.deepCopy());
        return data;
    }

    /**
     * POST user-order/create, params category, orderForm (as confirm, plus gettime, remarklist,
     * card_id): a new unpaid order (OrderInfo) keeping the delivery time (gettime) it is sent. The
     * chosen coupon is used up and the ordered goods leave the user's cart. A group order (type 5)
     * also answers is_join, joinid and buyid.
     */
    private Object create(Call c) {
        JsonObject user = c.user();
        long uid = user.get("uid").getAsLong();
        JsonObject form = orderForm(c);
        JsonArray goods = formGoods(form);
        double total = goodsTotal(goods);
        String couponId = Store.text(form, "coupon_id", "");
        JsonObject coupon = coupon(user, couponId, total);
        String type = Store.text(form, "type", "");
        String joinid = Store.text(form, "joinid", "");
        StringBuilder remark = new StringBuilder();
        if (form.has("remarklist") && form.get("remarklist").isJsonArray()) {
            for (JsonElement r : form.getAsJsonArray("remarklist")) {
                String text = Store.text(r.getAsJsonObject(), "remark", "");
                if (!text.isEmpty()) {
                    remark.append(remark.length() > 0 ? "；" : "").append(text);
                }
            }
        }
        JsonObject address = address(user, Store.text(form, "address_id", ""));
        int orderId = nextOrderId();
        String sn = "G" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + orderId;
        // The app sends type "5" for a group buy and "1" for an exchange, and reads an order's
        // order_type 12 as a group buy and 5 as a points order.
        JsonObject o = newOrder(sn, uid, "5".equals(type) ? "12" : "1".equals(type) ? "5" : "1", goods, address, remark.toString(), now());
        o.addProperty("gettime", Store.text(form, "gettime", ""));
        if (!joinid.isEmpty()) {
            o.addProperty("joinid", joinid);
        }
        if (coupon != null) {
            o.addProperty("discount", money(coupon.get("worth").getAsDouble()));
            o.addProperty("order_amount", money(total - coupon.get("worth").getAsDouble()));
            for (JsonObject uc : store.coupons.get(uid)) {
                if (couponId.equals(Store.text(uc, "coupon_id", ""))) {
                    uc.addProperty("status", "2");
                    uc.addProperty("use_time", String.valueOf(now()));
                }
            }
        }
        store.orders.put(sn, o);
        List<JsonObject> cart = store.carts.get(uid);
        if (cart != null) {
            for (JsonElement e : goods) {
                JsonObject g = e.getAsJsonObject();
                for (int i = cart.size() - 1; i >= 0; i--) {
                    JsonObject line = cart.get(i);
                    if (Store.text(line, "goods_id", "").equals(g.get("goods_id").getAsString())
                            && Store.text(line, "sku_id", "").equals(g.get("sku_id").getAsString())) {
                        cart.remove(i);
                    }
                }
            }
        }
        c.msg = "下单成功";
        JsonObject out = info(o);
        if ("5".equals(type)) {
            // the group as user-groupbuy/list names it: the joined one, or this order's own
            out.addProperty("is_join", joinid.isEmpty() ? 0 : 1);
            out.addProperty("joinid", joinid.isEmpty() ? sn : joinid);
            out.addProperty("buyid", Store.text(o, "order_id", ""));
        }
        return out;
    }

    // ---- list, detail, cancel, receipt, evaluation ----

    /** POST user-order/list, params type (1 all, 2 unpaid, 3 to ship, 4 shipped, 5 to evaluate), p, ps: List&lt;OrderInfo&gt;, newest first. */
    private Object list(Call c) {
        long uid = c.user().get("uid").getAsLong();
        int type = c.integer("type", 1);
        String[] wanted = {null, null, "unpaid", "paid", "shipped", "received"};
        if (type < 1 || type > 5) {
            throw new Call.Fail("参数错误：type");
        }
        int page = Math.max(1, c.integer("p", 1));
        int size = Math.max(1, c.integer("ps", 10));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : store.orders.values()) {
            if ("goods".equals(Store.text(o, "kind", "")) && o.get("uid").getAsLong() == uid) {
                expire(o);
                if (wanted[type] == null || wanted[type].equals(o.get("state").getAsString())) {
                    mine.add(o);
                }
            }
        }
        Collections.reverse(mine);
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < mine.size() && i < page * size; i++) {
            rows.add(info(mine.get(i)));
        }
        return rows;
    }

    /** POST user-order/detail, param order_sn: OrderInfo. */
    private Object detail(Call c) {
        return info(ownOrder(c));
    }

    /** POST user-order/cancel, params order_sn, reason: an unpaid order is cancelled. */
    private Object cancel(Call c) {
        JsonObject o = ownOrder(c);
        String reason = c.need("reason", "请选择取消原因");
        if (!"unpaid".equals(o.get("state").getAsString())) {
            throw new Call.Fail("该订单不能取消");
        }
        setState(o, "cancelled");
        o.addProperty("cancel_reason", reason);
        c.msg = "订单已取消";
        return new JsonObject();
    }

    /** POST user-order/doget, param order_sn: a shipped order is received; an open refund is closed. */
    private Object doget(Call c) {
        JsonObject o = ownOrder(c);
        if (!"shipped".equals(o.get("state").getAsString())) {
            throw new Call.Fail("该订单不能确认收货");
        }
        setState(o, "received");
        o.addProperty("receipt_time", now());
        JsonObject refund = o.getAsJsonObject("refund");
        if (refund != null && refund.get("status").getAsInt() == 0) {
            refund.addProperty("status", 3);
            addLog(refund, 1, "买家已确认收货，退款申请已关闭");
        }
        c.msg = "确认收货成功";
        return new JsonObject();
    }

    /**
     * POST user-order/goodsComment, params data = JSON {data:[{goods_id, content, level}],
     * order_num}, ishide 1/0: evaluates goods of a received order, which is then done.
     */
    private Object goodsComment(Call c) {
        long uid = c.user().get("uid").getAsLong();
        JsonObject req;
        try {
            req = JsonParser.parseString(c.need("data", "未输入评价信息")).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Call.Fail("评价数据格式错误");
        }
        JsonObject o = store.orders.get(Store.text(req, "order_num", ""));
        if (o == null || !"goods".equals(Store.text(o, "kind", "")) || o.get("uid").getAsLong() != uid) {
            throw new Call.Fail("订单不存在");
        }
        if (!"received".equals(o.get("state").getAsString())) {
            throw new Call.Fail("该订单不能评价");
        }
        JsonArray items = req.has("data") && req.get("data").isJsonArray() ? req.getAsJsonArray("data") : new JsonArray();
        if (items.size() == 0) {
            throw new Call.Fail("未输入评价信息");
        }
        List<JsonObject> accepted = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String goodsId = Store.text(item, "goods_id", "");
            if (goods(o, goodsId) == null) {
                throw new Call.Fail("订单中没有该商品");
            }
            int level = intOr(Store.text(item, "level", "0"), 0);
            if (level < 0 || level > 5) {
                throw new Call.Fail("评分须在1到5之间");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("goods_id", Long.parseLong(goodsId));
            comment.addProperty("uid", uid);
            comment.addProperty("order_sn", o.get("order_sn").getAsString());
            comment.addProperty("content", Store.text(item, "content", ""));
            comment.addProperty("level", level);
            comment.addProperty("ishide", c.integer("ishide", 0));
            comment.addProperty("time", now());
            accepted.add(comment);
        }
        for (JsonObject comment : accepted) {
            long goodsId = comment.get("goods_id").getAsLong();
            if (!comments.containsKey(goodsId)) {
                comments.put(goodsId, new ArrayList<JsonObject>());
            }
            comments.get(goodsId).add(comment);
        }
        setState(o, "done");
        o.addProperty("comment_time", now());
        c.msg = "评价成功";
        return new JsonObject();
    }

    // ---- refunds ----

    /** GET user-order/getOrderGoods, param order_sn: RespList&lt;GoodsInfo&gt; of the goods that can be refunded. */
    private Object orderGoodsForRefund(Call c) {
        JsonObject o = refundableOrder(c);
        JsonArray list = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("goods_list")) {
            list.add(goodsInfo(o, e.getAsJsonObject()));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("count", list.size());
        return data;
    }

    /**
     * GET user-order/refundDetail, params order_sn, goods_id ("1,2"), goods_number ("1,1"): RPRefund
     * {max_return, return_money, goods_list, reason [{typeId, typeName}], return_type [{key, value}]}.
     */
    private Object refundForm(Call c) {
        JsonObject o = refundableOrder(c);
        JsonArray goods = refundGoods(c, o);
        double amount = 0;
        for (JsonElement e : goods) {
            JsonObject g = e.getAsJsonObject();
            amount += g.get("shop_price").getAsDouble() * g.get("goods_number").getAsInt();
        }
        JsonArray reasons = new JsonArray();
        for (String[] r : REFUND_REASONS) {
            JsonObject reason = new JsonObject();
            reason.addProperty("typeId", r[0]);
            reason.addProperty("typeName", r[1]);
            reasons.add(reason);
        }
        JsonArray types = new JsonArray();
        for (String[] t : REFUND_TYPES) {
            JsonObject type = new JsonObject();
            type.addProperty("key", t[0]);
            type.addProperty("value", t[1]);
            types.add(type);
        }
        JsonObject data = new JsonObject();
        data.addProperty("max_return", money(amount));
        data.addProperty("return_money", money(amount));
        data.add("goods_list", goods);
        data.add("reason", reasons);
        data.add("return_type", types);
        return data;
    }

    /**
     * POST user-order/refund, params order_sn, goods_id, goods_number, reason_type, receive_status,
     * refund_total, desc, picture ("url1,url2"): opens the order's refund.
     */
    private Object refund(Call c) {
        JsonObject o = refundableOrder(c);
        JsonArray goods = refundGoods(c, o);
        String reason = name(REFUND_REASONS, c.need("reason_type", "请选择退款原因"));
        String type = name(REFUND_TYPES, c.need("receive_status", "请选择退款类型"));
        if (reason == null || type == null) {
            throw new Call.Fail("退款原因或类型不正确");
        }
        double max = 0;
        for (JsonElement e : goods) {
            JsonObject g = e.getAsJsonObject();
            max += g.get("shop_price").getAsDouble() * g.get("goods_number").getAsInt();
        }
        Double total = c.decimal("refund_total");
        if (total == null || total <= 0 || total > money(max) + 0.001) {
            throw new Call.Fail("退款金额不正确");
        }
        JsonObject refund = new JsonObject();
        refund.addProperty("return_sn", "R" + o.get("order_sn").getAsString().substring(1));
        refund.addProperty("status", 0);
        refund.addProperty("reason", reason);
        refund.addProperty("type", type);
        refund.addProperty("amount", money(total));
        refund.addProperty("desc", c.str("desc", ""));
        JsonArray pictures = new JsonArray();
        for (String url : c.str("picture", "").split(",")) {
            if (!url.trim().isEmpty()) {
                pictures.add(url.trim());
            }
        }
        refund.add("pictures", pictures);
        refund.add("goods", goods);
        refund.add("logs", new JsonArray());
        addLog(refund, 2, "发起了" + type + "申请，原因：" + reason + "，金额：￥" + String.format(Locale.ROOT, "%.2f", money(total)));
        o.add("refund", refund);
        c.msg = "退款申请已提交";
        return new JsonObject();
    }

    /**
     * GET user-order/refundAfter and user-order/refundConsult, param order_sn: RPRefundDetail
     * {log_list, reasonTypeName, returnTypeName, returnGoodsAmount, desc, img_list [{img_url}],
     * goods_list, return_status_name}.
     */
    private Object refundDetail(Call c) {
        JsonObject o = ownOrder(c);
        JsonObject refund = o.getAsJsonObject("refund");
        if (refund == null) {
            throw new Call.Fail("该订单没有退款记录");
        }
        JsonArray images = new JsonArray();
        for (JsonElement url : refund.getAsJsonArray("pictures")) {
            JsonObject img = new JsonObject();
            img.add("img_url", url);
            images.add(img);
        }
        JsonArray goods = new JsonArray();
        for (JsonElement e : refund.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            g.addProperty("goods_price", g.get("shop_price").getAsDouble());
            g.addProperty("goods_return_number", g.get("goods_number").getAsInt());
            goods.add(g);
        }
        JsonObject data = new JsonObject();
        data.add("log_list", refund.getAsJsonArray("logs").deepCopy());
        data.addProperty("reasonTypeName", refund.get("reason").getAsString());
        data.addProperty("returnTypeName", refund.get("type").getAsString());
        data.addProperty("returnGoodsAmount", refund.get("amount").getAsDouble());
        data.addProperty("desc", refund.get("desc").getAsString());
        data.add("img_list", images);
        data.add("goods_list", goods);
        data.addProperty("return_status_name", refundStatusName(refund.get("status").getAsInt()));
        return data;
    }

    // ---- after-sales per goods ----

    /** GET user-order/getservice, params order_sn, product_id, goods_id: RespReason {list [{id, title, description}]}. */
    private Object serviceReasons(Call c) {
        serviceGoods(c);
        JsonArray list = new JsonArray();
        for (String[] r : SERVICE_REASONS) {
            JsonObject reason = new JsonObject();
            reason.addProperty("id", r[0]);
            reason.addProperty("title", r[1]);
            reason.addProperty("description", r[2]);
            list.add(reason);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** POST user-order/service, params order_sn, product_id, goods_id, reason_id, content: {return_sn}. */
    private Object service(Call c) {
        JsonObject[] found = serviceGoods(c);
        JsonObject o = found[0];
        JsonObject g = found[1];
        if (!Store.text(g, "return_sn", "").isEmpty()) {
            throw new Call.Fail("该商品已申请售后");
        }
        String reason = null;
        String id = c.need("reason_id", "请选择售后原因");
        for (String[] r : SERVICE_REASONS) {
            if (r[0].equals(id)) {
                reason = r[1];
            }
        }
        if (reason == null) {
            throw new Call.Fail("请选择售后原因");
        }
        String sn = "S" + o.get("order_sn").getAsString().substring(1) + g.get("goods_id").getAsString();
        g.addProperty("return_sn", sn);
        JsonObject record = new JsonObject();
        record.addProperty("return_sn", sn);
        record.addProperty("order_sn", o.get("order_sn").getAsString());
        record.addProperty("uid", o.get("uid").getAsLong());
        record.addProperty("reason", reason);
        record.addProperty("return_txt", c.str("content", ""));
        JsonArray steps = new JsonArray();
        JsonObject step = new JsonObject();
        step.addProperty("remark", "您的售后申请已提交，等待客服审核");
        step.addProperty("dateline", now());
        steps.add(step);
        record.add("list", steps);
        services.put(sn, record);
        c.msg = "售后申请已提交";
        JsonObject data = new JsonObject();
        data.addProperty("return_sn", sn);
        return data;
    }

    /** POST user-order/serviceDetail, param return_sn: RespCustmService {detail, list (newest first)}. */
    private Object serviceDetail(Call c) {
        long uid = c.user().get("uid").getAsLong();
        JsonObject record = services.get(c.need("return_sn", "售后单不存在"));
        if (record == null || record.get("uid").getAsLong() != uid) {
            throw new Call.Fail("售后单不存在");
        }
        JsonObject detail = new JsonObject();
        for (String key : new String[]{"return_sn", "order_sn", "reason", "return_txt"}) {
            detail.add(key, record.get(key));
        }
        JsonArray list = new JsonArray();
        JsonArray steps = record.getAsJsonArray("list");
        for (int i = steps.size() - 1; i >= 0; i--) {
            list.add(steps.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("detail", detail);
        data.add("list", list);
        return data;
    }

    // ---- payment ----

    /**
     * POST payment-pay/paySubmit, params type, order_sn, pay_id (5 WeChat, 1 Alipay): WechatPayInfo
     * {pay_id, pay_parmas}. For 5 pay_parmas is a JSON string {appid, partnerid, prepayid, noncestr,
     * timestamp, packageValue, sign}; for 1 an Alipay order string. Any unpaid order of the user in
     * Store.orders (goods or card) can be paid; nothing is charged here.
     */
    private Object paySubmit(Call c) {
        long uid = c.user().get("uid").getAsLong();
        JsonObject o = store.orders.get(c.need("order_sn", "订单不存在"));
        if (o == null || o.get("uid").getAsLong() != uid) {
            throw new Call.Fail("订单不存在");
        }
        if ("goods".equals(Store.text(o, "kind", ""))) {
            expire(o);
            if (!"unpaid".equals(o.get("state").getAsString())) {
                throw new Call.Fail("订单已支付或已关闭");
            }
        } else if (!"0".equals(Store.text(o, "pay_status", "0"))) {
            throw new Call.Fail("订单已支付或已关闭");
        }
        String sn = o.get("order_sn").getAsString();
        String amount = String.format(Locale.ROOT, "%.2f", o.get("order_amount").getAsDouble());
        int payId = c.integer("pay_id", 0);
        String params;
        if (payId == 5) {
            // Every payment field here is made up: appid and partnerid are the same fixed strings
            // for every order, and prepayid and noncestr are random hex. In WeChat Pay the
            // prepayid is issued by WeChat's own order API for the merchant's registered app and
            // merchant ids, so the WeChat SDK cannot complete a real payment from this object.
            JsonObject p = new JsonObject();
            p.addProperty("appid", "wx0000000000000000");
            p.addProperty("partnerid", "1900000000");
            p.addProperty("prepayid", "wx" + store.hex(14));
            p.addProperty("noncestr", store.hex(16));
            p.addProperty("timestamp", String.valueOf(now()));
            p.addProperty("packageValue", "Sign=WXPay");
            // The sign is the upper-case MD5 of order_sn, amount, prepayid and noncestr run
            // together. WeChat Pay instead signs the sorted key=value pairs of appid, noncestr,
            // package, partnerid, prepayid and timestamp with the merchant's API key.
            p.addProperty("sign", md5(sn + amount + p.get("prepayid").getAsString() + p.get("noncestr").getAsString()).toUpperCase(Locale.ROOT));
            params = p.toString();
        } else if (payId == 1) {
            String content = "app_id=2021000000000000&biz_content={\"out_trade_no\":\"" + sn + "\",\"total_amount\":\""
                    + amount + "\",\"subject\":\"商城订单" + sn + "\"}&charset=utf-8&method=alipay.trade.app.pay"
                    + "&timestamp=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
            // The order string is signed with a bare MD5 of its own content and carries no
            // sign_type. Alipay expects an RSA2 or RSA signature, made with the merchant's private
            // key over the sorted parameters and named by sign_type, so the Alipay SDK will not
            // accept this string for a real charge.
            params = content + "&sign=" + md5(content);
        } else {
            throw new Call.Fail("请选择支付方式");
        }
        JsonObject data = new JsonObject();
        data.addProperty("pay_id", String.valueOf(payId));
        data.addProperty("pay_parmas", params);
        return data;
    }

    // ---- the order as the app reads it ----

    /** OrderInfo of a goods order: stored fields plus status, status_code, endtime and the refund row. */
    private JsonObject info(JsonObject o) {
        expire(o);
        String state = o.get("state").getAsString();
        JsonObject out = new JsonObject();
        for (String key : new String[]{"order_id", "order_sn", "uid", "order_type", "order_type_name", "goods_amount",
                "shipping_fee", "discount", "order_amount", "create_time", "pay_time", "shipping_time", "receipt_time",
                "remark", "user_address", "trackurl", "joinid", "gettime"}) {
            if (o.has(key)) {
                out.add(key, o.get(key).deepCopy());
            }
        }
        out.add("track", o.has("track") ? o.get("track").deepCopy() : new JsonArray());
        JsonArray goods = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("goods_list")) {
            goods.add(goodsInfo(o, e.getAsJsonObject()));
        }
        out.add("goods_list", goods);
        out.addProperty("total_num", goodsNumber(o.getAsJsonArray("goods_list")));
        out.addProperty("pay_status", "unpaid".equals(state) || "cancelled".equals(state) ? "0" : "1");
        JsonArray codes = new JsonArray();
        String status;
        int endtime = 0;
        switch (state) {
            case "unpaid":
                status = "待付款";
                endtime = (int) Math.max(0, o.get("create_time").getAsLong() + PAY_SECONDS - now());
                codes.add(code("去支付", 100));
                codes.add(code("取消订单", 200));
                break;
            case "cancelled":
                status = "已取消";
                break;
            case "paid":
                status = "待发货";
                break;
            case "shipped":
                status = "已发货";
                codes.add(code("确认收货", 700));
                codes.add(code("查看物流", 600));
                break;
            case "received":
                status = "待评价";
                codes.add(code("去评价", 400));
                codes.add(code("查看物流", 600));
                break;
            default:
                status = "已完成";
                codes.add(code("查看物流", 600));
                break;
        }
        out.addProperty("status", status);
        out.add("status_code", codes);
        out.addProperty("endtime", endtime);
        JsonObject refund = o.getAsJsonObject("refund");
        if (refund != null) {
            int s = refund.get("status").getAsInt();
            out.addProperty("return_status", s);
            out.addProperty("return_status_name", refundStatusName(s));
            out.addProperty("is_on_return", s == 0 ? 1 : 0);
            out.addProperty("is_allow_refund", 0);
        } else if (refundable(state)) {
            out.addProperty("return_status", 4);
            out.addProperty("return_status_name", "申请退款");
            out.addProperty("is_on_return", 0);
            out.addProperty("is_allow_refund", 1);
        }
        return out;
    }

    private JsonObject goodsInfo(JsonObject o, JsonObject g) {
        JsonObject out = g.deepCopy();
        String state = o.get("state").getAsString();
        boolean applied = !Store.text(g, "return_sn", "").isEmpty();
        out.addProperty("is_after_sales", applied ? "1" : "received".equals(state) || "done".equals(state) ? "0" : "-1");
        return out;
    }

    private static JsonObject code(String title, int code) {
        JsonObject s = new JsonObject();
        s.addProperty("title", title);
        s.addProperty("code", code);
        return s;
    }

    private static String refundStatusName(int status) {
        switch (status) {
            case 0:
                return "退款审核中";
            case 1:
                return "退款中";
            case 2:
                return "退款被拒绝";
            case 3:
                return "退款已关闭";
            default:
                return "申请退款";
        }
    }

    private static boolean refundable(String state) {
        return "paid".equals(state) || "shipped".equals(state) || "received".equals(state);
    }

    /**
     * Sets the internal state and the plain status fields other routes read (getAllTypeCount):
     * order_status ("2" cancelled), pay_status, shipping_status ("1" shipped, "2" received),
     * comment_status.
     */
    private static void setState(JsonObject o, String state) {
        o.addProperty("state", state);
        o.addProperty("order_status", "cancelled".equals(state) ? "2" : "0");
        o.addProperty("pay_status", "unpaid".equals(state) || "cancelled".equals(state) ? "0" : "1");
        o.addProperty("shipping_status", "shipped".equals(state) ? "1"
                : "received".equals(state) || "done".equals(state) ? "2" : "0");
        o.addProperty("comment_status", "done".equals(state) ? "1" : "0");
    }

    /** An unpaid order whose payment time ran out is closed. */
    private void expire(JsonObject o) {
        if ("goods".equals(Store.text(o, "kind", "")) && "unpaid".equals(o.get("state").getAsString())
                && o.get("create_time").getAsLong() + PAY_SECONDS <= now()) {
            setState(o, "cancelled");
            o.addProperty("cancel_reason", "超时未支付");
        }
    }

    // ---- helpers ----

    private JsonObject newOrder(String sn, long uid, String type, JsonArray goods, JsonObject address, String remark, long created) {
        double total = goodsTotal(goods);
        JsonObject o = new JsonObject();
        o.addProperty("kind", "goods");
        o.addProperty("order_id", nextOrderId());
        o.addProperty("order_sn", sn);
        o.addProperty("uid", uid);
        o.addProperty("order_type", type);
        o.addProperty("order_type_name", "5".equals(type) ? "积分订单" : "12".equals(type) ? "拼团订单" : "普通订单");
        setState(o, "unpaid");
        o.add("goods_list", goods);
        o.addProperty("goods_amount", String.valueOf(money(total)));
        o.addProperty("shipping_fee", "0.0");
        o.addProperty("discount", "0.0");
        o.addProperty("order_amount", money(total));
        o.addProperty("create_time", created);
        o.addProperty("pay_time", 0);
        o.addProperty("shipping_time", 0);
        o.addProperty("receipt_time", 0);
        o.addProperty("remark", remark);
        o.add("user_address", address == null ? emptyAddress() : address);
        o.addProperty("trackurl", "");
        return o;
    }

    private void addTrack(JsonObject o, String content) {
        if (!o.has("track")) {
            o.add("track", new JsonArray());
        }
        JsonObject t = new JsonObject();
        t.addProperty("content", content);
        o.getAsJsonArray("track").add(t);
        o.addProperty("trackurl", store.section("app").get("mobile_base").getAsString()
                + "app-order/track?order_sn=" + o.get("order_sn").getAsString());
    }

    private void addLog(JsonObject refund, int type, String msg) {
        JsonObject log = new JsonObject();
        log.addProperty("type", type);
        log.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
        log.addProperty("msg", msg);
        refund.getAsJsonArray("logs").add(log);
    }

    private int nextOrderId() {
        int id = 1;
        for (JsonObject o : store.orders.values()) {
            id = Math.max(id, intOr(Store.text(o, "order_id", "0").replaceAll("\\.0+$", ""), 0) + 1);
        }
        return id;
    }

    /** The user's goods order named by order_sn. */
    private JsonObject ownOrder(Call c) {
        long uid = c.user().get("uid").getAsLong();
        JsonObject o = store.orders.get(c.need("order_sn", "订单不存在"));
        if (o == null || !"goods".equals(Store.text(o, "kind", "")) || o.get("uid").getAsLong() != uid) {
            throw new Call.Fail("订单不存在");
        }
        expire(o);
        return o;
    }

    private JsonObject refundableOrder(Call c) {
        JsonObject o = ownOrder(c);
        if (o.has("refund")) {
            throw new Call.Fail("该订单已申请过退款");
        }
        if (!refundable(o.get("state").getAsString())) {
            throw new Call.Fail("该订单不能申请退款");
        }
        return o;
    }

    /** The goods named by goods_id/goods_number ("1,2" / "1,1"), each a copy with the number to refund. */
    private JsonArray refundGoods(Call c, JsonObject o) {
        String[] ids = c.need("goods_id", "请选择退款商品").split(",");
        String[] numbers = c.need("goods_number", "请选择退款商品").split(",");
        if (ids.length != numbers.length) {
            throw new Call.Fail("参数错误：goods_number");
        }
        JsonArray out = new JsonArray();
        for (int i = 0; i < ids.length; i++) {
            JsonObject g = goods(o, ids[i].trim());
            int n = intOr(numbers[i].trim(), 0);
            if (g == null) {
                throw new Call.Fail("订单中没有该商品");
            }
            if (n < 1 || n > g.get("goods_number").getAsInt()) {
                throw new Call.Fail("退款数量不正确");
            }
            JsonObject copy = g.deepCopy();
            copy.addProperty("goods_number", n);
            out.add(copy);
        }
        return out;
    }

    /** {order, goods} of the after-sales request (order_sn, goods_id); the order must be received or done. */
    private JsonObject[] serviceGoods(Call c) {
        JsonObject o = ownOrder(c);
        JsonObject g = goods(o, c.need("goods_id", "请选择商品"));
        if (g == null) {
            throw new Call.Fail("订单中没有该商品");
        }
        String state = o.get("state").getAsString();
        if (!"received".equals(state) && !"done".equals(state)) {
            throw new Call.Fail("确认收货后才能申请售后");
        }
        return new JsonObject[]{o, g};
    }

    private static JsonObject goods(JsonObject o, String goodsId) {
        for (JsonElement e : o.getAsJsonArray("goods_list")) {
            if (e.getAsJsonObject().get("goods_id").getAsString().equals(goodsId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String name(String[][] table, String id) {
        for (String[] row : table) {
            if (row[0].equals(id)) {
                return row[1];
            }
        }
        return null;
    }

    private JsonObject orderForm(Call c) {
        try {
            return JsonParser.parseString(c.need("orderForm", "缺少订单信息")).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Call.Fail("订单信息格式错误");
        }
    }

    /** The form's goods as order lines (seed goods data with goods_number); stock is checked. */
    private JsonArray formGoods(JsonObject form) {
        JsonArray out = new JsonArray();
        if (form.has("goods") && form.get("goods").isJsonArray()) {
            for (JsonElement e : form.getAsJsonArray("goods")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject seed = seedGoods(Store.text(line, "goods_id", ""));
                int n = intOr(Store.text(line, "goods_number", "0"), 0);
                if (n < 1) {
                    throw new Call.Fail("商品数量不正确");
                }
                if (n > seed.get("stock").getAsInt()) {
                    throw new Call.Fail(seed.get("goods_name").getAsString() + " 库存不足");
                }
                out.add(orderGoods(seed, n));
            }
        }
        if (out.size() == 0) {
            throw new Call.Fail("请选择商品");
        }
        return out;
    }

    private JsonObject seedGoods(String goodsId) {
        JsonObject g = store.find("goods", "goods_id", goodsId);
        if (g == null) {
            throw new Call.Fail("商品不存在或已下架");
        }
        return g;
    }

    private static JsonObject orderGoods(JsonObject seed, int number) {
        JsonObject g = new JsonObject();
        for (String key : new String[]{"goods_id", "sku_id", "goods_name", "goods_thumb", "shop_price", "rtype"}) {
            g.add(key, seed.get(key).deepCopy());
        }
        g.add("product_id", seed.get("sku_id").deepCopy());
        g.add("sale_price", seed.get("shop_price").deepCopy());
        g.addProperty("goods_price", seed.get("shop_price").getAsDouble());
        g.addProperty("goods_attr", "");
        g.addProperty("attr_value_format", "");
        g.addProperty("goods_number", number);
        g.addProperty("return_sn", "");
        return g;
    }

    private static double goodsTotal(JsonArray goods) {
        double total = 0;
        for (JsonElement e : goods) {
            JsonObject g = e.getAsJsonObject();
            total += g.get("shop_price").getAsDouble() * g.get("goods_number").getAsInt();
        }
        return money(total);
    }

    private static int goodsNumber(JsonArray goods) {
        int n = 0;
        for (JsonElement e : goods) {
            n += e.getAsJsonObject().get("goods_number").getAsInt();
        }
        return n;
    }

    /** The user's unused coupon with that id when the total reaches its condition; "" = none; fails otherwise. */
    private JsonObject coupon(JsonObject user, String couponId, double total) {
        if (couponId.isEmpty()) {
            return null;
        }
        List<JsonObject> own = store.coupons.get(user.get("uid").getAsLong());
        if (own != null) {
            for (JsonObject uc : own) {
                JsonObject seed = store.find("coupons", "coupon_id", Store.text(uc, "coupon_id", ""));
                if (couponId.equals(Store.text(uc, "coupon_id", "")) && seed != null && usable(uc, seed, total)) {
                    return seed;
                }
            }
        }
        throw new Call.Fail("优惠券不可用");
    }

    private static boolean usable(JsonObject userCoupon, JsonObject seed, double total) {
        long now = now();
        return "0".equals(Store.text(userCoupon, "status", "0"))
                && Long.parseLong(seed.get("start_time").getAsString()) <= now
                && Long.parseLong(seed.get("end_time").getAsString()) > now
                && total >= seed.get("conditions").getAsDouble();
    }

    /**
     * The user's address with that id from the address book (CartRoutes, which starts from the
     * seed's usual addresses); with no id chosen, the default address; null if none.
     */
    private JsonObject address(JsonObject user, String addressId) {
        for (JsonElement e : CartRoutes.addresses(user)) {
            if (e.getAsJsonObject().get("address_id").getAsString().equals(addressId)) {
                return e.getAsJsonObject().deepCopy();
            }
        }
        JsonObject def = CartRoutes.defaultAddress(user);
        return addressId.isEmpty() && def != null ? def.deepCopy() : null;
    }

    private JsonObject seedAddress(long uid) {
        for (JsonElement e : store.list("usual_addresses")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("uid").getAsLong() == uid) {
                return addressOut(a);
            }
        }
        return null;
    }

    private static JsonObject addressOut(JsonObject a) {
        JsonObject out = new JsonObject();
        out.add("address_id", a.get("address_id"));
        out.add("consignee", a.get("consignee"));
        out.add("name", a.get("consignee"));
        out.add("mobile", a.get("mobile"));
        out.add("details", a.get("details"));
        out.add("displayDetail", a.get("details"));
        out.add("formatAddressDetail", a.get("details"));
        out.add("lat", a.get("lat"));
        out.add("lng", a.get("lng"));
        return out;
    }

    private static JsonObject emptyAddress() {
        JsonObject a = new JsonObject();
        a.addProperty("address_id", "");
        return a;
    }

    /**
     * Delivery times as DeliveryTimePickerDialog reads them (Dispatch): days {name, list} holding
     * two-hour slots {name, time, show} from 9:00 to 21:00 (China time), today's still to come, then
     * tomorrow's.
     */
    private static JsonArray deliveryTimes() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Calendar cal = Calendar.getInstance(day.getTimeZone(), Locale.ROOT);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        JsonArray days = new JsonArray();
        for (String label : new String[]{"今天", "明天"}) {
            String date = day.format(cal.getTime());
            JsonArray slots = new JsonArray();
            for (int h = 9; h < 21; h += 2) {
                if (h > hour || !"今天".equals(label)) {
                    String span = String.format(Locale.ROOT, "%02d:00-%02d:00", h, h + 2);
                    JsonObject slot = new JsonObject();
                    slot.addProperty("name", span);
                    slot.addProperty("time", date + " " + span);
                    slot.addProperty("show", label + " " + span);
                    slots.add(slot);
                }
            }
            if (slots.size() > 0) {
                JsonObject d = new JsonObject();
                d.addProperty("name", label + " " + date.substring(5));
                d.add("list", slots);
                days.add(d);
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private static int intOr(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

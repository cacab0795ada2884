/*
 * Part of the API stand-in (see ApiServer): orders and coupons of data/order.json (buying a course
 * or a series, its preferentials and coupons, WeChat prepay, my orders, my coupons). WeChat pay is
 * billing: no path here marks an order paid; only wechatPaid, which test code calls as WeChat's
 * server would tell the school's server, does.
 */
package com.mitarel.quketang.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Serves the order and coupon routes set up in register by reading and changing JSON arrays held
 * by the server. These are the orders, coupons and discounts of the order data, and the courses,
 * combos and members of the course data. A target is a course found by term id or a series found
 * by id, and its course ids decide membership: a user counts as a member only when there is at
 * least one such id and a member row exists for each of them. An order starts as created and stays
 * open until its closeTime. wechatPrePay needs an open order and stores a prepayId on it, and
 * wechatPaid requires that prepayId before it marks the order paid and adds the member rows.
 */
public class OrderApi implements ApiServer.Area {
    private static final int LIMIT = 10;
    /** How long a new order stays open for payment, in seconds. */
    private static final long OPEN_SECONDS = 2 * 24 * 3600;

    @Override
    public void register(ApiServer server) {
        // the buyers of the seeded paid orders are members of what they bought
        for (JsonElement e : server.array("order", "orders")) {
            if ("paid".equals(e.getAsJsonObject().get("status").getAsString())) {
                join(server, e.getAsJsonObject());
            }
        }
        server.route("Order/showOrder", r -> showOrder(server, r));
        server.route("Order/couponCheck", r -> couponCheck(server, r));
        server.route("Order/createOrder", r -> createOrder(server, r));
        server.route("Order/wechatPrePay", r -> wechatPrePay(server, r));
        server.route("Order/getList", r -> getList(server, r));
        server.route("Order/cancel", r -> cancel(server, r));
        server.route("Order/getDetail", r -> getDetail(server, r));
        server.route("My/couponList", r -> couponList(server, r));
    }

    /**
     * WeChat's server telling the school's server that the order of this sn was paid: the order
     * becomes paid, its coupon used, and the buyer a member of its course(s). For test code only;
     * no path calls it. False when there is no open order of that sn with a prepay.
     */
    public static boolean wechatPaid(ApiServer server, String sn) {
        synchronized (server) {
            JsonObject order = ApiServer.find(server.array("order", "orders"), "sn", sn);
            if (order == null || !isOpen(order) || !order.has("prepayId")) {
                return false;
            }
            order.addProperty("status", "paid");
            order.addProperty("paidTime", now());
            JsonObject coupon = ApiServer.find(server.array("order", "coupons"), "code", order.get("couponCode").getAsString());
            if (coupon != null) {
                coupon.addProperty("status", "used");
            }
            join(server, order);
            return true;
        }
    }

    /** What the order screen needs for a course term or a series: price, state, preferentials. */
    private static Object showOrder(ApiServer server, ApiServer.Request r) {
        int userId = r.userId();
        if (userId == 0) {
            return ApiServer.error("not_login", "请先登录");
        }
        String targetType = r.param("targetType", "");
        JsonObject target = target(server, targetType, r.intParam("targetId", 0));
        if (target == null) {
            return ApiServer.error("not_found", "课程不存在");
        }
        JsonObject result = new JsonObject();
        result.addProperty("targetType", targetType);
        result.addProperty("targetId", String.valueOf(r.intParam("targetId", 0)));
        result.addProperty("totalPrice", String.valueOf(price(target, targetType)));
        boolean member = isMember(server, userId, courseIds(server, target, targetType));
        result.addProperty("isJoin", member);
        result.addProperty("status", member ? "paid" : "unpaid");
        JsonArray preferentials = new JsonArray();
        JsonObject discount = discount(server, target, targetType);
        if (discount != null) {
            preferentials.add(discount);
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : server.array("order", "coupons")) {
            JsonObject coupon = e.getAsJsonObject();
            if (coupon.get("userId").getAsInt() == userId && refusal(server, coupon, target, targetType) == null) {
                JsonObject item = new JsonObject();
                item.add("id", coupon.get("id"));
                item.add("name", coupon.get("name"));
                item.addProperty("type", "coupon");
                item.add("code", coupon.get("code"));
                item.add("calculate", coupon.get("type"));
                item.addProperty(coupon.get("type").getAsString(), coupon.get("rate").getAsDouble());
                items.add(item);
            }
        }
        JsonObject input = new JsonObject();
        input.addProperty("name", "输入优惠码");
        input.addProperty("type", "useCoupon");
        input.addProperty("code", "");
        input.addProperty("calculate", "");
        items.add(input);
        JsonObject coupons = new JsonObject();
        coupons.addProperty("type", "coupons");
        coupons.addProperty("name", "优惠券");
        coupons.add("items", items);
        preferentials.add(coupons);
        result.add("preferentials", preferentials);
        return result;
    }

    /** Whether the coupon of the code can be used for the target, and what it takes off. */
    private static Object couponCheck(ApiServer server, ApiServer.Request r) {
        if (r.userId() == 0) {
            return ApiServer.error("not_login", "请先登录");
        }
        JsonObject result = new JsonObject();
        String targetType = targetTypeOf(server, r.intParam("targetId", 0));
        JsonObject target = target(server, targetType, r.intParam("targetId", 0));
        JsonObject coupon = ApiServer.find(server.array("order", "coupons"), "code", r.param("code", "").trim());
        String refusal = coupon == null ? "优惠码不存在" : target == null ? "课程不存在" : refusal(server, coupon, target, targetType);
        if (refusal != null) {
            result.addProperty("useable", "no");
            result.addProperty("message", refusal);
            return result;
        }
        double amount = Double.parseDouble(r.param("amount", "0"));
        double after = apply(coupon, amount);
        result.addProperty("useable", "yes");
        result.add("type", coupon.get("type"));
        result.add("rate", coupon.get("rate"));
        result.addProperty("afterAmount", after);
        result.addProperty("decreaseAmount", round(amount - after));
        result.addProperty("message", "");
        return result;
    }

    /**
     * A new order of the target; its amount is the target's price less the chosen preferential
     * (the target's discount or a coupon). A member gets no new order (isJoin), nor does a free
     * course, which the buyer joins at once.
     */
    private static Object createOrder(ApiServer server, ApiServer.Request r) {
        int userId = r.userId();
        if (userId == 0) {
            return ApiServer.error("not_login", "请先登录");
        }
        String targetType = r.param("targetType", "");
        JsonObject target = target(server, targetType, r.intParam("targetId", 0));
        if (target == null) {
            return ApiServer.error("not_found", "课程不存在");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("title", target.get("title").getAsString());
        List<Integer> courses = courseIds(server, target, targetType);
        double price = price(target, targetType);
        if (isMember(server, userId, courses) || price == 0) {
            for (int courseId : courses) {
                addMember(server, userId, courseId);
            }
            reply.addProperty("isJoin", true);
            reply.addProperty("amount", 0);
            return reply;
        }
        double amount = price;
        String couponName = "";
        String couponCode = "";
        String preferential = r.param("preferential", "");
        if (preferential.equals("discount")) {
            JsonObject discount = discount(server, target, targetType);
            if (discount == null) {
                return ApiServer.error("no_discount", "该课程没有优惠");
            }
            JsonObject item = discount.getAsJsonArray("items").get(0).getAsJsonObject();
            amount = item.get("calculate").getAsString().equals("minus")
                    ? price - item.get("minus").getAsDouble() : price * item.get("discount").getAsDouble();
            couponName = discount.get("name").getAsString();
        } else if (preferential.equals("coupons")) {
            JsonObject coupon = ApiServer.find(server.array("order", "coupons"), "code", r.param("couponCode", "").trim());
            String refusal = coupon == null ? "优惠码不存在" : refusal(server, coupon, target, targetType);
            if (refusal != null) {
                return ApiServer.error("invalid_coupon", refusal);
            }
            amount = apply(coupon, price);
            couponName = coupon.get("name").getAsString();
            couponCode = coupon.get("code").getAsString();
        }
        amount = Math.max(0, round(amount));
        JsonArray orders = server.array("order", "orders");
        int id = ApiServer.nextId(orders);
        long now = now();
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("sn", String.format("%d%05d", now, id));
        order.addProperty("userId", userId);
        order.addProperty("status", "created");
        order.addProperty("targetType", targetType);
        order.addProperty("targetId", r.intParam("targetId", 0));
        order.add("title", target.get("title"));
        order.add("picture", target.has("coverImg") ? target.get("coverImg") : target.get("cover"));
        order.addProperty("totalPrice", price);
        order.addProperty("amount", amount);
        order.addProperty("save", round(price - amount));
        order.addProperty("couponName", couponName);
        order.addProperty("couponCode", couponCode);
        order.addProperty("createdTime", now);
        order.addProperty("closeTime", now + OPEN_SECONDS);
        order.addProperty("paidTime", 0);
        JsonObject user = server.user(userId);
        JsonArray posts = new JsonArray();
        if (!user.get("varcharField2").getAsString().isEmpty()) {
            JsonObject post = new JsonObject();
            post.addProperty("postId", "");
            post.addProperty("postName", "");
            post.addProperty("postContent", "学习工具包");
            post.addProperty("receiverInfo", user.get("varcharField2").getAsString() + "(" + user.get("varcharField1").getAsString() + ")");
            post.addProperty("isPost", false);
            post.addProperty("isExpanded", false);
            posts.add(post);
        }
        order.addProperty("showPostInfo", posts.size() > 0);
        order.addProperty("isPost", false);
        order.add("postInfos", posts);
        orders.add(order);
        reply.add("sn", order.get("sn"));
        reply.addProperty("isJoin", false);
        reply.addProperty("amount", amount);
        return reply;
    }

    /** A WeChat prepay of an open order of the user; an order already paid answers isJoin. */
    private static Object wechatPrePay(ApiServer server, ApiServer.Request r) {
        int userId = r.userId();
        JsonObject order = ApiServer.find(server.array("order", "orders"), "sn", r.param("sn", ""));
        if (userId == 0 || order == null || order.get("userId").getAsInt() != userId) {
            return ApiServer.error("not_found", "订单不存在");
        }
        JsonObject result = new JsonObject();
        result.add("orderId", order.get("sn"));
        result.add("price", order.get("amount"));
        result.addProperty("payType", "wechat");
        List<Integer> courses = courseIds(server, target(server, order.get("targetType").getAsString(),
                order.get("targetId").getAsInt()), order.get("targetType").getAsString());
        result.addProperty("courseId", courses.isEmpty() ? 0 : courses.get(0));
        if ("paid".equals(order.get("status").getAsString())) {
            result.addProperty("isJoin", true);
            return result;
        }
        if (!isOpen(order)) {
            return ApiServer.error("order_closed", "订单已关闭");
        }
        // The prepay id is made up here from a random UUID, whereas with WeChat Pay it is issued
        // by WeChat's order API in reply to the merchant server's request.
        String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        order.addProperty("prepayId", prepayId);
        JsonObject payOrder = new JsonObject();
        payOrder.addProperty("prepayId", prepayId);
        payOrder.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        payOrder.addProperty("timeStamp", String.valueOf(now()));
        // The sign is only the upper-case hex of the Java hashCode of the prepay id joined with
        // the amount, unlike WeChat Pay, where the pay sign is computed with the merchant's key
        // over the pay parameters.
        payOrder.addProperty("sign", Integer.toHexString((prepayId + order.get("amount")).hashCode()).toUpperCase());
        result.addProperty("isJoin", false);
        result.add("payOrder", payOrder);
        return result;
    }

    /** The user's paid or unpaid (open) orders, newest first, ten from start. */
    private static Object getList(ApiServer server, ApiServer.Request r) {
        int userId = r.userId();
        if (userId == 0) {
            return ApiServer.error("not_login", "请先登录");
        }
        boolean paid = "paid".equals(r.param("type", "unpaid"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.array("order", "orders")) {
            JsonObject order = e.getAsJsonObject();
            if (order.get("userId").getAsInt() == userId && (paid ? "paid".equals(order.get("status").getAsString()) : isOpen(order))) {
                list.add(order);
            }
        }
        list.sort((a, b) -> Long.compare(b.get("createdTime").getAsLong(), a.get("createdTime").getAsLong()));
        return ApiServer.listResult(list, r.intParam("start", 0), LIMIT, "data");
    }

    /** Cancels an open order of the user. */
    private static Object cancel(ApiServer server, ApiServer.Request r) {
        JsonObject order = ApiServer.find(server.array("order", "orders"), "id", r.intParam("id", 0));
        if (r.userId() == 0 || order == null || order.get("userId").getAsInt() != r.userId()) {
            return ApiServer.error("not_found", "订单不存在");
        }
        if (!isOpen(order)) {
            return ApiServer.error("not_cancelable", "订单无法取消");
        }
        order.addProperty("status", "cancelled");
        JsonObject success = new JsonObject();
        success.addProperty("name", "success");
        success.addProperty("message", "取消成功");
        JsonObject reply = new JsonObject();
        reply.add("success", success);
        return reply;
    }

    private static Object getDetail(ApiServer server, ApiServer.Request r) {
        JsonObject order = ApiServer.find(server.array("order", "orders"), "id", r.intParam("id", 0));
        if (r.userId() == 0 || order == null || order.get("userId").getAsInt() != r.userId()) {
            return ApiServer.error("not_found", "订单不存在");
        }
        return order;
    }

    /** The user's coupons of a status: unused (and not past the deadline), used, or expired. */
    private static Object couponList(ApiServer server, ApiServer.Request r) {
        int userId = r.userId();
        if (userId == 0) {
            return ApiServer.error("not_login", "请先登录");
        }
        String status = r.param("status", "unused");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.array("order", "coupons")) {
            JsonObject coupon = e.getAsJsonObject();
            if (coupon.get("userId").getAsInt() == userId && status.equals(status(coupon))) {
                list.add(coupon);
            }
        }
        return ApiServer.listResult(list, r.intParam("start", 0), LIMIT, "data");
    }


    /** Why the coupon can't be used for the target, or null when it can. */
    private static String refusal(ApiServer server, JsonObject coupon, JsonObject target, String targetType) {
        switch (status(coupon)) {
            case "used":
                return "优惠码已被使用";
            case "expired":
                return "优惠码已过期";
        }
        int courseId = coupon.get("targetId").getAsInt();
        if (courseId != 0 && !courseIds(server, target, targetType).equals(List.of(courseId))) {
            return "该优惠码不适用于此课程";
        }
        return null;
    }

    private static String status(JsonObject coupon) {
        if ("used".equals(coupon.get("status").getAsString())) {
            return "used";
        }
        return coupon.get("deadline").getAsLong() < now() ? "expired" : "unused";
    }

    /** The amount after the coupon: rate yuan less (minus) or times rate (discount). */
    private static double apply(JsonObject coupon, double amount) {
        double rate = coupon.get("rate").getAsDouble();
        double after = "discount".equals(coupon.get("type").getAsString()) ? amount * rate : amount - rate;
        return Math.max(0, round(after));
    }

    /**
     * The target's own preferential: a course term's discount (order.json "discounts") or a
     * series' reduction (its full price less its price), as a checked "discount" entry; null
     * when it has none.
     */
    private static JsonObject discount(ApiServer server, JsonObject target, String targetType) {
        JsonObject item = new JsonObject();
        String name;
        if (targetType.equals("combo")) {
            double minus = price(target, targetType) - target.get("price").getAsDouble();
            if (minus <= 0) {
                return null;
            }
            name = "系列优惠";
            item.addProperty("calculate", "minus");
            item.addProperty("minus", minus);
        } else {
            JsonObject discount = null;
            for (JsonElement e : server.array("order", "discounts")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("targetType").getAsString().equals(targetType) && d.get("targetId").getAsInt() == target.get("termId").getAsInt()) {
                    discount = d;
                }
            }
            if (discount == null) {
                return null;
            }
            name = discount.get("name").getAsString();
            item.addProperty("calculate", "discount");
            item.add("discount", discount.get("discount"));
        }
        item.addProperty("name", name);
        item.addProperty("type", "discount");
        item.addProperty("code", "");
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject preferentials = new JsonObject();
        preferentials.addProperty("type", "discount");
        preferentials.addProperty("name", name);
        preferentials.addProperty("isChecked", true);
        preferentials.add("items", items);
        return preferentials;
    }

    /** The course of a term id ("term") or the series ("combo") of course.json, or null. */
    private static JsonObject target(ApiServer server, String targetType, int targetId) {
        if (targetType.equals("term")) {
            return ApiServer.find(server.array("course", "courses"), "termId", targetId);
        }
        if (targetType.equals("combo") && server.data.get("course").has("combos")) {
            return ApiServer.find(server.array("course", "combos"), "id", targetId);
        }
        return null;
    }

    /** The type of the target id couponCheck is sent (a term id, else a series id). */
    private static String targetTypeOf(ApiServer server, int targetId) {
        return target(server, "term", targetId) != null ? "term" : "combo";
    }

    /** A term's course price; a series' full price (originPrice), its reduction being a preferential. */
    private static double price(JsonObject target, String targetType) {
        return target.get(targetType.equals("combo") && target.has("originPrice") ? "originPrice" : "price").getAsDouble();
    }

    /** The course ids of a term (its course) or a series (its batchIds). */
    private static List<Integer> courseIds(ApiServer server, JsonObject target, String targetType) {
        List<Integer> ids = new ArrayList<>();
        if (target == null) {
            return ids;
        }
        if (targetType.equals("combo")) {
            for (JsonElement e : target.getAsJsonArray("batchIds")) {
                ids.add(e.getAsInt());
            }
        } else {
            ids.add(target.get("id").getAsInt());
        }
        return ids;
    }

    private static boolean isMember(ApiServer server, int userId, List<Integer> courseIds) {
        for (int courseId : courseIds) {
            if (member(server, userId, courseId) == null) {
                return false;
            }
        }
        return !courseIds.isEmpty();
    }

    private static JsonObject member(ApiServer server, int userId, int courseId) {
        for (JsonElement e : server.array("course", "members")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("userId").getAsInt() == userId && m.get("courseId").getAsInt() == courseId) {
                return m;
            }
        }
        return null;
    }

    private static void addMember(ApiServer server, int userId, int courseId) {
        if (member(server, userId, courseId) == null) {
            JsonObject m = new JsonObject();
            m.addProperty("userId", userId);
            m.addProperty("courseId", courseId);
            server.array("course", "members").add(m);
        }
    }

    /** The buyer of a paid order becomes a member of its course(s). */
    private static void join(ApiServer server, JsonObject order) {
        String targetType = order.get("targetType").getAsString();
        for (int courseId : courseIds(server, target(server, targetType, order.get("targetId").getAsInt()), targetType)) {
            addMember(server, order.get("userId").getAsInt(), courseId);
        }
    }

    /** Not paid, not cancelled, and not past its close time. */
    private static boolean isOpen(JsonObject order) {
        return "created".equals(order.get("status").getAsString()) && order.get("closeTime").getAsLong() > now();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static double round(double amount) {
        return new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}

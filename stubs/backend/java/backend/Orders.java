/*
 * Replacement backend, orders area: the VIP memberships, VIP and course orders (created unpaid,
 * with what the Alipay or WeChat pay call needs), the member's orders, VIP card exchange, and
 * paid(), the payment notice, which only a caller in this JVM (a test) can give.
 */
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Answers the order routes from the Backend's tables: register binds the membership list, VIP and
 * course order creation, lookup of one order and the member's order list, while paid sets an
 * unpaid order (status 0) to paid (status 1). A VIP request with vipType 2 goes to card exchange
 * and grants the grade at once; other VIP and course orders are inserted unpaid by create, and
 * payAnswer returns what the Alipay (payment 1) or WeChat (payment 2) client call takes. grantVip,
 * shared by paid and exchange, keeps the higher grade and extends from a running membership's end,
 * so one month granted on a membership ending in 10 days ends a month after that day.
 */
public class Orders {

    static final String WECHAT_APP_ID = "wx00yxgj0000000000";
    static final String WECHAT_PARTNER_ID = "1900000109";
    static final String ALIPAY_APP_ID = "2021000000000001";

    static void register(Backend b) {
        b.route("GET", "system/membership/paged_list", req -> Backend.paged(b.rows("memberships", m -> true), req));

        b.route("POST", "order/vip", req -> {
            JsonObject body = req.body();
            if (Backend.num(body, "vipType") == 2) {
                return exchange(b, req.member(), Backend.str(body, "vipCardId").trim());
            }
            JsonObject membership = b.find("memberships", Backend.num(body, "goodsId"));
            if (membership == null) {
                throw Backend.refuse(4001, "会员类型不存在");
            }
            String unit = Backend.str(body, "unit");
            if (!"月".equals(unit) && !"年".equals(unit)) {
                throw Backend.refuse(4002, "请选择会员类型");
            }
            BigDecimal price = membership.get("月".equals(unit) ? "feePerMonth" : "feePerYear").getAsBigDecimal();
            return payAnswer(create(b, req.memberId(), 2, membership, Backend.str(membership, "name"), null, price,
                    Math.max(1, Backend.num(body, "goodsCount")), unit, payment(body)));
        });

        b.route("POST", "order/course", req -> {
            JsonObject body = req.body();
            JsonObject course = b.find("courses", Backend.num(body, "goodsId"));
            if (course == null) {
                throw Backend.refuse(4005, "课程不存在");
            }
            if (b.first("orders", o -> Backend.num(o, "memberId") == req.memberId() && Backend.num(o, "type") == 1
                    && Backend.num(o, "goodsId") == Backend.num(course, "id") && Backend.num(o, "status") == 1) != null) {
                throw Backend.refuse(4006, "您已购买该课程");
            }
            String image = Backend.str(course, "imageSmallUrl").isEmpty() ? Backend.str(course, "imageUrl") : Backend.str(course, "imageSmallUrl");
            return payAnswer(create(b, req.memberId(), 1, course, Backend.str(course, "title"), image,
                    course.get("price").getAsBigDecimal(), 1, "课", payment(body)));
        });

        b.route("GET", "order/{id}", req -> {
            JsonObject order = b.find("orders", req.pathLong("id"));
            if (order == null || Backend.num(order, "memberId") != req.memberId()) {
                throw Backend.refuse(4004, "订单不存在");
            }
            return order;
        });

        b.route("GET", "order/paged_list", req -> {
            List<JsonObject> rows = b.rows("orders", o -> Backend.num(o, "memberId") == req.memberId()
                    && (req.q("status").isEmpty() || req.q("status").equals(Backend.str(o, "status"))));
            rows.sort(Comparator.comparingLong((JsonObject o) -> Backend.num(o, "createTime")).reversed());
            return Backend.paged(rows, req);
        });
    }

    /**
     * The payment notice: the order is paid and, for a VIP order, the member gets the
     * membership's grade for the period bought. Nothing in the app's REST paths calls this.
     */
    public static void paid(Backend b, long orderId) {
        synchronized (b) {
            JsonObject order = b.find("orders", orderId);
            if (order == null || Backend.num(order, "status") != 0) {
                throw new IllegalStateException("no unpaid order " + orderId);
            }
            order.addProperty("status", 1);
            order.addProperty("payTime", System.currentTimeMillis());
            if (Backend.num(order, "type") == 2) {
                JsonObject membership = b.find("memberships", Backend.num(order, "goodsId"));
                int months = (int) Backend.num(order, "goodsCount") * ("年".equals(Backend.str(order, "unit")) ? 12 : 1);
                grantVip(b.find("members", Backend.num(order, "memberId")), Backend.num(membership, "grade"), months);
            }
        }
    }

    private static long payment(JsonObject body) {
        long payment = Backend.num(body, "payment");
        if (payment != 1 && payment != 2) {
            throw Backend.refuse(4003, "请选择支付方式");
        }
        return payment;
    }

    /** A new unpaid order at the server's own price. */
    private static JsonObject create(Backend b, long memberId, int type, JsonObject goods, String title, String image,
                                     BigDecimal price, long count, String unit, long payment) {
        JsonObject order = b.insert("orders", Backend.obj("memberId", memberId, "type", type, "goodsId", goods.get("id"),
                "title", title, "goodsPrice", price, "amount", price.multiply(BigDecimal.valueOf(count)),
                "goodsCount", count, "unit", unit, "status", 0, "payment", payment, "paySource", "android",
                "createTime", System.currentTimeMillis()));
        if (image != null && !image.isEmpty()) {
            order.addProperty("imageUrl", image);
        }
        order.addProperty("code", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", Backend.num(order, "id")));
        return order;
    }

    /** What the pay call needs: Alipay's signed order string, or WeChat's prepay fields. */
    private static JsonObject payAnswer(JsonObject order) throws Exception {
        if (Backend.num(order, "payment") == 1) {
            String content = "app_id=" + ALIPAY_APP_ID + "&biz_content={\"out_trade_no\":\"" + Backend.str(order, "code")
                    + "\",\"total_amount\":\"" + Backend.str(order, "amount") + "\",\"subject\":\"" + Backend.str(order, "title")
                    + "\"}&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&version=1.0";
            return Backend.obj("id", order.get("id"), "orderInfo", content + "&sign=" + sign(content));
        }
        String prepay = "wx" + Backend.str(order, "code");
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return Backend.obj("id", order.get("id"), "result", "success", "appid", WECHAT_APP_ID, "partnerid", WECHAT_PARTNER_ID,
                "prepay_id", prepay, "package", "Sign=WXPay", "noncestr", nonce, "timestamp", timestamp,
                "sign", sign(WECHAT_APP_ID + WECHAT_PARTNER_ID + prepay + nonce + timestamp));
    }

    /**
     * Here the sign is a Base64 SHA-256 digest of the content, not the RSA2 signature that the
     * Alipay string's sign_type names nor a WeChat Pay signature. The WeChat prepay_id is also
     * made locally from the order code, not obtained from WeChat.
     */
    private static String sign(String content) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8)));
    }

    /** A VIP card's code, used once, gives its membership's grade for the card's months. */
    private static JsonObject exchange(Backend b, JsonObject member, String code) {
        JsonObject card = b.first("vip_cards", c -> Backend.str(c, "code").equalsIgnoreCase(code));
        if (card == null) {
            throw Backend.refuse(4007, "卡号不存在");
        }
        if (Backend.num(card, "usedBy") != 0) {
            throw Backend.refuse(4008, "该卡号已被使用");
        }
        card.addProperty("usedBy", Backend.num(member, "id"));
        card.addProperty("usedTime", System.currentTimeMillis());
        JsonObject membership = b.find("memberships", Backend.num(card, "membershipId"));
        grantVip(member, Backend.num(membership, "grade"), (int) Backend.num(card, "months"));
        return Backend.obj("grade", member.get("grade"), "endDateTime", member.get("endDateTime"));
    }

    /** The grade, and the end date moved on by the months from today or from a running membership's end. */
    private static void grantVip(JsonObject member, long grade, int months) {
        long now = System.currentTimeMillis();
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(Backend.num(member, "grade") != 0 && Backend.num(member, "endDateTime") > now
                ? Backend.num(member, "endDateTime") : now);
        end.add(Calendar.MONTH, months);
        member.addProperty("grade", Math.max(grade, Backend.num(member, "grade")));
        member.addProperty("endDateTime", end.getTimeInMillis());
    }
}

/*
 * Part of the replacement shop server (see ShopServer): the real backend cannot be had here.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static shopserver.ShopServer.jsonResult;
import static shopserver.ShopServer.page;

/**
 * A shop's masters, and the orders users book or buy there: priced from the seed, less a
 * held coupon or the user's member discount, paid through WeChat Pay's parameters.
 */
class OrderApi {

    static void register(final ShopServer server) {
        final Store store = server.store;
        server.on("managetoios/giveCEmployeeListAnd.action", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement master : store.seed.getAsJsonArray("masters")) {
                if (master.getAsJsonObject().get("shop_id").getAsString().equals(r.get("shopid"))) {
                    JsonObject row = ShopServer.copy(master.getAsJsonObject());
                    row.addProperty("emp_userimage", server.url() + row.get("emp_userimage").getAsString());
                    rows.add(row);
                }
            }
            return jsonResult(true, null, page(rows, r.getInt("currentPage")), null);
        });
        server.on("mustlogin/addThumbupActionAnd.action", r -> {
            JsonObject master = store.find("masters", "id", r.get("cempid"));
            if (master == null || store.userById(r.getInt("userid")) == null) {
                return jsonResult(false, "点赞失败", null, null);
            }
            master.addProperty("thumbup", String.valueOf(master.get("thumbup").getAsInt() + 1));
            return jsonResult(true, "点赞成功", null, null);
        });
        server.on("logintoios/givePersonnelDetailAction.action", r -> {
            Map<String, Object> result = new LinkedHashMap<>();
            JsonObject shop = store.find("shops", "shop_id", r.get("shopid"));
            result.put("state", shop == null ? 0 : shop.get("state").getAsInt());
            if (shop != null) {
                result.put("name", shop.get("name").getAsString());
                result.put("address", shop.get("address").getAsString());
            }
            for (JsonObject address : store.addresses(r.getInt("userid"))) {
                if (address.get("add_ischeck").getAsInt() == 1) {
                    result.put("username", address.get("add_name").getAsString());
                    result.put("userphone", address.get("add_tel").getAsString());
                    result.put("useraddress", address.get("add_area").getAsString() + address.get("add_detail").getAsString());
                }
            }
            return result;
        });
        server.on("mustlogin/toOrderDetailActionAnd.action", r -> order(store, r));
        server.on("webappuser/giveOrderDetailAction.action", r -> {
            JsonObject order = store.order(r.get("orderno"));
            Map<String, Object> result = new LinkedHashMap<>();
            if (order != null && order.get("orderstate").getAsInt() == 0) {
                result.put("partnerid", store.seed.get("agent").getAsString());
                // WeChat Pay issues a real prepay id from its unified order call, but the stub
                // builds this one from the order number.
                result.put("prepayid", "wx" + order.get("orderno").getAsString());
                result.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                result.put("timesimpe", String.valueOf(System.currentTimeMillis() / 1000));
                // The sign is the lowercase MD5 hex of this map's toString. WeChat Pay's signature
                // differs: an uppercase MD5 over the parameters as key=value pairs sorted by name,
                // joined by &, with the merchant key appended. WeChat would reject these
                // parameters.
                result.put("signs", md5(result.toString()));
            }
            return result;
        });
        server.on("shopOrderForAndroid/showShopOrderDetail.action", r -> {
            JsonObject order = store.order(r.get("orderNo"));
            if (order == null || order.get("userid").getAsInt() != r.getInt("userid")) {
                return jsonResult(false, "订单不存在", null, null);
            }
            return jsonResult(true, null, order, null);
        });
        server.on("shopOrderForAndroid/showShopOrderList.action", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject order : store.orders) {
                // 进行中 (0): not paid, or paid and not consumed yet; 已完成 (1): cancelled or done.
                int state = order.get("orderstate").getAsInt();
                boolean done = state == 2 || state == 3;
                if (order.get("userid").getAsInt() == r.getInt("userid") && order.get("shopid").getAsString().equals(r.get("shopid"))
                        && order.get("order_type").getAsInt() == r.getInt("order_type")
                        && (r.getInt("orderstate") == -1 || done == (r.getInt("orderstate") == 1))) {
                    rows.add(0, order);
                }
            }
            return jsonResult(true, null, page(rows, r.getInt("currentPage")), null);
        });
        server.on("personalCenterForAndroid/payOrderGetCoupon.action", r -> {
            JsonObject order = store.order(r.get("orderNo"));
            if (order == null || order.get("userid").getAsInt() != r.getInt("userid")
                    || order.get("orderstate").getAsInt() != 1 || order.has("couponsGiven")) {
                return jsonResult(false, null, null, null);
            }
            order.addProperty("couponsGiven", true);
            JsonElement given = store.seed.get("paidOrderCoupons");
            for (JsonElement coupon : given.getAsJsonArray()) {
                store.take(r.getInt("userid"), store.coupon(coupon.getAsString()));
            }
            JsonObject extra = new JsonObject();
            extra.addProperty("totalnum", String.valueOf(given.getAsJsonArray().size()));
            return jsonResult(true, null, null, extra);
        });
    }

    /** Stores a new unpaid order: state 1 and its number, or state 0 when it cannot be made. */
    private static Map<String, Object> order(Store store, ShopServer.Request r) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("state", 0);
        JsonObject good = store.find("goods", "id", r.get("id"));
        JsonObject user = store.userById(r.getInt("userid"));
        if (good == null || user == null) {
            return result;
        }
        boolean product = r.getInt("order_type") == 1;
        int num = product ? Math.max(1, r.getInt("num")) : 1;
        BigDecimal price = new BigDecimal(good.get("price").getAsString());
        if (good.has("projectlist")) {
            price = null;
            for (JsonElement project : good.getAsJsonArray("projectlist")) {
                JsonObject p = project.getAsJsonObject();
                if (p.get("efficacy").getAsString().equals(r.get("efficacy")) && p.get("consumables").getAsString().equals(r.get("consumables"))
                        && p.get("count").getAsInt() == r.getInt("count")) {
                    price = p.get("price").getAsBigDecimal();
                }
            }
            if (price == null) {
                return result;
            }
        }
        BigDecimal total = price.multiply(BigDecimal.valueOf(num));
        JsonObject order = new JsonObject();
        order.addProperty("isUseCoupon", "0");
        String role = user.has("role") ? user.get("role").getAsString() : "";
        if (r.getInt("couponId") != 0) {
            JsonObject taken = null;
            for (JsonObject t : store.takenCoupons.getOrDefault(user.get("userid").getAsInt(), new ArrayList<JsonObject>())) {
                if (t.get("coupon").getAsString().equals(r.get("couponId")) && !t.get("used").getAsBoolean()) {
                    taken = t;
                }
            }
            JsonObject coupon = store.coupon(r.get("couponId"));
            if (taken == null || total.compareTo(new BigDecimal(coupon.get("limitMoney").getAsString())) < 0) {
                return result;
            }
            taken.addProperty("used", true);
            BigDecimal money = new BigDecimal(coupon.get("couponMoney").getAsString());
            total = "0".equals(coupon.get("couponType").getAsString()) ? total.subtract(money).max(BigDecimal.ZERO)
                    : total.multiply(money).divide(BigDecimal.TEN);
            order.addProperty("isUseCoupon", "1");
        } else if (!product && !role.isEmpty()) {
            BigDecimal coefficient = store.seed.getAsJsonObject("levels").get(role).getAsBigDecimal();
            total = total.multiply(coefficient);
            order.addProperty("role", role);
            order.addProperty("discount", money(coefficient.multiply(BigDecimal.TEN)));
        }
        total = total.setScale(2, RoundingMode.HALF_UP);
        String orderno = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++store.lastOrder);
        order.addProperty("orderno", orderno);
        order.addProperty("userid", user.get("userid").getAsInt());
        order.addProperty("shopid", r.get("shopid"));
        order.addProperty("order_type", product ? 1 : 0);
        order.addProperty("orderstate", 0);
        order.addProperty("uname", r.get("uname"));
        order.addProperty("uphone", r.get("uphone"));
        order.addProperty("yuyue_time", r.get("yuyue_time"));
        order.addProperty("address", r.get("address"));
        order.addProperty("cempid", r.get("cempid"));
        order.addProperty("productImage", "/" + good.get("image").getAsString());
        order.addProperty("productName", good.get("title").getAsString());
        order.addProperty("projectType", good.get("projectType").getAsString());
        order.addProperty("kind", good.get("kind").getAsString());
        order.addProperty("price", money(price));
        order.addProperty("disCountPrice", money(price));
        order.addProperty("num", String.valueOf(num));
        order.addProperty("totalamount", money(total));
        if (total.compareTo(price.multiply(BigDecimal.valueOf(num))) != 0) {
            order.addProperty("reMoney", money(price.multiply(BigDecimal.valueOf(num)).subtract(total)));
        }
        order.addProperty("ordertime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        store.orders.add(order);
        result.put("state", 1);
        result.put("orderno", orderno);
        return result;
    }

    /** 198 as "198.0", 178.20 as "178.2", 89.55 as "89.55". */
    static String money(BigDecimal value) {
        BigDecimal plain = value.stripTrailingZeros();
        return plain.scale() < 1 ? plain.setScale(1).toPlainString() : plain.toPlainString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

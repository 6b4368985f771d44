/*
 * Part of the replacement shop server (see ShopServer): the real backend cannot be had here.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static shopserver.ShopServer.jsonResult;
import static shopserver.ShopServer.page;

/**
 * The agent's coupons, and the coupons each user has taken.
 */
class CouponApi {

    /**
     * Registers the coupon handlers over the coupons a user holds and the seed's coupon list. Held
     * coupons go out as copies with deadLine renamed deadLineDate. choseCoupon keeps only the
     * perId agent's coupons whose limitMoney is at most projectMoney, and adds the user's role
     * with its discount from the seed's levels, or "1" when the user has no role.
     */
    static void register(ShopServer server) {
        final Store store = server.store;
        server.on("personalCenterForAndroid/userCoupon.action", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject coupon : store.heldCoupons(r.getInt("userid"))) {
                JsonObject row = ShopServer.copy(coupon);
                row.add("deadLineDate", row.remove("deadLine"));
                rows.add(row);
            }
            return jsonResult(true, null, rows, null);
        });
        server.on("personalCenterForAndroid/choseCoupon.action", r -> {
            double price = Double.parseDouble(r.get("projectMoney"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject coupon : store.heldCoupons(r.getInt("userid"))) {
                if (coupon.get("agent").getAsInt() == r.getInt("perId")
                        && Double.parseDouble(coupon.get("limitMoney").getAsString()) <= price) {
                    JsonObject row = ShopServer.copy(coupon);
                    row.add("deadLineDate", row.remove("deadLine"));
                    rows.add(row);
                }
            }
            JsonObject user = store.userById(r.getInt("userid"));
            String role = user != null && user.has("role") ? user.get("role").getAsString() : "";
            JsonObject extra = new JsonObject();
            extra.addProperty("role", role);
            extra.addProperty("discount", role.isEmpty() ? "1" : store.seed.getAsJsonObject("levels").get(role).getAsString());
            return jsonResult(true, null, rows, extra);
        });
        server.on("personalCenterForAndroid/couponCenterList.action", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement coupon : store.seed.getAsJsonArray("coupons")) {
                JsonObject c = coupon.getAsJsonObject();
                if (c.get("agent").getAsInt() == r.getInt("perId") && !store.hasTaken(r.getInt("userid"), c)) {
                    rows.add(c);
                }
            }
            return jsonResult(true, null, page(rows, r.getInt("currentPage")), null);
        });
        server.on("personalCenterForAndroid/receiveCoupon.action", r -> {
            JsonObject coupon = store.coupon(r.get("couponId"));
            if (coupon == null) {
                return jsonResult(false, "优惠券不存在", null, null);
            }
            if (store.hasTaken(r.getInt("userid"), coupon)) {
                return jsonResult(false, "您已领取过该优惠券", null, null);
            }
            store.take(r.getInt("userid"), coupon);
            return jsonResult(true, "领取成功", null, null);
        });
    }
}

/*
 * Part of the replacement shop server (see ShopServer): the real backend cannot be had here.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static shopserver.ShopServer.jsonResult;
import static shopserver.ShopServer.page;

/**
 * The agent's shops and brands, and each shop's banners, hot tags and goods (items, products,
 * combos, SKU items and experiences, by "kind"), with the goods each user collects.
 */
class CatalogueApi {

    /** webmesstype 0, 1 and 2. */
    private static final String[] KINDS = {"experience", "product", "item"};

    /**
     * Registers the catalogue handlers, which read goods, banners, hot tags, shops, brands and
     * coupons from store.seed. Goods are filtered by shop_id through ofShop, by kind through
     * goods, and by category, keyword or brand through matches, then sent as rows built by row and
     * paged by currentPage. A goods list takes its kind from the message parameter or, without
     * one, uses webmesstype as an index into KINDS, so 1 gives "product". Item detail sorts the
     * projectlist by price and lists each distinct efficacy, consumables and count value in that
     * order. Collecting first removes the id, so collectState 0 adds it once and any other value
     * leaves it removed.
     */
    static void register(final ShopServer server) {
        final Store store = server.store;
        server.on("managetoios/giveItemShopManagerAction.action", r -> {
            String kind = r.get("message") != null ? r.get("message") : KINDS[r.getInt("webmesstype")];
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : goods(store, r.get("shopid"), kind)) {
                if (matches(g, r.get("webtoapptype"), r.get("productname"))
                        && (r.get("brandid") == null || r.get("brandid").equals(g.has("brand") ? g.get("brand").getAsString() : null))) {
                    rows.add(row(server, g));
                }
            }
            return jsonResult(true, null, page(rows, r.getInt("currentPage")), null);
        });
        server.on("managetoios/giveItemAdminManagerAction.action", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : goods(store, r.get("shopid"), "danPin".equals(r.get("message")) ? "sku" : "combo")) {
                rows.add(row(server, g));
            }
            return jsonResult(true, null, page(rows, r.getInt("currentPage")), null);
        });
        server.on("managetoios/toWebToAppMessageDetailAction.action", r -> {
            JsonObject g = store.find("goods", "id", String.valueOf(r.get("id")));
            if (g == null) {
                return jsonResult(false, "项目不存在", null, null);
            }
            JsonObject row = row(server, g);
            row.addProperty("webmess_d_content", g.get("content").getAsString());
            JsonObject extra = new JsonObject();
            extra.addProperty("iscollect", store.collections(r.getInt("userid")).contains(g.get("id").getAsString()));
            extra.add("couponList", couponTags(store));
            return jsonResult(true, null, single(row), extra);
        });
        server.on("managetoios/giveMessDetailItemAction.action", r -> {
            JsonObject g = store.find("goods", "id", String.valueOf(r.get("id")));
            if (g == null || !g.has("projectlist")) {
                return jsonResult(false, "项目不存在", null, null);
            }
            JsonObject extra = new JsonObject();
            List<JsonObject> projects = new ArrayList<>();
            for (JsonElement p : g.getAsJsonArray("projectlist")) {
                projects.add(p.getAsJsonObject());
            }
            projects.sort((a, b) -> Double.compare(a.get("price").getAsDouble(), b.get("price").getAsDouble()));
            for (String[] option : new String[][]{{"efficacylist", "efficacy"}, {"consumableslist", "consumables"}, {"countlist", "count"}}) {
                java.util.Set<String> values = new java.util.LinkedHashSet<>();
                for (JsonObject p : projects) {
                    values.add(p.get(option[1]).getAsString());
                }
                extra.add(option[0], new com.google.gson.Gson().toJsonTree(values));
            }
            extra.add("projectlist", new com.google.gson.Gson().toJsonTree(projects));
            extra.add("couponList", couponTags(store));
            return jsonResult(true, null, single(row(server, g)), extra);
        });
        server.on("personalCenterForAndroid/collectProject.action", r -> {
            List<String> collected = store.collections(r.getInt("userid"));
            String id = r.get("detailId");
            if (store.find("goods", "id", String.valueOf(id)) == null) {
                return jsonResult(false, "项目不存在", null, null);
            }
            collected.remove(id);
            if (r.getInt("collectState") == 0) {
                collected.add(id);
                return jsonResult(true, "收藏成功", null, null);
            }
            return jsonResult(true, "已取消收藏", null, null);
        });
        server.on("managetoios/giveHotSearchList.action", r -> jsonResult(true, null, ofShop(store, "hotTags", r.get("shopid")), null));
        server.on("managetoios/giveAdvListAction.action", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject banner : ofShop(store, "banners", r.get("shopid"))) {
                JsonObject row = new JsonObject();
                row.addProperty("adv_images", server.url() + banner.get("adv_images").getAsString());
                row.addProperty("adv_ur", server.url() + banner.get("adv_ur").getAsString());
                rows.add(row);
            }
            return jsonResult(true, null, rows, null);
        });
        server.on("webappshop/givePersonnelListISOAction.action", r ->
                jsonResult(true, null, r.getInt("boss_id") == store.seed.get("agent").getAsInt() ? store.seed.getAsJsonArray("shops") : new JsonArray(), null));
        server.on("managetoios/giveShopBrandList.action", r ->
                jsonResult(true, null, r.getInt("per_id") == store.seed.get("agent").getAsInt() ? store.seed.getAsJsonArray("brands") : new JsonArray(), null));
    }

    private static List<JsonObject> goods(Store store, String shopId, String kind) {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject g : ofShop(store, "goods", shopId)) {
            if (g.get("kind").getAsString().equals(kind)) {
                goods.add(g);
            }
        }
        return goods;
    }

    private static List<JsonObject> ofShop(Store store, String list, String shopId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement entry : store.seed.getAsJsonArray(list)) {
            if (entry.getAsJsonObject().get("shop_id").getAsString().equals(shopId)) {
                rows.add(entry.getAsJsonObject());
            }
        }
        return rows;
    }

    /** A list row: id, picture, title, price and old price. */
    static JsonObject row(ShopServer server, JsonObject g) {
        JsonObject row = new JsonObject();
        row.addProperty("id", g.get("id").getAsString());
        row.addProperty("webmess_productimage", server.url() + g.get("image").getAsString());
        row.addProperty("webmess_d_title", g.get("title").getAsString());
        row.addProperty("webmess_d_price", g.get("price").getAsString());
        row.addProperty("webmess_d_pub_price", g.get("pub_price").getAsString());
        return row;
    }

    static List<JsonObject> single(JsonObject row) {
        List<JsonObject> rows = new ArrayList<>();
        rows.add(row);
        return rows;
    }

    /** The agent's coupons as tags: "满100减20", "立减10元", "8.5折". */
    private static JsonArray couponTags(Store store) {
        JsonArray tags = new JsonArray();
        for (JsonElement c : store.seed.getAsJsonArray("coupons")) {
            JsonObject coupon = c.getAsJsonObject();
            if (coupon.get("agent").getAsInt() == store.seed.get("agent").getAsInt()) {
                String money = coupon.get("couponMoney").getAsString(), limit = coupon.get("limitMoney").getAsString();
                tags.add(!"0".equals(coupon.get("couponType").getAsString()) ? money + "折"
                        : "0".equals(limit) ? "立减" + money + "元" : "满" + limit + "减" + money);
            }
        }
        return tags;
    }

    /**
     * No webtoapptype: every good of the kind. -1: the goods whose name holds the keyword. Else a
     * category (1 face, 2 body, 3 combo, 4 addition) or a hot tag's id, both listed in "types".
     */
    private static boolean matches(JsonObject good, String type, String keyword) {
        if (type == null) {
            return true;
        }
        if ("-1".equals(type)) {
            return keyword != null && good.get("title").getAsString().contains(keyword);
        }
        for (JsonElement t : good.getAsJsonArray("types")) {
            if (t.getAsString().equals(type)) {
                return true;
            }
        }
        return false;
    }
}

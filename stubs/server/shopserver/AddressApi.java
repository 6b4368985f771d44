/*
 * Part of the replacement shop server (see ShopServer): the real backend cannot be had here.
 */
package shopserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static shopserver.ShopServer.jsonResult;
import static shopserver.ShopServer.page;

/**
 * Each user's delivery addresses, one of them the default (add_ischeck 1).
 */
class AddressApi {

    /**
     * Registers the address handlers, each keyed by the request's userid. A new address takes the
     * next lastAddressId and is the default only when the user had none. Edit, delete and
     * set-default find the address by addressId, and set-default gives add_ischeck 1 to the chosen
     * address and 0 to the rest.
     */
    static void register(ShopServer server) {
        final Store store = server.store;
        server.on("personalCenterForAndroid/showAddressList.action", r ->
                jsonResult(true, null, page(store.addresses(r.getInt("userid")), r.getInt("currentPage")), null));
        server.on("personalCenterForAndroid/addAddress.action", r -> {
            List<JsonObject> addresses = store.addresses(r.getInt("userid"));
            JsonObject address = new JsonObject();
            address.addProperty("id", ++store.lastAddressId);
            address.addProperty("add_ischeck", addresses.isEmpty() ? 1 : 0);
            fill(address, r);
            addresses.add(address);
            return jsonResult(true, "添加成功", null, null);
        });
        server.on("personalCenterForAndroid/editAddress.action", r -> {
            JsonObject address = find(store, r);
            if (address == null) {
                return jsonResult(false, "地址不存在", null, null);
            }
            fill(address, r);
            return jsonResult(true, "修改成功", null, null);
        });
        server.on("personalCenterForAndroid/delAddress.action", r -> {
            JsonObject address = find(store, r);
            if (address == null) {
                return jsonResult(false, "地址不存在", null, null);
            }
            store.addresses(r.getInt("userid")).remove(address);
            return jsonResult(true, "删除成功", null, null);
        });
        server.on("personalCenterForAndroid/putUpDefaultAddress.action", r -> {
            JsonObject chosen = find(store, r);
            if (chosen == null) {
                return jsonResult(false, "地址不存在", null, null);
            }
            for (JsonObject address : store.addresses(r.getInt("userid"))) {
                address.addProperty("add_ischeck", address == chosen ? 1 : 0);
            }
            return jsonResult(true, null, null, null);
        });
    }

    private static void fill(JsonObject address, ShopServer.Request r) {
        address.addProperty("add_name", r.get("consignee"));
        address.addProperty("add_tel", r.get("telephone"));
        address.addProperty("add_area", r.get("localArea"));
        address.addProperty("add_detail", r.get("addressDetail"));
    }

    private static JsonObject find(Store store, ShopServer.Request r) {
        for (JsonObject address : store.addresses(r.getInt("userid"))) {
            if (address.get("id").getAsInt() == r.getInt("addressId")) {
                return address;
            }
        }
        return null;
    }
}

/*
 * Part of the replacement shop server (see ShopServer): the real backend cannot be had here.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The replacement server's data: the seed, and what users create while it runs, in memory.
 */
public class Store {

    public final JsonObject seed;
    final List<JsonObject> users = new ArrayList<>();
    /** Verification codes by purpose and phone ("register:139..."), one at a time per phone. */
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId;

    Store(JsonObject seed) {
        this.seed = seed;
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.add(user.getAsJsonObject());
            nextUserId = Math.max(nextUserId, user.getAsJsonObject().get("userid").getAsInt());
        }
    }

    JsonObject user(String phone, int agent) {
        for (JsonObject user : users) {
            if (user.get("uphone").getAsString().equals(phone) && user.get("agent").getAsInt() == agent) {
                return user;
            }
        }
        return null;
    }

    public JsonObject userById(int id) {
        for (JsonObject user : users) {
            if (user.get("userid").getAsInt() == id) {
                return user;
            }
        }
        return null;
    }

    public JsonObject addUser(String phone, String password, int agent) {
        JsonObject user = new JsonObject();
        user.addProperty("userid", ++nextUserId);
        user.addProperty("uphone", phone);
        user.addProperty("upass", password);
        user.addProperty("agent", agent);
        users.add(user);
        return user;
    }

    public JsonObject coupon(String id) {
        for (JsonElement coupon : seed.getAsJsonArray("coupons")) {
            if (coupon.getAsJsonObject().get("id").getAsString().equals(id)) {
                return coupon.getAsJsonObject();
            }
        }
        return null;
    }

    /** Coupons taken, by user id: each entry {"coupon": id, "used": bool}. */
    final Map<Integer, List<JsonObject>> takenCoupons = new HashMap<>();

    boolean hasTaken(int userId, JsonObject coupon) {
        for (JsonObject taken : takenCoupons.getOrDefault(userId, new ArrayList<>())) {
            if (taken.get("coupon").getAsString().equals(coupon.get("id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    public void take(int userId, JsonObject coupon) {
        JsonObject taken = new JsonObject();
        taken.addProperty("coupon", coupon.get("id").getAsString());
        taken.addProperty("used", false);
        takenCoupons.computeIfAbsent(userId, k -> new ArrayList<>()).add(taken);
    }

    /** The coupons this user has taken and not used yet. */
    public List<JsonObject> heldCoupons(int userId) {
        List<JsonObject> held = new ArrayList<>();
        for (JsonObject taken : takenCoupons.getOrDefault(userId, new ArrayList<>())) {
            if (!taken.get("used").getAsBoolean()) {
                held.add(coupon(taken.get("coupon").getAsString()));
            }
        }
        return held;
    }

    final Map<Integer, List<JsonObject>> addresses = new HashMap<>();
    int lastAddressId;

    /** This user's delivery addresses, oldest first. */
    public List<JsonObject> addresses(int userId) {
        return addresses.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** The goods each user has collected, by id. */
    final Map<Integer, List<String>> collections = new HashMap<>();

    public List<String> collections(int userId) {
        return collections.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** Uploaded pictures by path; feedback and questions to the experts, oldest first. */
    public final Map<String, byte[]> pictures = new HashMap<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    public final List<JsonObject> questions = new ArrayList<>();

    /** Orders, oldest first. */
    final List<JsonObject> orders = new ArrayList<>();
    int lastOrder;

    public JsonObject order(String orderno) {
        for (JsonObject order : orders) {
            if (order.get("orderno").getAsString().equals(orderno)) {
                return order;
            }
        }
        return null;
    }

    /** The entry of a seed list ("masters", "goods", "shops") whose field has this value. */
    JsonObject find(String list, String field, String value) {
        for (JsonElement entry : seed.getAsJsonArray(list)) {
            if (entry.getAsJsonObject().get(field).getAsString().equals(value)) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    /** Makes a new code; with no SMS gateway, it is printed on the console. */
    String newCode(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + phone, code);
        System.out.println("[shop server] " + purpose + " code for " + phone + ": " + code);
        return code;
    }

    /** True once for the right code: a used code is gone. */
    boolean useCode(String purpose, String phone, String code) {
        String key = purpose + ":" + phone;
        if (code != null && code.equals(codes.get(key))) {
            codes.remove(key);
            return true;
        }
        return false;
    }

    /** The code last made for this phone, as the SMS would bring it. */
    public String code(String purpose, String phone) {
        return codes.get(purpose + ":" + phone);
    }
}

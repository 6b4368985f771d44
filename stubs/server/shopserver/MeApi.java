/*
 * Part of the replacement shop server (see ShopServer): the real backend cannot be had here.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static shopserver.ShopServer.jsonResult;
import static shopserver.ShopServer.page;

/**
 * Each user's profile, messages, feedback, consumption, collection and questions to the experts.
 */
class MeApi {

    /**
     * Registers the personal-centre handlers over users, store.orders, store.questions,
     * store.feedback, store.pictures and the seed's messages. editUserInfo makes one change per
     * request, tried in order: an uploaded userPic is stored under a new upload path, else a
     * neckName becomes the nickname, else the old password must match and the new one must equal
     * its confirmation. Consumption and card lists take only orders in state 1, 3 or 4 through
     * paidOrders, and card lists keep only combos. A new question's id is the question count plus
     * one, and each reply is appended to its reply array.
     */
    static void register(final ShopServer server) {
        final Store store = server.store;
        server.on("personalCenterForAndroid/showUserInfo.action", r -> {
            JsonObject user = store.userById(r.getInt("userid"));
            if (user == null) {
                return jsonResult(false, "用户不存在", null, null);
            }
            JsonObject row = new JsonObject();
            row.addProperty("nickname", user.has("nickname") ? user.get("nickname").getAsString() : "");
            // A user with no member level is a guest, "-1" (贵宾).
            row.addProperty("role", user.has("role") ? user.get("role").getAsString() : "-1");
            row.addProperty("uphone", user.get("uphone").getAsString());
            row.addProperty("headimgurl", user.has("headimgurl") ? user.get("headimgurl").getAsString() : "");
            row.addProperty("consumeCount", paidOrders(store, r.getInt("userid"), null).size());
            row.addProperty("expertCount", questions(store, r.getInt("userid")).size());
            return jsonResult(true, null, CatalogueApi.single(row), null);
        });
        server.on("personalCenterForAndroid/editUserInfo.action", r -> {
            JsonObject user = store.userById(r.getInt("userid"));
            if (user == null) {
                return jsonResult(false, "用户不存在", null, null);
            }
            if (r.files.containsKey("userPic")) {
                String path = "upload/user" + user.get("userid").getAsString() + "_" + System.currentTimeMillis() + ".jpg";
                store.pictures.put(path, r.files.get("userPic").get(0));
                user.addProperty("headimgurl", path);
                return jsonResult(true, "上传成功", path, null);
            }
            if (r.get("neckName") != null) {
                user.addProperty("nickname", r.get("neckName"));
                return jsonResult(true, "修改成功", null, null);
            }
            if (!user.get("upass").getAsString().equals(r.get("oldPassword"))) {
                return jsonResult(false, "原密码错误", null, null);
            }
            if (r.get("newPassword") == null || !r.get("newPassword").equals(r.get("confirmPassword"))) {
                return jsonResult(false, "两次输入的密码不一致", null, null);
            }
            user.addProperty("upass", r.get("newPassword"));
            return jsonResult(true, "修改成功", null, null);
        });
        server.on("personalCenterForAndroid/sendFeedback.action", r -> {
            JsonObject feedback = new JsonObject();
            feedback.addProperty("userid", r.getInt("userid"));
            feedback.addProperty("content", r.get("feedbackContent"));
            feedback.addProperty("tel", r.get("feedbackTel"));
            store.feedback.add(feedback);
            return jsonResult(true, "添加成功", null, null);
        });
        server.on("personalCenterForAndroid/showMessageList.action", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement m : store.seed.getAsJsonArray("messages")) {
                JsonObject message = m.getAsJsonObject();
                if (!message.has("userid") || message.get("userid").getAsInt() == r.getInt("userid")) {
                    rows.add(message);
                }
            }
            return jsonResult(true, null, page(rows, r.getInt("currentPage")), null);
        });
        server.on("mustlogin/giveConsumeListAnd.action", r -> jsonResult(true, null, records(paidOrders(store, r.getInt("userid"), r.get("shopid"))), null));
        server.on("mustlogin/giveCusCardListAnd.action", r -> {
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject order : paidOrders(store, r.getInt("userid"), r.get("shopid"))) {
                if ("combo".equals(order.get("kind").getAsString())) {
                    cards.add(order);
                }
            }
            return jsonResult(true, null, records(cards), null);
        });
        server.on("personalCenterForAndroid/showCollectList.action", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (String id : store.collections(r.getInt("userid"))) {
                JsonObject g = store.find("goods", "id", id);
                if ("product".equals(g.get("kind").getAsString()) == (r.getInt("collectType") == 1)) {
                    rows.add(CatalogueApi.row(server, g));
                }
            }
            return jsonResult(true, null, page(rows, r.getInt("currentPage")), null);
        });
        server.on("personalCenterForAndroid/showExperstList.action", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject q : questions(store, r.getInt("userid"))) {
                JsonObject row = new JsonObject();
                row.add("id", q.get("id"));
                row.add("title", q.get("title"));
                row.add("time", q.get("time"));
                rows.add(0, row);
            }
            return jsonResult(true, null, page(rows, r.getInt("currentPage")), null);
        });
        server.on("personalCenterForAndroid/showExpertDetail.action", r -> {
            JsonObject q = question(store, r);
            if (q == null) {
                return jsonResult(false, "问题不存在", null, null);
            }
            JsonObject data = new JsonObject();
            data.add("ask_content", q.get("content"));
            data.add("imageList", q.get("imageList"));
            data.add("reply", q.get("reply"));
            return jsonResult(true, null, data, null);
        });
        server.on("personalCenterForAndroid/addComment.action", r -> {
            JsonObject q = question(store, r);
            if (q == null || r.get("replyComment") == null || r.get("replyComment").isEmpty()) {
                return jsonResult(false, "回复失败", null, null);
            }
            JsonObject user = store.userById(r.getInt("userid"));
            JsonObject reply = new JsonObject();
            reply.addProperty("content", r.get("replyComment"));
            reply.addProperty("time", now());
            reply.addProperty("nickname", user.has("nickname") ? user.get("nickname").getAsString() : "");
            q.getAsJsonArray("reply").add(reply);
            return jsonResult(true, "回复成功", null, null);
        });
        server.on("personalCenterForAndroid/askExpertQuestion.action", r -> {
            if (store.userById(r.getInt("userid")) == null || r.get("askTitle") == null || r.get("askContent") == null) {
                return jsonResult(false, "提交失败", null, null);
            }
            JsonObject q = new JsonObject();
            q.addProperty("id", store.questions.size() + 1);
            q.addProperty("userid", r.getInt("userid"));
            q.addProperty("title", r.get("askTitle"));
            q.addProperty("content", r.get("askContent"));
            q.addProperty("time", now());
            JsonArray images = new JsonArray();
            for (byte[] image : r.files.getOrDefault("imageFile", new ArrayList<>())) {
                String path = "upload/ask" + q.get("id").getAsString() + "_" + images.size() + ".jpg";
                store.pictures.put(path, image);
                JsonObject entry = new JsonObject();
                entry.addProperty("imageUrl", path);
                images.add(entry);
            }
            q.add("imageList", images);
            q.add("reply", new JsonArray());
            store.questions.add(q);
            return jsonResult(true, "提交成功", null, null);
        });
    }

    /** The user's paid orders (paid, done or waiting to be consumed), in a shop or in all. */
    private static List<JsonObject> paidOrders(Store store, int userId, String shopId) {
        List<JsonObject> paid = new ArrayList<>();
        for (JsonObject order : store.orders) {
            int state = order.get("orderstate").getAsInt();
            if (order.get("userid").getAsInt() == userId && (state == 1 || state == 3 || state == 4)
                    && (shopId == null || shopId.equals(order.get("shopid").getAsString()))) {
                paid.add(order);
            }
        }
        return paid;
    }

    /** name, money and time of each order, newest first. */
    private static List<Map<String, Object>> records(List<JsonObject> orders) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject order : orders) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", order.get("productName").getAsString());
            row.put("money", order.get("totalamount").getAsString());
            row.put("time", order.get("ordertime").getAsString());
            rows.add(0, row);
        }
        return rows;
    }

    private static List<JsonObject> questions(Store store, int userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject q : store.questions) {
            if (q.get("userid").getAsInt() == userId) {
                mine.add(q);
            }
        }
        return mine;
    }

    private static JsonObject question(Store store, ShopServer.Request r) {
        for (JsonObject q : questions(store, r.getInt("userid"))) {
            if (q.get("id").getAsInt() == r.getInt("askExpertId")) {
                return q;
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}

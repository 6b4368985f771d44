/*
 * Part of the replacement shop server (see ShopServer): the real backend cannot be had here.
 */
package shopserver;

import com.google.gson.JsonObject;

import static shopserver.ShopServer.jsonResult;
import static shopserver.ShopServer.state;

/**
 * Log in, register, and reset a password with verification codes.
 */
class LoginApi {

    /**
     * Registers login, registration and password-reset handlers that find users by phone and
     * per_id. The logintoios handlers answer with state codes (1 for success, 0 or -1 for failure)
     * and the others with jsonResult. Registration and reset each need a code from newCode that
     * useCode then checks, under "register" or "reset".
     */
    static void register(ShopServer server) {
        final Store store = server.store;
        server.on("logintoios/toLoginUserAnd.action", r -> {
            JsonObject user = store.user(r.get("uphone"), r.getInt("per_id"));
            if (user == null) {
                return state(0, "该手机号未注册");
            }
            if (!user.get("upass").getAsString().equals(r.get("upass"))) {
                return state(-1, "密码错误");
            }
            java.util.Map<String, Object> result = state(1, "登录成功");
            result.put("userid", user.get("userid").getAsInt());
            return result;
        });
        server.on("logintoios/toCodeAction.action", r -> {
            if (store.user(r.get("uphone"), r.getInt("per_id")) != null) {
                return state(0, "该手机号已注册");
            }
            store.newCode("register", r.get("uphone"));
            return state(1, "验证码已发送");
        });
        server.on("logintoios/toRegUser.action", r -> {
            if (store.user(r.get("uphone"), r.getInt("per_id")) != null) {
                return state(0, "该手机号已注册");
            }
            if (!store.useCode("register", r.get("uphone"), r.get("ecode"))) {
                return state(0, "验证码错误");
            }
            store.addUser(r.get("uphone"), r.get("upass"), r.getInt("per_id"));
            return state(1, "注册成功");
        });
        server.on("personalCenterForAndroid/sendResetCode.action", r -> {
            if (store.user(r.get("uphone"), r.getInt("per_id")) == null) {
                return jsonResult(false, "该手机号未注册", null, null);
            }
            store.newCode("reset", r.get("uphone"));
            return jsonResult(true, "验证码已发送", null, null);
        });
        server.on("personalCenterForAndroid/resetPassword.action", r -> {
            JsonObject user = store.user(r.get("uphone"), r.getInt("per_id"));
            if (user == null || !store.useCode("reset", r.get("uphone"), r.get("ecode"))) {
                return jsonResult(false, "验证码错误", null, null);
            }
            user.addProperty("upass", r.get("upass"));
            return jsonResult(true, "密码已重置", null, null);
        });
    }
}

/*
 * Part of the API stand-in (see ApiServer): the accounts of data/account.json, their logins, SMS
 * codes, registration, password reset, third-party sign-in and its bindings, and the terms pages.
 */
package com.mitarel.quketang.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.UUID;

public class AccountApi implements ApiServer.Area {
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(ApiServer server) {
        server.route("User/login", r -> {
            JsonObject user = userByMobile(server, r.param("_username", ""));
            if (user == null || !user.get("password").getAsString().equals(r.param("_password", ""))) {
                return ApiServer.error("login_failed", "用户名或密码错误！");
            }
            return tokenResult(server, user);
        });
        server.route("Reg/requestSms", r -> {
            String mobile = r.param("to", "");
            if (!mobile.matches("1\\d{10}")) {
                return ApiServer.error("mobile_error", "手机号码格式不正确");
            }
            boolean registered = userByMobile(server, mobile) != null;
            if ("sms_registration".equals(r.param("sms_type", "")) && registered) {
                return ApiServer.error("mobile_registered", "该手机号已注册");
            }
            if ("sms_forget_password".equals(r.param("sms_type", "")) && !registered) {
                return ApiServer.error("mobile_not_found", "该手机号未注册");
            }
            sendSmsCode(server, mobile);
            JsonObject success = new JsonObject();
            success.addProperty("name", "sms_sent");
            success.addProperty("message", "验证码已发送到" + mobile);
            JsonObject reply = new JsonObject();
            reply.add("success", success);
            return reply;
        });
        server.route("Reg/oAuthBindMobileSendSms", r -> {
            String mobile = r.param("to", "");
            if (!mobile.matches("1\\d{10}")) {
                return ApiServer.error("mobile_error", "手机号码格式不正确");
            }
            sendSmsCode(server, mobile);
            JsonObject reply = new JsonObject();
            reply.addProperty("needRegister", userByMobile(server, mobile) == null);
            reply.addProperty("message", "验证码已发送到" + mobile);
            return reply;
        });
        server.route("Reg/mobileRegister", r -> {
            String mobile = r.param("mobile", "");
            if (!useSmsCode(server, mobile, r.param("sms_code", ""))) {
                return ApiServer.error("sms_code_error", "短信验证码错误");
            }
            if (userByMobile(server, mobile) != null) {
                return ApiServer.error("mobile_registered", "该手机号已注册");
            }
            JsonObject user = server.data.get("account").getAsJsonObject("newUser").deepCopy();
            int id = ApiServer.nextId(server.array("account", "users"));
            user.addProperty("id", id);
            user.addProperty("mobile", mobile);
            user.addProperty("password", r.param("password", ""));
            user.addProperty("truename", r.param("truename", ""));
            user.addProperty("nickname", r.param("truename", ""));
            user.addProperty("name", "user" + id);
            user.addProperty("createdTime", String.valueOf(System.currentTimeMillis() / 1000));
            server.array("account", "users").add(user);
            if (!r.param("platform", "").isEmpty() && !r.param("openId", "").isEmpty()) {
                bind(server, r, user);
            }
            return tokenResult(server, user);
        });
        server.route("Reg/oAuthBindMobile", r -> {
            String mobile = r.param("mobile", "");
            if (!useSmsCode(server, mobile, r.param("sms_code", ""))) {
                return ApiServer.error("sms_code_error", "短信验证码错误");
            }
            JsonObject user = userByMobile(server, mobile);
            if (user == null) {
                return ApiServer.error("mobile_not_found", "该手机号未注册");
            }
            bind(server, r, user);
            return tokenResult(server, user);
        });
        server.route("User/oauthLogin", r -> {
            JsonObject binding = binding(server, r.param("platform", ""), r.param("openId", ""), r.param("unionId", ""));
            JsonObject reply;
            if (binding == null) {
                reply = new JsonObject();
                reply.addProperty("needRegister", true);
            } else {
                reply = tokenResult(server, server.user(binding.get("userId").getAsInt()));
                reply.addProperty("needRegister", false);
            }
            return reply;
        });
        server.route("My/passwordReset", r -> {
            String mobile = r.param("mobile", "");
            if (!useSmsCode(server, mobile, r.param("sms_code", ""))) {
                return ApiServer.error("sms_code_error", "短信验证码错误");
            }
            JsonObject user = userByMobile(server, mobile);
            if (user == null) {
                return ApiServer.error("mobile_not_found", "该手机号未注册");
            }
            user.addProperty("password", r.param("password", ""));
            return tokenResult(server, user);
        });
        for (String page : new String[]{"serviceProtocol", "paymentProtocol"}) {
            server.route("/" + page, r -> server.data.get("account").getAsJsonObject("pages").get(page).getAsString());
        }
    }

    private static JsonObject userByMobile(ApiServer server, String mobile) {
        return ApiServer.find(server.array("account", "users"), "mobile", mobile);
    }

    /** Makes a new code for the mobile and keeps it (smsCodes), as the SMS would bring it. */
    private static void sendSmsCode(ApiServer server, String mobile) {
        JsonObject kept = ApiServer.find(server.array("account", "smsCodes"), "mobile", mobile);
        if (kept == null) {
            kept = new JsonObject();
            kept.addProperty("mobile", mobile);
            server.array("account", "smsCodes").add(kept);
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        kept.addProperty("code", code);
        // No text message goes out here; the code is only added to server.log, and a run reads it
        // from there to send back as sms_code.
        server.log.add("SMS to " + mobile + ": " + code);
    }

    /** Whether the code is the one kept for the mobile; a right code is used up. */
    private static boolean useSmsCode(ApiServer server, String mobile, String code) {
        for (Iterator<JsonElement> it = server.array("account", "smsCodes").iterator(); it.hasNext(); ) {
            JsonObject kept = it.next().getAsJsonObject();
            if (kept.get("mobile").getAsString().equals(mobile) && kept.get("code").getAsString().equals(code)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** The binding of a platform account (by its openId or unionId), or null. */
    private static JsonObject binding(ApiServer server, String platform, String openId, String unionId) {
        for (JsonElement e : server.array("account", "oauthBindings")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("platform").getAsString().equals(platform)
                    && (b.get("openId").getAsString().equals(openId)
                    || !unionId.isEmpty() && unionId.equals(b.get("unionId").getAsString()))) {
                return b;
            }
        }
        return null;
    }

    /** Binds the platform account of the request to the user, in place of an earlier binding. */
    private static void bind(ApiServer server, ApiServer.Request r, JsonObject user) {
        JsonObject old = binding(server, r.param("platform", ""), r.param("openId", ""), r.param("unionId", ""));
        if (old != null) {
            server.array("account", "oauthBindings").remove(old);
        }
        JsonObject b = new JsonObject();
        for (String field : new String[]{"platform", "openId", "unionId", "accessToken", "refreshToken", "authTime", "expiresTime"}) {
            b.addProperty(field, r.param(field, ""));
        }
        b.addProperty("userId", user.get("id").getAsInt());
        server.array("account", "oauthBindings").add(b);
    }

    /** A new login of the user: {token, user, site}. */
    static JsonObject tokenResult(ApiServer server, JsonObject user) {
        String token = UUID.randomUUID().toString();
        server.tokens.put(token, user.get("id").getAsInt());
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        result.add("user", server.publicUser(user));
        JsonObject site = new JsonObject();
        site.addProperty("name", "示例课堂");
        site.addProperty("url", server.host);
        result.add("site", site);
        return result;
    }
}

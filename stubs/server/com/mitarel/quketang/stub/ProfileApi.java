/*
 * Part of the API stand-in (see ApiServer): log out, the profile fields and the avatar of the
 * users of data/account.json, and the feedback kept in data/profile.json. An uploaded avatar is
 * kept by ApiServer.store and served from there.
 */
package com.mitarel.quketang.stub;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ProfileApi implements ApiServer.Area {
    /** The fields My/settingProfile may change; grade and birthday are numbers. */
    static final String[] PROFILE_FIELDS = {"nickname", "truename", "signature", "gender", "grade", "birthday",
            "city", "varcharField1", "varcharField2", "varcharField3"};

    @Override
    public void register(ApiServer server) {
        server.route("User/logout", r -> {
            if (r.userId() == 0) {
                return ApiServer.error("not_login", "用户未登录");
            }
            server.tokens.remove(r.token);
            return success("已退出登录");
        });
        server.route("My/settingProfile", r -> {
            JsonObject user = server.user(r.userId());
            if (user == null) {
                return ApiServer.error("not_login", "用户未登录");
            }
            JsonObject changed = new JsonObject();
            for (String field : PROFILE_FIELDS) {
                String value = r.params.get(field);
                if (value == null) {
                    continue;
                }
                if (field.equals("grade") || field.equals("birthday")) {
                    try {
                        changed.addProperty(field, Long.parseLong(value.trim()));
                    } catch (NumberFormatException e) {
                        return ApiServer.error("invalid_" + field, field + "格式不正确");
                    }
                } else {
                    changed.addProperty(field, value);
                }
            }
            if (changed.size() == 0) {
                return ApiServer.error("no_field", "没有要修改的资料");
            }
            for (String field : changed.keySet()) {
                user.add(field, changed.get(field));
            }
            return success("保存成功");
        });
        server.route("My/settingAvatarProfile", r -> {
            JsonObject user = server.user(r.userId());
            if (user == null) {
                return ApiServer.error("not_login", "用户未登录");
            }
            byte[] image = r.files.get("file");
            if (image == null || image.length == 0) {
                return ApiServer.error("no_file", "请选择图片");
            }
            if (!String.valueOf(r.userId()).equals(uploadTokenUser(r.param("token", "")))) {
                return ApiServer.error("invalid_token", "上传凭证无效");
            }
            String url = server.store("avatar" + r.userId(), image);
            JsonObject result = new JsonObject();
            for (String field : new String[]{"smallAvatar", "mediumAvatar", "largeAvatar", "avatar"}) {
                user.addProperty(field, url);
                if (!field.equals("avatar")) {
                    result.addProperty(field, url);
                }
            }
            return result;
        });
        server.route("About/feedback", r -> {
            String content = r.param("content", "");
            String contact = r.param("contact", "");
            if (content.trim().isEmpty() || contact.trim().isEmpty()) {
                return ApiServer.error("empty_field", "请填写反馈内容和联系方式");
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("userId", r.userId());
            for (String field : new String[]{"content", "contact", "platform", "device", "version"}) {
                feedback.addProperty(field, r.params.get(field));
            }
            feedback.addProperty("createdTime", System.currentTimeMillis() / 1000);
            server.array("profile", "feedbacks").add(feedback);
            return success("提交成功");
        });
    }


    /** The user id an upload token (StringUtil.genUploadToken: base64 of "id|tmp|image|…") was made for. */
    private static String uploadTokenUser(String token) {
        try {
            return new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8).split("\\|")[0];
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** The reply HandlerResult reads as done: {"success":{"name":"ok","message":..}}. */
    static JsonObject success(String message) {
        JsonObject success = new JsonObject();
        success.addProperty("name", "ok");
        success.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("success", success);
        return reply;
    }
}

/*
 * Part of the API stand-in (see ApiServer): the accounts of data/account.json and their logins.
 */
package com.mitarel.quketang.stub;

import com.google.gson.JsonObject;

import java.util.UUID;

public class AccountApi implements ApiServer.Area {

    @Override
    public void register(ApiServer server) {
        server.route("User/login", r -> {
            JsonObject user = ApiServer.find(server.array("account", "users"), "mobile", r.param("_username", ""));
            if (user == null || !user.get("password").getAsString().equals(r.param("_password", ""))) {
                return ApiServer.error("login_failed", "用户名或密码错误！");
            }
            return tokenResult(server, user);
        });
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

/*
 * Part of the API stand-in (see ApiServer): the micro videos of data/video.json, listed by tag
 * (Quketang/explore), and each video's page on the school's site (/quketang/tv/<id>), the page
 * the app plays (a video's tvLink) and shares.
 */
package com.mitarel.quketang.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class VideoApi implements ApiServer.Area {
    private static final int LIMIT = 10;

    @Override
    public void register(ApiServer server) {
        server.route("Quketang/explore", r -> explore(server, r));
        for (JsonElement e : server.array("video", "videos")) {
            JsonObject video = e.getAsJsonObject();
            server.route("/quketang/tv/" + video.get("id").getAsInt(), r -> page(video));
        }
    }

    /**
     * The videos with the tag (all without one), limit from start, with the total; each with its
     * favourite count and whether the caller has it among their favourites.
     */
    private static JsonObject explore(ApiServer server, ApiServer.Request request) {
        String tag = request.param("tag", null);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.array("video", "videos")) {
            JsonObject video = e.getAsJsonObject();
            if (tag == null || video.getAsJsonArray("tags").contains(new JsonPrimitive(tag))) {
                list.add(video);
            }
        }
        int start = request.intParam("start", 0);
        int limit = request.intParam("limit", LIMIT);
        JsonArray data = new JsonArray();
        for (JsonElement e : ApiServer.page(list, start, limit)) {
            JsonObject video = e.getAsJsonObject().deepCopy();
            int favorites = 0;
            boolean mine = false;
            for (JsonElement f : server.array("video", "videoFavorites")) {
                JsonObject favorite = f.getAsJsonObject();
                if (favorite.get("videoId").getAsInt() == video.get("id").getAsInt()) {
                    favorites++;
                    mine |= favorite.get("userId").getAsInt() == request.userId();
                }
            }
            video.addProperty("favoriteNum", favorites);
            video.addProperty("hasFavorite", mine ? 1 : 0);
            data.add(video);
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        result.addProperty("start", start);
        result.addProperty("limit", limit);
        result.addProperty("total", list.size());
        return result;
    }

    /** The video's page: its title, the player with the cover as poster, and its text. */
    private static String page(JsonObject video) {
        return "<html><head><meta charset=\"utf-8\"><title>" + video.get("title").getAsString() + "</title></head><body>"
                + "<h1>" + video.get("title").getAsString() + "</h1>"
                + "<video controls width=\"100%\" poster=\"" + video.get("cover").getAsString() + "\"></video>"
                + video.get("content").getAsString() + "</body></html>";
    }
}

/*
 * Part of the API stand-in (see ApiServer): the works (homework) of data/work.json: the works
 * square and its banner, a work with its tutor review, favourites, comments, and submitting or
 * editing a work with its cover and images (stored under files/uploads, served at /files/uploads).
 */
package com.mitarel.quketang.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorkApi implements ApiServer.Area {
    private static final String IMG = "*img*XX_";

    /** Per work being uploaded: how many images its content still waits for. */
    private final Map<Integer, Integer> pendingImages = new HashMap<>();
    /** Per work being uploaded: the status it gets once its last image is stored. */
    private final Map<Integer, String> pendingStatus = new HashMap<>();

    @Override
    public void register(ApiServer server) {
        pendingImages.clear();
        pendingStatus.clear();
        server.route("Homework/getHomeworkBanner", r -> server.array("work", "banners"));
        server.route("Homework/getHomeworkList", r -> square(server, r));
        server.route("Homework/getHomeworkById", r -> work(server, r));
        server.route("Homework/getHomeworkCommentById", r -> review(server, r));
        server.route("Homework/favorite", r -> favorite(server, r, true));
        server.route("Homework/unfavorite", r -> favorite(server, r, false));
        server.route("Homework/getDiscussion", r -> discussions(server, r));
        server.route("Homework/discuss", r -> discuss(server, r));
        server.route("Homework/discussDelete", r -> discussDelete(server, r));
        server.route("Homework/uploadHomeworkContent", r -> uploadContent(server, r));
        server.route("Homework/uploadHomeworkImg", r -> uploadImage(server, r));
    }

    /** The published works, newest first, a page from start: HomeworkResult. */
    private static JsonObject square(ApiServer server, ApiServer.Request request) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.array("work", "works")) {
            if ("normal".equals(e.getAsJsonObject().get("status").getAsString())) {
                list.add(withUserState(server, e.getAsJsonObject(), request.userId()));
            }
        }
        list.sort(Comparator.comparingLong((JsonObject w) -> w.get("createdTime").getAsLong())
                .thenComparingInt(w -> w.get("id").getAsInt()).reversed());
        return ApiServer.listResult(request, list, "homework");
    }

    /**
     * One work, read both as HomeworkItem (cover, author, hasFavorite...) and as Homework
     * (coverImg). A draft is seen by its author only.
     */
    private static Object work(ApiServer server, ApiServer.Request request) {
        JsonObject work = ApiServer.find(server.array("work", "works"), "id", request.intParam("homeworkId", 0));
        if (work == null || (!"normal".equals(work.get("status").getAsString())
                && work.get("userId").getAsInt() != request.userId())) {
            return ApiServer.error("not_found", "作品不存在");
        }
        return withUserState(server, work, request.userId());
    }

    /** A copy of the work with its author and the user's favourite. */
    private static JsonObject withUserState(ApiServer server, JsonObject work, int userId) {
        JsonObject copy = work.deepCopy();
        copy.add("author", server.author(work.get("userId").getAsInt()));
        copy.addProperty("hasFavorite", favoriteOf(server, userId, work.get("id").getAsInt()) == null ? 0 : 1);
        return copy;
    }

    /** Counts a top-level comment more or less on the work. */
    private static void countDiscussion(ApiServer server, JsonObject discuss, int change) {
        if (discuss.get("parentId").getAsInt() == 0) {
            JsonObject work = ApiServer.find(server.array("work", "works"), "id", discuss.get("worksId").getAsInt());
            work.addProperty("discussionCount", work.get("discussionCount").getAsInt() + change);
        }
    }

    private static JsonObject favoriteOf(ApiServer server, int userId, int workId) {
        for (JsonElement e : server.array("work", "workFavorites")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("userId").getAsInt() == userId && f.get("homeworkId").getAsInt() == workId) {
                return f;
            }
        }
        return null;
    }

    /** The tutor's review of a work, for its author only: HomeworkCommentResult. */
    private static JsonObject review(ApiServer server, ApiServer.Request request) {
        int id = request.intParam("homeworkId", 0);
        JsonObject work = ApiServer.find(server.array("work", "works"), "id", id);
        JsonArray comments = new JsonArray();
        if (work != null && work.get("userId").getAsInt() == request.userId()) {
            for (JsonElement e : server.array("work", "reviews")) {
                if (e.getAsJsonObject().get("homeworkId").getAsInt() == id) {
                    comments.add(e);
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("start", 0);
        result.addProperty("limit", comments.size());
        result.addProperty("total", comments.size());
        result.add("comments", comments);
        return result;
    }

    /** Adds or removes the user's favourite of the work (param workId): HomeworkStatus. */
    private static Object favorite(ApiServer server, ApiServer.Request request, boolean add) {
        int userId = request.userId();
        int workId = request.intParam("workId", 0);
        if (userId == 0) {
            return ApiServer.error("not_login", "请先登录");
        }
        if (ApiServer.find(server.array("work", "works"), "id", workId) == null) {
            return ApiServer.error("not_found", "作品不存在");
        }
        JsonObject favorite = favoriteOf(server, userId, workId);
        if (add && favorite == null) {
            favorite = new JsonObject();
            favorite.addProperty("userId", userId);
            favorite.addProperty("homeworkId", workId);
            server.array("work", "workFavorites").add(favorite);
        } else if (!add && favorite != null) {
            server.array("work", "workFavorites").remove(favorite);
        }
        JsonObject status = new JsonObject();
        status.addProperty("status", 1);
        return status;
    }

    /** A work's comments, newest first, each with its replies: HomeworkDiscussResult. */
    private static JsonObject discussions(ApiServer server, ApiServer.Request request) {
        int id = request.intParam("homeworkId", 0);
        List<JsonObject> top = new ArrayList<>();
        for (JsonElement e : server.array("work", "discussions")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("worksId").getAsInt() == id && d.get("parentId").getAsInt() == 0) {
                top.add(0, discussion(server, d));
            }
        }
        return ApiServer.listResult(request, top, "discussData");
    }

    /** The comment as HomeworkDiscuss: with its user and its replies, oldest first. */
    private static JsonObject discussion(ApiServer server, JsonObject stored) {
        JsonObject copy = stored.deepCopy();
        copy.add("user", server.author(stored.get("userId").getAsInt()));
        JsonArray replies = new JsonArray();
        for (JsonElement e : server.array("work", "discussions")) {
            if (e.getAsJsonObject().get("parentId").getAsInt() == stored.get("id").getAsInt()) {
                replies.add(discussion(server, e.getAsJsonObject()));
            }
        }
        copy.add("replies", replies);
        return copy;
    }

    /** A new comment, or a reply to the comment parentId (params workId, content): HomeworkDiscuss. */
    private static Object discuss(ApiServer server, ApiServer.Request request) {
        int userId = request.userId();
        int workId = request.intParam("workId", 0);
        int parentId = request.intParam("parentId", 0);
        JsonArray all = server.array("work", "discussions");
        if (userId == 0) {
            return ApiServer.error("not_login", "请先登录");
        }
        if (ApiServer.find(server.array("work", "works"), "id", workId) == null) {
            return ApiServer.error("not_found", "作品不存在");
        }
        if (request.param("content", "").trim().isEmpty()) {
            return ApiServer.error("empty_content", "请输入评论");
        }
        if (parentId != 0) {
            JsonObject parent = ApiServer.find(all, "id", parentId);
            if (parent == null || parent.get("worksId").getAsInt() != workId) {
                return ApiServer.error("not_found", "评论不存在");
            }
        }
        JsonObject discuss = new JsonObject();
        discuss.addProperty("id", ApiServer.nextId(all));
        discuss.addProperty("worksId", workId);
        discuss.addProperty("userId", userId);
        discuss.addProperty("parentId", parentId);
        discuss.addProperty("content", request.param("content", ""));
        discuss.addProperty("createdTime", System.currentTimeMillis() / 1000);
        all.add(discuss);
        countDiscussion(server, discuss, 1);
        return discussion(server, discuss);
    }

    /** Deletes the user's own comment (param discussId) with its replies: HandlerResult. */
    private static Object discussDelete(ApiServer server, ApiServer.Request request) {
        JsonArray all = server.array("work", "discussions");
        JsonObject discuss = ApiServer.find(all, "id", request.intParam("discussId", 0));
        if (discuss == null) {
            return ApiServer.error("not_found", "评论不存在");
        }
        if (request.userId() == 0 || discuss.get("userId").getAsInt() != request.userId()) {
            return ApiServer.error("not_allowed", "只能删除自己的评论");
        }
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getAsJsonObject().get("parentId").getAsInt() == discuss.get("id").getAsInt()) {
                all.remove(i);
            }
        }
        all.remove(discuss);
        countDiscussion(server, discuss, -1);
        JsonObject success = new JsonObject();
        success.addProperty("name", "success");
        success.addProperty("message", "删除成功");
        JsonObject result = new JsonObject();
        result.add("success", success);
        return result;
    }

    /**
     * A new work or the user's own uncommented work (homeworkId) gets its title, content, cover
     * and status. The content holds a placeholder "*img*XX_n" per image to come; with none the
     * reply's index is -1 (done), else the images follow through uploadHomeworkImg.
     */
    private Object uploadContent(ApiServer server, ApiServer.Request request) throws IOException {
        int userId = request.userId();
        if (userId == 0) {
            return ApiServer.error("not_login", "请先登录");
        }
        String title = request.param("title", "").trim();
        if (title.isEmpty()) {
            return ApiServer.error("empty_title", "请输入作品标题");
        }
        JsonArray works = server.array("work", "works");
        JsonObject work;
        if (request.params.containsKey("homeworkId")) {
            work = ApiServer.find(works, "id", request.intParam("homeworkId", 0));
            if (work == null || work.get("userId").getAsInt() != userId) {
                return ApiServer.error("not_found", "作品不存在");
            }
            if (work.get("isComment").getAsInt() != 0) {
                return ApiServer.error("commented", "导师已点评的作品不能修改");
            }
        } else {
            if (!request.files.containsKey("file")) {
                return ApiServer.error("no_cover", "请上传作品封面图片");
            }
            work = newWork(server, userId, request.intParam("challengeId", 0));
            works.add(work);
        }
        int id = work.get("id").getAsInt();
        work.addProperty("title", title);
        work.addProperty("content", request.param("content", ""));
        if (request.files.containsKey("file")) {
            String url = server.store("work" + id + "_cover", request.files.get("file"));
            work.addProperty("cover", url);
            JsonObject coverImg = new JsonObject();
            coverImg.addProperty("small", url);
            coverImg.addProperty("middle", url);
            coverImg.addProperty("large", url);
            work.add("coverImg", coverImg);
        }
        String status = "true".equals(request.param("isDraft", "")) ? "draft" : "normal";
        int images = 0;
        while (work.get("content").getAsString().contains(IMG + (images + 1))) {
            images++;
        }
        JsonObject result = new JsonObject();
        result.addProperty("homeworkId", id);
        if (images == 0) {
            work.addProperty("status", status);
            result.addProperty("index", -1);
        } else {
            pendingImages.put(id, images);
            pendingStatus.put(id, status);
            result.addProperty("index", 0);
        }
        return result;
    }

    /** A work for the challenge, with the challenge's title and its course of data/course.json. */
    private static JsonObject newWork(ApiServer server, int userId, int challengeId) {
        JsonArray works = server.array("work", "works");
        JsonObject work = new JsonObject();
        work.addProperty("id", ApiServer.nextId(works));
        work.addProperty("createdTime", String.valueOf(System.currentTimeMillis() / 1000));
        work.addProperty("challengeId", challengeId);
        JsonObject challenge = ApiServer.find(server.array("course", "challenges"), "id", challengeId);
        if (challenge != null) {
            work.add("challengeTitle", challenge.get("title"));
            work.add("courseId", challenge.get("courseId"));
            JsonObject course = ApiServer.find(server.array("course", "courses"), "id", challenge.get("courseId").getAsInt());
            if (course != null) {
                work.add("courseName", course.get("title"));
                work.add("courseTitle", course.get("title"));
            }
        }
        work.addProperty("userId", userId);
        work.addProperty("status", "temp");
        work.addProperty("isComment", 0);
        work.addProperty("discussionCount", 0);
        return work;
    }

    /**
     * Stores image number index of the work being uploaded in place of its placeholder; the reply
     * names that index, or -1 after the last one, when the work gets its status.
     */
    private Object uploadImage(ApiServer server, ApiServer.Request request) throws IOException {
        int id = request.intParam("homeworkId", 0);
        int index = request.intParam("index", 0);
        JsonObject work = ApiServer.find(server.array("work", "works"), "id", id);
        if (work == null || work.get("userId").getAsInt() != request.userId() || !pendingImages.containsKey(id)) {
            return ApiServer.error("not_found", "作品不存在");
        }
        if (!request.files.containsKey("file") || index < 1 || index > pendingImages.get(id)) {
            return ApiServer.error("no_image", "图片上传失败");
        }
        String url = server.store("work" + id + "_" + index, request.files.get("file"));
        String content = work.get("content").getAsString();
        work.addProperty("content", content.replaceAll(Pattern.quote(IMG + index) + "(?!\\d)",
                Matcher.quoteReplacement("<img src='" + url + "'>")));
        JsonObject result = new JsonObject();
        result.addProperty("homeworkId", id);
        if (index == pendingImages.get(id)) {
            work.addProperty("status", pendingStatus.remove(id));
            pendingImages.remove(id);
            result.addProperty("index", -1);
        } else {
            result.addProperty("index", index);
        }
        return result;
    }
}

/*
 * Part of the API stand-in (see ApiServer): the course home (banners, the three course lists),
 * the app's update info, and the course page with its challenges, favourites, reviews, series
 * (combos) and lesson media, from data/course.json (works are read from data/work.json).
 */
package com.mitarel.quketang.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CourseApi implements ApiServer.Area {
    private static final int EXPLORE_LIMIT = 10;

    @Override
    public void register(ApiServer server) {
        server.route("School/getSchoolBanner", r -> server.array("course", "banners"));
        server.route("About/loadAppUpdateInfo", r -> server.data.get("course").get("app"));
        // the page the update's link opens
        server.route("/download", r -> {
            JsonObject app = server.data.get("course").getAsJsonObject("app");
            return "<html><body><h3>新版本 " + app.get("androidVersion").getAsString() + "</h3><p>"
                    + app.get("updateInfo").getAsString().replace("##", "<br>") + "</p></body></html>";
        });
        server.route("Course/getPremiumCourses", r -> explore(server, r, "premium"));
        server.route("Course/getExperienceCourses", r -> explore(server, r, "experience"));
        server.route("Course/getFreeCourses", r -> explore(server, r, "openLive"));
        server.route("Course/getCourseAndChallengesAttachWorkStatus", r -> courseDetails(server, r));
        server.route("Course/favoriteCourse", r -> favorite(server, r, true));
        server.route("Course/unFavoriteCourse", r -> favorite(server, r, false));
        server.route("Course/getCourseHomeworkOthers", r -> courseWorks(server, r));
        server.route("Course/getReviews", r -> reviews(server, r));
        server.route("Course/getReview", r -> {
            JsonObject review = ApiServer.find(server.array("course", "reviews"), "id", r.intParam("reviewId", 0));
            if (review == null) {
                return ApiServer.error("not_found", "没有找到这条评论");
            }
            JsonObject result = new JsonObject();
            result.add("data", reviewFor(server, review));
            return result;
        });
        server.route("Course/review", r -> writeReview(server, r));
        server.route("Course/getCourseMediaUri", r -> {
            JsonObject course = ApiServer.find(server.array("course", "courses"), "id", r.intParam("courseId", 0));
            if (course == null) {
                return ApiServer.error("not_found", "没有找到这个课程");
            }
            JsonObject result = new JsonObject();
            result.addProperty("courseUri", course.has("mediaUri") ? course.get("mediaUri").getAsString() : "");
            return result;
        });
        server.route("Combo/show", r -> combos(server, r));
        server.route("Challenge/getChallengeLiveLesson", r -> liveLesson(server, r));
        server.route("Challenge/challengeWorkExplore", r -> challengeWorks(server, r));
        // the live rooms the live lessons open in a web view
        for (JsonElement c : server.array("course", "challenges")) {
            for (JsonElement m : c.getAsJsonObject().getAsJsonArray("medias")) {
                JsonObject media = m.getAsJsonObject();
                if ("live".equals(media.get("type").getAsString())) {
                    String page = "<html><body><h3>直播间：" + media.get("title").getAsString() + "</h3></body></html>";
                    server.route("/live/" + media.get("id").getAsInt(), r -> page);
                }
            }
        }
    }

    /**
     * The courses of a type, ten from the cursor exploreStart, and the cursor of the next ten.
     */
    private static JsonObject explore(ApiServer server, ApiServer.Request request, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.array("course", "courses")) {
            if (type.equals(e.getAsJsonObject().get("type").getAsString())) {
                list.add(e.getAsJsonObject());
            }
        }
        int start = request.intParam("exploreStart", 0);
        JsonArray courses = ApiServer.page(list, start, EXPLORE_LIMIT);
        JsonObject result = new JsonObject();
        result.addProperty("exploreType", type);
        result.addProperty("exploreStart", start + courses.size());
        result.add("courses", courses);
        return result;
    }

    /**
     * The course page: the course with the user's membership, favourite and review, its
     * challenges with the user's work on each, its teachers and the series it belongs to.
     * An unknown course gives no course.
     */
    private static JsonObject courseDetails(ApiServer server, ApiServer.Request request) {
        JsonObject result = new JsonObject();
        JsonObject course = ApiServer.find(server.array("course", "courses"), "id", request.intParam("courseId", 0));
        if (course != null) {
            result.add("course", courseFor(server, course, request.userId()));
            result.addProperty("userFavorited", result.getAsJsonObject("course").get("hasFavorited").getAsBoolean());
        }
        return result;
    }

    private static JsonObject courseFor(ApiServer server, JsonObject course, int userId) {
        JsonObject c = course.deepCopy();
        int id = c.get("id").getAsInt();
        boolean member = has(server.array("course", "members"), userId, "courseId", id);
        c.addProperty("isTermMember", member);
        c.addProperty("hasFavorited", has(server.array("course", "courseFavorites"), userId, "courseId", id));
        int count = 0;
        int mine = 0;
        for (JsonElement e : server.array("course", "reviews")) {
            JsonObject review = e.getAsJsonObject();
            if (review.get("courseId").getAsInt() == id) {
                count++;
                if (userId > 0 && review.get("userId").getAsInt() == userId) {
                    mine = review.get("id").getAsInt();
                }
            }
        }
        c.addProperty("reviewsCount", count);
        c.addProperty("myReviewId", mine);
        // enrolment closes when the course has finished
        boolean open = !"finished".equals(c.get("conductStatus").getAsString());
        JsonObject join = new JsonObject();
        join.addProperty("available", open);
        join.addProperty("message", !open ? "已截止报名" : c.get("price").getAsDouble() == 0 ? "免费加入" : "立即购买");
        c.add("joinBtnStatus", join);
        JsonArray teachers = new JsonArray();
        JsonObject teacher = c.has("userId") ? server.user(c.get("userId").getAsInt()) : null;
        if (teacher != null) {
            JsonObject t = new JsonObject();
            for (String field : new String[]{"id", "nickname", "title", "avatar"}) {
                t.add(field, teacher.get(field));
            }
            teachers.add(t);
        }
        c.add("teachers", teachers);
        JsonArray challenges = new JsonArray();
        for (JsonElement e : server.array("course", "challenges")) {
            if (e.getAsJsonObject().get("courseId").getAsInt() == id) {
                challenges.add(challengeFor(server, e.getAsJsonObject(), userId, member));
            }
        }
        c.add("challenges", challenges);
        JsonArray combos = new JsonArray();
        for (JsonElement e : server.array("course", "combos")) {
            if (e.getAsJsonObject().getAsJsonArray("batchIds").contains(new JsonPrimitive(id))) {
                combos.add(comboFor(server, e.getAsJsonObject(), userId));
            }
        }
        c.add("combos", combos);
        return c;
    }

    /**
     * A challenge with its lesson (the first media), the students who handed in a work, and the
     * user's own latest work on it and whether it may hand one in.
     */
    private static JsonObject challengeFor(ApiServer server, JsonObject challenge, int userId, boolean member) {
        JsonObject c = challenge.deepCopy();
        int id = c.get("id").getAsInt();
        JsonArray medias = c.getAsJsonArray("medias");
        if (medias.size() > 0) {
            c.add("lesson", medias.get(0));
        }
        JsonObject mine = null;
        JsonArray finished = new JsonArray();
        Set<Integer> seen = new HashSet<>();
        for (JsonElement e : server.array("work", "works")) {
            JsonObject work = e.getAsJsonObject();
            if (work.get("challengeId").getAsInt() != id) {
                continue;
            }
            int author = work.get("userId").getAsInt();
            if (userId > 0 && author == userId && (mine == null || work.get("id").getAsInt() > mine.get("id").getAsInt())) {
                mine = work;
            }
            if ("normal".equals(work.get("status").getAsString()) && seen.add(author) && server.user(author) != null) {
                finished.add(server.publicUser(server.user(author)));
            }
        }
        c.add("finishedStudents", finished);
        c.addProperty("finishedStudentsCount", finished.size());
        c.addProperty("workId", mine == null ? "" : mine.get("id").getAsString());
        String status = mine == null ? null : mine.get("status").getAsString();
        if (status != null) {
            c.addProperty("workStatus", status);
        }
        c.addProperty("finishStatus", !"normal".equals(status) ? "unfinished"
                : mine.has("isComment") && mine.get("isComment").getAsInt() == 1 ? "finished" : "uncomment");
        c.addProperty("canSubmitWork", member && "unlock".equals(c.get("scheduleStatus").getAsString()));
        return c;
    }

    /** A series with its batches (the courses of batchIds); "bought" once the user is in all of them. */
    private static JsonObject comboFor(ApiServer server, JsonObject combo, int userId) {
        JsonObject c = combo.deepCopy();
        JsonArray batch = new JsonArray();
        boolean bought = userId > 0;
        for (JsonElement e : c.remove("batchIds").getAsJsonArray()) {
            JsonObject course = ApiServer.find(server.array("course", "courses"), "id", e.getAsInt());
            JsonObject b = new JsonObject();
            b.add("id", course.get("id"));
            b.add("title", course.get("title"));
            b.add("cover", course.get("coverImg"));
            b.add("summary", course.get("summary"));
            b.add("startTime", course.get("startTimeSec"));
            b.add("endTime", course.get("endTimeSec"));
            b.add("originPrice", course.get("price"));
            batch.add(b);
            bought &= has(server.array("course", "members"), userId, "courseId", e.getAsInt());
        }
        c.add("batch", batch);
        if (bought) {
            c.addProperty("comboStatus", "bought");
        }
        return c;
    }

    /** The series a course belongs to (targetType course), or one series (targetType combo). */
    private static Object combos(ApiServer server, ApiServer.Request request) {
        String type = request.param("targetType", "");
        int id = request.intParam("targetId", 0);
        if (!type.equals("course") && !type.equals("combo")) {
            return ApiServer.error("bad_target", "未知的系列类型");
        }
        JsonArray combos = new JsonArray();
        for (JsonElement e : server.array("course", "combos")) {
            JsonObject combo = e.getAsJsonObject();
            if (type.equals("course") ? combo.getAsJsonArray("batchIds").contains(new JsonPrimitive(id))
                    : combo.get("id").getAsInt() == id) {
                combos.add(comboFor(server, combo, request.userId()));
            }
        }
        JsonObject result = new JsonObject();
        result.add("combos", combos);
        return result;
    }

    /** Adds or removes the user's favourite of the course; true when done. */
    private static Object favorite(ApiServer server, ApiServer.Request request, boolean add) {
        int userId = request.userId();
        int courseId = request.intParam("courseId", 0);
        if (userId == 0) {
            return ApiServer.error("not_login", "请先登录");
        }
        if (ApiServer.find(server.array("course", "courses"), "id", courseId) == null) {
            return ApiServer.error("not_found", "没有找到这个课程");
        }
        JsonArray favorites = server.array("course", "courseFavorites");
        for (int i = favorites.size() - 1; i >= 0; i--) {
            JsonObject f = favorites.get(i).getAsJsonObject();
            if (f.get("userId").getAsInt() == userId && f.get("courseId").getAsInt() == courseId) {
                favorites.remove(i);
            }
        }
        if (add) {
            JsonObject f = new JsonObject();
            f.addProperty("userId", userId);
            f.addProperty("courseId", courseId);
            favorites.add(f);
        }
        return true;
    }

    /** The handed-in works of other students of the course, newest first, paged. */
    private static JsonObject courseWorks(ApiServer server, ApiServer.Request request) {
        int courseId = request.intParam("courseId", 0);
        int userId = request.userId();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.array("work", "works")) {
            JsonObject work = e.getAsJsonObject();
            if (work.get("courseId").getAsInt() == courseId && work.get("userId").getAsInt() != userId
                    && "normal".equals(work.get("status").getAsString())) {
                list.add(workFor(server, work, userId));
            }
        }
        list.sort(Comparator.comparingLong((JsonObject w) -> w.get("createdTime").getAsLong()).reversed());
        return ApiServer.listResult(request, list, "data");
    }

    /** The challenge and its handed-in works, newest first, paged. */
    private static Object challengeWorks(ApiServer server, ApiServer.Request request) {
        int userId = request.userId();
        JsonObject challenge = ApiServer.find(server.array("course", "challenges"), "id", request.intParam("challengeId", 0));
        if (challenge == null) {
            return ApiServer.error("not_found", "没有找到这个挑战");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.array("work", "works")) {
            JsonObject work = e.getAsJsonObject();
            if (work.get("challengeId").getAsInt() == challenge.get("id").getAsInt()
                    && "normal".equals(work.get("status").getAsString())) {
                list.add(workFor(server, work, userId));
            }
        }
        list.sort(Comparator.comparingLong((JsonObject w) -> w.get("createdTime").getAsLong()).reversed());
        boolean member = has(server.array("course", "members"), userId, "courseId", challenge.get("courseId").getAsInt());
        JsonObject result = new JsonObject();
        result.add("work", ApiServer.listResult(request, list, "data"));
        result.add("challenge", challengeFor(server, challenge, userId, member));
        return result;
    }

    /**
     * What plays a lesson media of the course, for its students: a live room (type "duobei", a
     * web page) while live or as replay, the video of a recorded lesson, or no url while the
     * replay is made.
     */
    private static Object liveLesson(ApiServer server, ApiServer.Request request) {
        int courseId = request.intParam("courseId", 0);
        if (request.userId() == 0) {
            return ApiServer.error("not_login", "请先登录");
        }
        if (!has(server.array("course", "members"), request.userId(), "courseId", courseId)) {
            return ApiServer.error("not_member", "你不是本课程学员，请先加入课程");
        }
        for (JsonElement c : server.array("course", "challenges")) {
            if (c.getAsJsonObject().get("courseId").getAsInt() != courseId) {
                continue;
            }
            JsonObject media = ApiServer.find(c.getAsJsonObject().getAsJsonArray("medias"), "id", request.intParam("mediaId", 0));
            if (media != null) {
                JsonObject result = new JsonObject();
                boolean live = "live".equals(media.get("type").getAsString());
                boolean converting = live && "liveEnd".equals(media.get("liveStatus").getAsString());
                result.addProperty("type", live ? "duobei" : "video");
                result.addProperty("mediaConvertStatus", converting ? "doing" : "success");
                result.addProperty("url", converting ? "" : media.get("mediaUri").getAsString());
                return result;
            }
        }
        return ApiServer.error("not_found", "没有找到这节课");
    }

    /** The reviews of a course, newest first, paged. */
    private static JsonObject reviews(ApiServer server, ApiServer.Request request) {
        int courseId = request.intParam("courseId", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.array("course", "reviews")) {
            if (e.getAsJsonObject().get("courseId").getAsInt() == courseId) {
                list.add(reviewFor(server, e.getAsJsonObject()));
            }
        }
        list.sort(Comparator.comparingLong((JsonObject r) -> r.get("createdTime").getAsLong())
                .thenComparingInt(r -> r.get("id").getAsInt()).reversed());
        return ApiServer.listResult(request, list, "data");
    }

    /**
     * A student's review of the course, with a rating of 1 to 5 and some text; a second review
     * of the same course replaces the first.
     */
    private static Object writeReview(ApiServer server, ApiServer.Request request) {
        int userId = request.userId();
        int courseId = request.intParam("courseId", 0);
        if (userId == 0) {
            return ApiServer.error("not_login", "请先登录");
        }
        if (!has(server.array("course", "members"), userId, "courseId", courseId)) {
            return ApiServer.error("not_member", "只有课程学员才能评价课程");
        }
        String content = request.param("content", "").trim();
        double rating;
        try {
            rating = Double.parseDouble(request.param("rating", "0"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (content.isEmpty()) {
            return ApiServer.error("content_empty", "请填写评论或建议内容");
        }
        if (rating < 1 || rating > 5) {
            return ApiServer.error("rating_invalid", "请给课程打星评分");
        }
        JsonArray reviews = server.array("course", "reviews");
        JsonObject review = null;
        for (JsonElement e : reviews) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("courseId").getAsInt() == courseId && r.get("userId").getAsInt() == userId) {
                review = r;
            }
        }
        if (review == null) {
            review = new JsonObject();
            review.addProperty("id", ApiServer.nextId(reviews));
            review.addProperty("courseId", courseId);
            review.addProperty("userId", userId);
            reviews.add(review);
        }
        review.addProperty("rating", rating);
        review.addProperty("content", content);
        review.addProperty("createdTime", System.currentTimeMillis() / 1000);
        return reviewFor(server, review);
    }

    private static JsonObject reviewFor(ApiServer server, JsonObject review) {
        JsonObject r = review.deepCopy();
        r.add("user", server.author(r.remove("userId").getAsInt()));
        return r;
    }

    /** A work as a list shows it: with its author and whether the user favours it. */
    private static JsonObject workFor(ApiServer server, JsonObject work, int userId) {
        JsonObject w = work.deepCopy();
        w.add("author", server.author(w.get("userId").getAsInt()));
        boolean favorite = false;
        for (JsonElement e : server.array("work", "workFavorites")) {
            JsonObject f = e.getAsJsonObject();
            favorite |= f.get("userId").getAsInt() == userId && f.get("homeworkId").getAsInt() == w.get("id").getAsInt();
        }
        w.addProperty("hasFavorite", favorite ? 1 : 0);
        return w;
    }


    /** Whether the array of {userId, key} pairs holds the pair (user id 0 holds none). */
    private static boolean has(JsonArray pairs, int userId, String key, int id) {
        for (JsonElement e : pairs) {
            JsonObject pair = e.getAsJsonObject();
            if (userId > 0 && pair.get("userId").getAsInt() == userId && pair.get(key).getAsInt() == id) {
                return true;
            }
        }
        return false;
    }
}

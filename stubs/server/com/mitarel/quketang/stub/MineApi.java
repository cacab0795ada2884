/*
 * Part of the API stand-in (see ApiServer): a learner's own pages (courses, works, medals,
 * challenges, schedule, favourites, notifications and private letters), from data/mine.json (the
 * lesson timetable, medals, notifications, letters) and the shared course, work, video and
 * account data.
 */
package com.mitarel.quketang.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MineApi implements ApiServer.Area {
    private static final int WEEK = 7 * 24 * 3600;
    private static final int MONTH = 30 * 24 * 3600;

    @Override
    public void register(ApiServer server) {
        server.route("Course/getLearningCourse", r -> learningCourses(server, r));
        server.route("Homework/getHomeworkListById", r -> userWorks(server, r));
        server.route("Medal/getMedalListByUserId", r -> medals(server, r));
        server.route("Course/getFavoriteCoruse", r -> favoriteCourses(server, r));
        server.route("Quketang/favoriteExplore", r -> favoriteVideos(server, r));
        server.route("Homework/favoriteHomework", r -> favoriteWorks(server, r));
        server.route("User/getCourseChallenge", r -> courseChallenges(server, r));
        server.route("My/getSchedules", r -> schedules(server, r));
        server.route("User/getUserNotification", r -> notifications(server, r));
        server.route("Message/conversations", r -> conversations(server, r));
        server.route("Message/conversationDetail", r -> conversationDetail(server, r));
        server.route("Message/sendMessage", r -> sendMessage(server, r));
    }

    private static List<JsonObject> list(ApiServer server, String file, String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.array(file, name)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The user the userId param names; without one, the logged-in user. */
    private static int targetUser(ApiServer.Request request) {
        return request.intParam("userId", request.userId());
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }


    private static JsonObject notLoggedIn() {
        return ApiServer.error("not_login", "请先登录");
    }

    static List<Integer> courseIdsOf(ApiServer server, String relation, int userId) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject o : list(server, "course", relation)) {
            if (o.get("userId").getAsInt() == userId) {
                ids.add(o.get("courseId").getAsInt());
            }
        }
        return ids;
    }

    /**
     * The courses a user has joined, of one kind: live (premium), experience or openLive; each
     * with the id of the logged-in user's review of it (0 for none).
     */
    private static Object learningCourses(ApiServer server, ApiServer.Request request) {
        String type = request.param("type", "live");
        String courseType = "live".equals(type) ? "premium" : type;
        List<JsonObject> courses = new ArrayList<>();
        for (int courseId : courseIdsOf(server, "members", targetUser(request))) {
            JsonObject course = ApiServer.find(server.array("course", "courses"), "id", courseId);
            if (course != null && courseType.equals(course.get("type").getAsString())) {
                JsonObject copy = course.deepCopy();
                int reviewId = 0;
                for (JsonObject r : list(server, "course", "reviews")) {
                    if (r.get("courseId").getAsInt() == courseId && r.get("userId").getAsInt() == request.userId()) {
                        reviewId = r.get("id").getAsInt();
                    }
                }
                copy.addProperty("myReviewId", reviewId);
                courses.add(copy);
            }
        }
        return ApiServer.listResult(request, courses, "data");
    }

    /** A work as the lists show it: with its author and whether the viewer favourites it. */
    private static JsonObject work(ApiServer server, JsonObject work, int viewerId) {
        JsonObject copy = work.deepCopy();
        copy.add("author", server.author(work.get("userId").getAsInt()));
        boolean favorite = false;
        for (JsonObject f : list(server, "work", "workFavorites")) {
            favorite |= f.get("userId").getAsInt() == viewerId && f.get("homeworkId").getAsInt() == work.get("id").getAsInt();
        }
        copy.addProperty("hasFavorite", favorite ? 1 : 0);
        return copy;
    }

    /** A work handed in: not a draft nor a draft still being uploaded. */
    static boolean handedIn(JsonObject work) {
        return "normal".equals(work.get("status").getAsString());
    }

    /** The works a user has handed in, newest first, under "homework". */
    private static Object userWorks(ApiServer server, ApiServer.Request request) {
        int userId = targetUser(request);
        List<JsonObject> works = new ArrayList<>();
        for (JsonObject w : list(server, "work", "works")) {
            if (w.get("userId").getAsInt() == userId && handedIn(w)) {
                works.add(work(server, w, request.userId()));
            }
        }
        works.sort(Comparator.comparingLong((JsonObject w) -> w.get("createdTime").getAsLong()).reversed());
        return ApiServer.listResult(request, works, "homework");
    }

    /** A user's medals, newest first, with the count of each kind. */
    private static Object medals(ApiServer server, ApiServer.Request request) {
        int userId = targetUser(request);
        Map<String, Integer> counts = new LinkedHashMap<>();
        counts.put("normal", 0);
        counts.put("course", 0);
        counts.put("challenge", 0);
        JsonArray medals = new JsonArray();
        List<JsonObject> list = list(server, "mine", "medals");
        list.sort(Comparator.comparingLong((JsonObject m) -> m.get("createdTime").getAsLong()).reversed());
        for (JsonObject m : list) {
            if (m.get("userId").getAsInt() == userId) {
                medals.add(m);
                counts.merge(m.get("type").getAsString(), 1, Integer::sum);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("normalMedalsCount", counts.get("normal"));
        result.addProperty("courseMedalsCount", counts.get("course"));
        result.addProperty("challengeMedalsCount", counts.get("challenge"));
        result.add("medals", medals);
        return result;
    }

    /** A user's favourite courses of one type (premium or openLive), the latest favourite first. */
    private static Object favoriteCourses(ApiServer server, ApiServer.Request request) {
        String type = request.param("type", "premium");
        List<Integer> ids = courseIdsOf(server, "courseFavorites", targetUser(request));
        Collections.reverse(ids);
        List<JsonObject> courses = new ArrayList<>();
        for (int courseId : ids) {
            JsonObject course = ApiServer.find(server.array("course", "courses"), "id", courseId);
            if (course != null && type.equals(course.get("type").getAsString())) {
                courses.add(course);
            }
        }
        return ApiServer.listResult(request, courses, "data");
    }

    /** A user's favourite micro videos, the latest favourite first. */
    private static Object favoriteVideos(ApiServer server, ApiServer.Request request) {
        int userId = targetUser(request);
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject f : list(server, "video", "videoFavorites")) {
            JsonObject video = ApiServer.find(server.array("video", "videos"), "id", f.get("videoId").getAsInt());
            if (f.get("userId").getAsInt() == userId && video != null) {
                videos.add(0, video);
            }
        }
        return ApiServer.listResult(request, videos, "data");
    }

    /** A user's favourite works, the latest favourite first, under "homework". */
    private static Object favoriteWorks(ApiServer server, ApiServer.Request request) {
        int userId = targetUser(request);
        List<JsonObject> works = new ArrayList<>();
        for (JsonObject f : list(server, "work", "workFavorites")) {
            JsonObject w = ApiServer.find(server.array("work", "works"), "id", f.get("homeworkId").getAsInt());
            if (f.get("userId").getAsInt() == userId && w != null) {
                works.add(0, work(server, w, request.userId()));
            }
        }
        return ApiServer.listResult(request, works, "homework");
    }

    /** The user's own (latest) work for the challenge, or null. */
    private static JsonObject ownWork(ApiServer server, int userId, int challengeId) {
        JsonObject own = null;
        for (JsonObject w : list(server, "work", "works")) {
            if (w.get("userId").getAsInt() == userId && w.get("challengeId").getAsInt() == challengeId
                    && (own == null || w.get("createdTime").getAsLong() > own.get("createdTime").getAsLong())) {
                own = w;
            }
        }
        return own;
    }

    /**
     * Sets the user's progress on a challenge: workId, workStatus and finishStatus (unfinished
     * without a handed-in work, uncomment until the tutor reviews it, then finished), and the
     * students who handed in a work for it.
     */
    private static void addProgress(ApiServer server, JsonObject target, int userId, int challengeId) {
        JsonObject own = ownWork(server, userId, challengeId);
        target.addProperty("workId", own == null ? "" : own.get("id").getAsString());
        target.addProperty("workStatus", own == null ? null : own.get("status").getAsString());
        String finish = "unfinished";
        if (own != null && handedIn(own)) {
            finish = own.has("isComment") && own.get("isComment").getAsInt() == 1 ? "finished" : "uncomment";
        }
        target.addProperty("finishStatus", finish);
        JsonArray students = new JsonArray();
        List<Integer> seen = new ArrayList<>();
        for (JsonObject w : list(server, "work", "works")) {
            int author = w.get("userId").getAsInt();
            if (w.get("challengeId").getAsInt() == challengeId && handedIn(w) && !seen.contains(author)) {
                seen.add(author);
                students.add(server.publicUser(server.user(author)));
            }
        }
        target.add("finishedStudents", students);
        target.addProperty("finishedStudentsCount", students.size());
    }

    /**
     * Per course the user has joined, its challenges (course.json) with their lesson (the first
     * media) and the user's progress, and the index of the first unlocked one not yet finished.
     */
    private static Object courseChallenges(ApiServer server, ApiServer.Request request) {
        int userId = request.userId();
        if (userId == 0) {
            return notLoggedIn();
        }
        List<JsonObject> courses = new ArrayList<>();
        for (int courseId : courseIdsOf(server, "members", userId)) {
            JsonObject course = ApiServer.find(server.array("course", "courses"), "id", courseId);
            JsonArray challenges = new JsonArray();
            int firstUnfinished = -1;
            int firstWillBeLive = -1;
            for (JsonObject c : list(server, "course", "challenges")) {
                if (c.get("courseId").getAsInt() != courseId) {
                    continue;
                }
                JsonObject challenge = c.deepCopy();
                JsonObject lesson = c.getAsJsonArray("medias").get(0).getAsJsonObject();
                challenge.add("lesson", lesson);
                challenge.addProperty("canSubmitWork", "unlock".equals(c.get("scheduleStatus").getAsString()));
                addProgress(server, challenge, userId, c.get("id").getAsInt());
                if (firstUnfinished < 0 && "unlock".equals(c.get("scheduleStatus").getAsString())
                        && !"finished".equals(challenge.get("finishStatus").getAsString())) {
                    firstUnfinished = challenges.size();
                }
                if (firstWillBeLive < 0 && "willBeLive".equals(lesson.get("liveStatus").getAsString())) {
                    firstWillBeLive = challenges.size();
                }
                challenges.add(challenge);
            }
            if (course == null || challenges.size() == 0) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", courseId);
            item.addProperty("title", course.get("title").getAsString());
            item.add("challenge", challenges);
            item.addProperty("firstUnfinishedChallengeIndex", Math.max(firstUnfinished, 0));
            item.addProperty("firstWillBeLiveChallengeIndex", Math.max(firstWillBeLive, 0));
            courses.add(item);
        }
        return ApiServer.listResult(request, courses, "data");
    }

    /**
     * The lessons of the user's courses (the timetable of mine.json, times from now; a lesson's
     * id is its course media's id): willBeLive (to come, soonest first) or replay (past, latest
     * first), within the coming or past week or month, or all.
     */
    private static Object schedules(ApiServer server, ApiServer.Request request) {
        int userId = request.userId();
        if (userId == 0) {
            return notLoggedIn();
        }
        String scheduleType = request.param("scheduleType", "willBeLive");
        String date = request.param("date", "all");
        int span = "this_week".equals(date) ? WEEK : "this_month".equals(date) ? MONTH : Integer.MAX_VALUE;
        int now = now();
        List<Integer> courseIds = courseIdsOf(server, "members", userId);
        List<JsonObject> schedules = new ArrayList<>();
        for (JsonObject lesson : list(server, "mine", "lessons")) {
            int startTime = now + lesson.get("startsInHours").getAsInt() * 3600;
            boolean upcoming = startTime > now;
            if (!courseIds.contains(lesson.get("courseId").getAsInt())
                    || upcoming != "willBeLive".equals(scheduleType) || Math.abs((long) startTime - now) > span) {
                continue;
            }
            JsonObject course = ApiServer.find(server.array("course", "courses"), "id", lesson.get("courseId").getAsInt());
            int challengeId = lesson.get("challengeId").getAsInt();
            JsonObject challenge = ApiServer.find(server.array("course", "challenges"), "id", challengeId);
            JsonObject schedule = new JsonObject();
            schedule.addProperty("id", lesson.get("id").getAsInt());
            schedule.addProperty("seq", lesson.get("seq").getAsInt());
            schedule.addProperty("title", lesson.get("title").getAsString());
            schedule.addProperty("scheduleType", upcoming ? "willBeLive" : "replay");
            schedule.addProperty("replayStatus", lesson.get("replayStatus").getAsString());
            schedule.addProperty("startTime", startTime);
            schedule.addProperty("showStartTime", startTime);
            schedule.addProperty("courseId", course.get("id").getAsInt());
            schedule.addProperty("courseTitle", course.get("title").getAsString());
            schedule.addProperty("courseType", course.get("type").getAsString());
            schedule.addProperty("challengeId", challengeId);
            schedule.addProperty("challengeTitle", challenge == null ? null : challenge.get("title").getAsString());
            addProgress(server, schedule, userId, challengeId);
            schedule.addProperty("workId", schedule.get("workId").getAsString().isEmpty() ? 0 : schedule.get("workId").getAsInt());
            schedules.add(schedule);
        }
        Comparator<JsonObject> byTime = Comparator.comparingInt(s -> s.get("startTime").getAsInt());
        schedules.sort("willBeLive".equals(scheduleType) ? byTime : byTime.reversed());
        return ApiServer.listResult(request, schedules, "data");
    }

    /** The user's notifications, newest first, as they were; reading them marks them all read. */
    private static Object notifications(ApiServer server, ApiServer.Request request) {
        int userId = request.userId();
        if (userId == 0) {
            return notLoggedIn();
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : list(server, "mine", "notifications")) {
            if (n.get("userId").getAsInt() == userId) {
                mine.add(n.deepCopy());
            }
        }
        mine.sort(Comparator.comparingLong((JsonObject n) -> n.get("createdTime").getAsLong()).reversed());
        JsonObject result = ApiServer.listResult(request, mine, "data");
        result.addProperty("total", String.valueOf(mine.size()));
        for (JsonObject n : list(server, "mine", "notifications")) {
            if (n.get("userId").getAsInt() == userId) {
                n.addProperty("isRead", "1");
            }
        }
        server.user(userId).addProperty("newNotificationNum", "0");
        return result;
    }

    private static int partnerOf(JsonObject letter, int userId) {
        int from = letter.get("fromId").getAsInt();
        return from == userId ? letter.get("toId").getAsInt() : from;
    }

    private static boolean isUnreadBy(JsonObject letter, int userId) {
        return letter.get("toId").getAsInt() == userId && !letter.get("isRead").getAsBoolean();
    }

    /** The letters between the user and the partner, newest first. */
    private static List<JsonObject> lettersWith(ApiServer server, int userId, int partnerId) {
        List<JsonObject> letters = new ArrayList<>();
        for (JsonObject l : list(server, "mine", "letters")) {
            int from = l.get("fromId").getAsInt();
            int to = l.get("toId").getAsInt();
            if (from == userId && to == partnerId || from == partnerId && to == userId) {
                letters.add(0, l);
            }
        }
        return letters;
    }

    /** A conversation, keyed by the partner's id, with the given letters. */
    private static JsonObject conversation(ApiServer server, int userId, int partnerId, JsonArray messages) {
        List<JsonObject> letters = lettersWith(server, userId, partnerId);
        int unread = 0;
        for (JsonObject l : letters) {
            unread += isUnreadBy(l, userId) ? 1 : 0;
        }
        JsonObject conversation = new JsonObject();
        conversation.addProperty("id", partnerId);
        conversation.addProperty("unreadNum", unread);
        conversation.addProperty("messageNum", letters.size());
        conversation.add("user", server.publicUser(server.user(partnerId)));
        conversation.add("messages", messages);
        return conversation;
    }

    /** The user's conversations, the latest letter first, each with its latest letter. */
    private static Object conversations(ApiServer server, ApiServer.Request request) {
        int userId = request.userId();
        if (userId == 0) {
            return notLoggedIn();
        }
        List<Integer> partners = new ArrayList<>();
        List<JsonObject> all = list(server, "mine", "letters");
        Collections.reverse(all);
        List<JsonObject> conversations = new ArrayList<>();
        for (JsonObject l : all) {
            int from = l.get("fromId").getAsInt();
            int to = l.get("toId").getAsInt();
            int partner = partnerOf(l, userId);
            if ((from == userId || to == userId) && !partners.contains(partner)) {
                partners.add(partner);
                JsonArray latest = new JsonArray();
                latest.add(l);
                conversations.add(conversation(server, userId, partner, latest));
            }
        }
        return ApiServer.listResult(request, conversations, "conversations");
    }

    /** The unread letters to the user, as the count the Mine tab shows. */
    private static void updateUnread(ApiServer server, int userId) {
        int unread = 0;
        for (JsonObject l : list(server, "mine", "letters")) {
            unread += isUnreadBy(l, userId) ? 1 : 0;
        }
        server.user(userId).addProperty("newMessageNum", String.valueOf(unread));
    }

    /** A page of the letters with one user (userId), newest first; the user has now read them. */
    private static Object conversationDetail(ApiServer server, ApiServer.Request request) {
        int userId = request.userId();
        if (userId == 0) {
            return notLoggedIn();
        }
        int partnerId = request.intParam("userId", 0);
        if (server.user(partnerId) == null || partnerId == userId) {
            return ApiServer.error("user_not_found", "用户不存在");
        }
        List<JsonObject> letters = lettersWith(server, userId, partnerId);
        JsonObject result = ApiServer.listResult(request, letters, "messages");
        JsonArray messages = result.remove("messages").getAsJsonArray();
        for (JsonObject l : letters) {
            if (isUnreadBy(l, userId)) {
                l.addProperty("isRead", true);
            }
        }
        updateUnread(server, userId);
        result.add("conversation", conversation(server, userId, partnerId, messages));
        return result;
    }

    /** Sends a letter to toId; it is unread until its reader opens the conversation. */
    private static Object sendMessage(ApiServer server, ApiServer.Request request) {
        int userId = request.userId();
        if (userId == 0) {
            return notLoggedIn();
        }
        int toId = request.intParam("toId", 0);
        String content = request.param("content", "").trim();
        if (server.user(toId) == null || toId == userId) {
            return ApiServer.error("user_not_found", "用户不存在");
        }
        if (content.isEmpty()) {
            return ApiServer.error("content_empty", "私信内容不能为空");
        }
        JsonArray letters = server.array("mine", "letters");
        JsonObject letter = new JsonObject();
        letter.addProperty("id", ApiServer.nextId(letters));
        letter.addProperty("fromId", userId);
        letter.addProperty("toId", toId);
        letter.addProperty("content", content);
        letter.addProperty("createdTime", String.valueOf(now()));
        letter.addProperty("isRead", false);
        letters.add(letter);
        updateUnread(server, toId);
        return letter;
    }
}

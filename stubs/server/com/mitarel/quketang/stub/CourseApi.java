/*
 * Part of the API stand-in (see ApiServer): the course home (banners, the three course lists)
 * and the app's update info, from data/course.json.
 */
package com.mitarel.quketang.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CourseApi implements ApiServer.Area {
    private static final int EXPLORE_LIMIT = 10;

    @Override
    public void register(ApiServer server) {
        server.route("School/getSchoolBanner", r -> server.array("course", "banners"));
        server.route("About/loadAppUpdateInfo", r -> server.data.get("course").get("app"));
        server.route("Course/getPremiumCourses", r -> explore(server, r, "premium"));
        server.route("Course/getExperienceCourses", r -> explore(server, r, "experience"));
        server.route("Course/getFreeCourses", r -> explore(server, r, "openLive"));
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
}

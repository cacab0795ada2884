/*
 * Lists the courses of type experience for userId. It supplies UserCourseFragment with each page's
 * request to Course/getLearningCourse, sending start, a limit of 10, the type and the user id.
 */
package com.mitarel.quketang.ui.fragment.mine.Course;

import com.mitarel.quketang.core.model.RequestUrl;

import java.util.HashMap;

/**
 * 体验课Fragment
 *
 * @ClassName UserExperienceCourseFragment
 */

public class UserExperienceCourseFragment extends UserCourseFragment{

    public final String EXPERIENCE_COURSE = "experience";


    @Override
    public RequestUrl getRequestUrl(int start) {
        RequestUrl url = app.bindUrl("Course/getLearningCourse", true);
        HashMap<String, String> params = new HashMap<>();
        params.put("start", String.valueOf(start));
        // Page size: each request asks for at most 10 courses from the given offset.
        params.put("limit", String.valueOf(10));
        params.put("type", EXPERIENCE_COURSE);
        params.put("userId", String.valueOf(userId));
        url.setParams(params);
        return url;
    }
}

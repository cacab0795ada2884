/*
 * Lists the courses of type live for userId. It builds each page's request to
 * Course/getLearningCourse for UserCourseFragment from start, a limit of 10, the type and the user
 * id.
 */
package com.mitarel.quketang.ui.fragment.mine.Course;

import com.mitarel.quketang.core.model.RequestUrl;

import java.util.HashMap;

/**
 * 直播课
 *
 * @ClassName UserLiveCourseFragment
 */
public class UserLiveCourseFragment extends UserCourseFragment {

    public final String LIVE_TYPE_COURSE = "live";

    @Override
    public RequestUrl getRequestUrl(int start) {
        RequestUrl url = app.bindUrl("Course/getLearningCourse", true);
        HashMap<String, String> params = new HashMap<>();
        params.put("start", String.valueOf(start));
        params.put("limit", String.valueOf(10));
        // This type value is all that sets this list apart from the experience and open lists.
        params.put("type", LIVE_TYPE_COURSE);
        params.put("userId", String.valueOf(userId));
        url.setParams(params);
        return url;
    }

}

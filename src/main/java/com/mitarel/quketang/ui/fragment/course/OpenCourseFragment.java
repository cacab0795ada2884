/*
 * Reuses the premium course list and its paging, but loads free courses from
 * Course/getFreeCourses.
 */
package com.mitarel.quketang.ui.fragment.course;

import com.mitarel.quketang.core.model.RequestUrl;

public class OpenCourseFragment extends PremiumCourseFragment{
    @Override
    public RequestUrl getCoursesRequestUrl() {
        return app.bindUrl("Course/getFreeCourses", false);
    }
}

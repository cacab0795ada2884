/*
 * Behaves as PremiumCourseFragment, but loads its course list from "Course/getExperienceCourses".
 */
package com.mitarel.quketang.ui.fragment.course;

import com.mitarel.quketang.core.model.RequestUrl;

public class ExperienceCourseFragment extends PremiumCourseFragment {

    @Override
    public RequestUrl getCoursesRequestUrl() {
        return app.bindUrl("Course/getExperienceCourses", false);
    }
}

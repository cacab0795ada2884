/*
 * List of courses tagged with an exploreType string and an exploreStart number.
 */
package com.mitarel.quketang.model.Course;

import java.util.ArrayList;

public class ExploreCourseResult {
    public String exploreType;
    public int exploreStart;

    public ArrayList<Course> courses;
}

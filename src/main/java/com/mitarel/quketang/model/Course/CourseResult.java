/*
 * Result of Course items with start, limit and total; it has the same shape as ListResult but is
 * not generic.
 */
package com.mitarel.quketang.model.Course;

import java.util.ArrayList;

public class CourseResult {
    public int start;
    public int limit;
    public int total;
    public ArrayList<Course> data;
}

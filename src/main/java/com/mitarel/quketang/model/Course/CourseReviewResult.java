/*
 * Result of CourseReview items with start, limit and total counts.
 */
package com.mitarel.quketang.model.Course;

import java.util.ArrayList;

public class CourseReviewResult {
    public int start;
    public int limit;
    public int total;
    public ArrayList<CourseReview> data;
}

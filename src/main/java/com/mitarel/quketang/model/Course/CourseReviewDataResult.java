/*
 * Wraps a single CourseReview in the field data.
 */
package com.mitarel.quketang.model.Course;

public class CourseReviewDataResult {
    public CourseReview data;
}

/*
 * Holds a single course URI string in the field courseUri.
 */
package com.mitarel.quketang.model.Course;

public class CourseMediaUriResult {
    public String courseUri;
}

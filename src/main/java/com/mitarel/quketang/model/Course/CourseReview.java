/*
 * Serializable review of a course: a numeric rating as a double, content text, a creation time as
 * an int, and the Author who wrote it.
 */
package com.mitarel.quketang.model.Course;

import com.mitarel.quketang.model.User.Author;

import java.io.Serializable;

public class CourseReview implements Serializable{
    public int id;
    public int courseId;
    public double rating;
    public String content;
    public int createdTime;
    public Author user;
}

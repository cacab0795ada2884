/*
 * Notice with an id, content text and a creation time kept as a string; toString quotes both
 * strings for readable output.
 */
package com.mitarel.quketang.model.Course;

public class CourseNotice {
    public int id;
    public String content;
    public String createdTime;

    @Override
    public String toString() {
        return "CourseNotice{" +
                "id=" + id +
                ", content='" + content + '\'' +
                ", createdTime='" + createdTime + '\'' +
                '}';
    }
}

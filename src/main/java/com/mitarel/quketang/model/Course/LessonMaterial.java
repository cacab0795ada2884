/*
 * Serializable record of a file tied to a lesson: ids linking user, lesson, course and file, plus
 * the file URI, MIME type, size and a link.
 */
package com.mitarel.quketang.model.Course;

import java.io.Serializable;

public class LessonMaterial implements Serializable{
    public int id;
    public String title;
    public String description;//": ": " 描述",
    /**
     * createdTime is a String here, while CourseReview stores its createdTime as an int.
     */
    public String createdTime;//": ": 创建时间,
    public int userId;//integer": 1,
    public int lessonId;//integer": 1,
    public int courseId;//integer": 1,
    public int fileId;//integer": 1,
    public String fileUri;//": ": " 文件地址",
    public String fileMime;//": ": " MiME类型",
    public int fileSize;//integer": 1,
    public String link;
}

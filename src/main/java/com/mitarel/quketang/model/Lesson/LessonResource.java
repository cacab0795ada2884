/*
 * Lesson resource record with ids, a host string and int counters finish, total and download.
 */
package com.mitarel.quketang.model.Lesson;

public class LessonResource{

    public int id;
    public int lessonId;
    public String host;
    public int finish;
    public int total;
    public int download;
    public int userId;
    public int materialId;

}

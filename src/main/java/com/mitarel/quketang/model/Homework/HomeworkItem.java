/*
 * Flat homework record: ids are ints, the cover is a plain String and yes/no values are ints.
 * Unlike Homework, it is not Serializable.
 */
package com.mitarel.quketang.model.Homework;

import com.mitarel.quketang.model.User.Author;

public class HomeworkItem {
    public String title; //作业标题
    public String content; //作业内容
    public int challengeId; //挑战号
    public String cover;
    public int userId;
    public String challengeTitle; //挑战标题
    public int courseId; //课程号
    /**
     * Stored as an int, not a boolean, like hasFavorite below.
     */
    public int isComment;
    public String courseTitle; //课程标题
    public Author author;
    public int id;
    public int discussionCount; //作业讨论数
    public int hasFavorite; //是否收藏了作业
    public String status;
}

/*
 * One discussion post; replies holds further HomeworkDiscuss objects, so a thread can nest to any
 * depth.
 */
package com.mitarel.quketang.model.Homework;

import com.mitarel.quketang.model.User.Author;

import java.io.Serializable;

public class HomeworkDiscuss implements Serializable {

    public int id;

    public String content;

    public Author user;

    public int parentId;

    /**
     * An int here, unlike the String or long creation times elsewhere in this package.
     */
    public int createdTime;

    public int worksId;

    public HomeworkDiscuss[] replies;

}

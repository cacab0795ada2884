/*
 * Paged list of HomeworkDiscuss posts; unlike HomeworkCommentResult, this class is not
 * Serializable.
 */
package com.mitarel.quketang.model.Homework;

import java.util.ArrayList;

public class HomeworkDiscussResult {

    public int start;
    public int limit;
    public int total;
    public ArrayList<HomeworkDiscuss> discussData;

}

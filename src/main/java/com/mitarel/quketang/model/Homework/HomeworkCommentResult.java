/*
 * One page of HomeworkComment objects, with the int paging fields start, limit and total beside
 * the list.
 */
package com.mitarel.quketang.model.Homework;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeworkCommentResult implements Serializable {

    public int start;
    public int limit;
    public int total;
    public ArrayList<HomeworkComment> comments;
}

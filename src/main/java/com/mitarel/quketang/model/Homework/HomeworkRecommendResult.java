/*
 * Paged list of Homework entries, held in the field data.
 */
package com.mitarel.quketang.model.Homework;

import java.util.ArrayList;

public class HomeworkRecommendResult {
    public int start;
    public int limit;
    public int total;
    public ArrayList<Homework> data;
}

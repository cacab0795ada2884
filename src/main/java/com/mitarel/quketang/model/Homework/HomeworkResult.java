/*
 * Paged list of Homework entries, held in the field homework.
 */
package com.mitarel.quketang.model.Homework;

import java.util.ArrayList;

public class HomeworkResult {

    public ArrayList<Homework> homework;
    public int start;
    public int limit;
    public int total;

}

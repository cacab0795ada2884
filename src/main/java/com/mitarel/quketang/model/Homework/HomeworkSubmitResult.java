/*
 * Pairs a homework id with an int index; it holds no other state.
 */
package com.mitarel.quketang.model.Homework;

public class HomeworkSubmitResult {
    public int homeworkId;
    public int index;
}

/*
 * Pairs an int gradeId with a grade string.
 */
package com.mitarel.quketang.model.Profile;

public class UserGrades {

    public int gradeId;
    public String grade;
}

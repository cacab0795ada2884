/*
 * Medal counts for challenge, normal and course medals, plus the medals themselves.
 */
package com.mitarel.quketang.model.Profile;

public class UserMedalResult{

    public int challengeMedalsCount;
    public int normalMedalsCount;
    public int courseMedalsCount;

    public Medal[] medals;

}

/*
 * Groups a list of challenges under a course id and title, plus two int index fields.
 */
package com.mitarel.quketang.model.Course;

import java.io.Serializable;
import java.util.ArrayList;

public class ChallengeCourse implements Serializable {
    public int id;
    public String title;

    public ArrayList<Challenge> challenge;

    public int firstUnfinishedChallengeIndex;
    public int firstWillBeLiveChallengeIndex;
}

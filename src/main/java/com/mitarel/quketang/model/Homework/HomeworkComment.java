/*
 * One comment on a homework, with text, a float rate and a list of HomeworkTag.
 */
package com.mitarel.quketang.model.Homework;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeworkComment implements Serializable {

    public ArrayList<HomeworkTag> tags;
    /**
     * Kept as a long, unlike the String creation times in Homework.
     */
    public long createdTime;
    public String content;
    public float rate;

}

/*
 * A named tag with a description; HomeworkComment.tags holds a list of them.
 */
package com.mitarel.quketang.model.Homework;

import java.io.Serializable;

public class HomeworkTag implements Serializable {

    public String tagName;
    public String description;

}

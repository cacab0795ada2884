/*
 * Serializable holder for a single int status value.
 */
package com.mitarel.quketang.model.Homework;

import java.io.Serializable;

public class HomeworkStatus implements Serializable {

    public int status;

}

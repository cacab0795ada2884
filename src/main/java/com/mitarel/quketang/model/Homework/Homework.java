/*
 * Holds one homework entry as public fields with no logic; unlike HomeworkItem, challengeId is a
 * String, the cover is a CoverImage and the author is an Author object.
 */
package com.mitarel.quketang.model.Homework;

import com.mitarel.quketang.model.BaseModel.CoverImage;
import com.mitarel.quketang.model.User.Author;

import java.io.Serializable;

public class Homework implements Serializable {

    public int id;
    public String title;
    public String content;
    public CoverImage coverImg;
    public String createdTime;
    public String challengeId;
    public String challengeTitle;
    public String courseName;
    public Author author;

}

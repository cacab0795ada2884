/*
 * A short video entry with counters, tags, discussions and related videos. relatedTvs holds
 * further MicroVideo objects, so entries can nest. The cover appears twice, as a CoverImage and as
 * a String.
 */
package com.mitarel.quketang.model.MicroVideo;

import com.mitarel.quketang.model.BaseModel.CoverImage;
import com.mitarel.quketang.model.Homework.HomeworkDiscuss;

import java.io.Serializable;
import java.util.ArrayList;

public class MicroVideo implements Serializable{

    public int id;

    public String title;

    public String content;

    public CoverImage coverImg;

    public String tvLink;

    public int favoriteNum;

    public int hasFavorite;

    public ArrayList<String> tags;

    public int shareNum;

    public int discussionCount;

    /**
     * Reuses the homework discussion type, so these posts nest their replies the same way.
     */
    public ArrayList<HomeworkDiscuss> discussions;

    public ArrayList<MicroVideo> relatedTvs;

    public int duration;

    public String cover;

}

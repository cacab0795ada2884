/*
 * Serializable record of one course: titles, picture URLs at three sizes, pricing, VIP level,
 * counts and status fields, plus nested arrays of challenges, combos and teachers and a medal. It
 * also carries a JoinBtnStatus, which is declared as a non-static inner class, so each instance
 * belongs to an enclosing Course.
 */
package com.mitarel.quketang.model.Course;

import com.mitarel.quketang.model.Profile.Medal;
import com.mitarel.quketang.model.User.Teacher;

import java.io.Serializable;

public class Course implements Serializable{
    public int id;
    public String title;
    public String subtitle;
    public String showStudentNumType;
    public String smallPicture;
    public String middlePicture;
    public String largePicture;
    public String type;
    public String summary;
    public String about;
    public String preContent;
    public String mediaUri;
    /**
     * userId is a String here, unlike the int userId in LessonMaterial.
     */
    public String userId;
    public double price;
    public String priceName;
    public double specialPrice;
    public int vipLevelId;
    public int vipLevel;
    /**
     * ratingNum and studentNum are strings, while lessonNum and reviewsCount are ints, so the
     * strings must be converted before any arithmetic.
     */
    public String ratingNum;
    public String studentNum;
    public int lessonNum;
    public int reviewsCount;
    public String conductStatus;
    public boolean hasFavorited;
    public int discountId;
    public String status;
    public int startTimeSec;
    public String coverImg;
    public Challenge[] challenges;
    public Combo[] combos;

    public JoinBtnStatus joinBtnStatus;

    /**
     * As an inner class, JoinBtnStatus keeps a hidden reference to its Course, so serializing it
     * also serializes that Course.
     */
    public class JoinBtnStatus implements Serializable {
        public boolean available;
        public String message;
    }

    public Teacher[] teachers;
    public int termId;
    public int endTimeSec;
    public Medal medal;
    public int expiryDay;
    public int lessonStartTime;
    public boolean isTermMember;
    public int myReviewId;
}

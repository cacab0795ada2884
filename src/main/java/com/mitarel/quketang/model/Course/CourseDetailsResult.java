/*
 * Bundles a Course with an array of VipLevel entries, a userFavorited flag, a Vip and a Member in
 * one serializable result.
 */
package com.mitarel.quketang.model.Course;

import com.mitarel.quketang.model.User.Member;
import com.mitarel.quketang.model.User.Vip;
import com.mitarel.quketang.model.User.VipLevel;

import java.io.Serializable;

public class CourseDetailsResult implements Serializable {
    public Course course;
    public VipLevel[] vipLevels;
    public boolean userFavorited;
    public Vip vip;
    public Member member;
}

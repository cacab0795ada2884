/*
 * Coupon record with target ids, status, code and rate. The rate is a String, while createdTime
 * and deadline are int values.
 */
package com.mitarel.quketang.model.Purchase;

import java.io.Serializable;

public class Coupon implements Serializable{

    public int id;
    public String type;
    public String name;
    public int targetId;
    public String status;
    public int targetCourseId;
    public String code;
    public String detailInfo;
    public String rate;
    public String targetType;
    public int createdTime;
    public int deadline;

}

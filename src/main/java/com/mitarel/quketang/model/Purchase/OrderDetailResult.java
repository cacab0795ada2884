/*
 * One order with its identifiers and target, prices as doubles, and close, paid and created times
 * as longs. Post details come as a list of PostInfoResult, next to the showPostInfo and isPost
 * flags.
 */
package com.mitarel.quketang.model.Purchase;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetailResult implements Serializable {

    public int id;
    public String sn;
    public String targetType;
    public int targetId;
    public String title;
    public String picture;
    public double save;
    public double totalPrice;
    public long closeTime;
    public long paidTime;
    public long createdTime;
    public String couponName;
    public boolean showPostInfo;
    public boolean isPost;
    public ArrayList<PostInfoResult> postInfos;
    /**
     * amount, save and totalPrice are doubles, so sums of them can carry floating-point rounding
     * error.
     */
    public double amount;

}

/*
 * Coupon amounts afterAmount and decreaseAmount as doubles; rate, message, type and useable are
 * Strings.
 */
package com.mitarel.quketang.model.Purchase;

public class CouponStatus {

    public String rate;
    public double afterAmount;
    public double decreaseAmount;

    public String message;
    public String type;
    public String useable;

}

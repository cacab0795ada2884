/*
 * String keys that name a login event and payment events, plus DEFAULT_CODE. The WX_PAY keys cover
 * success, failure and cancellation, while the course keys cover only success and failure.
 */
package com.mitarel.quketang.model.Notification;

public class MessageConst {
    /**
     * Holds the same -1 value as MessageType.NONE, but the two are separate constants.
     */
    public static final int DEFAULT_CODE = -1;
    public static final String USER_LOGIN = "USER_LOGIN";

    public static final String WX_PAY_SUCCESS = "WX_PAY_SUCCESS";
    public static final String WX_PAY_FAILED = "WX_PAY_FAILED";
    public static final String WX_PAY_CANCELLED = "WX_PAY_CANCELLED";

    public static final String PAY_COURSE_SUCCESS = "PAY_COURSE_SUCCESS"; //支付课程成功

    public static final String PAY_COURSE_FAILED = "PAY_COURSE_FAILED";
}

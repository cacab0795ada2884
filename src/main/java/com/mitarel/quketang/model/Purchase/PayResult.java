/*
 * Holds an order id, price, course id and pay type, plus a WechatOrder with its signing fields.
 */
package com.mitarel.quketang.model.Purchase;

import java.io.Serializable;

public class PayResult implements Serializable {

    public String orderId;
    public double price;
    public boolean isJoin;
    public int courseId;
    public WechatOrder payOrder;
    public String payType;
}

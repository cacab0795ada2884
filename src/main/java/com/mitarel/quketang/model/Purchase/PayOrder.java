/*
 * Serial number, isJoin flag, double amount and title of an order.
 */
package com.mitarel.quketang.model.Purchase;

public class PayOrder {
    public String sn;
    public boolean isJoin;
    public double amount;
    public String title;
}

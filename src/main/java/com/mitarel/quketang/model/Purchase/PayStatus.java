/*
 * A paid flag with status, message and payUrl strings.
 */
package com.mitarel.quketang.model.Purchase;

public class PayStatus {
    public boolean paid;
    public String status;
    public String message;
    public String payUrl;
}

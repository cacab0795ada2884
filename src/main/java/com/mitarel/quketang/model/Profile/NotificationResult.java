/*
 * Paged notifications; unlike the other result types, total here is a String.
 */
package com.mitarel.quketang.model.Profile;

import java.util.ArrayList;

public class NotificationResult {

    public int start;

    public String total;

    public int limit;

    public ArrayList<Notification> data;

}

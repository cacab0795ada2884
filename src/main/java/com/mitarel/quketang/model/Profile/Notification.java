/*
 * A notification whose details sit in a NotificationContent; every other field, isRead included,
 * is a String.
 */
package com.mitarel.quketang.model.Profile;

public class Notification {

    public NotificationContent content;
    public String id;
    public String message;
    public String type;
    public String isRead;
    public String createdTime;

}

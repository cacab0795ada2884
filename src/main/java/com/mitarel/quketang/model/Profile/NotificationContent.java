/*
 * Notification details kept entirely as Strings, ids included, covering challenge, homework,
 * course, user and medal data.
 */
package com.mitarel.quketang.model.Profile;

public class NotificationContent {

    public String challengeId;
    public String challengeTitle;
    public String homeworkId;
    public String homeworkTitle;
    public String courseName;
    public String userId;
    public String userName;
    public String type;
    public String medalTitle;
}

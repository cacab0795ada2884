/*
 * A plain message with an id, text, a String creation time and a sender id.
 */
package com.mitarel.quketang.model.Profile;

public class Message {

    public int id;
    public String content;
    public String createdTime;
    public int fromId;

}

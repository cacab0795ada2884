/*
 * Has the same fields as ConversationModel except fromUserName, plus a nested User. Java
 * serialization of an instance fails unless User is Serializable too.
 */
package com.mitarel.quketang.model.Message;

import com.mitarel.quketang.model.User.User;

import java.io.Serializable;

public class LetterSummaryModel implements Serializable {

    public User user;

    public int id;

    public int unreadNum;

    public int messageNum;

    public int fromId;

    public int toId;

    public String createdTime;

    public String latestMessageContent;

    public String latestMessageTime;

    public int latestMessageUserId;

}

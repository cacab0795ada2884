/*
 * Serializable summary of a conversation between fromId and toId, with counts and the latest
 * message's content, time and sender id. All times are kept as Strings.
 */
package com.mitarel.quketang.model.Message;

import java.io.Serializable;

public class ConversationModel implements Serializable {

    public int id;

    public int unreadNum;

    public int messageNum;

    public int fromId;

    public int toId;

    public String createdTime;

    public String fromUserName;

    public String latestMessageContent;

    public String latestMessageTime;

    public int latestMessageUserId;

}

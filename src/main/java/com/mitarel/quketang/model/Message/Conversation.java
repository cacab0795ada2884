/*
 * One conversation with a User, unread and total message counts, and its messages as LetterModel
 * objects.
 */
package com.mitarel.quketang.model.Message;

import com.mitarel.quketang.model.User.User;

import java.util.ArrayList;

public class Conversation {

    public int id;
    public int unreadNum;
    public int messageNum;
    public User user;
    public ArrayList<LetterModel> messages;

}

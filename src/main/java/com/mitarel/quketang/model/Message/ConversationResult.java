/*
 * Paged list of Conversation objects with start, limit and total.
 */
package com.mitarel.quketang.model.Message;

import java.util.ArrayList;

public class ConversationResult {

    public int start;
    public int limit;
    public int total;
    public ArrayList<Conversation> conversations;

}

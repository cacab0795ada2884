/*
 * Paging fields plus one Conversation; the letters sit in that conversation's messages list.
 */
package com.mitarel.quketang.model.Message;

public class LetterResult {

    public int start;
    public int limit;
    public int total;
    public Conversation conversation;

}

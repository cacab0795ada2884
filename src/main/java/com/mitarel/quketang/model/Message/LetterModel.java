/*
 * One letter with sender and receiver ids, text and a creation time kept as a String.
 */
package com.mitarel.quketang.model.Message;

import java.io.Serializable;

public class LetterModel implements Serializable {

    public int id;

    public String createdTime;

    public int fromId;

    public int toId;

    public String content;

}

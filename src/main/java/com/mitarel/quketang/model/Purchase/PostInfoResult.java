/*
 * One post entry with id, name, content and receiver text, plus isExpanded and isPost flags.
 */
package com.mitarel.quketang.model.Purchase;

import java.io.Serializable;

public class PostInfoResult implements Serializable {

    public String postId;
    public String postName;
    public String postContent;
    public String receiverInfo;
    public boolean isExpanded;
    public boolean isPost;
}

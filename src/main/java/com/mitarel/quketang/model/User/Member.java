/*
 * Serializable course membership record linking a user to a course, with learning progress, a
 * deadline and a teacher, student or admin role.
 */
package com.mitarel.quketang.model.User;

import java.io.Serializable;

public class Member implements Serializable {  //成员
    public int id, userId, orderId, courseId, isVisible, locked;
    public String seq, isLearned, noteNum, learnedNum, remark, levelId, noteLastUpdateTime, credit;
    public int createdTime;
    public long deadline;
    public Role role;

    public enum Role {
        teacher, student,admin
    }
}

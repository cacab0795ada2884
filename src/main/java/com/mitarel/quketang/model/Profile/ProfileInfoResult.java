/*
 * Serializable holder for a single int status, shaped like HomeworkStatus.
 */
package com.mitarel.quketang.model.Profile;

import java.io.Serializable;

public class ProfileInfoResult implements Serializable {

    public int status;

}

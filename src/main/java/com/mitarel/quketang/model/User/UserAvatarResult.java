/*
 * Avatar upload result holding three avatar sizes or an error message object.
 */
package com.mitarel.quketang.model.User;

import com.mitarel.quketang.model.BaseModel.HandlerMessage;

public class UserAvatarResult {
    public String smallAvatar;
    public String mediumAvatar;
    public String largeAvatar;
    public HandlerMessage error;
}

/*
 * Serializable author profile, which User.getAuthor fills from a user's fields.
 */
package com.mitarel.quketang.model.User;

import java.io.Serializable;

public class Author implements Serializable {
    public int id, following;
    public String name, avatar, nickname, title, truename, city, age;
}

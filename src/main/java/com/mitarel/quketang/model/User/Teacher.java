/*
 * Serializable teacher summary with id, follow count, avatar, nickname and title.
 */
package com.mitarel.quketang.model.User;

import java.io.Serializable;

public class Teacher implements Serializable{
	public int id, following;
	public String avatar, nickname, title;
}

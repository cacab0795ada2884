/*
 * Serializable counts of a user's threads, notes, discussions and tests, kept as strings.
 */
package com.mitarel.quketang.model.User;

import java.io.Serializable;

public class UserDataNum implements Serializable {
	public String thread, note, discussion, test;
}

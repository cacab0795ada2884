/*
 * Login response pairing a session token with the signed-in user's data.
 */
package com.mitarel.quketang.model.User;

public class LoginResult {
    public String token;
    public User user;
}

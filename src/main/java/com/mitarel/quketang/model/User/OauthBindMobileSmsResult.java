/*
 * Login result from binding a mobile number by SMS, adding a registration flag and a message.
 */
package com.mitarel.quketang.model.User;

public class OauthBindMobileSmsResult extends LoginResult {
    public boolean needRegister;
    public String message;
}

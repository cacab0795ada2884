/*
 * Login result that also says whether the account still needs registering.
 */
package com.mitarel.quketang.model.User;

public class OauthLoginResult extends LoginResult {
    public boolean needRegister;
}

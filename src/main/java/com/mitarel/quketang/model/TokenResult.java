/*
 * Extends LoginResult with a School site; toString prints the inherited token and user together
 * with site.
 */
package com.mitarel.quketang.model;

import com.mitarel.quketang.model.User.LoginResult;

public class TokenResult extends LoginResult {
    public School site;

    @Override
    public String toString() {
        return "TokenResult{" +
                "token='" + token + '\'' +
                ", user=" + user +
                ", site=" + site +
                '}';
    }
}

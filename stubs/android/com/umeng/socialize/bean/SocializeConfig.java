/*
 * Stand-in for the Umeng social SDK (not served): the stand-in signs in without a platform app,
 * so it has no SSO handler for any request code.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}

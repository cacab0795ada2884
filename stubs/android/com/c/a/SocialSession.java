/*
 * Stand-in for the app's sign-in wrapper over the Umeng social SDK (not served).
 */
package com.c.a;

import com.umeng.socialize.controller.UMSocialService;

public class SocialSession {
    private final UMSocialService mController = new UMSocialService();

    public UMSocialService getController() {
        return mController;
    }
}

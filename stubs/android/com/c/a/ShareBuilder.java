/*
 * Stand-in for the app's share wrapper over the Umeng social SDK (not served): shares a text
 * with its link.
 */
package com.c.a;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;

public class ShareBuilder {
    private final Activity mActivity;
    private final UMSocialService mController = new UMSocialService();

    ShareBuilder(Activity activity) {
        mActivity = activity;
    }

    public UMSocialService getController() {
        return mController;
    }

    /** Shares the text and its link; the image url is left out of a text share. */
    public void share(String text, String url, String imageUrl) {
        mController.share(mActivity, text + " " + url);
    }
}

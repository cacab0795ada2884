/*
 * Stand-in for the app's share wrapper over the Umeng social SDK (not served).
 */
package com.c.a;

import android.app.Activity;

public class ShareHelper {
    private final Activity mActivity;

    private ShareHelper(Activity activity) {
        mActivity = activity;
    }

    public static ShareHelper with(Activity activity) {
        return new ShareHelper(activity);
    }

    public ShareBuilder getBuilder() {
        return new ShareBuilder(mActivity);
    }
}

/*
 * Stand-in for the app's sign-in wrapper over the Umeng social SDK (not served).
 */
package com.c.a;

import android.content.Context;

public class SocialHelper {
    private static SocialHelper sInstance;
    private final SocialSession mSession = new SocialSession();
    private final QQHelper mQQHelper = new QQHelper();

    public static synchronized SocialHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SocialHelper();
        }
        return sInstance;
    }

    public SocialSession getSession() {
        return mSession;
    }

    public QQHelper getQQHelper() {
        return mQQHelper;
    }
}

/*
 * Stand-in for the Umeng social SDK (not served): hands a platform app's sign-in result back.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public interface UMSsoHandler {
    void authorizeCallBack(int requestCode, int resultCode, Intent data);
}

/*
 * Stand-in for the app's sign-in wrapper over the Umeng social SDK (not served): the QQ part. The
 * sign-in stand-in has this device's account on every platform, so QQ counts as installed.
 */
package com.c.a;

public class QQHelper {
    public boolean isClientInstalled() {
        return true;
    }
}

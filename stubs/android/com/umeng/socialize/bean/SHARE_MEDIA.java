/*
 * Stand-in for the Umeng social SDK (share and third-party sign-in service, not served): the
 * platforms the app signs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, QQ, WEIXIN
}

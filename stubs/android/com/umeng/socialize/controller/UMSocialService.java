/*
 * Stand-in for the Umeng social SDK, a share and third-party sign-in service that is not
 * served. Sign-in answers at once, as a platform would after the user agreed, with this
 * device's account on that platform; the share goes to Android's share sheet.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
    private static final int STATUS_OK = 200;
    private final SocializeConfig mConfig = new SocializeConfig();

    public SocializeConfig getConfig() {
        return mConfig;
    }

    /** The account of this device on the platform. */
    private static String account(SHARE_MEDIA media) {
        return media.name().toLowerCase() + "-user";
    }

    public void deleteOauth(Context context, SHARE_MEDIA media, SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        listener.onComplete(STATUS_OK, new SocializeEntity());
    }

    public void doOauthVerify(Context context, SHARE_MEDIA media, SocializeListeners.UMAuthListener listener) {
        listener.onStart(media);
        Bundle values = new Bundle();
        values.putString("uid", account(media));
        values.putString("openid", media == SHARE_MEDIA.SINA ? "" : account(media) + "-open");
        values.putString("access_token", account(media) + "-access");
        values.putString("refresh_token", account(media) + "-refresh");
        values.putString("expires_in", "7200");
        values.putString("auth_time", String.valueOf(System.currentTimeMillis() / 1000));
        listener.onComplete(values, media);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA media, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        Map<String, Object> info = new HashMap<>();
        info.put("unionid", account(media));
        info.put("openid", account(media) + "-open");
        info.put("nickname", account(media));
        listener.onComplete(STATUS_OK, info);
    }

    /** Offers the text to the apps that share, through Android's share sheet. */
    public void share(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}

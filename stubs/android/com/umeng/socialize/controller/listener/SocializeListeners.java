/*
 * Stand-in for the Umeng social SDK (not served): the listeners of its calls.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {
    public interface SocializeClientListener {
        void onStart();

        void onComplete(int status, SocializeEntity entity);
    }

    public interface UMAuthListener {
        void onStart(SHARE_MEDIA media);

        void onComplete(Bundle values, SHARE_MEDIA media);

        void onError(SocializeException e, SHARE_MEDIA media);

        void onCancel(SHARE_MEDIA media);
    }

    public interface UMDataListener {
        void onStart();

        void onComplete(int status, Map<String, Object> info);
    }
}

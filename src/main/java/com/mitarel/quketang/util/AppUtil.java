package com.mitarel.quketang.util;

import com.androidquery.callback.AjaxStatus;
import com.mitarel.listener.ResultCallback;
import com.mitarel.listener.StatusCallback;
import com.mitarel.quketang.model.AppUpdateInfo;
import com.mitarel.quketang.ui.ActionBarBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtil {

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * Asks the server for the newest version; success gets its info only when it is newer than
     * this app.
     */
    public static void checkUpdateApp(final ActionBarBaseActivity activity, final StatusCallback<AppUpdateInfo> callback) {
        activity.ajaxPost(false, activity.app.bindUrl(Const.APP_UPDATE, false), new ResultCallback() {
            @Override
            public void callback(String url, String object, AjaxStatus ajaxStatus) {
                AppUpdateInfo info = activity.parseJsonValue(object, new com.google.gson.reflect.TypeToken<AppUpdateInfo>() {
                });
                if (info != null && compareVersion(info.androidVersion, activity.app.getVersionName()) == Const.HIGH_VERSION) {
                    callback.success(info);
                }
            }

            @Override
            public void error(String url, AjaxStatus ajaxStatus) {
                callback.error(null);
            }
        });
    }

    /**
     * HIGH_VERSION when version is newer than current ("1.10" after "1.9.2"), LOW_VERSION when
     * older, NORMAL_VERSION when the same or unknown.
     */
    static int compareVersion(String version, String current) {
        if (version == null || current == null) {
            return Const.NORMAL_VERSION;
        }
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseInt(a[i]) : 0;
            int y = i < b.length ? parseInt(b[i]) : 0;
            if (x != y) {
                return x > y ? Const.HIGH_VERSION : Const.LOW_VERSION;
            }
        }
        return Const.NORMAL_VERSION;
    }

    /**
     * Time left, as "2小时05分09秒" or "05分09秒".
     */
    public static String getEndTime(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000;
        long hours = seconds / 3600;
        String rest = String.format(Locale.CHINA, "%02d分%02d秒", seconds % 3600 / 60, seconds % 60);
        return hours > 0 ? hours + "小时" + rest : rest;
    }

    /**
     * How long ago a time (in seconds) was, in days: "今天", "3天前".
     */
    public static String getPostDays(long createdTime) {
        long days = (System.currentTimeMillis() / 1000 - createdTime) / 86400;
        return days <= 0 ? "今天" : days + "天前";
    }

    /**
     * Whether the object's class overrides the named method of a class above it.
     */
    public static boolean isMethodOverriden(Object obj, String methodName, Class<?>... paramTypes) {
        Class<?> nearest = null;
        Class<?> top = null;
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                c.getDeclaredMethod(methodName, paramTypes);
                if (nearest == null) {
                    nearest = c;
                }
                top = c;
            } catch (NoSuchMethodException e) {
                // not declared here
            }
        }
        return nearest != null && nearest != top;
    }

    /**
     * The number in the text, or 0.
     */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}

/*
 * Writes debug-level messages to the Android log, under the tag "belroria" unless a tag is given.
 */
package com.belroria.core.base.util;

import android.util.Log;

/**
 * Debug logging of the library parts.
 */
public class LogUtils {
    private static final String TAG = "belroria";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}

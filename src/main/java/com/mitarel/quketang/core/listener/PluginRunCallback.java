package com.mitarel.quketang.core.listener;

import android.content.Intent;

/**
 * Receives a screen's start intent so the caller can add its data.
 */
public interface PluginRunCallback {
    void setIntentDate(Intent startIntent);
}

package com.mitarel.quketang.core.listener;

import android.os.Bundle;

/**
 * Lets the caller fill the bundle that becomes a plugin fragment's arguments.
 */
public interface PluginFragmentCallback {
    void setArguments(Bundle bundle);
}

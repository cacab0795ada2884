/*
 * On a click, asks the app's MessageEngine to run the FragmentPageActivity plugin from the given
 * activity. The plugin's start intent carries "ProfileFragment" in its "fragment" extra.
 */
package com.mitarel.listener;

import android.content.Intent;
import android.view.View;

import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.ui.ActionBarBaseActivity;

/**
 * Opens the logged-in user's profile (ProfileFragment) from the header it is set on.
 */
public class IconClickListener implements View.OnClickListener {

    /**
     * The activity provides the app, and with it the engine, and is the context the plugin runs
     * from.
     */
    private final ActionBarBaseActivity mActivity;

    public IconClickListener(ActionBarBaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity, new PluginRunCallback() {
            @Override
            public void setIntentDate(Intent startIntent) {
                startIntent.putExtra("fragment", "ProfileFragment");
            }
        });
    }
}

package com.mitarel.quketang.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mitarel.quketang.R;
import com.mitarel.quketang.core.listener.PluginFragmentCallback;
import com.mitarel.quketang.ui.ActionBarBaseActivity;

/**
 * Shows the fragment named in the "fragment" extra, with the extras as its arguments. The
 * fragment brings its own toolbar.
 */
public class FragmentPageActivity extends ActionBarBaseActivity {
    public static final String FRAGMENT = "fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initToolBar();
        if (savedInstanceState == null) {
            Fragment fragment = app.mEngine.runPluginWithFragment(getIntent().getStringExtra(FRAGMENT), mActivity,
                    new PluginFragmentCallback() {
                        @Override
                        public void setArguments(Bundle bundle) {
                            if (getIntent().getExtras() != null) {
                                bundle.putAll(getIntent().getExtras());
                            }
                        }
                    });
            if (fragment == null) {
                finish();
                return;
            }
            mFragmentManager.beginTransaction().add(R.id.fragment_page_container, fragment).commit();
        }
    }

    /**
     * The result of a screen the fragment started through the activity (the engine starts
     * plugins for a result with the activity) goes on to the fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = mFragmentManager.findFragmentById(R.id.fragment_page_container);
        if (fragment != null && (requestCode & 0xffff0000) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected int getLayoutId() {
        return R.layout.fragment_page_layout;
    }
}

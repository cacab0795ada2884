package com.mitarel.quketang.ui.common;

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

    protected int getLayoutId() {
        return R.layout.fragment_page_layout;
    }
}

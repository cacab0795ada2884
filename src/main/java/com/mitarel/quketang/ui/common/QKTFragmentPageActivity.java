package com.mitarel.quketang.ui.common;

import android.os.Bundle;

import com.mitarel.quketang.R;

/**
 * A FragmentPageActivity with a toolbar of its own, titled by the "title" extra.
 */
public class QKTFragmentPageActivity extends FragmentPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        setBackIcon(R.drawable.qkt_nav_back_icon);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.qkt_fragment_page_layout;
    }
}

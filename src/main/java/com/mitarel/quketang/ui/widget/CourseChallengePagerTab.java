/*
 * Builds one white-text TextView per pager page from the adapter, which must be a TabDataSource.
 * mPageListener keeps the tabs' selected state in step with the pager, so only the current page's
 * tab is selected. setViewPager must be called after the pager has its adapter, and it rebuilds
 * all the tabs on each call.
 */
package com.mitarel.quketang.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a view pager, whose background and text come from the pager's
 * adapter (a TabDataSource). The current page's tab is selected; a tab click turns to its page.
 */
public class CourseChallengePagerTab extends LinearLayout {

    public interface TabDataSource {
        int getPagerTabBackgroundResId(int position);

        String getPagerTabText(int position);
    }

    private ViewPager mViewPager;
    /**
     * A single listener object, so setViewPager can remove it from the previous pager before
     * adding it to the new one.
     */
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public CourseChallengePagerTab(Context context) {
        this(context, null);
    }

    public CourseChallengePagerTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setViewPager(ViewPager pager) {
        if (mViewPager != null) {
            // Without this, the old pager would keep changing this row's selection.
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = pager;
        pager.addOnPageChangeListener(mPageListener);
        removeAllViews();
        // The adapter must implement TabDataSource or the cast throws ClassCastException; a pager
        // with no adapter fails on the next line.
        TabDataSource source = (TabDataSource) pager.getAdapter();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // Each click listener captures its own copy of the index, so each tab turns the pager
            // to its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setBackgroundResource(source.getPagerTabBackgroundResId(i));
            tab.setText(source.getPagerTabText(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Marks the tab of the page already showing, since the listener only reacts to later page
        // changes.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}

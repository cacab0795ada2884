/*
 * Draws a horizontally scrollable row of equal-width text tabs bound to a ViewPager, with a
 * coloured bar under the current tab that slides as the pages are swiped. setViewPager builds one
 * TextView per adapter page and registers a page listener. That listener writes mCurrentPosition
 * and mCurrentOffset and invalidates, and onDraw reads both to place the bar between the current
 * tab and the next. setViewPager must run before updateTabTitle, which reads mPager.
 */
package extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's page titles; the current
 * page's tab is underlined and a tap on a tab turns to its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    /**
     * The page at the left edge of the current scroll, and the fraction (0 to 1) of the way to the
     * next page; both are written only by the pager listener.
     */
    private int mCurrentPosition;
    private float mCurrentOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the tabs to the strip's width when they fit.
        // setWillNotDraw(false) is needed for onDraw to run at all, since a ViewGroup skips its
        // own drawing by default.
        setFillViewport(true);
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(Color.parseColor("#f28f3a"));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Clears any earlier tabs, so calling again rebuilds the row rather than appending to it.
        mTabsContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly, so three pages give each tab a third of
            // the width.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                mCurrentOffset = 0;
                invalidate();
            }
        });
        // Puts the bar under the pager's current page before any scroll event arrives.
        mCurrentPosition = pager.getCurrentItem();
    }

    /**
     * Reads tab position's title from the adapter again.
     */
    public void updateTabTitle(int position) {
        ((TextView) mTabsContainer.getChildAt(position)).setText(mPager.getAdapter().getPageTitle(position));
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        setIndicatorColor(getResources().getColor(resId));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tab at that index (an empty adapter, or before setViewPager) there is nothing to
        // draw.
        View tab = mTabsContainer.getChildAt(mCurrentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        // Moves both edges toward the next tab. With tabs spanning 0..100 and 100..200 and an
        // offset of 0.25, the bar spans 25..125.
        if (next != null && mCurrentOffset > 0) {
            left += (next.getLeft() - left) * mCurrentOffset;
            right += (next.getRight() - right) * mCurrentOffset;
        }
        // A 3dp bar converted to pixels (6px at density 2), drawn along the bottom edge.
        float indicatorHeight = getResources().getDisplayMetrics().density * 3;
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}

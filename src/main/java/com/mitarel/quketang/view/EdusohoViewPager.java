package com.mitarel.quketang.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.mitarel.quketang.adapter.TopBannerAdapter;
import com.mitarel.quketang.model.TopBanner;

import java.util.ArrayList;

/**
 * The banner pager. Its banners are wrapped (the last one also first, the first one also last)
 * so it pages round: reaching a copy at either end jumps to the banner it copies.
 */
public class EdusohoViewPager extends ViewPager {

    public EdusohoViewPager(Context context) {
        this(context, null);
    }

    public EdusohoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                int count = getAdapter() == null ? 0 : getAdapter().getCount();
                if (state != SCROLL_STATE_IDLE || count < 3) {
                    return;
                }
                if (getCurrentItem() == 0) {
                    setCurrentItem(count - 2, false);
                } else if (getCurrentItem() == count - 1) {
                    setCurrentItem(1, false);
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (adapter instanceof TopBannerAdapter) {
            ((TopBannerAdapter) adapter).wrapContent();
        }
        super.setAdapter(adapter);
    }

    /**
     * Shows new banners, from the first.
     */
    public void update(ArrayList<TopBanner> banners) {
        TopBannerAdapter adapter = (TopBannerAdapter) getAdapter();
        adapter.setItems(banners);
        adapter.wrapContent();
        adapter.notifyDataSetChanged();
        setCurrentItem(1, false);
    }
}

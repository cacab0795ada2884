/*
 * Shows the user's schedule as two swipeable pages, upcoming and replay, with a tab strip above
 * them. Each page is a MyScheduleCoursesFragment built with its own mode string, and each tab
 * takes its label from MY_SCHEDULES_TITLE. onCreate sets the layout and toolbar, then builds the
 * pager before it binds the tab strip to it.
 */
package com.mitarel.quketang.ui.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.mitarel.quketang.R;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.fragment.mine.Schedule.MyScheduleCoursesFragment;

import extensions.PagerSlidingTabStrip;

import java.util.ArrayList;

public class MySchedulesActivity extends ActionBarBaseActivity {
    private ViewPager mViewPager;
    /**
     * Tab labels. The list's size drives both the adapter's page count and the offscreen limit,
     * and its index order must match the positions handled in getItem.
     */
    private static final ArrayList<String> MY_SCHEDULES_TITLE = new ArrayList<String>() {
        {
            add("即将开课");
            add("往期回放");
        }
    };

    /**
     * Hands mViewPager to the strip, so it must run after initViewPager has assigned the field and
     * set the adapter.
     */
    private void initPagerSlidingTabStrip() {
        PagerSlidingTabStrip mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.toolbar_tabs);
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setIndicatorColorResource(R.color.color_f28f3a);
        mTabStrip.setIndicatorColor(getResources().getColor(R.color.color_f28f3a));
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.my_schedules_pager);
        // Converts 8 dp to pixels for this screen's density, e.g. 16 px at density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);
        // The limit equals the page count (2), so neither page's fragment is torn down while
        // swiping between them.
        mViewPager.setOffscreenPageLimit(MY_SCHEDULES_TITLE.size());
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return MY_SCHEDULES_TITLE.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Position 0 maps to "willBeLive" and position 1 to "replay". getCount limits
                // positions to those two, so the null default is never returned.
                Fragment cf = null;
                switch (position) {
                    case 0:
                        cf = new MyScheduleCoursesFragment("willBeLive");
                        break;
                    case 1:
                        cf = new MyScheduleCoursesFragment("replay");
                        break;
                }
                return cf;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return MY_SCHEDULES_TITLE.get(position);
            }
        });
    }

    /**
     * The order matters: reversed, the tab strip would be given a null pager.
     */
    protected void initView() {
        initViewPager();
        initPagerSlidingTabStrip();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_schedules_layout);
        initToolBar();
        setBackIcon(R.drawable.qkt_nav_back_icon);
        setInVisibleMenu();
        initView();
    }
}

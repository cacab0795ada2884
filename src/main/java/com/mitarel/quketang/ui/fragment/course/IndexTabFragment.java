/*
 * Shows the course recommendation screen as a swipeable pager of three course lists, with a tab
 * strip above it. initView builds the ViewPager and its adapter first, then binds the tab strip to
 * that pager so the strip can read the page count and titles. The page count and tab titles come
 * from Const.INDEX_FRAGMENT_TITLE, and each position creates its own list fragment.
 */
package com.mitarel.quketang.ui.fragment.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.mitarel.quketang.R;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.util.Const;

import extensions.PagerSlidingTabStrip;

/*
 * 热门课程推荐模块
 */
public class IndexTabFragment extends BaseFragment {
    private ViewPager mViewPager;

    @Override
    protected void initView(View container) {
        super.initView(container);

        // This must run before initPagerSlidingTabStrip, because setViewPager there reads
        // mViewPager and its adapter.
        initViewPager(container);
        initPagerSlidingTabStrip(container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.index_tab_layout);
    }

    private void initPagerSlidingTabStrip(View container) {
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) container.findViewById(R.id.main_index_tabs);
        tabs.setViewPager(mViewPager);
        tabs.setIndicatorColorResource(R.color.action_bar_title);
        tabs.setIndicatorColor(getResources().getColor(R.color.action_bar_title));
    }

    private void initViewPager(View container) {
        mViewPager = (ViewPager) container.findViewById(R.id.index_pager);
        // Converts 4 dp to pixels for the current screen density; for example, 4 dp at density 2.0
        // gives 8 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4.0f, getResources().getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);

        // Keeps up to Const.INDEX_FRAGMENT.length pages on each side of the current one, so the
        // lists are not rebuilt on every swipe.
        mViewPager.setOffscreenPageLimit(Const.INDEX_FRAGMENT.length);
        // Uses the child fragment manager, so the page fragments belong to this fragment rather
        // than to the activity.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()){

            @Override
            public int getCount() {
                return Const.INDEX_FRAGMENT_TITLE.length;
            }

            @Override
            public Fragment getItem(int i) {
                Fragment fragment = null;
                switch (i) {
                    case 0 :
                        fragment = new PremiumCourseFragment();
                        break;
                    case 1:
                        fragment = new ExperienceCourseFragment();
                        break;
                    case 2:
                        fragment = new OpenCourseFragment();
                        break;
                }
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return Const.INDEX_FRAGMENT_TITLE[position];
            }
        });
    }
}

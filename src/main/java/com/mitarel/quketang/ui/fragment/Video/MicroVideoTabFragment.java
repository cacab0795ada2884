/*
 * Hosts a tab strip over a ViewPager with one MicroVideoFragment per entry in
 * Const.MIRCO_VIDEO_TAGS. Each page gets its tag under the "title" key, which that fragment uses
 * as its list filter. initView builds the pager before the strip, because the strip binds to the
 * pager.
 */
package com.mitarel.quketang.ui.fragment.Video;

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

/**
 * 微视频选项卡容器Fragment
 */
public class MicroVideoTabFragment extends BaseFragment {
    public static final String TAB_TITLE = "title";
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.microvideo_tab_layout);
    }

    private void initPagerSlidingTabStrip(View parentView) {
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) parentView.findViewById(R.id.micro_video_tabs);
        mPagerSlidingTabStrip.setViewPager(mViewPager);

        // The indicator takes the action_bar_title color; the second call sets the resolved color
        // value directly.
        mPagerSlidingTabStrip.setIndicatorColorResource(R.color.action_bar_title); // 设置PagingIndicator的颜色
        mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.action_bar_title));
    }

    private void initViewPager(View parentView) {
        mViewPager = (ViewPager) parentView.findViewById(R.id.micro_video_pager);
        // This converts 4dp to pixels for the current screen density. For example, at density 2.0
        // the margin is 8px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);
        // The limit equals the tag count, so every tab page stays alive and keeps its loaded list
        // instead of refetching when swiped back to.
        mViewPager.setOffscreenPageLimit(Const.MIRCO_VIDEO_TAGS.length);
        mViewPager.setAdapter(new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return Const.MIRCO_VIDEO_TAGS.length;
            }

            @Override
            public Fragment getItem(int position) {
                // A new page is built per position and tagged via arguments; FragmentPagerAdapter
                // calls getItem only when it has no fragment for that position yet.
                MicroVideoFragment fragment = new MicroVideoFragment();
                Bundle data = new Bundle();
                data.putString(TAB_TITLE, Const.MIRCO_VIDEO_TAGS[position]);
                fragment.setArguments(data);
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The tab label and the filter tag are the same string.
                return Const.MIRCO_VIDEO_TAGS[position];
            }
        });
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);
        // The pager must exist before initPagerSlidingTabStrip calls setViewPager on it.
        initViewPager(parentView);
        initPagerSlidingTabStrip(parentView);
    }
}

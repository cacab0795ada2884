/*
 * Shows the user's coupons in three tabs: unused, used and expired. Each tab is a
 * MyCouponsListFragment for one status, held in a ViewPager that is linked to a
 * PagerSlidingTabStrip. initView sets up the host activity's toolbar first, then the tab strip,
 * then the pager. That order matters because the adapter's listeners and setViewPager use
 * mPagerSlidingTabStrip. MY_COUPONS_TITLE is shared state: it supplies the tab titles, and each
 * list fragment's count listener rewrites its entry and asks the strip to redraw that tab.
 */
package com.mitarel.quketang.ui.fragment.mine.Coupon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.mitarel.quketang.R;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;

import extensions.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 我的优惠券Fragment
 *
 * @ClassName MyCouponsFragment
 */
public class MyCouponsFragment extends BaseFragment {

    /**
     * Index 0 to 2 matches the pager position and the cases in getItem. The list stays mutable
     * because a reported count replaces the entry, so a total of 3 at index 0 turns the first
     * title into "未使用(3)".
     */
    private final ArrayList<String> MY_COUPONS_TITLE = new ArrayList<String>() {
        {
            add("未使用");
            add("已使用");
            add("已过期");
        }
    };

    /**
     * Set in initPagerSlidingTabStrip and read later by the adapter's count listeners, so it must
     * exist before initViewPager runs.
     */
    private PagerSlidingTabStrip mPagerSlidingTabStrip;

    @Override
    public String getTitle() {
        return "优惠券";
    }

    @Override
    protected void initView(View mainView) {
        super.initView(mainView);
        mActivity.setInVisibleMenu();
        mActivity.initToolBarTakeView(mainView);
        mActivity.setBackIcon(R.drawable.qkt_nav_back_icon);
        mActivity.setTitle(getTitle());
        // Must come before initViewPager, which uses the strip both in the listeners it installs
        // and in setViewPager.
        initPagerSlidingTabStrip(mainView);
        initViewPager(mainView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain toolbar_tabs and my_coupons_pager, which initView looks up by
        // id.
        setContainerView(R.layout.my_coupons_layout);
    }

    private void initPagerSlidingTabStrip(View mainView) {
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) mainView.findViewById(R.id.toolbar_tabs);
        mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.color_f28f3a));
    }

    private void initViewPager(View mainView) {
        ViewPager vp = (ViewPager) mainView.findViewById(R.id.my_coupons_pager);
        // Converts 4dp into pixels for the current screen; at a density of 2.0 the margin is 8
        // pixels.
        vp.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        // A limit equal to the tab count (3) keeps every page created while the user swipes, so no
        // list fragment is torn down and loses its loaded data.
        vp.setOffscreenPageLimit(MY_COUPONS_TITLE.size());
        vp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return MY_COUPONS_TITLE.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Stays null only for a position outside 0 to 2, which getCount never produces.
                Fragment f = null;
                switch (position) {
                    case 0:
                        f = new MyCouponsListFragment(MyCouponsListFragment.COUPON_STATUS_UNUSED);
                        ((MyCouponsListFragment) f).setListener(new MyCouponsListFragment.CouponsCountListener() {
                            @Override
                            void onCouponsCount(int count) {
                                // Replaces the title first, then asks the strip to redraw that
                                // tab, which reads the new text through getPageTitle.
                                MY_COUPONS_TITLE.set(0, "未使用(" + count + ")");
                                mPagerSlidingTabStrip.updateTabTitle(0);
                            }
                        });
                        break;
                    case 1:
                        f = new MyCouponsListFragment(MyCouponsListFragment.COUPON_STATUS_USED);
                        ((MyCouponsListFragment) f).setListener(new MyCouponsListFragment.CouponsCountListener() {
                            @Override
                            void onCouponsCount(int count) {
                                MY_COUPONS_TITLE.set(1, "已使用(" + count + ")");
                                mPagerSlidingTabStrip.updateTabTitle(1);
                            }
                        });
                        break;
                    case 2:
                        f = new MyCouponsListFragment(MyCouponsListFragment.COUPON_STATUS_EXPIRED);
                        ((MyCouponsListFragment) f).setListener(new MyCouponsListFragment.CouponsCountListener() {
                            @Override
                            void onCouponsCount(int count) {
                                MY_COUPONS_TITLE.set(2, "已过期(" + count + ")");
                                mPagerSlidingTabStrip.updateTabTitle(2);
                            }
                        });
                        break;
                }
                return f;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Reads the current list entry, so once a count has arrived the title includes it.
                return MY_COUPONS_TITLE.get(position);
            }
        });

        // The strip builds its tabs from the adapter, so it has to be linked after setAdapter.
        mPagerSlidingTabStrip.setViewPager(vp);
    }
}

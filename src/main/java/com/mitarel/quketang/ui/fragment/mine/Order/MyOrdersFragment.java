/*
 * Hosts the "my orders" screen as two swipeable tabs, unpaid and paid, each backed by its own
 * fragment. onCreate sets the layout. initView sets up the activity toolbar and title, then builds
 * the ViewPager and attaches the tab strip to it. The tab titles list fixes the page count and
 * order, and getItem maps positions 0 and 1 to the two order fragments.
 */
package com.mitarel.quketang.ui.fragment.mine.Order;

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

public class MyOrdersFragment extends BaseFragment {

    /**
     * Tab titles in page order; its size is the page count, so getItem's switch must cover each
     * index here.
     */
    private static final ArrayList<String> MY_ORDERS_TITLE = new ArrayList<String>(){{
        add("未支付");
        add("已支付");
    }};

    private ViewPager mViewPager;

    private void initPagerSlidingTabStrip (View mainView)
    {
        PagerSlidingTabStrip pts_orders = (PagerSlidingTabStrip) mainView.findViewById(R.id.my_orders_tabs);
        pts_orders.setViewPager(mViewPager);
        pts_orders.setIndicatorColorResource(R.color.color_f28f3a);
        pts_orders.setIndicatorColor(getResources().getColor(R.color.color_f28f3a));
    }

    private void initViewPager (View mainView)
    {

        mViewPager = (ViewPager) mainView.findViewById(R.id.my_orders_pager);
        // Converts 4dp to pixels for the current screen density to use as the gap between pages.
        int tabPageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, getResources().getDisplayMetrics());

        mViewPager.setPageMargin(tabPageMargin);

        // The offscreen limit equals the page count, so both order pages stay alive when switching
        // tabs.
        mViewPager.setOffscreenPageLimit(MY_ORDERS_TITLE.size());

        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager())
        {

            @Override
            public int getCount ()
            {
                return MY_ORDERS_TITLE.size();
            }

            @Override
            public Fragment getItem (int position)
            {

                // Positions other than 0 and 1 return null; getCount keeps the pager within those
                // two.
                BaseFragment fragment = null;
                switch (position)
                {

                    case 0:
                        fragment = new MyUnpaidOrdersFragment();
                        break;

                    case 1:
                        fragment = new MyPaidOrdersFragment();
                        break;
                }
                return fragment;
            }

            @Override
            public CharSequence getPageTitle (int position)
            {
                // Tab labels come straight from the titles list by position.
                return MY_ORDERS_TITLE.get(position);
            }
        });
    }


    @Override
    public String getTitle ()
    {
        return "我的订单";
    }

    @Override
    protected void initView (View mainView)
    {
        super.initView(mainView);

        // The host activity's toolbar is taken over for this screen: menu hidden, back icon and
        // title set.
        mActivity.setInVisibleMenu();
        mActivity.initToolBarTakeView(mainView);
        mActivity.setBackIcon(R.drawable.qkt_nav_back_icon);
        mActivity.setTitle(getTitle());

        // The pager must exist before the tab strip is initialised, because the strip is bound to
        // mViewPager.
        initViewPager(mainView);
        initPagerSlidingTabStrip(mainView);
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout is chosen in onCreate so the base fragment can inflate it before initView
        // runs.
        setContainerView(R.layout.my_orders_layout);
    }
}

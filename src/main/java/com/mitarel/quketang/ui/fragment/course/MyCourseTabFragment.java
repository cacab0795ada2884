/*
 * Shows the courses one user has bought as a pager of three lists (live, experience and open),
 * with a tab strip and a toolbar. onAttach copies the user id and title from the fragment
 * arguments. initView then sets up the toolbar, the pager and the tab strip bound to that pager,
 * in that order. Each page fragment receives mUserId when the adapter creates it, so the id has to
 * be read before the pager asks for pages.
 */
package com.mitarel.quketang.ui.fragment.course;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import cn.a.a.a.a.StringUtils;

import com.mitarel.quketang.R;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.fragment.mine.Course.UserCourseFragment;
import com.mitarel.quketang.ui.fragment.mine.Course.UserExperienceCourseFragment;
import com.mitarel.quketang.ui.fragment.mine.Course.UserLiveCourseFragment;
import com.mitarel.quketang.ui.fragment.mine.Course.UserOpenCourseFragment;
import com.mitarel.quketang.util.Const;

import extensions.PagerSlidingTabStrip;

/*
 * 我购买的课程模块
 */
public class MyCourseTabFragment extends BaseFragment {
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    /**
     * Read from the "userId" argument; Bundle.getInt gives 0 when the key is absent.
     */
    public int mUserId;
    /**
     * Read from the "title" argument and returned by getTitle; Bundle.getString gives null when
     * the key is absent.
     */
    public String mTitle;

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    protected void initView(View container) {
        super.initView(container);
        initActionBar(container);
        // The pager is built before the tab strip, because initPagerSlidingTabStrip binds the
        // strip to mViewPager.
        initViewPager(container);
        initPagerSlidingTabStrip(container);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate and initView in the fragment lifecycle, so mUserId and
        // mTitle are set before the pages are built. The fragment must be created with arguments
        // that hold "userId" and "title".
        Bundle bundle = getArguments();
        mUserId = bundle.getInt("userId");
        mTitle = bundle.getString("title");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.mycourse_tab_layout);
    }

    private void initActionBar(View container) {
        // Configures the host activity's toolbar from this layout: a back icon, a hidden menu and
        // a title.
        mActivity.initToolBarTakeView(container);
        mActivity.setBackIcon(R.drawable.qkt_nav_back_icon);
        mActivity.setInVisibleMenu();
        // When StringUtils.isEmpty(mTitle) returns true, the title comes from R.string.my_medal_title instead.
        if (!StringUtils.isEmpty(mTitle)) {
            mActivity.setTitle(mTitle);
        } else {
            mActivity.setTitle(getResources().getString(R.string.my_medal_title));
        }
    }

    private void initPagerSlidingTabStrip(View container) {
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) container.findViewById(R.id.mycourse_tabs);
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        mPagerSlidingTabStrip.setIndicatorColorResource(R.color.action_bar_title);
        mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.action_bar_title));
    }

    private void initViewPager(View container) {
        mViewPager = (ViewPager) container.findViewById(R.id.index_pager);
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4.0f, getResources().getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);

        mViewPager.setOffscreenPageLimit(Const.MY_COURSE_FRAGMENT.length);
        // Pages are managed by the activity's support fragment manager, and the tab count comes
        // from Const.MY_COURSE_TITLE.
        mViewPager.setAdapter(new FragmentPagerAdapter(getActivity().getSupportFragmentManager()){
            @Override
            public int getCount() {
                return Const.MY_COURSE_TITLE.length;
            }

            @Override
            public Fragment getItem(int i) {
                // Every page is a UserCourseFragment subclass, so setUserId scopes each list to
                // mUserId. Positions 0, 1 and 2 map to live, experience and open courses.
                UserCourseFragment fragment = null;
                switch (i) {
                    case 0 :
                        UserLiveCourseFragment userLiveCourseFragment = new UserLiveCourseFragment();
                        userLiveCourseFragment.setUserId(mUserId);
                        fragment = userLiveCourseFragment;
                        break;
                    case 1:
                        UserExperienceCourseFragment experienceCourseFragment = new UserExperienceCourseFragment();
                        experienceCourseFragment.setUserId(mUserId);
                        fragment = experienceCourseFragment;
                        break;
                    case 2:
                        UserOpenCourseFragment openCourseFragment = new UserOpenCourseFragment();
                        openCourseFragment.setUserId(mUserId);
                        fragment = openCourseFragment;
                        break;
                }
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return Const.MY_COURSE_TITLE[position];
            }
        });
    }
}

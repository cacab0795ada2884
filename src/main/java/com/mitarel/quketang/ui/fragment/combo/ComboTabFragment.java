/*
 * Fetches the combos for one target from Combo/show and shows each one as a ComboShowFragment page
 * in a ViewPager with a tab strip. The target id and type come from the fragment arguments on
 * attach. initView sets up the toolbar and then starts the request. The pager and tabs are built
 * only when the reply parses with a non-null list, and the pager comes first because the tab strip
 * binds to it.
 */
package com.mitarel.quketang.ui.fragment.combo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Course.ComboList;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.util.Const;

import extensions.PagerSlidingTabStrip;

import java.util.HashMap;

public class ComboTabFragment extends BaseFragment {

    private ViewPager mViewPager;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private LinearLayout mComboTabView;
    private int mTargetId;
    private String mTargetType;
    public int mUserId;
    /**
     * Returned unchanged by getTitle.
     */
    public String mTitle;
    /**
     * Set by the Combo/show callback. The pager adapter reads its list for the page count and for
     * each page's combo.
     */
    private ComboList mCombos;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment must be created with arguments holding targetId and targetType.
        Bundle data = getArguments();
        mTargetId = data.getInt("targetId");
        mTargetType = data.getString("targetType");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.combo_tab_layout);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        initActionBar(view);
        initComboData();
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    private void initActionBar(View view){
        mActivity.initToolBarTakeView(view);
        mActivity.setBackIcon(R.drawable.qkt_nav_back_icon);
        mActivity.setInVisibleMenu();
        mActivity.setTitle(getResources().getString(R.string.combo_title));
    }

    private void initComboData(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("targetType", mTargetType);
        params.put("targetId", String.valueOf(mTargetId));
        RequestUrl url = app.bindUrl("Combo/show", true);
        url.setParams(params);
        mActivity.ajaxPost(false, url, new ResultCallback() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                mCombos = app.gson.fromJson(json, new TypeToken<ComboList>(){}.getType());
                if(mCombos == null || mCombos.combos == null){
                    mActivity.longToast("加载课程系列信息出现错误！请尝试重新打开！");
                }else {
                    // The views are looked up from getView(), this fragment's root, once the reply
                    // arrives.
                    initViewPager(getView());
                    initPagerSlidingTabStrip(getView());
                }

            }
        });
    }

    private void initPagerSlidingTabStrip(View view) {
        mComboTabView = (LinearLayout) view.findViewById(R.id.combo_tabs_view);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.combo_tabs);
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        mPagerSlidingTabStrip.setIndicatorColorResource(R.color.action_bar_title);
        mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.action_bar_title));
        // Hide the tab strip when there is only one combo
        if(mCombos.combos.size() <= 1){
            mComboTabView.setVisibility(View.GONE);
        }
    }

    private void initViewPager(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.combo_pager);
        // Converts 4 dp to pixels for the current density; at density 3 this gives 12 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);
        // The number of pages kept alive on each side comes from the length of
        // Const.MY_COURSE_FRAGMENT, not from the number of combos.
        mViewPager.setOffscreenPageLimit(Const.MY_COURSE_FRAGMENT.length);
        // The adapter uses the activity's fragment manager. FragmentPagerAdapter calls getItem
        // only for a page it has no fragment for, so a recreated page never gets setCombo from
        // here and relies on ComboShowFragment's saved state.
        mViewPager.setAdapter(new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                ComboShowFragment fragment = new ComboShowFragment();
                // The page position is passed so the page can find its combo again in a reloaded
                // list.
                fragment.setCombo(mCombos.combos.get(position),mTargetType,mTargetId,position);
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Tab titles come from the fixed Const.COMBO_TAB_TITLE array, indexed by page, not
                // from the combo data.
                return Const.COMBO_TAB_TITLE[position];
            }

            @Override
            public int getCount() {
                // One page for each combo in the reply.
                return mCombos.combos.size();
            }
        });
    }


}

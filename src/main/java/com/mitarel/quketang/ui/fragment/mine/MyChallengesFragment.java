/*
 * Lists the user's challenge courses, fetched from User/getCourseChallenge by the refresh-list
 * base class, one row per ChallengeCourse. Each row shows the course title, a ViewPager with one
 * CourseChallengeItemFragment per challenge, and a CourseChallengePagerTab that marks each
 * challenge as locked, unfinished or finished. onBindViewHolder builds the pager adapter, opens it
 * at the first unfinished challenge and then attaches the tab strip.
 */
package com.mitarel.quketang.ui.fragment.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitarel.quketang.R;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Course.Challenge;
import com.mitarel.quketang.model.Course.ChallengeCourse;
import com.mitarel.quketang.ui.fragment.Base.QKTRefreshBaseListFragment;
import com.mitarel.quketang.ui.fragment.course.CourseChallengeItemFragment;
import com.mitarel.quketang.ui.widget.CourseChallengePagerTab;
import com.mitarel.quketang.util.ViewUtils;

import java.util.ArrayList;

public class MyChallengesFragment extends QKTRefreshBaseListFragment<ChallengeCourse, MyChallengesFragment.MyChallengeViewHolder> {
    /**
     * Static counter shared by all instances and never reset; each new holder takes the next value
     * as its pager id, so no two pagers created in the process get the same id.
     */
    private static int DYNAMIC_ID = 0xf0100;

    class MyChallengeViewHolder extends RecyclerView.ViewHolder {
        ViewPager mViewPager;
        TextView mTitle;
        CourseChallengePagerTab mPagerTab;

        MyChallengeViewHolder(View view) {
            super(view);

            mViewPager = (ViewPager) view.findViewById(R.id.my_challenge_item_view_pager);
            mViewPager.setId(DYNAMIC_ID ++);
            mTitle = (TextView) view.findViewById(R.id.my_challenge_item_title);
            mPagerTab = (CourseChallengePagerTab) view.findViewById(R.id.my_challenge_item_tab);
        }
    }

    @Override
    protected RequestUrl getRequestURL() {
        return app.bindUrl("User/getCourseChallenge", true);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Turns separators on and sets an 8 dp gap between rows, converted to pixels for this
        // screen.
        setShowSeparator(true);
        setRowSpacing(ViewUtils.dipToPx(mContext, 8));
    }

    @Override
    protected MyChallengeViewHolder onCreateViewHolder(ViewGroup parent) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.my_challenge_item, parent, false);
        MyChallengeViewHolder myViewHolder = new MyChallengeViewHolder(mView);

        // Pages sit 4 dp apart, converted to pixels from the display metrics; the offscreen limit
        // keeps one page on each side of the current one alive.
        myViewHolder.mViewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        myViewHolder.mViewPager.setOffscreenPageLimit(1);

        return myViewHolder;
    }

    /**
     * Joins the support pager adapter with the tab strip's data source, so the single anonymous
     * class below feeds both the pager and its tabs.
     */
    abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements CourseChallengePagerTab.TabDataSource {
        FragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }
    }

    private void initViewPager(ViewPager viewPager, final ArrayList<Challenge> challenges) {
        // Every row uses this fragment's child FragmentManager, so the unique pager ids above are
        // what keep the rows' fragments apart; the pages go with this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return challenges.size();
            }

            @Override
            public Fragment getItem(int i) {
                // A new fragment is made only when the FragmentManager has none for this item; the
                // challenge travels as a Serializable argument.
                CourseChallengeItemFragment fragment = new CourseChallengeItemFragment();

                Bundle args = new Bundle();
                args.putSerializable("CHALLENGE_DATA", challenges.get(i));
                fragment.setArguments(args);

                return fragment;
            }

            @Override
            public long getItemId(int i) {
                // FragmentPagerAdapter names its fragments from the pager id and this value, so
                // the challenge id, not the position, decides which existing fragment is reused.
                return challenges.get(i).id;
            }

            @Override
            public CharSequence getPageTitle(int i) {
                return challenges.get(i).title;
            }

            @Override
            public int getPagerTabBackgroundResId(int i) {
                Challenge challenge = challenges.get(i);

                // For example, scheduleStatus "unlock" with finishStatus "unfinished" gives the
                // unfinished drawable, "unlock" with any other finish status gives the finished
                // one, and any other schedule status gives the lock drawable.
                return challenge.scheduleStatus.equals("unlock") ?
                        challenge.finishStatus.equals("unfinished") ?
                                R.drawable.challenge_tab_unfinished_sel: R.drawable.challenge_tab_finished_sel :
                        R.drawable.challenge_tab_lock_sel;
            }

            @Override
            public String getPagerTabText(int i) {
                Challenge challenge = challenges.get(i);

                // Only unlocked, unfinished challenges get a label, their 1-based position: the
                // challenge at i = 2 shows "3", and all others show empty text.
                return challenge.scheduleStatus.equals("unlock") ?
                        challenge.finishStatus.equals("unfinished") ? String.valueOf(i + 1) : "":
                        "";
            }
        });
    }

    @Override
    protected void onBindViewHolder(MyChallengeViewHolder holder, ChallengeCourse challengeCourse, int position) {
        // A new adapter is set on every bind, so a recycled row drops the previous course's
        // challenges.
        initViewPager(holder.mViewPager, challengeCourse.challenge);
        // Set after the adapter, since the index refers to its pages.
        holder.mViewPager.setCurrentItem(challengeCourse.firstUnfinishedChallengeIndex);

        holder.mTitle.setText(challengeCourse.title);

        // Attached last, once the pager has its adapter and its current page.
        holder.mPagerTab.setViewPager(holder.mViewPager);
    }
}

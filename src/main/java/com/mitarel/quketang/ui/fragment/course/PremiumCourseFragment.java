/*
 * Shows a pull-to-refresh list of courses under a 16:9 banner carousel, loaded page by page from
 * the server. A refresh resets the paging cursor, loads the first page and reloads the banner.
 * Loading more sends back the exploreStart and exploreType values from the previous response.
 * mHasNoMoreData, mExploreStart and mExploreType are shared between the network callbacks and the
 * refresh delegate methods. Subclasses change only the endpoint, by overriding
 * getCoursesRequestUrl.
 */
package com.mitarel.quketang.ui.fragment.course;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.EdusohoApp;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.Course.CourseGridAdapter;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.adapter.TopBannerAdapter;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Course.Course;
import com.mitarel.quketang.model.Course.ExploreCourseResult;
import com.mitarel.quketang.model.TopBanner;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.widget.QuGridView;
import com.mitarel.quketang.view.EdusohoViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class PremiumCourseFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout mRefreshLayout;
    private QuGridView mGridView;

    private EdusohoViewPager mBanner;
    /**
     * Set when a page returns fewer than 10 courses. It blocks further load-more requests until a
     * later response recomputes it.
     */
    private boolean mHasNoMoreData = false;

    /**
     * Paging cursor echoed back by the server: each response sets both fields, and the next
     * load-more request sends them unchanged.
     */
    protected String mExploreType;
    protected int mExploreStart;

    public static final int REFRESH = 1;

    private View mCustomBanner;
    @Override
    protected void initView(View container) {
        super.initView(container);
        mActivity.setInVisibleMenu();
        mGridView = (QuGridView) container.findViewById(R.id.premium_course_list);
        // Inflated before initRefreshLayout, which passes this view to mRefreshLayout.setCustomHeaderView.
        mCustomBanner = getCustomBanner(mContext);

        mRefreshLayout = (BGARefreshLayout) container.findViewById(R.id.course_refresh_layout);
        initRefreshLayout();
        initCourseListView();
        // Starts the first load through the refresh delegate, which fetches both the courses and
        // the banner.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.index_premium_layout);
    }

    private void initRefreshLayout() {
        mRefreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder customRefreshViewHolder = new BGANormalRefreshViewHolder(mContext, true);
        mRefreshLayout.setRefreshViewHolder(customRefreshViewHolder);
        mRefreshLayout.setCustomHeaderView(mCustomBanner, true);
    }

    private void initCourseListView() {
        // One span in vertical orientation lays the courses out as a single-column list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mGridView.setLayoutManager(layoutManager);
        CourseGridAdapter adapter = new CourseGridAdapter(mContext, mActivity, R.layout.course_list_item);
        adapter.setOnItemClick(new RecyclerViewListBaseAdapter.RecyclerItemClick() {
            @Override
            public void onItemClick(Object item, int position) {
                Course course = (Course)item;
                    // Opens the CoursePaperActivity plugin with the clicked course's id and title.
                    Bundle bundle = new Bundle();
                    bundle.putInt("courseId", course.id);
                    bundle.putString("title", course.title);
                    mActivity.app.mEngine.runNormalPluginWithBundle("CoursePaperActivity", mActivity, bundle);
            }
        });
        mGridView.setAdapter(adapter);
        // Starts the cursor at the first page, with the explore type cleared.
        mExploreStart = 0;
        mExploreType = "";
    }


    private void loadCourseFromNet(final int start) {
        RequestUrl requestUrl = getCoursesRequestUrl();

        HashMap<String, String> params = requestUrl.getParams();
        params.put("exploreStart", "" + start);
        params.put("exploreType", mExploreType);

        mActivity.ajaxPost(start == 0, requestUrl, new ResultCallback() {
            @Override
            public void callback(String url, String jsonString, AjaxStatus ajaxStatus) {
                ExploreCourseResult result = mActivity.gson.fromJson(jsonString, new TypeToken<ExploreCourseResult>(){}.getType());
                if (result != null) {
                    // Fewer than 10 results marks the last page. For example, 7 courses sets the
                    // flag and blocks later load-more calls, while exactly 10 keeps paging open.
                    mHasNoMoreData = result.courses.size() < 10;
                    mExploreStart = result.exploreStart;
                    mExploreType = result.exploreType;

                    // A first-page response replaces the list and ends the pull indicator; a later
                    // page is appended and ends the load-more indicator.
                    if (start == 0) {
                        mGridView.clear();
                        mRefreshLayout.endRefreshing();
                    } else {
                        mRefreshLayout.endLoadingMore();
                    }

                    mGridView.pushData(result.courses);
                } else {
                    // When parsing yields null, the list is left as it is and both indicators are
                    // stopped.
                    mRefreshLayout.endRefreshing();
                    mRefreshLayout.endLoadingMore();
                }
            }

            @Override
            public void error(String url, AjaxStatus status) {
                super.error(url, status);
                if (start == 0) {
                    mRefreshLayout.endRefreshing();
                } else {
                    mRefreshLayout.endLoadingMore();
                }
                // Ends the indicator that matches the request mode, then pushes null to the grid.
                mGridView.pushData(null);
            }

            @Override
            public void update(String url, String jsonString, AjaxStatus status) {
                 // Applies update data only while mGridView.getStart() reports 0. Unlike callback,
                 // it neither clears the grid nor moves the cursor.
                 if (mGridView.getStart() == 0) {
                    ExploreCourseResult result = mActivity.gson.fromJson(jsonString, new TypeToken<ExploreCourseResult>(){}.getType());
                    if (result != null) {
                        mGridView.pushData(result.courses);
                    }
                }
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returns false to decline loading more when the last page was reached or when
        // mGridView.getStart() is 0; otherwise it requests the page at mExploreStart.
        if (mHasNoMoreData || mGridView.getStart() ==0) {
            return false;
        } else {
            loadCourseFromNet(mExploreStart);
            return true;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Resets the cursor before the request so the first page is fetched, and reloads the
        // banner alongside it.
        mExploreStart = 0;
        mExploreType = "";
        loadCourseFromNet(0);
        requestCourseBanner();
    }

    private View getCustomBanner(Context context) {
        View view = View.inflate(context, R.layout.custom_banner, null);
        mBanner = (EdusohoViewPager) view.findViewById(R.id.banner);

        ViewGroup.LayoutParams lp =  mBanner.getLayoutParams();
        // Sets a 16:9 height from the screen width. For example, a width of 1080 px gives 1080 /
        // 16 * 9 = 607.5, which is truncated to 607 px.
        lp.height = (int) (EdusohoApp.screenW / 16f * 9);
        mBanner.setLayoutParams(lp);
        return view;
    }

    private void requestCourseBanner() {
        RequestUrl requestUrl = app.bindUrl("School/getSchoolBanner", false);
        mActivity.ajaxPost(true, requestUrl, new ResultCallback() {
            @Override
            public void callback(String url, String jsonString, AjaxStatus status) {
                ArrayList<TopBanner> list = app.gson.fromJson(jsonString, new TypeToken<ArrayList<TopBanner>>(){}.getType());
                // A null or empty reply is replaced by one default banner from TopBanner.def(), so
                // the carousel gets at least one item.
                if (list == null || list.isEmpty()) {
                    list = new ArrayList<>();
                    TopBanner banner = TopBanner.def();
                    list.add(banner);
                }

                // The first reply creates the adapter and selects item 1; later refreshes pass the
                // new list to mBanner.update.
                if (null == mBanner.getAdapter()) {
                    TopBannerAdapter adapter = new TopBannerAdapter(mActivity, list);
                    mBanner.setAdapter(adapter);
                    mBanner.setCurrentItem(1);
                } else {
                    mBanner.update(list);
                }
            }

            @Override
            public void update(String url, String jsonString, AjaxStatus status) {
                // Builds the adapter only when none exists yet, so update data never replaces a
                // banner that is already shown.
                if (mBanner.getAdapter() == null) {
                    ArrayList<TopBanner> list = app.gson.fromJson(jsonString, new TypeToken<ArrayList<TopBanner>>(){}.getType());
                    if (list == null || list.isEmpty()) {
                        list = new ArrayList<>();
                        TopBanner banner = TopBanner.def();
                        list.add(banner);
                    }
                    TopBannerAdapter adapter = new TopBannerAdapter(mActivity, list);
                    mBanner.setAdapter(adapter);
                    mBanner.setCurrentItem(1);
                }
            }
        });
    }

    /**
     * Endpoint for the course list. Subclasses override it to load a different set of courses with
     * the same paging.
     */
    public RequestUrl getCoursesRequestUrl() {
        return app.bindUrl("Course/getPremiumCourses", false);
    }
}

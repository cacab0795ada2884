/*
 * Base class for a user's paged course lists, shown as a one-column grid with pull-to-refresh and
 * load-more. initView wires the refresh layout, builds the grid and adapter, then starts a
 * refresh, which requests offset 0. Load-more requests from the grid's current start offset. Each
 * response either replaces the list (offset 0) or appends to it, and updates mHasNoMoreData.
 * Subclasses only build the request URL for a given offset. setUserId should be called before
 * initView, because the grid setup and the subclass requests both read userId.
 */
package com.mitarel.quketang.ui.fragment.mine.Course;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.Course.CourseGridAdapter;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Course.Course;
import com.mitarel.quketang.model.Course.CourseResult;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.widget.QuGridView;

/**
 * 相关课程基础类
 *
 * @ClassName UserCourseFragment
 */

public abstract class UserCourseFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    public QuGridView mGridView;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Recomputed from every successful response; once true, load-more requests stop.
     */
    private boolean mHasNoMoreData = false;
    public int userId;

    @Override
    protected void initView(View mainView) {
        super.initView(mainView);
        mRefreshLayout = (BGARefreshLayout) mainView.findViewById(R.id.mycourse_refresh_layout);
        initRefreshLayout(mRefreshLayout);
        initGridView(mainView);
        // Starting a refresh fires onBGARefreshLayoutBeginRefreshing, which loads the first page.
        mRefreshLayout.beginRefreshing();
    }

    private void initRefreshLayout(BGARefreshLayout refreshLayout) {
        refreshLayout.setDelegate(this);
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(mContext, true));
    }


    public void initGridView(View mainView) {
        mGridView = (QuGridView) mainView.findViewById(R.id.mycourse_gridview);
        // One span in vertical orientation makes a single-column list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mGridView.setLayoutManager(layoutManager);
        // False when no one is logged in; if the logged-in id is 5 and userId is 5, the adapter is
        // told this is the user's own list.
        boolean isCurrentUser = app.loginUser != null && app.loginUser.id == getUserId();
        CourseGridAdapter adapter = new CourseGridAdapter(mContext, mActivity, R.layout.mycourse_list_item, isCurrentUser);
        adapter.setOnItemClick(new RecyclerViewListBaseAdapter.RecyclerItemClick() {
            @Override
            public void onItemClick(Object obj, int position) {
                // Opens CoursePaperActivity with the tapped course's id and title.
                Course item = (Course) obj;
                Bundle bundle = new Bundle();
                bundle.putInt("courseId", item.id);
                bundle.putString("title", item.title);
                mActivity.app.mEngine.runNormalPluginWithBundle("CoursePaperActivity", mActivity, bundle);
            }
        });
        mGridView.setAdapter(adapter);
    }

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // A start of 0 means nothing has loaded yet, so load-more waits for the first refresh.
        // Returning false tells the layout that no load-more began.
        if (!mHasNoMoreData && mGridView.getStart() != 0) {
            requestUserCourses(mGridView.getStart());
            return true;
        }
        return false;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        requestUserCourses(0);
    }

    public void requestUserCourses(final int start) {
        RequestUrl url = getRequestUrl(start);
        mActivity.ajaxPost(false, url, new ResultCallback() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                super.callback(url, json, status);
                CourseResult result = mActivity.gson.fromJson(json, new TypeToken<CourseResult>() {
                }.getType());
                if (result != null) {
                    // For example, a start of 10 with 10 items and a total of 20 gives 20 >= 20,
                    // so there is no more data; with a total of 25 more can be loaded.
                    mHasNoMoreData = result.data.size()+result.start >= result.total;
                    // Offset 0 is a refresh, so old rows are cleared before the new page is added,
                    // and the refresh indicator is closed.
                    if (start == 0) {
                        mGridView.clear();
                        mRefreshLayout.endRefreshing();
                    } else {
                        mRefreshLayout.endLoadingMore();
                    }
                    mGridView.pushData(result.data);
                }
            }

            @Override
            public void error(String url, AjaxStatus status) {
                super.error(url, status);
                // On failure, ends whichever indicator this request opened, so neither keeps
                // spinning.
                if (start == 0) {
                    mRefreshLayout.endRefreshing();
                } else {
                    mRefreshLayout.endLoadingMore();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain mycourse_refresh_layout and mycourse_gridview, which initView
        // looks up.
        setContainerView(R.layout.user_courses_fragment);
    }


    /**
     * Called for every page with its offset; 0 means the first page.
     */
    @NonNull
    public abstract RequestUrl getRequestUrl(int start);
}

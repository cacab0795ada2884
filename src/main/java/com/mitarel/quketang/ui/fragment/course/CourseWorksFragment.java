/*
 * Lists other users' homework for one course in a two-column grid, with pull-to-refresh and
 * load-more in pages of 10. onAttach reads the course id and the minimum grid height from the
 * arguments. initView binds the views, sets up the refresh layout and the grid, then starts a
 * refresh that requests from start 0. Binding the last item triggers load-more, which requests
 * from the grid's current start while mHasNoMoreData is false. Each response either replaces or
 * appends the data, and the grid height is then reset to fit every row.
 */
package com.mitarel.quketang.ui.fragment.course;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.Homework.HomeworkGridAdapter;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Homework.Homework;
import com.mitarel.quketang.model.Homework.HomeworkRecommendResult;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.widget.QuGridView;
import com.mitarel.quketang.util.ViewUtils;
import com.mitarel.quketang.view.SpaceItemDecoration;

import java.util.HashMap;

public class CourseWorksFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {


    public static final String TAG = "UserWorksFragment";
    public static final String COURSE_ID = "courseId";

    public static final String DEFAULT_HEIGHT = "defaultHeight";

    public static final int REFRESH = 8;


    // 用户的作品展示
    private QuGridView mGridView = null;

    private HomeworkGridAdapter mAdapter;


    private BGARefreshLayout mRefreshLayout;
    private int               mCourseId;
    private int mDefaultHeight;

    /**
     * Set from each response: it turns true once start + 10 reaches the server's total, and from
     * then on load-more is refused.
     */
    private boolean mHasNoMoreData = false;

    private void initRefreshLayout() {

        mRefreshLayout.setDelegate(this);

        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mContext, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    /**
     * Posts courseId, start and a fixed limit of 10. Start 0 is a refresh: the grid is cleared and
     * the refresh indicator stopped. Any other start appends to the grid and ends load-more.
     */
    private void requestHomeworks(final int start) {
        RequestUrl requestUrl = app.bindUrl("Course/getCourseHomeworkOthers", true);
        HashMap<String, String> params = requestUrl.getParams();
        params.put("courseId", String.valueOf(mCourseId));
        params.put("start", start + "");
        params.put("limit", 10 + "");

        mActivity.ajaxPost(false, requestUrl, new ResultCallback() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {

                HomeworkRecommendResult result = mActivity.gson.fromJson(json, new TypeToken<HomeworkRecommendResult>() {
                }.getType());

                if (result != null) {

                    // For example, start 20 with total 27 gives 30 >= 27, so no further page is
                    // requested; with a total of 35 the test is false and loading goes on.
                    mHasNoMoreData = (start + 10 >= result.total);

                    if (start == 0) {
                        mGridView.clear();
                        mRefreshLayout.endRefreshing();
                    } else {
                        mRefreshLayout.endLoadingMore();
                    }

                    mGridView.pushData(result.data);

                    // The grid's height is set by hand to fit every row. One item view is created
                    // and measured, its height plus 8dp is multiplied by the row count for two
                    // columns, and one more 8dp is added. With 200 px items, 8dp of 16 px and 5
                    // items: (200 + 16) * ceil(5 / 2) + 16 = 216 * 3 + 16 = 664 px.
                    if (result.data.size() > 0) {
                        // 要将mGridView的高度设定为:
                        // (itemview高度 + padding) * rows
                        // + 排除最后一行的padding
                        RecyclerView.ViewHolder viewHolder = mAdapter.onCreateViewHolder(mGridView, 0);
                        // measure(0, 0) passes UNSPECIFIED specs, so the item reports its natural
                        // height.
                        viewHolder.itemView.measure(0, 0);

                        mGridView.getLayoutParams().height = (int) (
                                (viewHolder.itemView.getMeasuredHeight() + ViewUtils.dipToPx(mContext, 8))
                                        * Math.ceil(mAdapter.getItemCount() / 2d)
                                        + ViewUtils.dipToPx(mContext, 8));
                    }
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
                mGridView.pushData(null);
            }
        });
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void initGridView() {

        mGridView.mEmptyStrs = new String[]{"暂时还没相关作品"};

        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mGridView.setLayoutManager(staggeredGridLayoutManager);
        // Each item gets 4dp on the left and right and 8dp on top; that 8dp is the per-row spacing
        // added in the height calculation in requestHomeworks.
        Rect rect = new Rect( ViewUtils.dipToPx(mContext, 4), ViewUtils.dipToPx(mContext, 8), ViewUtils.dipToPx(mContext, 4), 0);
        mGridView.addItemDecoration(
                new SpaceItemDecoration(rect,
                        -1));

        mAdapter = new HomeworkGridAdapter(mContext, R.layout.homework_grid_item);
        // Binding the last item asks the refresh layout to begin loading more.
        mAdapter.setDelegate(new HomeworkGridAdapter.HomeworkGridDelegate() {
            @Override
            public void onBindLastViewHolder() {
                // start to loading more
                mRefreshLayout.beginLoadingMore();
            }
        });
        /**
         * 作品详情界面
         */
        mAdapter.setOnItemClick(new RecyclerViewListBaseAdapter.RecyclerItemClick() {
            @Override
            public void onItemClick(Object item, int position) {
                Homework homework = (Homework)item;

                Bundle bundle = new Bundle();

                bundle.putInt("homeworkId", homework.id);
                bundle.putString("title", homework.title);
                // homework.coverImg must not be null; its middle image is passed on as "picture".
                bundle.putString("picture", homework.coverImg.middle);
                bundle.putString("content", homework.content);

                mActivity.app.mEngine.runNormalPluginWithBundle("WorkPageActivity", mActivity, bundle);

            }
        });
        // The height read from the arguments sets the grid's minimum, so the grid stays at least
        // that tall even when it holds few items or none.
        mGridView.setMinimumHeight(mDefaultHeight);
        mGridView.setAdapter(mAdapter);


    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        mGridView = (QuGridView)view.findViewById(R.id.user_works_gridview);
        mRefreshLayout = (BGARefreshLayout)view.findViewById(R.id.user_works_refresh);
        initRefreshLayout();
        initGridView();

        // Beginning a refresh here triggers the first page load through
        // onBGARefreshLayoutBeginRefreshing.
        mRefreshLayout.beginRefreshing();
    }

    /**
     * The arguments are read here, before onCreate and initView, so the course id and default
     * height are ready when the grid and the first request use them. Missing keys give 0.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        mCourseId    = bundle.getInt(COURSE_ID);
        mDefaultHeight = bundle.getInt(DEFAULT_HEIGHT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.course_works_layout);
    }

    /**
     * Returns false, so the layout starts no loading, when all data is loaded or the grid's start
     * is still 0, which is the case before the first page arrives. Otherwise it requests from the
     * grid's start and returns true.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        boolean ret = false;

        if ( ! mHasNoMoreData && mGridView.getStart() != 0 ) {
            requestHomeworks(mGridView.getStart());
            ret = true;
        }

        return ret;
    }

    /**
     * A refresh always starts again from 0, and the response for start 0 clears the grid first.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        requestHomeworks(0);
    }
}

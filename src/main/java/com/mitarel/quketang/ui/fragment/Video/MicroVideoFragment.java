/*
 * Shows the micro videos for one tag in a single-column grid with pull-to-refresh and load-more.
 * The tag comes from the fragment arguments in onCreate, and initView then starts a refresh. Both
 * the refresh and load-more callbacks call requestMicroVideos with a start offset of 0 or the
 * grid's current start. The response handler clears the grid for the first page, stops whichever
 * indicator is running, appends the page and updates mHasNoMoreData from the reported total.
 * Tapping an item packs its fields into a Bundle and opens the detail plugin.
 */
package com.mitarel.quketang.ui.fragment.Video;

import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.MicroVideoAdapter;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.MicroVideo.MicroVideo;
import com.mitarel.quketang.model.MicroVideo.MicroVideoResult;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.widget.QuGridView;

import java.util.HashMap;

/**
 * 微视频选项卡内容Fragment
 */
public class MicroVideoFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    public static final int REFRESH = 0x01;
    /**
     * These are the Bundle keys under which a tapped video's fields go to the detail screen.
     * "title" is also the argument key read in onCreate, which is the same string as
     * MicroVideoTabFragment.TAB_TITLE.
     */
    public static final String MICRO_VIDEO_ID = "vid";
    public static final String MICRO_VIDEO_TITLE = "title";
    public static final String MICRO_VIDEO_COVER = "cover";
    public static final String MICRO_VIDEO_URL = "tvLink";
    public static final String MICRO_VIDEO_CONTENT = "content";
    public static final String MICRO_VIDEO_TAGS = "tags";

    private QuGridView mGridView;
    private BGARefreshLayout mRefreshLayout;

    /**
     * This is recomputed after every parsed response, and load-more is refused while it is true.
     */
    private boolean mHasNoMoreData = false;
    /**
     * An empty value sends no tag parameter, so the list is unfiltered.
     */
    private String mCurrentTag = "";

    private void initGridView() {
        // A span count of 1 makes the staggered grid a plain vertical list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);
        mGridView.setLayoutManager(layoutManager);

        MicroVideoAdapter adapter = new MicroVideoAdapter(mContext, R.layout.micro_video_item);
        adapter.setOnItemClick(new RecyclerViewListBaseAdapter.RecyclerItemClick() {
            @Override
            public void onItemClick(Object obj, int pos) {
                final MicroVideo video = (MicroVideo) obj;
                Bundle bundle = new Bundle();
                // If the clicked item is null, nothing opens.
                if (null != video) {
                    bundle.putInt(MICRO_VIDEO_ID, video.id);
                    bundle.putString(MICRO_VIDEO_TITLE, video.title);
                    bundle.putString(MICRO_VIDEO_COVER, video.cover);
                    bundle.putString(MICRO_VIDEO_URL, video.tvLink);
                    bundle.putString(MICRO_VIDEO_CONTENT, video.content);
                    // The tags are joined with spaces, then the duration is appended as
                    // minutes:seconds with zero-padded seconds. For example, tags [a, b] with
                    // duration 125 give "a b  2:05".
                    bundle.putString(MICRO_VIDEO_TAGS, TextUtils.join(" ", video.tags)
                            + "  " + String.format("%d:%02d", video.duration / 60, video.duration % 60));
                    mActivity.app.mEngine.runNormalPluginWithBundle("MicroVideoDetailActivity", mActivity, bundle);
                }
            }
        });
        mGridView.setAdapter(adapter);
    }

    private void initRefreshLayout(BGARefreshLayout refreshLayout) {
        refreshLayout.setDelegate(this);
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(mContext, true));
    }

    /**
     * 发送获取微视频的请求
     * @param start 开始页面下标
     */
    private void requestMicroVideos(final int start) {
        final RequestUrl url = app.bindUrl("Quketang/explore", false);
        HashMap<String, String> params = url.getParams();
        params.put("start", start + "");
        params.put("limit", "10");

        // 按当前标签筛选
        if (!TextUtils.isEmpty(mCurrentTag)) {
            params.put("tag", mCurrentTag);
        }
        // The first argument is true only for the first page.
        mActivity.ajaxPost(start == 0, url, new ResultCallback() {
                    @Override
                    public void callback(String url, String result, AjaxStatus status) {
                        MicroVideoResult videoResult = mActivity.gson.fromJson(result,
                                new TypeToken<MicroVideoResult>() { }.getType());
                        if (null != videoResult) {
                            // With start 20 and total 25, 30 > 25, so no more pages are requested.
                            // With start 10 and total 20, 20 > 20 is false, so one more request is
                            // still allowed.
                            mHasNoMoreData = start + 10 > videoResult.total;
                            // The first page replaces the list rather than appending to it, so a
                            // pull-to-refresh does not stack duplicates.
                            if (start == 0) {
                                mGridView.clear();
                                mRefreshLayout.endRefreshing();
                            } else {
                                mRefreshLayout.endLoadingMore();
                            }
                            mGridView.pushData(videoResult.data);
                        } else {
                            // If parsing yields nothing, the code cannot tell which indicator is
                            // active, so it stops both.
                            mRefreshLayout.endRefreshing();
                            mRefreshLayout.endLoadingMore();
                        }
                    }

                    @Override
                    public void error(String url, AjaxStatus status) {
                        if (start == 0) {
                            mRefreshLayout.endRefreshing();
                        } else {
                            mRefreshLayout.endLoadingMore();
                        }
                        mGridView.pushData(null);
                    }

                    /**
                     * 仅在列表处于第一页时推送更新的数据
                     */
                    @Override
                    public void update(String url, String json, AjaxStatus status) {
                        // An update is applied only while the grid is still at the first page, so
                        // later pages are not mixed with first-page data.
                        if (mGridView.getStart() == 0) {
                            MicroVideoResult videoResult = mActivity.gson.fromJson(json,
                                new TypeToken<MicroVideoResult>() {
                                }.getType());
                            if (null != videoResult) {
                                mGridView.pushData(videoResult.data);
                            }
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.micro_video_layout);
        // This needs arguments to be set or getArguments() returns null here;
        // MicroVideoTabFragment always sets them.
        String title = getArguments().getString(MICRO_VIDEO_TITLE);
        if (!TextUtils.isEmpty(title)) {
            mCurrentTag = title;
        }
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);
        mGridView = (QuGridView) parentView.findViewById(R.id.micro_video_list);
        mRefreshLayout = (BGARefreshLayout) parentView.findViewById(R.id.micro_video_refresh_layout);

        // The delegate must be registered before beginRefreshing, because that call triggers
        // onBGARefreshLayoutBeginRefreshing and therefore the first request.
        initRefreshLayout(mRefreshLayout);
        initGridView();
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        requestMicroVideos(0);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        boolean isLoadingMore = false;
        // getStart() of 0 means nothing is loaded yet, so load-more waits for the first refresh.
        // Returning false tells the layout that no load is in progress.
        if (!mHasNoMoreData && mGridView.getStart() != 0) {
            requestMicroVideos(mGridView.getStart());
            isLoadingMore = true;
        }
        return isLoadingMore;
    }
}

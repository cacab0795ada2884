/*
 * Shows a homework feed as a two-column staggered grid under a banner header, inside a
 * pull-to-refresh layout. initView builds the banner, refresh layout and grid, then starts a
 * refresh. Each pull-down refresh requests the first page of homework and the banner list. Each
 * pull-up requests the next page at the grid's current start offset, unless mHasNoMoreData says
 * the last page was reached. Tapping a card opens the WorkPageActivity plugin with that homework's
 * details in a Bundle.
 */
package com.mitarel.quketang.ui.fragment.Base;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.Homework.HomeworkGridAdapter;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.adapter.TopBannerAdapter;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Homework.Homework;
import com.mitarel.quketang.model.Homework.HomeworkResult;
import com.mitarel.quketang.model.TopBanner;
import com.mitarel.quketang.ui.widget.QuGridView;
import com.mitarel.quketang.util.ViewUtils;
import com.mitarel.quketang.view.EdusohoViewPager;
import com.mitarel.quketang.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeworkFragment extends BaseFragment implements
		BGARefreshLayout.BGARefreshLayoutDelegate {

	private View mCustomBanner;
	private EdusohoViewPager mBanner;
	private BGARefreshLayout mRefreshLayout;
	private QuGridView mGridView;
	/**
	 * Set by each first-page or load-more response once start plus the page size of 10 reaches the
	 * server total; it then stops further load-more requests.
	 */
	private boolean mHasNoMoreData = false;

	/**
	 * Besides returning the header view, this stores its view pager in mBanner as a side effect,
	 * so it must run before any banner response arrives.
	 */
	private View getCustomBanner(Context context) {
		View header = View.inflate(context, R.layout.custom_banner, null);
		mBanner = (EdusohoViewPager) header.findViewById(R.id.banner);
		return header;
	}

	private void initGridView() {
		StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(
				2, StaggeredGridLayoutManager.VERTICAL);
		mGridView.setLayoutManager(gridLayoutManager);

		// Spacing of 4dp left and right and 8dp on top, with no bottom gap, converted to pixels
		// for the current screen density.
		Rect rect = new Rect(ViewUtils.dipToPx(mContext, 4),
				ViewUtils.dipToPx(mContext, 8),
				ViewUtils.dipToPx(mContext, 4), 0);
		mGridView.addItemDecoration(new SpaceItemDecoration(rect,
				-1));
		HomeworkGridAdapter adapter = new HomeworkGridAdapter(mContext,
				R.layout.homework_grid_item);
		adapter.setOnItemClick(new RecyclerViewListBaseAdapter.RecyclerItemClick() {
			@Override
			public void onItemClick(Object item, int position) {
				// The adapter hands back the clicked model as Object, so the cast relies on the
				// grid holding only Homework items from requestHomeworks.
				Homework homework = (Homework) item;
				Bundle bundle = new Bundle();
				bundle.putInt("homeworkId", homework.id);
				bundle.putString("title", homework.title);
				bundle.putString("picture", homework.coverImg.middle);
				bundle.putString("content", homework.content);
				mActivity.app.mEngine.runNormalPluginWithBundle(
						"WorkPageActivity", mActivity, bundle);
			}
		});
		mGridView.setAdapter(adapter);
	}

	private void initRefreshLayout() {
		// 为BGARefreshLayout 设置代理
		mRefreshLayout.setDelegate(this);
		// 设置下拉刷新和上拉加载更多的风格
		BGANormalRefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(
				mContext, true);
		mRefreshLayout.setRefreshViewHolder(viewHolder);

		// The banner inflated in getCustomBanner scrolls as the header of the refresh layout, so
		// mCustomBanner must be set before this runs.
		mRefreshLayout.setCustomHeaderView(mCustomBanner, true);
	}

	private void requestHomeworkBanner() {
		RequestUrl url = app.bindUrl("Homework/getHomeworkBanner", false);
		// callback builds the pager adapter on the first response and refreshes it on later ones.
		// update only fills the pager while it has no adapter yet. Both use a single
		// TopBanner.def() entry when the JSON yields null or an empty list, so the pager always
		// gets at least one page.
		mActivity.ajaxPost(true, url, new ResultCallback() {
			@Override
			public void callback(String url, String json, AjaxStatus ajaxStatus) {
				ArrayList<TopBanner> banners = app.gson.fromJson(json,
						new TypeToken<ArrayList<TopBanner>>() {
						}.getType());

				if (banners == null || banners.isEmpty()) {
					banners = new ArrayList<TopBanner>();
					banners.add(TopBanner.def());
				}
				if (mBanner.getAdapter() == null) {
					TopBannerAdapter adapter = new TopBannerAdapter(mActivity,
							banners);
					mBanner.setAdapter(adapter);
					mBanner.setCurrentItem(1);
				} else {
					mBanner.update(banners);
				}
			}

			@Override
			public void update(String url, String json, AjaxStatus ajaxStatus) {
				if (mBanner.getAdapter() == null) {
					ArrayList<TopBanner> banners = app.gson.fromJson(json,
							new TypeToken<ArrayList<TopBanner>>() {
							}.getType());
					if (banners == null || banners.isEmpty()) {
						banners = new ArrayList<TopBanner>();
						banners.add(TopBanner.def());
					}
					TopBannerAdapter adapter = new TopBannerAdapter(mActivity,
							banners);
					mBanner.setAdapter(adapter);
					mBanner.setCurrentItem(1);
				}
			}
		});
	}

	/**
	 * start is the item offset sent to the server. Zero means a full refresh: the grid is cleared
	 * and the pull-down indicator ends. Any other value appends and ends the load-more indicator.
	 */
	private void requestHomeworks(final int start) {
		RequestUrl url = app.bindUrl("Homework/getHomeworkList", true);
		HashMap<String, String> params = url.getParams();
		params.put("start", start + "");
		params.put("limit", "10");
		mActivity.ajaxPost(start == 0, url, new ResultCallback() {
			@Override
			public void callback(String url, String json, AjaxStatus ajaxStatus) {

				HomeworkResult result = mActivity.gson.fromJson(json,
						new TypeToken<HomeworkResult>() {
						}.getType());
				if (result != null) {
					// For example, start 20 with total 25 gives 30 >= 25, so no more pages are
					// requested. Start 10 with total 25 gives 20 < 25, so paging continues.
					mHasNoMoreData = start + 10 >= result.total;
					if (start == 0) {
						mGridView.clear();
						mRefreshLayout.endRefreshing();
					} else {
						mRefreshLayout.endLoadingMore();
					}
					mGridView.pushData(result.homework);
				} else {
					// With no parsed result, both indicators are stopped, since this branch does
					// not check which one is running.
					mRefreshLayout.endRefreshing();
					mRefreshLayout.endLoadingMore();
				}
			}

			@Override
			public void error(String url, AjaxStatus ajaxStatus) {
				super.error(url, ajaxStatus);
				if (start == 0) {
					mRefreshLayout.endRefreshing();
				} else {
					mRefreshLayout.endLoadingMore();
				}
				mGridView.pushData(null);
			}

			@Override
			public void update(String url, String json, AjaxStatus ajaxStatus) {
				// This path only fills the grid while it is still empty, and it appends without
				// clearing.
				if (mGridView.getStart() == 0) {
					HomeworkResult result = mActivity.gson.fromJson(json,
							new TypeToken<HomeworkResult>() {
							}.getType());
					if (result != null) {
						mGridView.pushData(result.homework);
					}
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContainerView(R.layout.homework_layout);
		// With false, the framework does not call this fragment's onCreateOptionsMenu, so the
		// search menu below is not inflated.
		setHasOptionsMenu(false);
	}

	@Override
	protected void initView(View view) {
		mActivity.setInVisibleMenu();
		mGridView = (QuGridView) view.findViewById(R.id.square_work);
		mCustomBanner = getCustomBanner(mContext);
		mRefreshLayout = (BGARefreshLayout) view
				.findViewById(R.id.rl_modulename_refresh);
		initRefreshLayout();
		initGridView();
		// Through the delegate set in initRefreshLayout, this triggers
		// onBGARefreshLayoutBeginRefreshing, which starts the first list and banner loads. It runs
		// last so that the grid adapter and mBanner already exist.
		mRefreshLayout.beginRefreshing();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_search, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(
			BGARefreshLayout bgaRefreshLayout) {
		// Returning false refuses load-more when the end was reached or the grid is still empty
		// (start 0), leaving the first page to the refresh path.
		if (mHasNoMoreData || mGridView.getStart() == 0) {
			return false;
		}
		requestHomeworks(mGridView.getStart());
		return true;
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(
			BGARefreshLayout bgaRefreshLayout) {
		requestHomeworks(0);
		requestHomeworkBanner();
	}
}

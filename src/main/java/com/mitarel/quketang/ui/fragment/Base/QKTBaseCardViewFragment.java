/*
 * Generic base for two-column card grids with pull-to-refresh and paging. Subclasses supply the
 * adapter type T and a RequestUrl for each start offset. initView wires the layout and starts a
 * refresh. requestData posts the request, parses the reply as a ListResult of Homework, then
 * clears or appends the grid and ends the matching indicator. mHasNoMoreData is recomputed from
 * each reply and blocks further load-more calls.
 */
package com.mitarel.quketang.ui.fragment.Base;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.androidquery.callback.AjaxStatus;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.BaseModel.ListResult;
import com.mitarel.quketang.model.Homework.Homework;
import com.mitarel.quketang.ui.widget.QuGridView;
import com.mitarel.quketang.util.ViewUtils;
import com.mitarel.quketang.view.SpaceItemDecoration;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class QKTBaseCardViewFragment<T extends RecyclerViewListBaseAdapter> extends BaseFragment implements
		BGARefreshLayout.BGARefreshLayoutDelegate {

	protected BGARefreshLayout mRefreshLayout;
	protected QuGridView mGridView;
	protected boolean mHasNoMoreData = false;

	private void initRefreshLayout() {
		// 为BGARefreshLayout 设置代理
		mRefreshLayout.setDelegate(this);
		// 设置下拉刷新和上拉加载更多的风格
		BGANormalRefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(
				mContext, true);
		mRefreshLayout.setRefreshViewHolder(viewHolder);
	}

	public void initGridView() {
		StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(
				2, StaggeredGridLayoutManager.VERTICAL);
		mGridView.setLayoutManager(gridLayoutManager);

		Rect rect = new Rect(ViewUtils.dipToPx(mContext, 4),
				ViewUtils.dipToPx(mContext, 8),
				ViewUtils.dipToPx(mContext, 4), 0);
		mGridView.addItemDecoration(new SpaceItemDecoration(rect,
				-1));
		// getAdapter is called once here, and the grid keeps that instance for its lifetime.
		T adapter = getAdapter();
		mGridView.setAdapter(adapter);
	}

	@NonNull
	public abstract T getAdapter();

	@NonNull
	public abstract RequestUrl getRequestUrl(final int start);

	@Override
	protected void initView(View view) {
		super.initView(view);

		mRefreshLayout = (BGARefreshLayout) view
				.findViewById(R.id.base_card_refresh_layout);
		mGridView = (QuGridView) view.findViewById(R.id.base_card_gridview);
		initRefreshLayout();
		initGridView();
		mRefreshLayout.beginRefreshing();
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(
			BGARefreshLayout bgaRefreshLayout) {
		// Returning false skips load-more when paging has ended or the grid is still empty (start
		// 0).
		if (mHasNoMoreData || mGridView.getStart() == 0) {
			return false;
		}
		requestData(mGridView.getStart());
		return true;
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(
			BGARefreshLayout bgaRefreshLayout) {
		requestData(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContainerView(R.layout.base_card_fragment);
	}

	public void requestData(final int start) {
		RequestUrl requestUrl = getRequestUrl(start);
		// This reflection requires the concrete subclass to extend this class with a concrete
		// adapter class as T. That adapter class must in turn extend a parameterized type;
		// otherwise a cast here throws ClassCastException.
		Type type = ((ParameterizedType) getClass().getGenericSuperclass()).
				getActualTypeArguments()[0];
		Class<T> entityClass = (Class) type;
		Type modelType = ((ParameterizedType) entityClass.getGenericSuperclass())
				.getActualTypeArguments()[0];
		Class modelClass = (Class) modelType;
		mActivity.ajaxPost(false, requestUrl, new ResultCallback() {
			@Override
			public void callback(String url, String json, AjaxStatus ajaxStatus) {
				super.callback(url, json, ajaxStatus);
				// Renames the server's "homework" key to "data", so the JSON maps onto
				// ListResult's data field.
				String content = json.replace("\"homework\"", "\"data\"");
				// Gson needs the full generic type ListResult<Homework> to build Homework elements
				// rather than generic maps.
				ParameterizedType listParameterType = new ParameterizedTypeImpl(ListResult.class, new Class[]{Homework.class});
				ListResult result = mActivity.gson.fromJson(content,
						listParameterType);
				if (result != null) {
					// For example, a reply with start 10, 10 items and total 20 gives 20 >= 20, so
					// load-more stops.
					mHasNoMoreData = result.data.size() + result.start >= result.total;
					if (start == 0) {
						mGridView.clear();
						mRefreshLayout.endRefreshing();
					} else {
						mRefreshLayout.endLoadingMore();
					}
					mGridView.pushData(result.data);
				} else {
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
			}
		});
	}

	/**
	 * A minimal ParameterizedType for a top-level raw class, so the owner is null. A null args
	 * array is stored as an empty one, so getActualTypeArguments never returns null.
	 */
	private class ParameterizedTypeImpl implements ParameterizedType {
		private final Class raw;
		private final Type[] args;

		ParameterizedTypeImpl(Class raw, Type[] args) {
			this.raw = raw;
			this.args = args != null ? args : new Type[0];
		}

		public Type[] getActualTypeArguments() {
			return args;
		}

		public Type getOwnerType() {
			return null;
		}

		public Type getRawType() {
			return raw;
		}
	}
}

/*
 * Abstract base for grid screens with pull-to-refresh. Subclasses supply the adapter, set up
 * mGridView in initGridViewData, and fetch a page in getResponseDatas. initView runs them in a
 * fixed order and then loads from offset 0. After that, a pull-up continues from the grid's start
 * offset and a pull-down reloads from 0.
 */
package com.mitarel.quketang.ui.fragment.Base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.mitarel.quketang.R;
import com.mitarel.quketang.ui.common.LoginActivity;
import com.mitarel.quketang.ui.widget.RefreshGridViewWidget;

public abstract class HorizontalGridFragment extends BaseFragment {

	protected RefreshGridViewWidget mGridView;
	protected BaseAdapter mAdapter;
	protected View mLoadView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContainerView(R.layout.my_gridview_layout);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);

		// The adapter is created before initGridViewData, so subclasses can attach it there.
		// mGridView must be assigned in initGridViewData, because setPullToRefreshListener
		// dereferences it next.
		mAdapter = getAdapter();
		initGridViewData(view);
		setPullToRefreshListener();
		getResponseDatas(0);
	}

	public abstract void initGridViewData(View view);

	public void setPullToRefreshListener() {

		mGridView.setUpdateListener(new RefreshGridViewWidget.UpdateListener() {
			@Override
			public void update(PullToRefreshBase<GridView> refreshView) {
				getResponseDatas(mGridView.getStart());
			}

			@Override
			public void refresh(PullToRefreshBase<GridView> refreshView) {
				getResponseDatas(0);
			}
		});

	}

	/**
	 * Loads one page beginning at item offset start. Zero means a fresh load.
	 */
	public abstract void getResponseDatas(int start);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This switches on resultCode, not requestCode. LOGIN_RESULT and 1 both reload from 0.
		switch (resultCode) {
		case LoginActivity.LOGIN_RESULT:
			getResponseDatas(0);
			break;
		case 1:
			getResponseDatas(0);
		}
	}

	public abstract BaseAdapter getAdapter();

	@Override
	public String getTitle() {
		return null;
	}

}

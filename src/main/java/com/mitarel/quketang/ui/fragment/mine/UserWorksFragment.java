/*
 * Shows one user's submitted works as a paged grid. onAttach reads the user id and title from the
 * arguments. getRequestUrl builds the request for each page offset, and getAdapter supplies the
 * grid adapter, whose item click opens the work page. initView sets the empty-state text before
 * initializing the grid.
 */
package com.mitarel.quketang.ui.fragment.mine;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import cn.a.a.a.a.StringUtils;

import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.Homework.HomeworkGridAdapter;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Homework.Homework;
import com.mitarel.quketang.ui.fragment.Base.QKTBaseCardViewFragment;

public class UserWorksFragment extends QKTBaseCardViewFragment<HomeworkGridAdapter> {

	private int mUserId;
	private String mTitle;

	@Override
	@NonNull
	public HomeworkGridAdapter getAdapter() {
		HomeworkGridAdapter adapter = new HomeworkGridAdapter(mContext, R.layout.homework_grid_item);
		adapter.setOnItemClick(new RecyclerViewListBaseAdapter.RecyclerItemClick() {

			@Override
			public void onItemClick(Object item, int postion) {
				// Items are cast to Homework. The bundle uses the same keys as the challenge-medal
				// path in UserMedalFragment.
				Homework work = (Homework) item;
				Bundle bundle = new Bundle();
				bundle.putInt("homeworkId", work.id);
				bundle.putString("title", work.title);
				bundle.putString("picture", work.coverImg.middle);
				bundle.putString("content", work.content);
				mActivity.app.mEngine.runNormalPluginWithBundle("WorkPageActivity", mActivity, bundle);
			}
		});
		return adapter;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	@NonNull
	public RequestUrl getRequestUrl(int offset) {
		RequestUrl ru = app.bindUrl("Homework/getHomeworkListById", true);
		// Pages hold 10 items starting at offset, so offset 20 requests items 20 to 29.
		ru.setParams(new String[] { "userId", String.valueOf(mUserId),"start",String.valueOf(offset),"limit",String.valueOf(10)});
		return ru;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		// Set before initGridView so that an empty result shows this message.
		mGridView.mEmptyStrs = new String[]{"您尚未提交任何作品"};
		initActionBar(view);
		initGridView();
	}

	private void initActionBar(View view) {
		mActivity.initToolBarTakeView(view);
		mActivity.setBackIcon(R.drawable.qkt_nav_back_icon);
		mActivity.setInVisibleMenu();
		// Falls back to a string resource title when the "title" argument is empty.
		if (!StringUtils.isEmpty(mTitle)) {
			mActivity.setTitle(mTitle);
		} else {
			mActivity.setTitle(getResources().getString(R.string.my_works_title));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// As in UserMedalFragment, the arguments Bundle must be present before attach.
		Bundle bundle = getArguments();
		mUserId = bundle.getInt("userId");
		mTitle = bundle.getString("title");
	}
}

/*
 * Shows a user's favorite homework works as a paged card grid built on the shared card-view base
 * fragment. onAttach stores the user id from the arguments. getRequestUrl builds each page request
 * from the offset the base class passes in, 10 per page. getAdapter makes the grid adapter and
 * wires tapping a card to open the work page plugin.
 */
package com.mitarel.quketang.ui.fragment.mine.Favorite;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.Homework.HomeworkGridAdapter;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Homework.Homework;
import com.mitarel.quketang.ui.fragment.Base.QKTBaseCardViewFragment;

public class UserFavoriteWorksFragment extends QKTBaseCardViewFragment<HomeworkGridAdapter> {
    private int mUserId;

    @NonNull
    @Override
    public HomeworkGridAdapter getAdapter() {
        // The adapter is built with the homework grid item layout, and its click handler reads
        // mActivity when a card is tapped.
        HomeworkGridAdapter adapter = new HomeworkGridAdapter(mContext, R.layout.homework_grid_item);
        adapter.setOnItemClick(new RecyclerViewListBaseAdapter.RecyclerItemClick() {
            @Override
            public void onItemClick(Object object, int position) {
                // Items are cast to Homework, so the adapter must only hold Homework objects;
                // coverImg is dereferenced and must be non-null.
                Homework hw = (Homework) object;
                Bundle b = new Bundle();
                b.putInt("homeworkId", hw.id);
                b.putString("title", hw.title);
                b.putString("picture", hw.coverImg.middle);
                b.putString("content", hw.content);
                mActivity.app.mEngine.runNormalPluginWithBundle("WorkPageActivity", mActivity, b);

            }
        });

        return adapter;
    }

    @NonNull
    @Override
    public RequestUrl getRequestUrl(int start) {
        RequestUrl requestUrl = app.bindUrl("Homework/favoriteHomework", true);
        // Unlike the list fragments, the offset comes from the caller rather than a local list
        // size.
        requestUrl.setParams(new String[]{
                "userId", String.valueOf(mUserId),
                "start", String.valueOf(start),
                "limit", String.valueOf(10),
        });

        return requestUrl;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        // The empty message is set before initGridView so it is in place when the grid is set up.
        mGridView.mEmptyStrs = new String[]{"您尚未收藏任何作品"};
        initGridView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The "userId" argument is required; the bundle is used without a null check.
        mUserId = getArguments().getInt("userId");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only delegates to the base class.
        super.onCreate(savedInstanceState);
    }
}

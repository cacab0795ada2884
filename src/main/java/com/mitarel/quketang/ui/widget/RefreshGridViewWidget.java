package com.mitarel.quketang.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/**
 * A pull-to-refresh grid: pulling down asks the listener to refresh, pulling up to load the page
 * from getStart.
 */
public class RefreshGridViewWidget extends PullToRefreshGridView {

    public interface UpdateListener {
        void update(PullToRefreshBase<GridView> refreshView);

        void refresh(PullToRefreshBase<GridView> refreshView);
    }

    public RefreshGridViewWidget(Context context) {
        super(context);
    }

    public RefreshGridViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpdateListener(final UpdateListener listener) {
        setOnRefreshListener(new OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                listener.refresh(refreshView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                listener.update(refreshView);
            }
        });
    }

    /**
     * The offset of the next page: the items the grid holds.
     */
    public int getStart() {
        ListAdapter adapter = getRefreshableView().getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }
}

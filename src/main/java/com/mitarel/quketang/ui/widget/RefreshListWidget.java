package com.mitarel.quketang.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitarel.quketang.adapter.ListBaseAdapter;

import java.util.ArrayList;

/**
 * A pull-to-refresh list: pulling down asks the listener to refresh, pulling up to load the next
 * page. getAdapter is the adapter given to setAdapter (the list view wraps it with its header and
 * footer rows).
 */
public class RefreshListWidget extends PullToRefreshListView {
    private ListAdapter mAdapter;

    public interface UpdateListener {
        void refresh(PullToRefreshBase<ListView> refreshView);

        void update(PullToRefreshBase<ListView> refreshView);
    }

    public RefreshListWidget(Context context) {
        super(context);
    }

    public RefreshListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpdateListener(final UpdateListener listener) {
        setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                listener.refresh(refreshView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                listener.update(refreshView);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Replaces the rows of the list's adapter with the items.
     */
    @SuppressWarnings("unchecked")
    public void pushData(ArrayList<?> items) {
        ListBaseAdapter<Object> adapter = (ListBaseAdapter<Object>) mAdapter;
        adapter.clear();
        if (items != null) {
            adapter.addItems((ArrayList<Object>) items);
        }
    }
}

/*
 * Shows the user's paid orders in a grid with pull-to-refresh and load-more through
 * BGARefreshLayout. A refresh requests offset 0 and replaces the grid; load-more requests from the
 * grid's current offset and appends. requestPaidOrders posts to the order list endpoint with type
 * "paid", parses the JSON into OrdersDetailResult, ends whichever indicator is active and sets
 * mHasNoMoreData from the returned total. The fragment registers for PAY_COURSE_SUCCESS messages
 * so a payment elsewhere triggers a refresh, and it unregisters in onDestroy.
 */
package com.mitarel.quketang.ui.fragment.mine.Order;

import android.content.Intent;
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
import com.mitarel.quketang.adapter.Order.PaidOrderGridAdapter;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.core.MessageEngine;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Notification.MessageType;
import com.mitarel.quketang.model.Purchase.OrderDetailResult;
import com.mitarel.quketang.model.Purchase.OrdersDetailResult;
import com.mitarel.quketang.model.WidgetMessage;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.widget.QuGridView;
import com.mitarel.quketang.util.ViewUtils;
import com.mitarel.quketang.view.SpaceItemDecoration;

import java.util.HashMap;

public class MyPaidOrdersFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, MessageEngine.MessageCallback {

    private BGARefreshLayout mRefreshLayout;

    private QuGridView mGridView;

    /**
     * Set after each successful response; while true, load-more requests are refused.
     */
    private boolean mHasNoMoreData   = false;

    private void initGridView ()
    {
        // A staggered grid with one column, so cards are laid out as a single vertical list.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);


        mGridView.setLayoutManager(manager);

        // Only the bottom inset is set, giving 8dp between consecutive cards.
        Rect space = new Rect(0, 0, 0, ViewUtils.dipToPx(mContext, 8));

        mGridView.addItemDecoration(new SpaceItemDecoration(space, -1));

        PaidOrderGridAdapter adapter = new PaidOrderGridAdapter(mContext, R.layout.paid_order_grid_item);
        adapter.setOnItemClick(new RecyclerViewListBaseAdapter.RecyclerItemClick() {
            @Override
            public void onItemClick (Object obj, int position)
            {
                // The plugin runner calls setIntentDate so the clicked order can be put into the
                // launching intent.
                mActivity.app.mEngine.runNormalPlugin("PaidOrderDetailActivity", mActivity, new PluginRunCallback() {
                    @Override
                    public void setIntentDate (Intent intent)
                    {
                        // Items are cast to OrderDetailResult, so the adapter must only hold that
                        // type.
                        intent.putExtra("OrderDetailResult", (OrderDetailResult) obj);
                    }
                });
            }
        });
        mGridView.setAdapter(adapter);
    }

    private void initRefreshLayout (BGARefreshLayout refreshLayout)
    {
        refreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder holder = new BGANormalRefreshViewHolder(mContext, true);
        refreshLayout.setRefreshViewHolder(holder);
    }

    private void requestPaidOrders (final int start)
    {
        final RequestUrl url = app.bindUrl("Order/getList", true);

        // Parameters are added to the URL's own map, so any already present from bindUrl are kept.
        HashMap<String, String> params = url.getParams();
        params.put("start", start + "");
        params.put("type", "paid");
        mActivity.ajaxPost(false, url, new ResultCallback() {

            @Override
            public void callback (String url, String json, AjaxStatus status)
            {
                OrdersDetailResult response = mActivity.gson.fromJson(json, new TypeToken<OrdersDetailResult>()
                {
                }.getType());
                if (response != null)
                {
                    // Page size 10 is assumed here: with total=25, start=0 and start=10 leave more
                    // to load, and start=20 gives 30>25, so loading stops.
                    mHasNoMoreData = (start + 10) > response.total;
                    // Offset 0 marks a refresh, so old rows are cleared and the refresh indicator
                    // ends; any other offset ends the load-more indicator and appends.
                    if (start == 0)
                    {
                        mGridView.clear();
                        mRefreshLayout.endRefreshing();
                    }
                    else
                    {
                        mRefreshLayout.endLoadingMore();
                    }
                    mGridView.pushData(response.data);
                }
            }

            @Override
            public void error (String url, AjaxStatus status)
            {
                super.error(url, status);
                // On failure the indicator matching the request kind is ended the same way as on
                // success.
                if (start == 0)
                {
                    mRefreshLayout.endRefreshing();
                }
                else
                {
                    mRefreshLayout.endLoadingMore();
                }
                mGridView.pushData(null);

            }
        });

    }

    @Override
    public MessageType[] getMsgTypes ()
    {
        return new MessageType[]{
                new MessageType(MessageType.NONE, "PAY_COURSE_SUCCESS"),
        };
    }

    @Override
    protected void initView (View mainView)
    {
        mGridView = (QuGridView) mainView.findViewById(R.id.my_orders_content);
        mRefreshLayout = (BGARefreshLayout) mainView.findViewById(R.id.my_orders_refresh);

        // Registered before the first refresh so payment messages arrive while the page is shown;
        // balanced by unRegistMsgSource in onDestroy.
        app.registMsgSource(this);

        initRefreshLayout(mRefreshLayout);
        initGridView();
        // Starts the first load through the refresh delegate, which calls requestPaidOrders(0).
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void invoke (WidgetMessage msg)
    {
        // Messages are matched by type name; only PAY_COURSE_SUCCESS acts, by reloading from the
        // first page.
        switch (msg.type.type)
        {
            case "PAY_COURSE_SUCCESS":
                mRefreshLayout.beginRefreshing();
                break;
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore (BGARefreshLayout refreshLayout)
    {

        // Load-more runs only when more data remains and the grid already has a non-zero offset;
        // returning false tells the layout that no load started.
        if (!mHasNoMoreData && mGridView.getStart() != 0)
        {
            requestPaidOrders(mGridView.getStart());
            return true;
        }

        return false;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing (BGARefreshLayout refreshLayout)
    {
        // Each pull-to-refresh reloads from offset 0.
        requestPaidOrders(0);
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.my_orders_pager_layout);
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
    {
        // The search menu is inflated before the base class adds its own items.
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy ()
    {
        app.unRegistMsgSource(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        // Only delegates to the base class.
        return super.onOptionsItemSelected(item);
    }
}

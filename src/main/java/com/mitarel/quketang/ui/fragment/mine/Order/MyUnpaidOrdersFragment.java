/*
 * Shows the signed-in user's unpaid orders as a paged, pull-to-refresh list backed by the server's
 * "Order/getList" endpoint. A refresh requests start 0 and replaces the list. Scrolling to the end
 * requests the grid's current start offset and appends to it. mHasNoMoreData is recomputed after
 * each page and gates later load-more requests. Each row can cancel its order, after a
 * confirmation dialog and a POST to "Order/cancel", or open a detail screen. A
 * "PAY_COURSE_SUCCESS" message triggers a fresh reload.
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
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.Order.UnpaidOrderGridAdapter;
import com.mitarel.quketang.core.MessageEngine;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.BaseModel.HandlerResult;
import com.mitarel.quketang.model.Notification.MessageType;
import com.mitarel.quketang.model.Purchase.OrderDetailResult;
import com.mitarel.quketang.model.Purchase.OrdersDetailResult;
import com.mitarel.quketang.model.WidgetMessage;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.widget.QuGridView;
import com.mitarel.quketang.util.ViewUtils;
import com.mitarel.quketang.view.SpaceItemDecoration;
import com.mitarel.quketang.view.dialog.PopupDialog;

import java.util.HashMap;

public class MyUnpaidOrdersFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, MessageEngine.MessageCallback
{
    private BGARefreshLayout mRefreshLayout;
    private QuGridView mGridView;
    /**
     * Set from each successful page response; while true, onBGARefreshLayoutBeginLoadingMore
     * starts no request.
     */
    private boolean mHasNoMoreData = false;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.my_orders_pager_layout);
    }

    @Override
    protected void initView(View rootView)
    {
        mGridView = (QuGridView) rootView.findViewById(R.id.my_orders_content);
        mRefreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.my_orders_refresh);
        // Registers for the message types in getMsgTypes; onDestroy unregisters it, so the two
        // calls must stay paired.
        app.registMsgSource(this);
        // Must run before beginRefreshing below, because it installs this fragment as delegate;
        // beginRefreshing then reaches onBGARefreshLayoutBeginRefreshing, which requests the first
        // page.
        initRefreshLayout(mRefreshLayout);
        initGridView();
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initGridView(){
        // A single span in a vertical staggered layout makes the grid behave as a one-column list.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mGridView.setLayoutManager(manager);
        // Adds an 8dp gap below each row and none on the other sides.
        SpaceItemDecoration decoration = new SpaceItemDecoration(new Rect(0, 0, 0, ViewUtils.dipToPx(mContext, 8f)), -1);
        mGridView.addItemDecoration(decoration);
        // Declared final so the cancel callback below can remove the row from this same adapter
        // after the server confirms.
        final UnpaidOrderGridAdapter unpaidOrderGridAdapter = new UnpaidOrderGridAdapter(mContext, R.layout.unpaid_order_grid_item);
        unpaidOrderGridAdapter.setUnpaidOrderItemListener(new UnpaidOrderGridAdapter.UnpaidOrderItemListener()
        {
            @Override
            public void onCancelBtnDidClicked(final int location, final OrderDetailResult orderDetailResult)
            {
                PopupDialog dialog = PopupDialog.createMuilt(mActivity, "系统提示", "确定取消" + orderDetailResult.title + "的订单？", new PopupDialog.PopupClickListener()
                {
                    @Override
                    public void onClick(int button)
                    {
                        if (button == PopupDialog.OK)
                        {
                            RequestUrl url = app.bindUrl("Order/cancel", true);
                            HashMap<String, String> params = url.getParams();
                            params.put("id", "" + orderDetailResult.id);
                            mActivity.ajaxPost(false, url, new ResultCallback()
                            {
                                @Override
                                public void callback(String url, String json, AjaxStatus status)
                                {
                                    HandlerResult result = mActivity.gson.fromJson(json, new TypeToken<HandlerResult>()
                                    {
                                    }.getType());
                                    // A response that fails to parse produces no toast and leaves
                                    // the list unchanged.
                                    if (result != null)
                                    {
                                        // A non-null success field counts as a cancelled order.
                                        // The row is then removed at the position captured when
                                        // the button was clicked.
                                        if (result.success != null)
                                        {
                                            Toast.makeText(mActivity, "取消成功", Toast.LENGTH_SHORT).show();
                                            unpaidOrderGridAdapter.removeItem(location);
                                        }
                                        else
                                        {
                                            Toast.makeText(mActivity, "系统繁忙,请稍后", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
                dialog.show();
            }

            @Override
            public void onConfirmBtnDidClicked(final int location, final OrderDetailResult orderDetailResult)
            {
                // Opens the detail screen by plugin name. The clicked order travels as an intent
                // extra, so OrderDetailResult must be a type that putExtra accepts.
                mActivity.app.mEngine.runNormalPlugin("UnpaidOrderDetailActivity", mActivity, new PluginRunCallback()
                {
                    @Override
                    public void setIntentDate(Intent startIntent)
                    {
                        startIntent.putExtra("OrderDetailResult", orderDetailResult);
                    }
                });
            }
        });
        mGridView.setAdapter(unpaidOrderGridAdapter);
    }
    private void initRefreshLayout(BGARefreshLayout refreshLayout)
    {
        refreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mContext, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    /**
     * start is an offset into the server's list. A start of 0 means a full refresh, and any other
     * value means an appended page; the callbacks branch on it to end the matching spinner.
     */
    private void requestUnpaidOrders(final int start)
    {
        RequestUrl url = app.bindUrl("Order/getList", true);
        HashMap<String, String> params = url.getParams();
        params.put("start", "" + start);
        params.put("type", "unpaid");
        mActivity.ajaxPost(false, url, new ResultCallback()
        {
            @Override
            public void callback(String url, String json, AjaxStatus status)
            {
                OrdersDetailResult result = mActivity.gson.fromJson(json, new TypeToken<OrdersDetailResult>()
                {
                }.getType());
                if (result != null)
                {
                    // Assumes pages of 10 rows. With total 15, start 0 gives 10 > 15, false, so
                    // more remain; a later request with start 10 gives 20 > 15, true, and further
                    // load-more stops.
                    mHasNoMoreData = start + 10 > result.total;
                    if (start == 0)
                    {
                        // Clearing before the push makes a refresh replace the rows instead of
                        // appending duplicates.
                        mGridView.clear();
                        mRefreshLayout.endRefreshing();
                    }
                    else
                    {
                        mRefreshLayout.endLoadingMore();
                    }
                    mGridView.pushData(result.data);
                }
            }
            @Override
            public void error(String url, AjaxStatus status)
            {
                super.error(url, status);
                // Ends whichever indicator this request started, so the layout is not left
                // spinning after a failure.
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout)
    {
        boolean hasNext = false;
        // A start of 0 means no first page has loaded yet, so load-more waits for the refresh. The
        // returned flag tells the layout whether a load was actually started.
        if (!mHasNoMoreData && mGridView.getStart() != 0)
        {
            requestUnpaidOrders(mGridView.getStart());
            hasNext = true;
        }
        return hasNext;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout)
    {
        // Every pull-to-refresh and every programmatic beginRefreshing restarts from offset 0.
        requestUnpaidOrders(0);
    }

    @Override
    public void onDestroy()
    {
        app.unRegistMsgSource(this);
        super.onDestroy();
    }


    @Override
    public MessageType[] getMsgTypes()
    {
        // Subscribes to exactly one message, the payment-success notice, which invoke handles.
        return new MessageType[]{new MessageType(MessageType.NONE, "PAY_COURSE_SUCCESS")};
    }

    @Override
    public void invoke(WidgetMessage msg)
    {
        switch (msg.type.type)
        {
            case "PAY_COURSE_SUCCESS":
                // Re-runs the refresh path from offset 0 instead of editing rows locally, so the
                // list is refetched after a payment.
                mRefreshLayout.beginRefreshing();
                break;
        }

    }
}

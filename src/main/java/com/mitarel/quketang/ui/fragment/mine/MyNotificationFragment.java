/*
 * Shows the logged-in user's notifications in a pull-to-refresh list, ten at a time. initView sets
 * up the list, wires pull-down to reload from offset 0 and pull-up to fetch the next page from
 * mStart, then starts the first load. loadNotificationData posts the paged request. On success it
 * clears the unread notification count, tells MineFragment, and pushes or appends the rows, then
 * sets mStart to the row count. A failed load replaces the list with a retry row that restores the
 * adapter and reloads.
 */
package com.mitarel.quketang.ui.fragment.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.ErrorAdapter;
import com.mitarel.quketang.adapter.profile.UserNotificationAdapter;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Profile.NotificationResult;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.widget.RefreshListWidget;

import java.util.HashMap;

public class MyNotificationFragment extends BaseFragment {
    public static final String TAG = "MyNotificationFragment";

    public UserNotificationAdapter mNotificationAdapter;
    private RefreshListWidget mNotificationList;
    private View mLoadView;
    /**
     * Offset of the next page. It is recomputed from the list's row count after each successful
     * load.
     */
    private int mStart = 0;

    /**
     * start is the server offset. isUpdate true appends through the adapter; false passes the page
     * to the widget's pushData.
     */
    private void loadNotificationData(int start, final boolean isUpdate) {

        RequestUrl url = mActivity.app.bindUrl("User/getUserNotification", true);
        HashMap<String, String> params = url.getParams();
        params.put("start", String.valueOf(start));
        // Pages are always 10 rows.
        params.put("limit", String.valueOf(10));
        mActivity.ajaxPost(false,url, new ResultCallback() {
            @Override
            public void callback(String url, String result, AjaxStatus status) {
                // Both indicators are cleared before parsing, so they end even if nothing usable
                // comes back.
                mNotificationList.onRefreshComplete();
                mLoadView.setVisibility(View.GONE);

                NotificationResult notificationResult = mActivity.parseJsonValue(result, new TypeToken<NotificationResult>() {});
                // A null result leaves the rows, the unread count and mStart as they were.
                if (notificationResult != null) {
                    // Every successful load, load-more pages included, zeroes the unread count and
                    // sends READ_NOTIFICATION to MineFragment.
                    app.loginUser.newNotificationNum = "0";
                    app.sendMsgToTarget(MineFragment.READ_NOTIFICATION, null, MineFragment.class);
                    if (isUpdate) {
                        mNotificationAdapter.addItems(notificationResult.data);
                    } else {
                        mNotificationList.pushData(notificationResult.data);
                    }
                    // Example: after a full first page mStart is 10, so pull-up sends start=10; if
                    // that page adds 7 rows, mStart becomes 17.
                    mStart = mNotificationList.getAdapter().getCount();
                }
            }

            @Override
            public void error(String url, AjaxStatus status) {
                mNotificationList.onRefreshComplete();
                // The error row replaces the list only for a non-200 code. It can't be pulled: only
                // its retry button brings the notification rows back and reloads them.
                if (status.getCode() != 200) {
                    mLoadView.setVisibility(View.GONE);
                    mNotificationList.setMode(PullToRefreshBase.Mode.DISABLED);

                    ErrorAdapter adapter = new ErrorAdapter<>(
                            mContext,
                            new String[]{"加载失败，请点击重试"},
                            R.layout.list_error_layout,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mNotificationList.setMode(PullToRefreshBase.Mode.BOTH);
                                    mNotificationList.setAdapter(mNotificationAdapter);
                                    // The retry restarts at offset 0 as a fresh load.
                                    loadNotificationData(0, false);

                                }
                            }
                    );
                    mNotificationList.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mActivity.setInVisibleMenu();
        mActivity.initToolBarTakeView(view);
        mActivity.setBackIcon(R.drawable.qkt_nav_back_icon);
        mActivity.setTitle(getResources().getString(R.string.my_notification));
        mLoadView = view.findViewById(R.id.load_layout);
        mNotificationList = (RefreshListWidget) view.findViewById(R.id.my_notification_list);
        mNotificationList.setMode(PullToRefreshBase.Mode.BOTH);
        // The notification adapter reuses the message row layout.
        mNotificationAdapter = new UserNotificationAdapter(mContext, R.layout.my_message_item,mActivity);
        mNotificationList.setAdapter(mNotificationAdapter);
        ListView notificationListView = mNotificationList.getRefreshableView();
        notificationListView.setBackgroundColor(Color.TRANSPARENT);
        notificationListView.setSmoothScrollbarEnabled(true);
        notificationListView.setFastScrollEnabled(true);

        mNotificationList.setUpdateListener(new RefreshListWidget.UpdateListener() {
            @Override
            public void refresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads from offset 0 without appending.
                loadNotificationData(0, false);
            }

            @Override
            public void update(PullToRefreshBase<ListView> refreshView) {
                // Pull-up appends the page found at mStart.
                loadNotificationData(mStart, true);
            }
        });

        // The first load starts at offset 0 as soon as the view is built; unlike the message list,
        // no item click or activity result triggers a reload here.
        loadNotificationData(0, false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.my_notification_layout);
        setHasOptionsMenu(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

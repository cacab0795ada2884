/*
 * Shows the logged-in user's message conversations in a pull-to-refresh list, ten at a time, and
 * opens the letter list for a tapped conversation. initView builds the list and its adapter, wires
 * pull-down to reload from offset 0 and pull-up to fetch the next page from mStart, then starts
 * the first load. loadMessageData posts the paged request. On success it clears the unread message
 * count, tells MineFragment, and pushes or appends the rows, then sets mStart to the row count. A
 * failed load swaps in a retry row, and coming back from the letter list reloads from the top.
 */
package com.mitarel.quketang.ui.fragment.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.EdusohoApp;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.ErrorAdapter;
import com.mitarel.quketang.adapter.profile.UserConversationAdapter;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Message.Conversation;
import com.mitarel.quketang.model.Message.ConversationResult;
import com.mitarel.quketang.model.User.User;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.widget.RefreshListWidget;

import java.util.HashMap;

public class MyMessageFragment extends BaseFragment {
    public static final String TAG = "MyMessageFragment";

    /**
     * Request code for the letter-list screen; onActivityResult matches it to know when to reload.
     */
    private static final int MESSAGE_RETURN = 200;
    public UserConversationAdapter mConversationAdapter;
    private RefreshListWidget mConversationList;
    private View mLoadView;
    /**
     * Offset of the next page to ask for. It is reset from the list's row count after each
     * successful load, not incremented by the page size.
     */
    private int mStart = 0;
    /**
     * Holds only the most recent parsed response; each callback overwrites it.
     */
    private ConversationResult conversationResult;

    /**
     * start is the server offset. isUpdate true appends the page through the adapter; false hands
     * it to the widget's pushData, as for the first load or a pull-down refresh.
     */
    private void loadMessageData(int start, final boolean isUpdate) {

        RequestUrl url = mActivity.app.bindUrl("Message/conversations", true);
        HashMap<String, String> params = url.getParams();
        params.put("start", String.valueOf(start));
        // The page size is fixed at 10 and matches nothing else in this class; mStart comes from
        // the row count instead.
        params.put("limit", String.valueOf(10));
        mActivity.ajaxPost(false,url, new ResultCallback() {
            @Override
            public void callback(String url, String result, AjaxStatus status) {
                // The refresh indicator and loading view are dismissed before parsing, so they go
                // away even when the body parses to null.
                mConversationList.onRefreshComplete();
                mLoadView.setVisibility(View.GONE);

                conversationResult = mActivity.gson.fromJson(result, new TypeToken<ConversationResult>() {}.getType());
                // A null parse skips everything below: rows, unread count and mStart all stay as
                // they were.
                if (conversationResult != null) {
                    // Runs on every successful load, including a load-more page, and always sets
                    // the count to "0".
                    app.loginUser.newMessageNum = "0";
                    app.sendMsgToTarget(MineFragment.READ_MESSAGE, null, MineFragment.class);
                    if (isUpdate) {
                        mConversationAdapter.addItems(conversationResult.conversations);
                    } else {
                        mConversationList.pushData(conversationResult.conversations);
                    }
                    // Example: a first load of 10 rows sets mStart to 10, so the next pull-up asks
                    // for start=10, limit=10; if that page brings 4 more, mStart becomes 14.
                    mStart = mConversationList.getAdapter().getCount();

                }
            }

            @Override
            public void error(String url, AjaxStatus status) {
                mConversationList.onRefreshComplete();
                // Only a non-200 code swaps in the one-row error list; otherwise the current rows
                // stay. The error list can't be pulled: only its retry button brings the
                // conversation rows back and reloads them.
                if (status.getCode() != 200) {
                    mLoadView.setVisibility(View.GONE);
                    mConversationList.setMode(PullToRefreshBase.Mode.DISABLED);

                    ErrorAdapter adapter = new ErrorAdapter<>(
                            mContext,
                            new String[]{"加载失败，请点击重试"},
                            R.layout.list_error_layout,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mConversationList.setMode(PullToRefreshBase.Mode.BOTH);
                                    mConversationList.setAdapter(mConversationAdapter);
                                    // Reloads from offset 0 as a fresh load, not as an append.
                                    loadMessageData(0, false);

                                }
                            }
                    );
                    mConversationList.setAdapter(adapter);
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
        mActivity.setTitle(getResources().getString(R.string.my_message));
        mLoadView = view.findViewById(R.id.load_layout);
        mConversationList = (RefreshListWidget) view.findViewById(R.id.my_message_list);
        mConversationList.setMode(PullToRefreshBase.Mode.BOTH);
        mConversationAdapter = new UserConversationAdapter(mContext, R.layout.my_message_item,mActivity);
        mConversationList.setAdapter(mConversationAdapter);
        ListView conversationListView = mConversationList.getRefreshableView();
        conversationListView.setBackgroundColor(Color.TRANSPARENT);
        conversationListView.setSmoothScrollbarEnabled(true);
        conversationListView.setFastScrollEnabled(true);

        mConversationList.setUpdateListener(new RefreshListWidget.UpdateListener() {
            @Override
            public void refresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at offset 0 without appending.
                loadMessageData(0, false);
            }

            @Override
            public void update(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page at mStart and appends it.
                loadMessageData(mStart, true);
            }
        });

        mConversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // the pull-to-refresh header occupies position 0
                final int ptrPostion=position-1;
                app.mEngine.runNormalPluginForResult(
                        "MessageLetterListActivity", mActivity, MESSAGE_RETURN,
                        new PluginRunCallback() {
                            @Override
                            public void setIntentDate(Intent startIntent) {
                                // ptrPostion indexes the rows of all the pages loaded.
                                User user = ((Conversation) mConversationAdapter.getItem(ptrPostion)).user;
                                startIntent.putExtra("userId", user.id);
                                // A conversation partner who is not a student and is not the
                                // logged-in user is shown under the assistant name; anyone else is
                                // shown under their own name.
                                if (!user.isStudent()&&user.id!= EdusohoApp.app.loginUser.id) {
                                    startIntent.putExtra("conversation_with", getResources().getString(R.string.assistant_name));
                                } else {
                                    startIntent.putExtra("conversation_with", user.name);
                                }
                            }
                        }
                );
            }
        });

        // First load when the view is built: offset 0, not appended.
        loadMessageData(0, false);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any return from the letter list reloads from the top, whatever the result code or
            // data, so read state and new letters show up.
            case MESSAGE_RETURN:
                loadMessageData(0, false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.my_message_layout);
        setHasOptionsMenu(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

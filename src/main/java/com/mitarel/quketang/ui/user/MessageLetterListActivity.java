/*
 * Loads up to LETTER_LIMIT letters of one conversation from Message/conversationDetail, puts them
 * oldest-first, and shows them in LetterAdapter scrolled to the last row. The send button posts
 * the box's text to Message/sendMessage and appends the letter the server returns at the bottom.
 * mUserId, read once in onCreate, is both the conversation's userId and the toId of each sent
 * letter. Each reply is parsed in its callback before the list is touched.
 */
package com.mitarel.quketang.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.ListBaseAdapter;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Message.LetterModel;
import com.mitarel.quketang.model.Message.LetterResult;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The letters between the logged-in user and one other user (extras "userId" and
 * "conversation_with"): the newest ones, oldest at the top, and a box to write one more.
 */
public class MessageLetterListActivity extends ActionBarBaseActivity {
    /**
     * Only the first page, from start 0, of this many letters is requested, so older letters are
     * not loaded.
     */
    private static final int LETTER_LIMIT = 20;

    private int mUserId;
    private ListView mLetterList;
    private LetterAdapter mAdapter;
    private EditText mContentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_letter_list_layout);
        initToolBar();
        setTitle(getIntent().getStringExtra("conversation_with"));
        setBackIcon(R.drawable.qkt_nav_back_icon);
        // This is 0 when the extra is missing, and the value is sent as it is in both requests.
        mUserId = getIntent().getIntExtra("userId", 0);

        mLetterList = (ListView) findViewById(R.id.message_letter_list);
        mAdapter = new LetterAdapter(mContext, R.layout.message_letter_item);
        mLetterList.setAdapter(mAdapter);
        mContentEdit = (EditText) findViewById(R.id.message_letter_edit);
        findViewById(R.id.message_letter_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLetter(mContentEdit.getText().toString());
            }
        });
        // Runs after the adapter is set, so the callback has a list to fill.
        loadLetters();
    }

    private void loadLetters() {
        RequestUrl url = app.bindUrl("Message/conversationDetail", true);
        url.setParams(new String[]{"userId", String.valueOf(mUserId), "start", "0", "limit", String.valueOf(LETTER_LIMIT)});
        ajaxPost(false, url, new ResultCallback() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                LetterResult result = parseJsonValue(json, new TypeToken<LetterResult>() {
                });
                // A reply that doesn't parse, or that lacks the conversation or its messages,
                // leaves the list as it was.
                if (result == null || result.conversation == null || result.conversation.messages == null) {
                    return;
                }
                // The reply holds the newest letters first.
                ArrayList<LetterModel> letters = new ArrayList<LetterModel>(result.conversation.messages);
                // Example: a reply of letters C, B, A becomes A, B, C, so the newest letter sits
                // at the bottom next to the box.
                Collections.reverse(letters);
                // Clearing first keeps a repeated load from doubling the rows.
                mAdapter.clear();
                mAdapter.addItems(letters);
                // Scrolls to the last row, which holds the newest letter.
                mLetterList.setSelection(mAdapter.getCount() - 1);
            }
        });
    }

    private void sendLetter(String content) {
        RequestUrl url = app.bindUrl("Message/sendMessage", true);
        url.setParams(new String[]{"toId", String.valueOf(mUserId), "content", content});
        ajaxPost(false, url, new ResultCallback() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                LetterModel letter = parseJsonValue(json, new TypeToken<LetterModel>() {
                });
                // When the reply doesn't parse, the box keeps its text so the user can send it
                // again.
                if (letter == null) {
                    return;
                }
                mContentEdit.setText("");
                ArrayList<LetterModel> sent = new ArrayList<LetterModel>();
                sent.add(letter);
                // The sent letter goes at the end without a reload, which keeps the oldest-first
                // order.
                mAdapter.addItems(sent);
                mLetterList.setSelection(mAdapter.getCount() - 1);
            }
        });
    }

    /**
     * One letter a row: the user's own on the right, the other side's on the left.
     */
    private class LetterAdapter extends ListBaseAdapter<LetterModel> {

        LetterAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public void addItems(ArrayList<LetterModel> list) {
            // Appends rather than replaces; loadLetters clears the list first when it wants fresh
            // rows.
            mList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when there is one. Gravity, time and content are all set
            // below, so no earlier letter's values remain.
            if (convertView == null) {
                convertView = inflater.inflate(mResource, parent, false);
            }
            LetterModel letter = mList.get(position);
            // With no logged-in user, every letter shows on the left.
            boolean mine = app.loginUser != null && letter.fromId == app.loginUser.id;
            ((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            ((TextView) convertView.findViewById(R.id.message_letter_time))
                    .setText(StringUtil.timeFormat(Long.parseLong(letter.createdTime), "yyyy-MM-dd HH:mm"));
            ((TextView) convertView.findViewById(R.id.message_letter_content)).setText(letter.content);
            return convertView;
        }
    }
}

/*
 * Shows notifications in the conversation row layout, borrowing UserConversationAdapter's view
 * holder: the app icon as avatar, the sender's name or a fallback text, the message, the formatted
 * time and a dot while unread. Holders are cached on the row views, so recycled rows skip the view
 * lookups.
 */
package com.mitarel.quketang.adapter.profile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.ListBaseAdapter;
import com.mitarel.quketang.model.Profile.Notification;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.util.StringUtil;

import java.util.ArrayList;

/**
 * Lists notifications one per row (the conversation row layout): who it is from, its message,
 * its time and a dot while it is unread.
 */
public class UserNotificationAdapter extends ListBaseAdapter<Notification> {

    public ActionBarBaseActivity mActivity;
    public Context mContext;

    public UserNotificationAdapter(Context context, int resourceId, ActionBarBaseActivity activity) {
        super(context, resourceId);
        mActivity = activity;
        mContext = context;
    }

    @Override
    public void addItems(ArrayList<Notification> items) {
        mList.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because this holder type is shared, the row layout must contain all five ids looked up
        // below.
        UserConversationAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(mResource, null);
            viewHolder = new UserConversationAdapter.ViewHolder();
            viewHolder.mUserAvatar = convertView.findViewById(R.id.profile_message_user_avatar);
            viewHolder.mUserName = convertView.findViewById(R.id.profile_message_user_name);
            viewHolder.mTime = convertView.findViewById(R.id.profile_message_time);
            viewHolder.mContent = convertView.findViewById(R.id.profile_message_content);
            viewHolder.mLetterDot = convertView.findViewById(R.id.letter_list_dot);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserConversationAdapter.ViewHolder) convertView.getTag();
        }
        Notification notification = mList.get(position);
        viewHolder.mUserAvatar.setImageResource(R.drawable.qkt_app_icon);
        // The fallback sender text is used when content is null or its userName is null or empty.
        if (notification.content != null && notification.content.userName != null
                && !notification.content.userName.isEmpty()) {
            viewHolder.mUserName.setText(notification.content.userName);
        } else {
            viewHolder.mUserName.setText(mContext.getString(R.string.mine_notification_sender));
        }
        viewHolder.mContent.setText(notification.message);
        // createdTime must hold a decimal number; Long.parseLong throws NumberFormatException on
        // null or non-digits.
        viewHolder.mTime.setText(StringUtil.timeFormat(Long.parseLong(notification.createdTime)));
        // The dot shows only when isRead is exactly "0"; "1", null or any other value hides it.
        viewHolder.mLetterDot.setVisibility("0".equals(notification.isRead) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}

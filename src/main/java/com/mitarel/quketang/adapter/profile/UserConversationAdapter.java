/*
 * Fills a ListView of message conversations, one row per Conversation, reusing row views through a
 * ViewHolder kept in each view's tag. A row shows the other user's avatar and name, or a fixed
 * assistant icon and name for a non-student user other than the logged-in one, followed by the
 * first message's text and time and an unread dot. Items are appended with addItems, which
 * refreshes the whole list.
 */
package com.mitarel.quketang.adapter.profile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.mitarel.quketang.EdusohoApp;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.ListBaseAdapter;
import com.mitarel.quketang.model.Message.Conversation;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.util.StringUtil;

import java.util.ArrayList;

public class UserConversationAdapter extends ListBaseAdapter<Conversation> {

    public ActionBarBaseActivity mActivity;
    /**
     * Set to the last position passed to getView, which need not be a visible row.
     */
    public int mCurrentPosition;
    public Context mContext;

    public static class ViewHolder {
        public TextView mTime;
        public CircularImageView mUserAvatar;
        public TextView mUserName;
        public TextView mContent;
        public RelativeLayout mLetterDot;
    }

    public UserConversationAdapter(Context context, int resourceId, ActionBarBaseActivity activity) {
        super(context, resourceId);
        mActivity = activity;
        mContext = context;
    }

    @Override
    public void addItems(ArrayList<Conversation> items) {
        mList.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Yields 0 when the list is null or empty.
        if (mList != null && mList.size() > 0)
            return mList.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mCurrentPosition = position;
        ViewHolder viewHolder;
        // A newly inflated row gets its holder built once and stored in its tag; a recycled row
        // takes the stored holder back, so the view lookups run once per inflated view.
        if (convertView == null) {
            convertView = inflater.inflate(mResource, null);
            viewHolder = new ViewHolder();
            viewHolder.mUserAvatar = (CircularImageView) convertView.findViewById(R.id.profile_message_user_avatar);
            viewHolder.mUserName = (TextView) convertView.findViewById(R.id.profile_message_user_name);
            viewHolder.mTime = (TextView) convertView.findViewById(R.id.profile_message_time);
            viewHolder.mContent = (TextView) convertView.findViewById(R.id.profile_message_content);
            viewHolder.mLetterDot = (RelativeLayout) convertView.findViewById(R.id.letter_list_dot);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Conversation conversation = mList.get(position);
        // Users who are neither students nor the logged-in user appear under the generic assistant
        // avatar and name instead of their own.
        if (!conversation.user.isStudent() && conversation.user.id != EdusohoApp.app.loginUser.id) {
            viewHolder.mUserAvatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.qkt_tutor_group));
            viewHolder.mUserName.setText(mContext.getResources().getString(R.string.assistant_name));
        } else {
            ImageLoader.getInstance().displayImage(conversation.user.avatar,
                    viewHolder.mUserAvatar, ImageUtil.getAvatarOptions());
            viewHolder.mUserName.setText(conversation.user.name);
        }
        if (conversation.messages != null && !conversation.messages.isEmpty()) {
            // Only the first message is previewed; its createdTime must be a numeric string, since
            // Long.parseLong throws NumberFormatException otherwise.
            viewHolder.mContent.setText(conversation.messages.get(0).content);
            viewHolder.mTime.setText(StringUtil.timeFormat(Long.parseLong(conversation.messages.get(0).createdTime)));
            // The unread dot appears only when a preview exists and unreadNum is above zero;
            // otherwise it is hidden so a recycled row does not keep an earlier dot.
            if (conversation.unreadNum > 0) {
                viewHolder.mLetterDot.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mLetterDot.setVisibility(View.GONE);
            }
        } else {
            // No message: nothing of the conversation a recycled row showed before stays.
            viewHolder.mContent.setText("");
            viewHolder.mTime.setText("");
            viewHolder.mLetterDot.setVisibility(View.GONE);
        }
        return convertView;
    }

}

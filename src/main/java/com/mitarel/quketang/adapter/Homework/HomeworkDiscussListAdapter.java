/*
 * Lists the discussion posts for one piece of work inside WorkDiscussActivity, and draws each
 * post's nested replies into a LinearLayout under it. The adapter holds the activity through a
 * weak reference and takes the comment EditText from it once, in the constructor. Binding chooses
 * each row's action by comparing the logged-in user's id with the poster's. The poster gets a
 * delete button that posts to the server, lowers the activity's count, updates its title and calls
 * loadData. Everyone else gets a reply button that focuses the shared edit box and records the
 * post id on the activity. Tapping a poster's name, avatar or age opens their user page.
 */
package com.mitarel.quketang.adapter.Homework;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.BaseModel.HandlerResult;
import com.mitarel.quketang.model.Homework.HomeworkDiscuss;
import com.mitarel.quketang.model.User.Author;
import com.mitarel.quketang.ui.work.WorkDiscussActivity;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HomeworkDiscussListAdapter extends RecyclerViewListBaseAdapter<HomeworkDiscuss, HomeworkDiscussListAdapter.ViewHolder> {

	/**
	 * The activity is held weakly, so this adapter alone does not keep it reachable, and
	 * getParentActivity returns null once it has been collected.
	 */
	private WeakReference<WorkDiscussActivity> mParentActivity;
	/**
	 * This is the activity's comment box, found once at construction; the reply button focuses it.
	 */
	private EditText mDiscussEdit;
	private String mDiscussReplyText;

	public HomeworkDiscussListAdapter(Context context, int resource) {
		super(context, resource);
		// The context must be a WorkDiscussActivity whose content view already contains
		// work_discuss_edit, because the cast and the lookup both happen here.
		setParentActivity((WorkDiscussActivity) context);
		mDiscussEdit = (EditText) getParentActivity().findViewById(
				R.id.work_discuss_edit);
	}

	private WorkDiscussActivity getParentActivity() {
		return mParentActivity.get();
	}

	private void setParentActivity(WorkDiscussActivity activity) {
		mParentActivity = new WeakReference<WorkDiscussActivity>(activity);
	}

	@Override
	public void addItem(HomeworkDiscuss item) {
		mList.add(item);
		notifyItemInserted(mList.size() - 1);
	}

	/**
	 * Inserts at the top and notifies only position 0, so the existing rows shift down by one.
	 */
	public void addItem2First(HomeworkDiscuss item) {
		mList.add(0, item);
		notifyItemInserted(0);
	}

	@Override
	public void addItems(List<HomeworkDiscuss> items) {
		// The start of the inserted range is the size after addAll minus the batch size, which
		// equals the old size.
		mList.addAll(items);
		notifyItemRangeInserted(mList.size() - items.size(), items.size());
	}

	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		HomeworkDiscuss homeworkDiscuss = mList.get(position);
		// The bound author is stored on the holder so the shared onAuthorClickListener can reach
		// it later through the view tag.
		holder.mAuthor = homeworkDiscuss.user;
		holder.mUserName.setText(homeworkDiscuss.user.name);
		holder.mUserAge.setText(homeworkDiscuss.user.age);
		holder.mCommentContent.setText(homeworkDiscuss.content);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		// createdTime is treated as seconds. The cast binds before the multiply, so the product is
		// computed in long: 1,500,000,000 s becomes 1,500,000,000,000 ms instead of overflowing an
		// int.
		long createdTime = (long) homeworkDiscuss.createdTime * 1000;
		String dateString = formatter.format(new Date(createdTime));
		holder.mReplyTime.setText(dateString);
		ImageLoader.getInstance().displayImage(homeworkDiscuss.user.avatar,
				holder.mUserAvatar, ImageUtil.getAvatarOptions());

		// A recycled holder still carries the previous post's reply views, so they are cleared
		// before this post's replies are added.
		holder.mDiscussReplyContent.removeAllViews();
		ViewGroup.LayoutParams lp = holder.mDiscussReplyContent.getLayoutParams();
		// Copying the current params into a fresh LinearLayout.LayoutParams lets the top margin
		// change per row. It is 8 dp when replies exist and 0 otherwise, so an empty reply area
		// adds no gap.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(lp);
		if (null != homeworkDiscuss.replies && homeworkDiscuss.replies.length > 0) {
			layoutParams.topMargin = ViewUtils.dipToPx(mContext, 8);
			HomeworkDiscuss[] discussReplies = homeworkDiscuss.replies;
			for (HomeworkDiscuss reply : discussReplies) {
				loadDiscussReplyData(reply, holder.mDiscussReplyContent);
			}
		} else {
			layoutParams.topMargin = 0;
		}
		holder.mDiscussReplyContent.setLayoutParams(layoutParams);

		holder.mUserName.setOnClickListener(onAuthorClickListener);
		holder.mUserAvatar.setOnClickListener(onAuthorClickListener);
		holder.mUserAge.setOnClickListener(onAuthorClickListener);

		// The delete option appears only for a logged-in user who wrote this post. With no login,
		// or with another author, the reply option is shown.
		if (getParentActivity().app.loginUser != null
				&& getParentActivity().app.loginUser.id == homeworkDiscuss.user.id) {
			holder.mOptionImageView.setImageDrawable(getParentActivity().getResources().getDrawable(R.drawable.qkt_btn_delete_n));
			holder.mOptionTextView.setText("删除");
			holder.mOptionBtn.setOnClickListener(new View.OnClickListener() {

				// The request url is bound once, when the listener is created, and each click sets
				// discussId on it before posting.
				private RequestUrl url = getParentActivity().app.bindUrl("Homework/discussDelete", true);

				@Override
				public void onClick(View view) {
					url.setParams(new String[]{
							"discussId", String.valueOf(homeworkDiscuss.id)
					});
					getParentActivity().ajaxPost(false, url, new ResultCallback() {
						@Override
						public void update(String url, String jsonString, AjaxStatus status) {

						}

						@Override
						public void callback(String url, String jsonString, AjaxStatus status) {
							HandlerResult res = getParentActivity().gson.fromJson(jsonString,
									new TypeToken<HandlerResult>() {
									}.getType());
							// If the success field is missing, an error toast is shown and the
							// count, the title and the list are left as they were.
							if (null == res.success) {
								getParentActivity().longToast("加载作品信息出现错误！请尝试重新打开！");
								return;
							}
							// On success the activity's discussion count drops by one, for example
							// from 12 to 11, which is shown as "11条评论". Then the activity's
							// loadData is called.
							getParentActivity().discussionCount--;
							getParentActivity().setTitle(getParentActivity().discussionCount +
									"条评论");
							getParentActivity().longToast("删除成功");
							getParentActivity().loadData();
						}
					});
				}
			});
		} else {
			holder.mOptionImageView.setImageDrawable(getParentActivity().getResources().getDrawable(R.drawable.qkt_btn_reply_n));
			holder.mOptionTextView.setText("回复");
			holder.mOptionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 让EditText能够获得焦点
					mDiscussEdit.setFocusable(true);
					mDiscussEdit.setFocusableInTouchMode(true);
					getParentActivity().setParentId(homeworkDiscuss.id);
					// 让EditText获得焦点
					mDiscussEdit.requestFocus();
					// 调用系统输入法
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput shows the keyboard if it is hidden and hides it if it is
					// already showing.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
		}

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = null;
		View view = LayoutInflater.from(mContext).inflate(mResource, parent, false);
		switch (viewType) {
			case 1:
				holder = new ViewHolder(view);
				break;
			default:
				break;
		}
		return holder;
	}

	/**
	 * Inflates one reply row without a parent and fills it with the reply's author name, age,
	 * text, date and avatar, using the same date format as the main post. It then appends the row
	 * to the container, so replies appear in array order.
	 */
	private void loadDiscussReplyData(HomeworkDiscuss reply, LinearLayout discussReplyContent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.work_discuss_reply_item, null);
		TextView replyUserName = (TextView) view.findViewById(R.id.work_comment_reply_user_name);
		TextView replyCommentContent = (TextView) view.findViewById(R.id.work_comment_reply_content);
		TextView replyUserAge = (TextView) view.findViewById(R.id.work_comment_reply_user_age);

		TextView replyTime = (TextView) view.findViewById(R.id.work_comment_reply_time);
		CircularImageView replyUserAvatar = (CircularImageView) view.findViewById(R.id
				.work_comment_reply_user_avatar);

		replyUserName.setText(reply.user.name);
		replyUserAge.setText(reply.user.age);
		replyCommentContent.setText(reply.content);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		long createdTime = ((long) reply.createdTime) * 1000;
		String dateString = formatter.format(new Date(createdTime));
		replyTime.setText(dateString);
		ImageLoader.getInstance().displayImage(reply.user.avatar,
				replyUserAvatar, ImageUtil.getAvatarOptions());
		discussReplyContent.addView(view);
	}

	/**
	 * One listener is shared by every row. It finds the clicked row's author through the
	 * ViewHolder stored in the view's tag, then passes that author as the user_data extra when
	 * running the UserPageActivity plugin.
	 */
	View.OnClickListener onAuthorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			getParentActivity().app.mEngine.runNormalPlugin("UserPageActivity",
					getParentActivity(), new PluginRunCallback() {
						@Override
						public void setIntentDate(Intent startIntent) {
							startIntent.putExtra("user_data", ((ViewHolder) view.getTag()).mAuthor);
						}
					});
		}
	};

	/**
	 * The holder is not static, and it carries mAuthor for whichever post it is currently bound
	 * to.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		private Author mAuthor;

		private CircularImageView mUserAvatar;
		private TextView mUserName;
		private TextView mUserAge;
		private TextView mCommentContent;
		private TextView mReplyTime;

		private RelativeLayout mOptionBtn;

		private ImageView mOptionImageView;

		private TextView mOptionTextView;

		private LinearLayout mDiscussReplyContent;

		public ViewHolder(View view) {
			super(view);

			mUserAvatar = (CircularImageView) view.findViewById(R.id.work_discuss_user_avatar);
			mUserName = (TextView) view.findViewById(R.id.work_discuss_user_name);
			mUserAge = (TextView) view.findViewById(R.id.work_discuss_user_age);
			mCommentContent = (TextView) view.findViewById(R.id.work_discuss_content);
			mReplyTime = (TextView) view.findViewById(R.id.work_comment_time);

			mOptionBtn = (RelativeLayout) view.findViewById(R.id.work_discuss_option);
			mOptionImageView = (ImageView) view.findViewById(R.id.work_discuss_option_image);

			mOptionTextView = (TextView) view.findViewById(R.id.work_discuss_option_text);

			mDiscussReplyContent = (LinearLayout) view.findViewById(R.id.work_discuss_reply_content);

			// Only these three views are tagged, once per holder. The tag stays valid across
			// rebinds because onBindViewHolder updates mAuthor on the same holder.
			mUserAvatar.setTag(this);
			mUserName.setTag(this);
			mUserAge.setTag(this);
		}
	}

	/**
	 * 输入内容变化时移除评论框中的回复前缀
	 */
	private TextWatcher discussEditWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			if (mDiscussReplyText.length() > 0 && start <= mDiscussReplyText.length()) {
				mDiscussEdit.setText(mDiscussEdit.getText().toString().replaceAll(mDiscussReplyText, ""));
			}
			mDiscussReplyText = "";
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
}

/*
 * Shows a user's profile page: avatar, name, and entries leading to that user's courses, medals,
 * works and favorites, plus a button for private messages. onCreate sets the layout and then calls
 * initView, which wires the click listeners and reads the Author from the launching intent. Each
 * listener reads mAuthor when clicked and opens a plugin activity through
 * app.mEngine.runNormalPlugin, filling the start intent in setIntentDate. When the author is the
 * logged-in user, the labels switch to first-person wording and the message button is hidden; if
 * no Author arrives, the page shows a toast and closes.
 */
package com.mitarel.quketang.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.model.User.Author;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.util.Const;
import com.mitarel.quketang.util.ImageUtil;

public class UserPageActivity extends ActionBarBaseActivity {

	/**
	 * Intent extra key under which the caller puts a serializable Author; initView reads it back
	 * with getSerializableExtra.
	 */
	public static final String USER_DATA = "user_data";
	/**
	 * Set in initView from the launching intent; every listener reads it at click time, not when
	 * the listener is created.
	 */
	private Author mAuthor;

	/**
	 * Opens the generic fragment host with MyCourseTabFragment; the title is the author's name
	 * plus a courses suffix, and userId picks whose courses load.
	 */
	View.OnClickListener onCourseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity,
					new PluginRunCallback() {

						@Override
						public void setIntentDate(Intent startIntent) {
							startIntent.putExtra("fragment", "MyCourseTabFragment");
							startIntent.putExtra("title", mAuthor.name+"的课程");
							startIntent.putExtra("userId", mAuthor.id);
						}

					});
		}
	};

	/**
	 * Same pattern as the course listener, but also passes the author's name and avatar under the
	 * medal_user_* keys for the medal fragment.
	 */
	View.OnClickListener onMedalClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity,
					new PluginRunCallback() {

						@Override
						public void setIntentDate(Intent startIntent) {
							startIntent.putExtra("fragment", "UserMedalFragment");
							startIntent.putExtra("title", mAuthor.name+"的勋章");
							startIntent.putExtra("userId", mAuthor.id);
							startIntent.putExtra("medal_user_name", mAuthor.name);
							startIntent.putExtra("medal_user_avatar", mAuthor.avatar);
						}

					});
		}
	};

	View.OnClickListener onWorkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Unlike the course and medal listeners, this one launches QKTFragmentPageActivity
			// rather than FragmentPageActivity.
			app.mEngine.runNormalPlugin("QKTFragmentPageActivity", mActivity,
					new PluginRunCallback() {

						@Override
						public void setIntentDate(Intent startIntent) {
							startIntent.putExtra("fragment", "UserWorksFragment");
							startIntent.putExtra("title", mAuthor.name+"的作品");
							startIntent.putExtra("userId", mAuthor.id);
						}

					});
		}
	};

	View.OnClickListener onFavoriteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			app.mEngine.runNormalPlugin("UserFavoriteActivity", mActivity,
					new PluginRunCallback() {

						@Override
						public void setIntentDate(Intent startIntent) {
							// The bundle stays empty and the fragment name is blank; the tab
							// fragments and their titles come from the Const lists passed as
							// "lists" and "titles".
							Bundle fragmentData = new Bundle();
							startIntent.putExtra("userId", mAuthor.id);
							startIntent.putExtra("fragment_data", fragmentData);
							startIntent.putExtra("lists", Const.USER_FAVORITE_FRAGMENT);
							startIntent.putExtra("titles", Const.USER_FAVORITE_TITLE);
							startIntent.putExtra("title", mAuthor.name+"的收藏");
							startIntent.putExtra("fragment", "");
						}

					});
		}
	};
	
	/**
	 * Opens the letter list with this author as the conversation partner, identified by id and
	 * shown by name.
	 */
	View.OnClickListener onSendMsgClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			app.mEngine.runNormalPlugin("MessageLetterListActivity", mActivity,
					new PluginRunCallback() {

						@Override
						public void setIntentDate(Intent startIntent) {
							startIntent.putExtra("userId", mAuthor.id);
							startIntent.putExtra("conversation_with", mAuthor.name);
						}
					});
		}
	};

	private void initView() {
		CircularImageView avatar = (CircularImageView) findViewById(R.id.user_page_avatar);
		TextView name = (TextView) findViewById(R.id.user_page_name);
		LinearLayout courseBtn = (LinearLayout) findViewById(R.id.user_page_courses_layout);
		LinearLayout medalBtn = (LinearLayout) findViewById(R.id.user_page_medals_layout);
		LinearLayout workBtn = (LinearLayout) findViewById(R.id.user_page_works_layout);
		LinearLayout favoriteBtn = (LinearLayout) findViewById(R.id.user_page_favorite_layout);
		ImageButton sendMessageBtn = (ImageButton) findViewById(R.id.user_page_message);

		// Listeners are attached before mAuthor is read below; this works because they only
		// dereference it when a click happens.
		courseBtn.setOnClickListener(onCourseClickListener);
		medalBtn.setOnClickListener(onMedalClickListener);
		workBtn.setOnClickListener(onWorkClickListener);
		favoriteBtn.setOnClickListener(onFavoriteClickListener);
		sendMessageBtn.setOnClickListener(onSendMsgClickListener);

		Intent intent = getIntent();
		if (intent != null) {
			mAuthor = (Author) intent.getSerializableExtra(USER_DATA);
			if(mAuthor!=null){
				ImageLoader.getInstance().displayImage(mAuthor.avatar, avatar, ImageUtil.getAvatarOptions());
				name.setText(mAuthor.name);
				// Ids are compared only when someone is logged in; a match means the viewer is on
				// their own page.
				if(app.loginUser!=null&&app.loginUser.id==mAuthor.id){
					setToolBar("我的主页");
					TextView courseLabel = (TextView) findViewById(R.id.user_course_label);
					TextView worksLabel = (TextView) findViewById(R.id.user_works_label);
					TextView favoriteLabel = (TextView) findViewById(R.id.user_favorite_label);
					TextView medalLabel = (TextView) findViewById(R.id.user_medal_label);
					
					courseLabel.setText("我的课程");
					worksLabel.setText("我的作品");
					favoriteLabel.setText("我的收藏");
					medalLabel.setText("我的勋章");
					// Hidden on one's own page, so the message entry is only shown for other
					// users.
					sendMessageBtn.setVisibility(View.GONE);
				}else{
					setToolBar(mAuthor.name+"的主页");
				}
				
			}else{
				// Without an Author extra there is nothing to show, so the user gets an error
				// toast and the activity closes.
				mActivity.longToast("数据加载错误，请重试");
				finish();
			}
		}
	}

	/**
	 * Prepares the toolbar with a back icon, hides the menu and sets the given title; it is called
	 * only once mAuthor is known.
	 */
	private void setToolBar(String title){
		mActivity.initToolBar();
		mActivity.setBackIcon(R.drawable.qkt_nav_back_icon);
		mActivity.setInVisibleMenu();
		mActivity.setTitle(title);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView looks up every view by id.
		setContentView(R.layout.user_page_layout);
		initView();
	}
}

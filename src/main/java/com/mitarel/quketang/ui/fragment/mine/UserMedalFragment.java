/*
 * Shows one user's medals, with a header of medal counts and a vertical list of rows, one per
 * medal. onAttach reads the user id, name, avatar and title from the arguments, and onCreate picks
 * the layout. initView then binds the views, sets up the toolbar and the share button, and only
 * after that calls loadMedals, whose callback fills those views. Each row is built by medal type:
 * "normal", "course" or "challenge". Course and challenge rows navigate when tapped, and a
 * challenge row first fetches its homework. The share click stores the share controller, so that
 * onActivityResult can pass SSO authorization results to it.
 */
package com.mitarel.quketang.ui.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.c.a.ShareBuilder;
import com.c.a.ShareHelper;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Homework.Homework;
import com.mitarel.quketang.model.Profile.Medal;
import com.mitarel.quketang.model.Profile.UserMedalResult;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.util.StringUtil;
import com.mitarel.quketang.util.ViewUtils;
import com.mitarel.quketang.view.dialog.LoadDialog;
import com.mitarel.quketang.view.dialog.UserMedalDialog;

import java.util.HashMap;

import cn.a.a.a.a.StringUtils;

public class UserMedalFragment extends BaseFragment {

	public static final String TAG = "UserMedalFragment";
	/**
	 * Argument keys for the name and avatar. Both are shown only after a non-null load result, and
	 * the name is also used in the share text.
	 */
	public static final String MEDAL_USER_NAME = "medal_user_name";
	public static final String MEDAL_USER_AVATAR = "medal_user_avatar";
	private LinearLayout mLoopLayout;
	private CircularImageView mHead;
	private TextView mName;
	private TextView mChallengeMedalNum;
	private TextView mCourseMedalNum;
	private TextView mTaskMedalNum;
	private RelativeLayout mMedalInfoLayout;
	private RelativeLayout mMedalNoneInfoLayout;
	private RelativeLayout mWorkShareLayout;
	/**
	 * Read from the "userId" argument. It is used in the medal request, the share URL and
	 * isMyMedals.
	 */
	private int mUserId;
	private AQuery mAQuery;
	/**
	 * Stays null until the share button is clicked; onActivityResult checks for null before using
	 * it.
	 */
	private UMSocialService mController;
	private String mUserName;
	private String mUserAvatar;

	@Override
	public String getTitle() {
		return mTitle;
	}

	/**
	 * Sets up the toolbar with a back icon and a hidden menu. The title comes from the argument,
	 * or from a string resource when the argument is empty.
	 */
	private void initActionBar(View view) {
		mActivity.initToolBarTakeView(view);
		mActivity.setBackIcon(R.drawable.qkt_nav_back_icon);
		mActivity.setInVisibleMenu();
		if (!StringUtils.isEmpty(mTitle)) {
			mActivity.setTitle(mTitle);
		} else {
			mActivity.setTitle(getResources().getString(R.string.my_medal_title));
		}
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		initActionBar(view);
		if (!StringUtils.isEmpty(mTitle)) {
			setTitle(mTitle);
		}
		mName = (TextView) view.findViewById(R.id.user_medal_name_text);
		mChallengeMedalNum = (TextView) view.findViewById(R.id.user_medal_challenge_num_text);
		mCourseMedalNum = (TextView) view.findViewById(R.id.user_medal_super_num_text);
		mTaskMedalNum = (TextView) view.findViewById(R.id.user_medal_task_num_text);
		mHead = (CircularImageView) view.findViewById(R.id.user_medal_head_image);
		mLoopLayout = (LinearLayout) view.findViewById(R.id.user_medal_loop_layout);

		mWorkShareLayout = (RelativeLayout) view.findViewById(R.id.bottom_bar_share);
		mWorkShareLayout.setOnClickListener(onShareClickListener);
		mMedalInfoLayout = (RelativeLayout) view.findViewById(R.id.user_medal_info_layout);
		mMedalNoneInfoLayout=(RelativeLayout) view.findViewById(R.id.user_medal_none_info_layout);
		// Called last, because its callback writes into the views bound above.
		loadMedals();
	}

	/**
	 * Shares a first-person message when isMyMedals is true, and otherwise a message prefixed with
	 * mUserName. The URL is host + "/user/" + id + "/medal", so user 42 gives host/user/42/medal.
	 */
	View.OnClickListener onShareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ShareBuilder builder = ShareHelper.with(mActivity).getBuilder();
			mController = builder.getController();
			String content = mUserName+"同学在星火书院学习在线课程获得的勋章，一起来看看吧！";
			String url = app.host+"/user/" + mUserId + "/medal";
			builder.share(isMyMedals()?"我在星火书院学习在线课程获得的勋章，一起来看看吧！":content, url, null);
		}
	};
	


	/**
	 * True only when someone is logged in and their id equals the id of the user being shown.
	 */
	private boolean isMyMedals() {
		return app.loginUser != null && app.loginUser.id == mUserId;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 将SSO授权回调交给分享组件处理 */
		UMSsoHandler ssoHandler = mController != null ? mController.getConfig().getSsoHandler(requestCode) : null;
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle bundle = getArguments();
		// The fragment must be created with an arguments Bundle, because getArguments() is read
		// without a null check.
		mUserId = bundle.getInt("userId");
		mUserName = bundle.getString(MEDAL_USER_NAME);
		mUserAvatar = bundle.getString(MEDAL_USER_AVATAR);
		mTitle = bundle.getString("title");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContainerView(R.layout.user_medal_layout);
		// The AQuery instance is created once per fragment instance and reused after that.
		if (mAQuery == null)
			mAQuery = new AQuery(mActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void loadMedals() {
		// The loading dialog is dismissed either in the finally block of callback or in error.
		final LoadDialog dialog = LoadDialog.create(mActivity);
		dialog.show();
		RequestUrl ru = app.bindUrl("Medal/getMedalListByUserId", true);
		ru.setParams(new String[] { "userId", String.valueOf(mUserId) });
		mActivity.ajaxPost(false, ru, new ResultCallback() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				UserMedalResult medalResult = null;
				try{
					medalResult = mActivity.parseJsonValue(json, new TypeToken<UserMedalResult>() {
					});
					// A null parse result shows the empty layout instead of the info layout; the
					// finally block still dismisses the dialog.
					if(medalResult==null){
						mMedalNoneInfoLayout.setVisibility(View.VISIBLE);
						return;
					}
					mMedalInfoLayout.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mUserAvatar, mHead, ImageUtil.getAvatarOptions());
					mName.setText(mUserName);
					// Each count gets the unit suffix, so 3 becomes "3枚".
					mTaskMedalNum.setText(medalResult.normalMedalsCount + "枚");
					mCourseMedalNum.setText(medalResult.courseMedalsCount + "枚");
					mChallengeMedalNum.setText(medalResult.challengeMedalsCount + "枚");
					LayoutInflater inflater = LayoutInflater.from(mContext);
					Medal[] medals = medalResult.medals;
					// If the medals array is null, the loop adds no rows.
					for (int i = 0; medals != null && i < medals.length; i++) {
						final Medal medal = medals[i];
						// The row is inflated without a parent and is attached later through
						// mLoopLayout.addView.
						RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.user_medal_inner_layout, null, false);
						final RelativeLayout rlLayout = (RelativeLayout) layout.findViewById(R.id.user_medal_detail_layout);
						TextView timeText = (TextView) layout.findViewById(R.id.user_medal_time_text);
						timeText.setText(StringUtil.timeFormat(medal.createdTime, "yyyy-MM-dd"));
						ImageView iconImage = (ImageView) layout.findViewById(R.id.user_medal_icon_image);
						TextView detailText = (TextView) layout.findViewById(R.id.user_medal_detail_text);
						TextView linkText = (TextView) layout.findViewById(R.id.user_medal_detail_type_text);
						LinearLayout linkLayout = (LinearLayout) layout.findViewById(R.id.user_medal_detail_inner_layout);
						// A normal medal shows its title, hides the link area, and opens a dialog
						// when its icon is tapped; the row itself has no click action.
						if (medal.type.equals("normal")) {
							detailText.setText(medal.title);
							ImageLoader.getInstance().displayImage(medal.showIcon, iconImage, ImageUtil.getChallengeMedalOptions());
							ViewGroup.LayoutParams layoutParams = iconImage.getLayoutParams();
							// The dimension is read in pixels, divided by 3 with integer division,
							// and passed to dipToPx. A 150 px dimension becomes 50 before the
							// conversion.
							layoutParams.width = ViewUtils.dipToPx(mContext, (int) getResources().getDimension(R.dimen.user_medal_normal_image_width) / 3);
							layoutParams.height = ViewUtils.dipToPx(mContext, (int) getResources().getDimension(R.dimen.user_medal_normal_image_height) / 3);
							linkLayout.setVisibility(View.GONE);
							iconImage.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									UserMedalDialog.create(mActivity, medal.title, medal.about, medal.showIcon,482).show();
								}
							});
						} else if (medal.type.equals("course")) {
							// A course medal shows its about text and a "view course" link.
							// Tapping the row opens CoursePaperActivity with courseId set to the
							// medal's targetId.
							ImageLoader.getInstance().displayImage(medal.showIcon, iconImage, ImageUtil.getCourseMedalOptions());
							iconImage.setMinimumWidth(64);
							detailText.setText(medal.about);
							linkText.setText("查看课程");
							ViewGroup.LayoutParams layoutParams = iconImage.getLayoutParams();
							layoutParams.width = ViewUtils.dipToPx(mContext, (int) getResources().getDimension(R.dimen.user_medal_super_image_width) / 3);
							layoutParams.height = ViewUtils.dipToPx(mContext, (int) getResources().getDimension(R.dimen.user_medal_super_image_height) / 3);
							iconImage.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									UserMedalDialog.create(mActivity, medal.title, medal.about, medal.showIcon,492).show();
								}
							});
							// Gives each row's link layout a distinct id: row 0 gets 10010 and row
							// 2 gets 10012.
							linkLayout.setId(10010+i);
							rlLayout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putInt("courseId", medal.targetId);
									mActivity.app.mEngine.runNormalPluginWithBundle("CoursePaperActivity", mActivity, bundle);
								}
							});
						} else if (medal.type.equals("challenge")) {
							// A challenge medal shows its about text and a "view work" link.
							// Tapping the row first requests the homework by targetId, then opens
							// its page.
							ImageLoader.getInstance().displayImage(medal.showIcon, iconImage, ImageUtil.getChallengeMedalOptions());
							iconImage.setMinimumWidth(61);
							detailText.setText(medal.about);
							linkText.setText("查看作品");
							ViewGroup.LayoutParams layoutParams =  iconImage.getLayoutParams();
							layoutParams.width = ViewUtils.dipToPx(mContext, (int) getResources().getDimension(R.dimen.user_medal_normal_image_width) / 3);
							layoutParams.height = ViewUtils.dipToPx(mContext,  (int) getResources().getDimension(R.dimen.user_medal_normal_image_height) / 3);
							iconImage.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									UserMedalDialog.create(mActivity, medal.title, medal.about, medal.showIcon,482).show();
								}
							});
							rlLayout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									final RequestUrl ru=app.bindUrl("Homework/getHomeworkById", true);
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("homeworkId", String.valueOf(medal.targetId));
									ru.setParams(params);
									mActivity.ajaxPost(false, ru, new ResultCallback() {
										
										@Override
										public void callback(String url, String json, AjaxStatus status) {
											// Parsed with app.gson directly, not with
											// parseJsonValue. A null result shows a toast and
											// opens nothing.
											Homework medalhomeWork = app.gson.fromJson(json, new TypeToken<Homework>(){}.getType());
											if(medalhomeWork==null){
												mActivity.longToast("作品不存在");
												return;
											}
											// The same bundle keys as in UserWorksFragment's item
											// click: id, title, middle cover image and content.
											Bundle bundle = new Bundle();
											bundle.putInt("homeworkId", medalhomeWork.id);
											bundle.putString("title", medalhomeWork.title);
											bundle.putString("picture", medalhomeWork.coverImg.middle);
											bundle.putString("content",medalhomeWork.content );
											mActivity.app.mEngine.runNormalPluginWithBundle("WorkPageActivity", mActivity, bundle);
										}
									});
								}
							});
						}
						// Measures the row with unspecified constraints to get its natural height
						// before it is added to the layout.
						rlLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						// Every row except the last gets a connector line sized to its measured
						// height minus 50 px, so a 180 px row gets a 130 px line. The last row
						// keeps its line as inflated and is followed by a blank space view.
						if (i != medals.length-1) {
							int height = rlLayout.getMeasuredHeight();
							View view = layout.findViewById(R.id.user_medal_icon_line_view);
							// Gives each line view a distinct id: row 1 gets 20011.
							view.setId(20010+i);
							ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
							layoutParams.height =  height-50;
							view.setLayoutParams(layoutParams);
							mLoopLayout.addView(layout);
						}else {
							View space = LayoutInflater.from(UserMedalFragment.this.mContext).inflate(R.layout.blank_space_layout, null);
							mLoopLayout.addView(layout);
							mLoopLayout.addView(space);
						}
					}
				}finally{
					// Runs even after the early return or an exception, so the dialog never stays
					// open after a response.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
			
			@Override
			public void error(String url, AjaxStatus status) {
				super.error(url, status);
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
			
			@Override
			public void update(String url, String object, AjaxStatus status) {
				super.update(url, object, status);
			}
		});
	}
}

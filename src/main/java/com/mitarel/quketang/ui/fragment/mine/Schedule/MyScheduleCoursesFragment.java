/*
 * Shows a refreshable list of the user's course sessions, either upcoming or past depending on the
 * status string given at creation, and lets the user narrow it to this week, this month or all.
 * getRequestURL sends the status and the current filter to the schedule endpoint, and the base
 * list fragment turns the reply into Schedule rows that onBindViewHolder renders. Row buttons
 * either enter a live or replay room through enterLiveRoomWithDataSource or open homework pages
 * for a result. The clicked row and holder are kept in weak references so onActivityResult can
 * restyle that row's buttons, and the filter popup changes mCourseFilter and starts a refresh that
 * rebuilds the request.
 */
package com.mitarel.quketang.ui.fragment.mine.Schedule;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.a.a.a.a.StringUtils;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Course.Media;
import com.mitarel.quketang.model.Schedule.Schedule;
import com.mitarel.quketang.model.User.User;
import com.mitarel.quketang.ui.fragment.Base.QKTRefreshBaseListFragment;
import com.mitarel.quketang.ui.work.HomeworkSubmitActivity;
import com.mitarel.quketang.ui.work.WorkPageActivity;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.util.StringUtil;
import com.mitarel.quketang.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The lint check is suppressed for the constructor that takes the course status. It puts the
 * status into the arguments bundle, so an instance that the system recreates with the no-argument
 * constructor reads it there too.
 */
@SuppressLint("ValidFragment")
public class MyScheduleCoursesFragment extends
		QKTRefreshBaseListFragment<Schedule, MyScheduleCoursesFragment.MyScheduleCourseViewHolder> {

	/**
	 * Read from the arguments in onCreate; "willBeLive" selects the upcoming layout and any other
	 * value the past layout. It is also sent as scheduleType.
	 */
	private String mCourseStatus;
	/**
	 * Sent as the date parameter on each request; starts at "all" and is changed only by the
	 * filter popup.
	 */
	private String mCourseFilter = SCHEDULE_COURSE_FILTER_ALL;

	public static final String SCHEDULE_COURSE_FILTER_WEEK = "this_week";
	public static final String SCHEDULE_COURSE_FILTER_MONTH = "this_month";
	public static final String SCHEDULE_COURSE_FILTER_ALL = "all";

	// 打开作业页面时记住当前条目，用弱引用保存
	private WeakReference<Schedule> mCurrentDataSource;
	/**
	 * Set together with mCurrentDataSource before a homework page starts, so the result handler
	 * can restyle the row's buttons without reloading the list.
	 */
	private WeakReference<MyScheduleCoursesFragment.MyScheduleCourseViewHolder> mCurrentHolder;

	/**
	 * Used when the system recreates the fragment; the status then comes from the saved arguments.
	 */
	public MyScheduleCoursesFragment() {
	}

	public MyScheduleCoursesFragment(String courseStatus) {
		Bundle args = new Bundle();
		args.putString("courseStatus", courseStatus);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be present here; the one-argument constructor always sets them.
		mCourseStatus = getArguments().getString("courseStatus");
		// Lets onCreateOptionsMenu add the filter icon.
		setHasOptionsMenu(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView(View v) {
		super.initView(v);
		setEmptyIcon(R.drawable.qkt_schedule_empty);
		if (mCourseStatus.equals("willBeLive")) {
			setEmptyText("暂无即将开课课程");
		} else {
			setEmptyText("暂无往期课程");
		}
		setShowSeparator(false);
		// An 8dp gap between cards, converted to pixels for the screen density.
		setRowSpacing(ViewUtils.dipToPx(mContext, 8));
	}

	/**
	 * 根据提交结果重设 holder 中的作业按钮文本（草稿/作品）
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 104 is handled and request codes are not checked, so a 104 from either
		// the work page (100) or the submit page (101) takes this path.
		if (resultCode == 104) {
			Schedule schedule = getCurrentDataSource();
			MyScheduleCourseViewHolder holder = getCurrentHolder();
			// Null when this instance stored no row, e.g. it was recreated meanwhile; its list is
			// loaded afresh then.
			if (schedule == null) {
				return;
			}
			// The row object is changed in place so a later rebind shows the same state; a missing
			// homeworkId becomes 0.
			schedule.workId = data.getIntExtra("homeworkId", 0);
			schedule.workStatus = data.getStringExtra("workStatus");
			// After a return with 104, a work that is not a draft is shown as awaiting comment.
			schedule.finishStatus = "uncomment";
			// Null once the row's holder was collected; its next bind shows the changed schedule.
			if (holder == null) {
				return;
			}
			// 设置作业按钮
			if (schedule.workStatus != null && schedule.workStatus.equals("draft")) {
				holder.mWorkBtn.setText("查看草稿");
			} else {
				holder.mWorkBtn.setText("查看作品");
			}
			// Swaps the upload button for the view button, matching the non-temp branch of
			// onBindViewHolder.
			holder.mWorkBtn.setVisibility(View.VISIBLE);
			holder.mUploadBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * mCourseStatus 为 willBeLive（即将直播）时只显示直播按钮，回放、作业按钮不显示
	 * 其它则直播按钮隐藏，回放按钮显示
	 */
	@Override
	protected void onBindViewHolder(MyScheduleCourseViewHolder holder, final Schedule dataSource, int postion) {
		// Every footer button's visibility is set in both branches because holders are recycled; a
		// view left unset would keep the state of the row bound before.
		if (this.mCourseStatus.equals("willBeLive")) {
			holder.mPlaybackBtn.setVisibility(View.GONE);
			holder.mWorkBtn.setVisibility(View.GONE);
			holder.mUploadBtn.setVisibility(View.GONE);
			holder.mLiveBtn.setVisibility(View.VISIBLE);
			holder.mLiveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// startTime is in seconds, so milliseconds are divided by 1000; with startTime
					// 1000 and a clock of 999500 ms, 999 < 1000, so a toast with the start time
					// shows instead of joining.
					if ((new Date().getTime() / 1000) >= dataSource.startTime) {
						enterLiveRoomWithDataSource(dataSource);
					} else {
						mActivity.longToast("正式上课时间为："
								+ StringUtil.timeFormat(dataSource.startTime, "yyyy年MM月dd HH:mm"));
					}

				}
			});
		} else {
			holder.mLiveBtn.setVisibility(View.GONE);
			holder.mPlaybackBtn.setVisibility(View.VISIBLE);
			// 如果 replayStatus 为 generated 时，回放按钮可用
			if (dataSource.replayStatus.equals("generated")) {
				holder.mPlaybackBtn.setEnabled(true);
				holder.mPlaybackBtn.setText("查看回放");
			} else {
				holder.mPlaybackBtn.setText("录播生成中");
				holder.mPlaybackBtn.setEnabled(false);
			}
			// 得根据不同的状态来确定是否显示作业按钮
			// 首先由 courseType 判定
			if (dataSource.courseType.equals("openLive")) { // 公开课直接隐藏 work 按钮
				holder.mWorkBtn.setVisibility(View.GONE);
				holder.mUploadBtn.setVisibility(View.GONE);
			} else {
				// No work or a "temp" work shows the upload button; otherwise the view button
				// shows, with text chosen by work and finish status.
				if (dataSource.workStatus == null || dataSource.workStatus.equals("temp")) {
					holder.mWorkBtn.setVisibility(View.GONE);
					holder.mUploadBtn.setVisibility(View.VISIBLE);
				} else {
					holder.mWorkBtn.setVisibility(View.VISIBLE);
					holder.mUploadBtn.setVisibility(View.GONE);
					if (dataSource.workStatus.equals("draft")) {
						holder.mWorkBtn.setText("查看草稿");
					} else {
						// A finishStatus other than "finished" or "uncomment" leaves the button
						// text unchanged.
						if (dataSource.finishStatus.equals("finished")) {
							holder.mWorkBtn.setText("查看点评");
						} else if (dataSource.finishStatus.equals("uncomment")) {
							holder.mWorkBtn.setText("查看作品");
						}
					}
				}
			}

			holder.mPlaybackBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enterLiveRoomWithDataSource(dataSource);
				}
			});
			// 查看点评，点评，查看作品按钮
			holder.mWorkBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored before leaving so onActivityResult can find this row; the weak
					// references let the list release it meanwhile.
					setCurrentDataSource(dataSource);
					setCurrentHolder(holder);
					Intent intent = new Intent(mContext, WorkPageActivity.class);
					intent.putExtra("homeworkId", dataSource.workId);
					startActivityForResult(intent, 100);
				}
			});
			// 上传作品按钮
			holder.mUploadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentDataSource(dataSource);
					setCurrentHolder(holder);
					Intent intent = new Intent(mContext, HomeworkSubmitActivity.class);
					intent.putExtra("challengeId", dataSource.challengeId);
					intent.putExtra("challengeTitle", dataSource.challengeTitle);
					startActivityForResult(intent, 101);
				}
			});
		}
		// showStartTime drives the header date and weekday, while startTime gates the live button.
		holder.mHeaderTime.setText(StringUtil.timeFormat(dataSource.showStartTime, "yyyy年MM月dd日 HH:mm"));
		holder.mCourseName.setText(dataSource.courseTitle);
		holder.mHeaderDay.setText(StringUtil.getWeek(dataSource.showStartTime));
		holder.mChallengeName.setText(dataSource.seq + "、" + dataSource.title);

		// At most three avatars are shown, and the extra image appears only above three; 5
		// finishers show avatars 1 to 3, the extra image and the text "5位同学完成挑战".
		if (dataSource.finishedStudentsCount > 0) {
			holder.mFinishedContent.setVisibility(View.VISIBLE);
			if (dataSource.finishedStudentsCount > 3) {
				holder.mAvatarMore.setVisibility(View.VISIBLE);
			} else {
				holder.mAvatarMore.setVisibility(View.GONE);
			}
			holder.mFinishedCount.setText(dataSource.finishedStudentsCount + "位同学完成挑战");
			int max = Math.min(dataSource.finishedStudentsCount, 3);
			for (int i = 0; i < max; i++) {
				CircularImageView avatar = holder.mAvatar.get(i);
				avatar.setVisibility(View.VISIBLE);
				// finishedStudents must hold at least min(count, 3) entries.
				User user = dataSource.finishedStudents.get(i);
				ImageLoader.getInstance().displayImage(user.smallAvatar, avatar, ImageUtil.getAvatarOptions());
			}
			// Hides slots left over from a recycled row; with max 1, slots 2 and 3 are hidden.
			for (int i = max; i < holder.mAvatar.size(); i++) {
				holder.mAvatar.get(i).setVisibility(View.GONE);
			}
		} else {
			holder.mFinishedContent.setVisibility(View.GONE);
		}
		

		// 已完成的挑战列表
		holder.mFinishedContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.mEngine.runNormalPlugin("QKTFragmentPageActivity", mActivity, new PluginRunCallback() {
					@Override
					public void setIntentDate(Intent startIntent) {
						startIntent.putExtra("fragment", "ChallengeWorkFragment");
						startIntent.putExtra("challengeTitle", dataSource.challengeTitle);
						startIntent.putExtra("challengeId", dataSource.challengeId);
					}
				});
			}
		});

		// Tapping elsewhere on the card opens the course page with its id and title.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("courseId", dataSource.courseId);
				bundle.putString("title", dataSource.courseTitle);
				mActivity.app.mEngine.runNormalPluginWithBundle("CoursePaperActivity", mActivity, bundle);
			}
		});

	}

	@Override
	protected MyScheduleCourseViewHolder onCreateViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.schedule_courses_item, parent, false);
		return new MyScheduleCourseViewHolder(view);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.schedule_filter_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the filter icon opens the popup; every item still goes on to the base handler.
		if (item.getItemId() == R.id.schedule_filter_menu_icon) {
			popUpScheduleFilter();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected RequestUrl getRequestURL() {
		// Built anew for each request, so a filter change is picked up by the refresh the popup
		// starts.
		RequestUrl url = app.bindUrl("My/getSchedules", true);
		HashMap<String, String> params = url.getParams();
		params.put("scheduleType", mCourseStatus);
		params.put("date", mCourseFilter);
		return url;
	}

	/**
	 * 注册时间范围选取的监听事件
	 */
	private void addFilterListener(View view, final PopupWindow popWind) {
		View weekView = view.findViewById(R.id.schedule_filter_layout_week);
		weekView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCourseFilter = SCHEDULE_COURSE_FILTER_WEEK;
				// beginRefreshing reloads with the new filter before the popup closes.
				mRefreshLayout.beginRefreshing();
				popWind.dismiss();
			}
		});

		View monthView = view.findViewById(R.id.schedule_filter_layout_month);
		monthView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCourseFilter = SCHEDULE_COURSE_FILTER_MONTH;
				mRefreshLayout.beginRefreshing();
				popWind.dismiss();
			}
		});

		View allView = view.findViewById(R.id.schedule_filter_layout_all);
		allView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCourseFilter = SCHEDULE_COURSE_FILTER_ALL;
				mRefreshLayout.beginRefreshing();
				popWind.dismiss();
			}
		});

		// The full-screen mask closes the popup without changing the filter.
		view.findViewById(R.id.schedule_filter_mask).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWind.dismiss();
			}
		});
	}

	/**
	 * 显示时间范围选取浮窗
	 */
	private void popUpScheduleFilter() {
		Rect frame = new Rect();
		// 获取状态栏高度
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is the status bar height; adding the action bar height
		// places the popup just below it, so 24 + 56 pixels puts it at y 80, 5dp from the right
		// edge.
		int statusBarHeight = frame.top;
		int actionBarHeight = mActivity.getSupportActionBar().getHeight();
		int topHeight = statusBarHeight + actionBarHeight;
		int right = ViewUtils.dipToPx(mContext, 5);

		View parentView = mActivity.findViewById(android.R.id.content);
		View v = mActivity.getLayoutInflater().inflate(R.layout.schedule_filter_layout, null);
		// Full-screen and focusable, so the mask layer covers the screen and catches taps outside
		// the filter options.
		final PopupWindow popWind = new PopupWindow(v, FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, true);

		// 设置事件
		addFilterListener(v, popWind);

		// An empty background drawable is set together with outside-touchable, which on older
		// platform versions is needed for the window to react to outside touches and the back key.
		popWind.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));
		popWind.setOutsideTouchable(true);
		popWind.setAnimationStyle(android.R.style.Animation_Toast);
		popWind.showAtLocation(parentView, Gravity.TOP | Gravity.RIGHT, right, topHeight);
	}

	/**
	 * Serves both joining a live class and playback: posts the course id and session id, then
	 * opens a player for the returned media.
	 */
	private void enterLiveRoomWithDataSource(final Schedule dataSource) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("courseId", String.valueOf(dataSource.courseId));
		params.put("mediaId", String.valueOf(dataSource.id));

		RequestUrl url = app.bindUrl("Challenge/getChallengeLiveLesson", true);
		url.setParams(params);

		mActivity.ajaxPostByLoding(url, new ResultCallback() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {

				final Media media = mActivity.parseJsonValue(json, new TypeToken<Media>() {
				});

				// Playback is refused when nothing was parsed, when conversion reports "error", or
				// when StringUtils.isEmpty returns true for media.url.
				if (media == null || (media.mediaConvertStatus != null && media.mediaConvertStatus.equals("error"))
						|| StringUtils.isEmpty(media.url)) {
					// Shows "播放失败，请稍后重试" (playback failed, try again later) and opens nothing.
					mActivity.longToast("播放失败，请稍后重试");
					return;
				}

				// One media type opens in a web view, and any other goes to the video player,
				// which also receives the course id; both titles append "直播中" (live now), replays
				// included.
				if (media.type.equals("duobei")) { // 多贝直播
					startActivity("WebViewActivity", new PluginRunCallback() {
						@Override
						public void setIntentDate(Intent startIntent) {
							startIntent.putExtra("mediaUrl", media.url);
							startIntent.putExtra("title", dataSource.title + "直播中");
						}
					});
				} else { // 其它情况
					startActivity("RecordVideoActivity", new PluginRunCallback() {
						@Override
						public void setIntentDate(Intent startIntent) {
							startIntent.putExtra("mediaUrl", media.url);
							startIntent.putExtra("courseId", dataSource.courseId);
							startIntent.putExtra("title", dataSource.title + "直播中");
						}
					});
				}
			}

		});
	}

	/**
	 * Each call replaces the reference, so only the latest clicked row is remembered.
	 */
	public void setCurrentDataSource(Schedule schedule) {
		mCurrentDataSource = new WeakReference<Schedule>(schedule);
	}

	public Schedule getCurrentDataSource() {
		return (mCurrentDataSource != null) ? mCurrentDataSource.get() : null;
	}

	public void setCurrentHolder(MyScheduleCourseViewHolder holder) {
		mCurrentHolder = new WeakReference<MyScheduleCoursesFragment.MyScheduleCourseViewHolder>(holder);
	}

	/**
	 * Returns null before any row was stored, otherwise whatever the holder reference still holds.
	 */
	public MyScheduleCourseViewHolder getCurrentHolder() {
		return (mCurrentDataSource != null) ? mCurrentHolder.get() : null;
	}

	/**
	 * ViewHolder类型
	 */
	class MyScheduleCourseViewHolder extends RecyclerView.ViewHolder {

		TextView mHeaderTime;
		TextView mHeaderDay;
		TextView mCourseName;
		TextView mChallengeName;

		RelativeLayout mFinishedContent;
		ArrayList<CircularImageView> mAvatar;
		CircularImageView mAvatarMore;
		TextView mFinishedCount;

		TextView mLiveBtn;
		TextView mPlaybackBtn;
		TextView mWorkBtn;
		TextView mUploadBtn;

		/**
		 * Looks up each view once, so binding a row does not search the layout again.
		 */
		MyScheduleCourseViewHolder(View container) {
			super(container);
			mHeaderTime = (TextView) container.findViewById(R.id.schedule_courses_item_header_time);
			mHeaderDay = (TextView) container.findViewById(R.id.schedule_courses_item_header_day);
			mCourseName = (TextView) container.findViewById(R.id.schedule_courses_item_content_course);
			mChallengeName = (TextView) container.findViewById(R.id.schedule_courses_item_content_challenge);
			mFinishedContent = (RelativeLayout) container.findViewById(R.id.schedule_courses_item_content_finished);

			// The three avatar slots are kept in display order; onBindViewHolder fills the first
			// min(count, 3) and hides the rest.
			mAvatar = new ArrayList<CircularImageView>();
			mAvatar.add((CircularImageView) container.findViewById(R.id.schedule_courses_item_content_avatar_1));
			mAvatar.add((CircularImageView) container.findViewById(R.id.schedule_courses_item_content_avatar_2));
			mAvatar.add((CircularImageView) container.findViewById(R.id.schedule_courses_item_content_avatar_3));
			mAvatarMore = (CircularImageView) container.findViewById(R.id.schedule_courses_item_content_avatar_more);
			mFinishedCount = (TextView) container.findViewById(R.id.schedule_courses_item_content_finished_count);

			mLiveBtn = (TextView) container.findViewById(R.id.schedule_courses_item_footer_live);
			mPlaybackBtn = (TextView) container.findViewById(R.id.schedule_courses_item_footer_playback);
			mWorkBtn = (TextView) container.findViewById(R.id.schedule_courses_item_footer_work);
			mUploadBtn = (TextView) container.findViewById(R.id.schedule_courses_item_footer_upload);
		}

	}

}

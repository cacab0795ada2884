/*
 * Fills the top part of a course page: a 16:9 cover with an optional play control, the title, a
 * date line, the first teacher, and review, favorite and share buttons. initView sizes the cover
 * and binds every view; setupCourse then runs the cover, info and detail steps on one Course, so
 * it must follow initView. Favorite, share and review clicks are forwarded to the
 * CourseDescriptionDelegate given through setDelegate, which must be set before those buttons are
 * tapped. Play clicks open WebViewActivity or RecordVideoActivity, depending on the course type
 * and its media.
 */
package com.mitarel.quketang.ui.fragment.course;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.a.a.a.a.StringUtils;
import cn.a.a.a.a.ToastUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.mitarel.quketang.EdusohoApp;
import com.mitarel.quketang.R;
import com.mitarel.quketang.model.Course.Challenge;
import com.mitarel.quketang.model.Course.Course;
import com.mitarel.quketang.ui.common.WebViewActivity;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.fragment.Video.RecordVideoActivity;
import com.mitarel.quketang.util.AppUtil;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.view.ESTextView;

/**
 *
 * 课程的描述，课程的封面，上课时间，讲师等信息
 */
public class CourseDescriptionFragment extends BaseFragment {

    /**
     * 封面和时间的layout
     */
    private RelativeLayout mControlContent;

    /**
     * 课程的封面图片
     */
    private ImageView mCover;

    /**
     * 封面遮罩
     */
    private ImageView mCoverMask;

    /**
     * 播放按钮
     */
    private ImageView mPlayBtn;

    /**
     * 直播上课的时间，点击进入直播等文案显示
     */
    private ESTextView mLiveTime;

    private Button mReviewBtn;
    private Button mFavoriteBtn;
    private Button mShareBtn;

    private ESTextView mCourseTitle;

    private ESTextView mCourseTime;

    private ESTextView mTeacherName;
    private ESTextView mRole;
    private CircularImageView mAvatar;
    /**
     * Receives the three info-button clicks; the listeners set in initInfoContent call it with no
     * null check.
     */
    private CourseDescriptionDelegate mDelegate;

    /**
     * Decides what the cover area offers. For "openLive" courses only the first challenge and its
     * first media are used: a "live" media shows a status line and, for term members, opens the
     * media URI in a web view unless the live has not started; a "record" media plays through
     * RecordVideoActivity. Any other course type shows the play control only when the course has a
     * mediaUri of its own.
     */
    private void initCoverContent(final Course course) {
        ImageLoader.getInstance().displayImage(course.coverImg, mCover, ImageUtil.getCoverOptions());

        /**
         * 直播的处理
         */
        if( course.type.equals("openLive") ) {

            // With no challenges at all, the visibility of the control area is left as it was.
            if( course.challenges != null && course.challenges.length > 0 ) {

                final Challenge challenge = course.challenges[0];

                if( challenge.medias != null && challenge.medias.length > 0 ) {

                    final Challenge.Media media = challenge.medias[0];

                    mControlContent.setVisibility(View.VISIBLE);

                    if( media.type.equals("live") ) {

                        // Each status is checked on its own and compared ignoring case; a status
                        // not in this list leaves mLiveTime with its earlier text.
                        if( "willBeLive".equalsIgnoreCase(media.liveStatus) ) {

                            // startTimeSec is multiplied by 1000L, a long, so the product cannot
                            // overflow int; for example 1700000000 seconds becomes 1700000000000
                            // milliseconds.
                            mLiveTime.setText("直播开始时间：" + AppUtil.formatTime(media.startTimeSec * 1000L, "MM月dd日 HH:mm"));
                        }

                        if( "living".equalsIgnoreCase(media.liveStatus) ) {
                            mLiveTime.setText("点击进入直播");
                        }


                        if( "hasReplay".equalsIgnoreCase(media.liveStatus)) {
                            mLiveTime.setText("点击观看直播回放");
                        }

                        if( "liveEnd".equalsIgnoreCase(media.liveStatus)) {
                            mLiveTime.setText("正在生成直播回放，请稍候");
                            // While the replay is being generated the play button is disabled, so
                            // its listener gets no clicks.
                            mPlayBtn.setEnabled(false);
                        }

                        // liveStatus is read again at click time from the same media object that
                        // was captured here.
                        mPlayBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Only term members may play; everyone else gets a toast asking
                                // them to join the course first.
                                if( course.isTermMember ) {


                                    // Before the start only a toast with the start time is shown.
                                    // Every other status, including ones not listed above, opens
                                    // the media URI in WebViewActivity under the challenge title.
                                    if( "willBeLive".equalsIgnoreCase(media.liveStatus) ) { // 未开始直播
                                        ToastUtil.show(mContext, "直播将于" + AppUtil.formatTime(media.startTimeSec * 1000L, "MM月dd日 HH:mm") + "开始");
                                    }
                                    else {
                                        // 直播中点击进入直播和 直播回放的处理
                                        // 调用 WebViewActivity
                                        Intent intent = new Intent(mContext, WebViewActivity.class);

                                        intent.putExtra("mediaUrl", media.mediaUri);
                                        intent.putExtra("title", challenge.title);
                                        startActivity(intent);
                                    }
                                }
                                else {
                                    ToastUtil.show(mContext, "你不是本课程学员，请先加入课程");
                                }

                            }
                        });
                    }


                    // This check is separate from the "live" branch; a media whose type is neither
                    // leaves mLiveTime and the play listener as they were, although the control
                    // area is already visible.
                    if( media.type.equals("record") ) {

                        mControlContent.setVisibility(View.VISIBLE);
                        mLiveTime.setText("点击观看直播回放");

                        mPlayBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if( course.isTermMember ) {
                                    // An empty media URI makes the click do nothing, even for a
                                    // member.
                                    if (!StringUtils.isEmpty(media.mediaUri)) {
                                        Intent intent = new Intent(mContext, RecordVideoActivity.class);
                                        intent.putExtra("courseId", challenge.courseId);
                                        intent.putExtra("mediaUrl", media.mediaUri);
                                        startActivity(intent);
                                    }
                                }
                                else {
                                    ToastUtil.show(mContext, "你不是本课程学员，请先加入课程");
                                }
                            }
                        });

                    }
                }
                else {
                    mControlContent.setVisibility(View.GONE);
                }
            }
        }

        else {

            // Non-live courses need their own mediaUri to show the play control; without it the
            // whole control area is hidden.
            if (!StringUtils.isEmpty(course.mediaUri)) {
                mControlContent.setVisibility(View.VISIBLE);
                mPlayBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, RecordVideoActivity.class);
                        intent.putExtra("courseId", course.id);
                        intent.putExtra("mediaUrl", course.mediaUri);
                        startActivity(intent);
                    }
                });
            } else {
                mControlContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Live and experience courses show a clock icon and one lesson start time. "toBusiness" and
     * every other type show a range: the start as year-month-day, then " - ", then the end as
     * month-day.
     */
    private void initDetailContent(Course course) {
        mCourseTitle.setText(course.title);

        // A switch on a String throws if course.type is null.
        switch ( course.type ) {
            case "openLive" :
            case "experience" :
                mCourseTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qkt_time_icon, 0, 0, 0);
                mCourseTime.setText(AppUtil.formatTime(course.lessonStartTime * 1000L, "yyyy年MM月dd日 HH:mm"));
                break;

            case "toBusiness" :
            default:
                mCourseTime.setText(AppUtil.formatTime(course.startTimeSec * 1000L, "yyyy年MM月dd日") + " - " + AppUtil.formatTime(course.endTimeSec * 1000L, "MM月dd日"));
                break;
        }

        // Only the first teacher is shown; with no teachers, the name, role and avatar keep what
        // they held before.
        if( course.teachers != null && course.teachers.length > 0 ) {
            mTeacherName.setText(course.teachers[0].nickname);
            mRole.setText(course.teachers[0].title);
            // An empty avatar URL skips loading, so the avatar view keeps its current image.
            if(!TextUtils.isEmpty(course.teachers[0].avatar)) {
                ImageLoader.getInstance().displayImage(course.teachers[0].avatar, mAvatar, ImageUtil.getAvatarOptions());
            }
        }
    }

    private void initInfoContent(Course course) {

        // The count goes inside the label, so 12 reviews gives "评论(12)".
        mReviewBtn.setText("评论(" + course.reviewsCount + ")");
        // The heart icon starts from the course's stored favorite state; setFavorite is public, so
        // it can be called again when that state changes.
        setFavorite(course.hasFavorited);

        mFavoriteBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.onFavoriteBtnClick(v);
            }
        });

        mShareBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.onShareBtnClick(v);
            }
        });

        mReviewBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.onReviewBtnClick(v);
            }
        });
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        /**
         * 特别注意，这里要定义为16:9的比例
         */
        RelativeLayout coverLayout = (RelativeLayout) view.findViewById(R.id.course_desc_cover_content);
        ViewGroup.LayoutParams layoutParams = coverLayout.getLayoutParams();

        // The height is derived from the screen width at 16:9. A 1080 px wide screen gives 1080 /
        // 16 * 9 = 607.5, and the int cast truncates that to 607 px.
        layoutParams.height = (int)(EdusohoApp.screenW / 16.0F * 9.0F );

        coverLayout.setLayoutParams(layoutParams);

        mCover = (ImageView)view.findViewById(R.id.course_desc_cover);

        mControlContent = (RelativeLayout)view.findViewById(R.id.course_control_content);
        mCoverMask = (ImageView)view.findViewById(R.id.course_desc_cover_mask);
        mPlayBtn = (ImageView)view.findViewById(R.id.course_desc_play_btn);
        mLiveTime = (ESTextView)view.findViewById(R.id.course_desc_live_time);

        mReviewBtn = (Button)view.findViewById(R.id.course_desc_info_review);
        mFavoriteBtn = (Button)view.findViewById(R.id.course_desc_info_favorite);
        mShareBtn = (Button)view.findViewById(R.id.course_desc_info_share);

        mCourseTitle = (ESTextView)view.findViewById(R.id.course_desc_detail_title);
        mCourseTime = (ESTextView)view.findViewById(R.id.course_desc_detail_date);
        mAvatar = (CircularImageView)view.findViewById(R.id.course_desc_detail_avatar);
        mTeacherName = (ESTextView)view.findViewById(R.id.course_teacher_name);
        mRole = (ESTextView)view.findViewById(R.id.course_desc_detail_role);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.course_description_layout);
    }

    public void setDelegate(CourseDescriptionDelegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * Puts the red or the plain heart in the button's top drawable slot, above its text.
     */
    public void setFavorite(boolean hasFavorited) {

        mFavoriteBtn.setCompoundDrawablesWithIntrinsicBounds(0,
                hasFavorited?R.drawable.qu_favorite_red_heart_sel:R.drawable.qu_favorite_heart_sel, 0, 0);

    }


    /**
     * Each step writes only its own views, so the cover, info and detail steps do not overwrite
     * one another.
     */
    public void setupCourse(Course course) {

        initCoverContent(course);
        initInfoContent(course);
        initDetailContent(course);

    }




    /**
     * Callbacks for the three info buttons; each one receives the view that was tapped.
     */
    public static abstract class CourseDescriptionDelegate {

        protected  abstract void onFavoriteBtnClick(View view);
        protected  abstract void onShareBtnClick(View view);
        protected  abstract void onReviewBtnClick(View view);
    }
}

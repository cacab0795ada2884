/*
 * Builds a vertical list of challenge rows from a serialized Course passed in the fragment
 * arguments, and routes taps on a row to login, membership or favorite prompts, or the challenge
 * detail screen. onCreateView reads the Course and calls loadChallenges, which clears the
 * container and stacks each inflated row below the previous one by its assigned id. The first row
 * can sit under a pre-content text block, and the last row can be followed by a course medal
 * image. Taps go through checkToDetail, which checks login, term membership and favorite state
 * before toChallengeDetail starts the detail activity. onResume copies work fields from the app
 * cache entry "currentChallenge" onto the matching challenge and rebuilds the rows, and onDestroy
 * removes that entry.
 */
package com.mitarel.quketang.ui.fragment.course;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.a.a.a.a.ToastUtil;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.EdusohoApp;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Course.Challenge;
import com.mitarel.quketang.model.Course.Course;
import com.mitarel.quketang.ui.common.LoginActivity;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.util.Const;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.util.StringUtil;
import com.mitarel.quketang.util.ViewUtils;
import com.mitarel.quketang.view.dialog.PopupDialog;

public class CourseChallengeFragment extends BaseFragment {

    /**
     * Argument key under which callers must put a serializable Course; onCreateView reads it
     * before any row is built.
     */
    public static final String COURSE = "course";
    private Course mCourse;

    /**
     * Checks run in a fixed order, and only a logged-in term member reaches toChallengeDetail. A
     * logged-in non-member gets a toast to join when the join button is available. If it is not
     * available, the member gets a favorite dialog when the course is not yet favorited, otherwise
     * a toast about the next session. Example: logged in, isTermMember false,
     * joinBtnStatus.available false, hasFavorited false leads to the dialog.
     */
    private void checkToDetail(final Challenge challenge, final int seq, final String courseTitle) {
        if (app.loginUser == null) {
            LoginActivity.startForResult(mActivity);
        } else if (!mCourse.isTermMember) {
            if (mCourse.joinBtnStatus.available) {
                ToastUtil.show(mContext, "请先加入课程才能查看内容");
            } else if (!mCourse.hasFavorited) {
                PopupDialog dialog = PopupDialog.createMuilt(mActivity, "温馨提醒", "已截止报名，收藏即可获得下次开课通知", new PopupDialog.PopupClickListener() {
                    @Override
                    public void onClick(int button) {
                        // Only the OK button triggers favoriting.
                        if (button == PopupDialog.OK) {
                            // Uses the tapped challenge's courseId rather than mCourse's own id.
                            favoriteCourse(challenge.courseId);
                        }
                    }
                });
                dialog.setOkText("立即收藏");
                dialog.setCancelText("暂不收藏");
                dialog.show();
            } else {
                ToastUtil.show(mContext, "已截止报名，请留意下次开课的通知");
            }
        } else {
            toChallengeDetail(challenge, seq, courseTitle);
        }
    }

    /**
     * Posts courseId and parses the reply body as a Boolean. Only true sets mCourse.hasFavorited,
     * so the next tap in checkToDetail shows the toast instead of the dialog again. A false reply
     * changes nothing and shows no message.
     */
    private void favoriteCourse(int courseId) {
        RequestUrl url = app.bindUrl("Course/favoriteCourse", true);
        url.setParams(new String[]{"courseId", String.valueOf(courseId)});
        mActivity.ajaxPost(false, url, new ResultCallback() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                super.callback(url, json, status);
                boolean result = mActivity.parseJsonValue(json, new TypeToken<Boolean>() {
                });
                if (result) {
                    mCourse.hasFavorited = true;
                    ToastUtil.show(mContext, "收藏成功");
                }
            }
        });
    }

    /**
     * Rebuilds every row from mCourse and returns the container. onCreateView returns it as the
     * fragment's view, and onResume calls it again to redraw after the work fields change.
     */
    private RelativeLayout loadChallenges() {
        RelativeLayout container = (RelativeLayout) mContainerView;
        // The rows are built anew each time, so those of an earlier build are dropped first.
        container.removeAllViews();
        // Zero marks that no row has been added yet. Row ids are 10010 + i and are never zero, so
        // the first row is the only one without a BELOW rule from this value.
        int lastId = 0;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The asset font is loaded once per build and applied to every row's sequence number.
        Typeface typeface = Typeface.createFromAsset(mActivity.getAssets(), "futura-medium.ttf");

        // 在遇到第一个尚未开始的课时之前，高亮显示时间
        boolean highlightTime = true;
        // A null challenges array builds no rows and leaves the container empty.
        for (int i = 0; mCourse.challenges != null && i < mCourse.challenges.length; i ++) {
            final Challenge challenge = mCourse.challenges[i];

            int margin_left = (int) getResources().getDimension(R.dimen.course_challenge_layout_margin_left);
            int margin_top = (int) getResources().getDimension(R.dimen.course_challenge_layout_margin_top);
            int margin_special_top = (int) getResources().getDimension(R.dimen.course_challenge_layout_margin_special_top);
            int margin_right = (int) getResources().getDimension(R.dimen.course_challenge_layout_margin_right);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The first row uses margin_top and later rows use margin_special_top, so only the
            // spacing above the list differs from the spacing between rows.
            if (i == 0) {
                params.setMargins(margin_left, margin_top, margin_right, 0);
            } else {
                params.setMargins(margin_left, margin_special_top, margin_right, 0);
            }

            RelativeLayout layout;
            // A challenge with a medal gets the medal layout, and its icon size is a third of the
            // medal dimension, with integer division, passed through dipToPx. Example: a 90 px
            // dimension gives 30, which is then converted by dipToPx. A challenge without a medal
            // gets the plain layout instead.
            if (challenge.medal != null) {
                layout = (RelativeLayout) inflater.inflate(R.layout.course_challenge_medal_inner_layout, null, false);
                ImageView medalImage = (ImageView) layout.findViewById(R.id.course_challenge_medal_image);
                ImageLoader.getInstance().displayImage(challenge.medal.showIcon, medalImage, ImageUtil.getChallengeMedalOptions());

                int width = (int) getResources().getDimension(R.dimen.user_medal_normal_image_width);
                int height = (int) getResources().getDimension(R.dimen.user_medal_normal_image_height);
                medalImage.getLayoutParams().width = ViewUtils.dipToPx(mContext, width / 3);
                medalImage.getLayoutParams().height = ViewUtils.dipToPx(mContext, height / 3);
            } else {
                layout = (RelativeLayout) inflater.inflate(R.layout.course_challenge_inner_layout, null, false);
                ImageView finishedIconView = (ImageView) layout.findViewById(R.id.course_challenge_finished_icon_view);
                // The finished icon stays in its layout default state unless
                // StringUtil.isValidStringLen accepts workId with 1 and workStatus is exactly
                // "normal".
                if (StringUtil.isValidStringLen(challenge.workId, 1) && challenge.workStatus != null && challenge.workStatus.equals("normal")) {
                    finishedIconView.setVisibility(View.VISIBLE);
                }
            }

            // Sequence numbers are 1-based: the row at index 0 shows "1" and passes seq 1 to the
            // detail screen.
            final int seq = i + 1;
            final String finalCourseTitle;
            // Only the first media entry drives the row. With no media, the title comes from the
            // challenge, and the date, time and status views keep their inflated defaults.
            if (challenge.medias.length == 0) {
                finalCourseTitle = challenge.title;
            } else {
                Challenge.Media lesson = challenge.medias[0];
                TextView liveDayText = (TextView) layout.findViewById(R.id.course_challenge_live_day_text);
                liveDayText.setText(StringUtil.timeFormat(lesson.startTimeSec, "yyyy-MM-dd"));
                TextView liveTimeText = (TextView) layout.findViewById(R.id.course_challenge_live_time_text);
                liveTimeText.setText(StringUtil.timeFormat(lesson.startTimeSec, "HH:mm"));

                finalCourseTitle = lesson.title;
                TextView challengeContentTV = (TextView) layout.findViewById(R.id.course_challenge_name);
                challengeContentTV.setText(finalCourseTitle);

                ImageView liveIcon = (ImageView) layout.findViewById(R.id.course_challenge_live_icon);
                TextView liveTitle = (TextView) layout.findViewById(R.id.course_challenge_live_title_text);
                // Unlisted liveStatus values leave the status title as inflated. For "living" with
                // a type other than "live", the row reads as a replay and hides the day text,
                // keeping only the time.
                switch (lesson.liveStatus) {
                    case "liveEnd":
                        liveTitle.setText("生成录播中");
                        break;
                    case "living":
                        if (lesson.type.equals("live")) {
                            liveTitle.setText("正在直播");
                        } else {
                            liveTitle.setText("录播回放");
                            liveDayText.setVisibility(View.GONE);
                        }
                        break;
                    case "willBeLive":
                        if (lesson.type.equals("live")) {
                            liveTitle.setText("直播时间");
                        } else {
                            liveTitle.setText("上课时间");
                        }
                        break;
                    case "hasReplay":
                        liveTitle.setText("直播回放");
                        break;
                }

                // The L suffix makes the product long, so start times in seconds are not
                // multiplied in int range.
                long startTimeMillis =  lesson.startTimeSec * 1000L;
                // The highlight is applied before the future-start check, so rows stay highlighted
                // up to and including the first one whose start is still ahead. Example: starts
                // past, past, future, future highlight rows 1 to 3 but not row 4. Rows without
                // media never change the flag.
                if (highlightTime) {
                    liveIcon.setImageDrawable(getResources().getDrawable(R.drawable.qkt_time_icon_p));
                    liveDayText.setTextColor(getResources().getColor(R.color.color_f28f3a));
                    liveTimeText.setTextColor(getResources().getColor(R.color.color_f28f3a));
                    liveTitle.setTextColor(getResources().getColor(R.color.color_f28f3a));
                }
                if (startTimeMillis > System.currentTimeMillis()) {
                    highlightTime = false;
                }
            }
            TextView seqView = (TextView) layout.findViewById(R.id.course_challenge_seq);
            seqView.setText(String.valueOf(seq));
            seqView.setTypeface(typeface);

            // This id is what the next row's BELOW rule and the medal image point at, so it must
            // stay unique among rows.
            layout.setId(10010 + i);
            // The button and the title both lead to the same access checks.
            layout.findViewById(R.id.course_challenge_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkToDetail(challenge, seq, finalCourseTitle);
                }
            });
            layout.findViewById(R.id.course_challenge_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkToDetail(challenge, seq, finalCourseTitle);
                }
            });

            // Only the first row can trigger setPreContentLayout, so the pre-content block is
            // added once, above the list. Without pre-content, the first row has no BELOW rule and
            // sits at the container's top.
            if (lastId != 0) {
                params.addRule(RelativeLayout.BELOW, lastId);
            } else if (!TextUtils.isEmpty(mCourse.preContent)) {
                int preId = ViewUtils.generateViewId();
                setPreContentLayout(container, preId);
                params.addRule(RelativeLayout.BELOW, preId);
            }
            container.addView(layout, params);
            lastId = layout.getId();

            // On the last row, a course without a medal hides the row's vertical connector line. A
            // course with a medal keeps the line and adds the medal image below that row instead.
            if (i == mCourse.challenges.length - 1) {
                if (mCourse.medal == null) {
                    View verticalView = layout.findViewById(R.id.course_challenge_vertical_line_view);
                    verticalView.setVisibility(View.GONE);
                } else {
                    RelativeLayout.LayoutParams superParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int superMedalLayoutMarginLeft = (int)getResources().getDimension(R.dimen.course_challenge_super_medal_margin_left);
                    superParams.setMargins(superMedalLayoutMarginLeft, 0, 0, 0);
                    ImageView superMedalImage = new ImageView(mContext);
                    superMedalImage.setLayoutParams(superParams);

                    ImageLoader.getInstance().displayImage(mCourse.medal.showIcon, superMedalImage, ImageUtil.getCourseMedalOptions());
                    // The minimum width is in pixels, applied before the dimension-based size is
                    // set.
                    superMedalImage.setMinimumWidth(64);

                    int width = (int) getResources().getDimension(R.dimen.user_medal_super_image_width);
                    int height = (int) getResources().getDimension(R.dimen.user_medal_super_image_height);
                    superMedalImage.getLayoutParams().width = ViewUtils.dipToPx(mContext, width / 3);
                    superMedalImage.getLayoutParams().height = ViewUtils.dipToPx(mContext, height / 3);

                    superParams.addRule(RelativeLayout.BELOW, lastId);
                    container.addView(superMedalImage, superParams);
                }
            }
        }
        return container;
    }

    /**
     * Builds the block that the first row is placed under. groupId is the id that row's BELOW rule
     * refers to, and the padding reuses the row margins so the text lines up with the rows. It is
     * added without position rules, so it sits at the container's top. Each "<br/>" in preContent
     * becomes "\n\r" before display.
     */
    private void setPreContentLayout(RelativeLayout container, int groupId) {
        LinearLayout preContentLayout = new LinearLayout(mContext);
        preContentLayout.setId(groupId);
        int margin_left = (int) getResources().getDimension(R.dimen.course_challenge_layout_margin_left);
        int margin_top = (int) getResources().getDimension(R.dimen.course_challenge_layout_margin_top);
        int margin_right = (int) getResources().getDimension(R.dimen.course_challenge_layout_margin_right);
        preContentLayout.setPadding(margin_left,  margin_top, margin_right, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView preContentTV = new TextView(mContext);
        preContentTV.setText(mCourse.preContent.replace("<br/>", "\n\r"));
        preContentTV.setTextColor(Color.parseColor("#4f331a"));
        preContentTV.setLineSpacing(getResources().getDimension(R.dimen.text_line_space), 0.5f);
        preContentTV.setLayoutParams(layoutParams);
        preContentLayout.addView(preContentTV);
        container.addView(preContentLayout, layoutParams);
    }

    /**
     * Passes the challenge object, its 1-based sequence as a string and the display title. The
     * activity is started for a result under Const.CHALLENGE_DETAIL_REQUEST.
     */
    private void toChallengeDetail(final Challenge challenge, final int seq, final String courseTitle) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("challenge", challenge);
        bundle.putString("challengeSeq", "" + seq);
        bundle.putString("courseTitle", courseTitle);
        startActivityWithBundleAndResult("CourseChallengeActivity", Const.CHALLENGE_DETAIL_REQUEST, bundle);
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadChallenges casts mContainerView to RelativeLayout, so this layout's root view must
        // be a RelativeLayout.
        setContainerView(R.layout.course_challenge_layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mCourse must be set before loadChallenges runs, since every row and every access check
        // reads it.
        mCourse = (Course) getArguments().getSerializable(COURSE);
        return loadChallenges();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared entry so an update meant for this screen does not carry over to
        // another instance.
        EdusohoApp.getCacheMap().remove("currentChallenge");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates every challenge whose id matches, then rebuilds all rows. The entry is not
        // removed here, so each resume repeats the copy and the rebuild until onDestroy.
        if (EdusohoApp.getCacheMap().get("currentChallenge") != null) {
            Challenge challenge = (Challenge) EdusohoApp.getCacheMap().get("currentChallenge");
            for (int i = 0; i < mCourse.challenges.length; i ++) {
                if (mCourse.challenges[i].id == challenge.id) {
                    mCourse.challenges[i].workId = challenge.workId;
                    mCourse.challenges[i].workStatus = challenge.workStatus;
                }
            }
            loadChallenges();
        }
    }
}

/*
 * Shows one course challenge passed in through the launching Intent: its title, sequence text,
 * digest, medal and cover image, a video button whose label and click action depend on the
 * challenge's media, and a button for the user's homework work. onCreate builds the screen through
 * initView, which reads the Challenge extra and keeps it and its work id in fields shared by the
 * other methods. The work button opens the existing work through the plugin engine when workId is
 * non-empty; otherwise it starts HomeworkSubmitActivity for a result. onActivityResult and
 * onResume then update the button label, the Challenge's work fields and the "currentChallenge"
 * entry in the app cache map, and onDestroy removes the "workStatus_" cache key for the current
 * work id.
 */
package com.mitarel.quketang.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.a.a.a.a.ToastUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitarel.quketang.EdusohoApp;
import com.mitarel.quketang.R;
import com.mitarel.quketang.model.Course.Challenge;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.common.WebViewActivity;
import com.mitarel.quketang.ui.fragment.Video.RecordVideoActivity;
import com.mitarel.quketang.ui.work.HomeworkSubmitActivity;
import com.mitarel.quketang.util.AppUtil;
import com.mitarel.quketang.util.Const;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.util.ViewUtils;

public class CourseChallengeActivity extends ActionBarBaseActivity {

    /**
     * Intent extra keys read by initView: the Serializable Challenge, the sequence label text, and
     * the course name, which is used both as the screen title and as the heading.
     */
    public static final String CHALLENGE = "challenge";
    public static final String CHALLENGE_SEQ = "challengeSeq";
    public static final String  COURSE_TITLE= "courseTitle";
    private Challenge mChallenge;
    /**
     * The user's work id for this challenge, kept as a string. An empty value means no work exists
     * yet, so the button starts a new submission instead of opening the work; the value also forms
     * the "workStatus_" cache key.
     */
    private String workId;
    private Button mSubmitBtn;

    private void initView() {
        ImageView topLine = (ImageView) findViewById(R.id.course_pic_top_line);
        ImageView bottomLine = (ImageView) findViewById(R.id.course_pic_bottom_line);
        View start_video_btn = findViewById(R.id.course_start_video_btn);

        ImageView coursePic = (ImageView) findViewById(R.id.course_challenge_paper_pic);
        TextView courseTitle = (TextView) findViewById(R.id.course_challenge_paper_title);
        TextView courseSeq = (TextView) findViewById(R.id.course_challenge_paper_seq);
        TextView challenge_digest_title = (TextView) findViewById(R.id.course_challenge_paper_digest_title);
        TextView challenge_digest_content = (TextView) findViewById(R.id.course_challenge_paper_digest_content);
        TextView tv_start_video_tip = (TextView) findViewById(R.id.course_start_video_tip);
        ImageView ivMedal = (ImageView) findViewById(R.id.course_challenge_paper_medal_image);
        mSubmitBtn = (Button) findViewById(R.id.submit_homework_btn);
        // Hidden until the visibility rule further down decides whether the button is shown.
        mSubmitBtn.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        mChallenge = (Challenge) intent.getSerializableExtra(CHALLENGE);
        String seq = intent.getStringExtra(CHALLENGE_SEQ);
        courseSeq.setText(seq);
        String courseName = intent.getStringExtra(COURSE_TITLE);
        setTitle(courseName);
        courseTitle.setText(courseName);
        workId = mChallenge.workId;

        // A locked schedule hides the challenge title and content and shows only a notice that the
        // details become visible once the live session starts.
        if (mChallenge.scheduleStatus.equals("lock")) {
            challenge_digest_title.setText("直播开始后才可查看挑战具体内容");
        } else {
            challenge_digest_title.setText("挑战：" + mChallenge.title);
            challenge_digest_content.setText(mChallenge.content);
        }
        // A label is chosen only when a work already exists; otherwise the button keeps the text
        // set in the layout.
        if (mChallenge != null && !TextUtils.isEmpty(workId)) {
            setSubmitButtonText(mChallenge.workStatus);
        }
        // The button appears only when the challenge allows submission and is not locked; in every
        // other case both the button and the digest content are removed from the layout with GONE.
        if (mChallenge != null && mChallenge.canSubmitWork && !mChallenge.scheduleStatus.equals("lock")) {
            mSubmitBtn.setVisibility(View.VISIBLE);
        }else {
            mSubmitBtn.setVisibility(View.GONE);
            challenge_digest_content.setVisibility(View.GONE);
        }
        // The click handler is attached even when the button is gone, so it is ready if the button
        // is shown later.
        setSubmitBtn();

        if (mChallenge.medal != null) {
            ImageLoader.getInstance().displayImage(mChallenge.medal.showIcon, ivMedal, ImageUtil.getChallengeMedalOptions());
        }
        // The medal is sized to a third of the normal medal dimensions, and the int cast happens
        // before the division. For example, a dimension of 90 gives 30, which is then passed
        // through ViewUtils.dipToPx.
        int width = (int) getResources().getDimension(R.dimen.user_medal_normal_image_width) / 3;
        ivMedal.getLayoutParams().width = ViewUtils.dipToPx(mContext, width);
        int height = (int) getResources().getDimension(R.dimen.user_medal_normal_image_height) / 3;
        ivMedal.getLayoutParams().height = ViewUtils.dipToPx(mContext, height);
        ImageLoader.getInstance().displayImage(mChallenge.coverImg.middle, coursePic, ImageUtil.getCoverOptions());

        // Only the first "live" media is handled, because every live branch returns from initView
        // and later media are never reached. A "record" media does not return, so a later media in
        // the list replaces the listener set by an earlier record one.
        if (mChallenge.medias != null) {
           for (final Challenge.Media media : mChallenge.medias) {
                if (media.type.equals("live")) {
                    topLine.setVisibility(View.VISIBLE);
                    bottomLine.setVisibility(View.VISIBLE);
                    start_video_btn.setVisibility(View.VISIBLE);
                    // A replay dims the cover and opens the media URI in WebViewActivity, with a
                    // replay suffix added to the title.
                    if (media.liveStatus.equals("hasReplay")) {
                        tv_start_video_tip.setVisibility(View.VISIBLE);
                        tv_start_video_tip.setText("直播回放");
                        coursePic.setAlpha(0.8f);
                        start_video_btn.setAlpha(0.8f);
                        start_video_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, WebViewActivity.class);
                                intent.putExtra("mediaUrl", media.mediaUri);
                                intent.putExtra("title", mChallenge.title + "回放中");
                                startActivity(intent);

                            }
                        });
                        return;
                    }
                    if (media.liveStatus.equals("willBeLive")) {
                        tv_start_video_tip.setVisibility(View.VISIBLE);
                        // Multiplying by the long literal converts seconds to milliseconds without
                        // int overflow. For example, 3,000,000 s × 1000 = 3,000,000,000, which is
                        // past int's 2,147,483,647. Clicking the button only shows the start time
                        // in a toast.
                        tv_start_video_tip.setText(AppUtil.formatTime(media.startTimeSec * 1000L, "MM月dd日 HH:mm") + "开课");
                        start_video_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtil.show(mContext, "直播开始时间为：" + AppUtil.formatTime(media.startTimeSec * 1000L, "MM月dd日 HH:mm"));

                            }
                        });
                        return;
                    }
                    if (media.liveStatus.equals("living")) {
                        tv_start_video_tip.setVisibility(View.VISIBLE);
                        tv_start_video_tip.setText("正在直播中");
                        coursePic.setAlpha(0.8f);
                        start_video_btn.setAlpha(0.8f);
                        start_video_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, WebViewActivity.class);
                                intent.putExtra("mediaUrl", media.mediaUri);
                                intent.putExtra("title", mChallenge.title + "直播中");
                                startActivity(intent);

                            }
                        });
                        return;
                    }
                    // After the live session ends, the tip and dimming are shown but no listener
                    // is set. Any other liveStatus leaves the tip hidden, and the method still
                    // returns.
                    if (media.liveStatus.equals("liveEnd")) {
                        tv_start_video_tip.setVisibility(View.VISIBLE);
                        tv_start_video_tip.setText("直播视频正在转换中");
                        coursePic.setAlpha(0.8f);
                        start_video_btn.setAlpha(0.8f);
                    }
                    return;
                } else if (media.type.equals("record")) {
                    tv_start_video_tip.setText("立即播放");
                    coursePic.setAlpha(0.8f);
                    start_video_btn.setAlpha(0.8f);
                    topLine.setVisibility(View.VISIBLE);
                    bottomLine.setVisibility(View.VISIBLE);
                    start_video_btn.setVisibility(View.VISIBLE);
                    tv_start_video_tip.setVisibility(View.VISIBLE);
                    start_video_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, RecordVideoActivity.class);
                            intent.putExtra("courseId", mChallenge.courseId);
                            intent.putExtra("mediaUrl", media.mediaUri);
                            startActivity(intent);

                        }
                    });
                }
            }

        }
    }

    /**
     * Only the status "normal" gets the "my works" label; any other status gets the "my drafts"
     * label.
     */
    private void setSubmitButtonText(String workStatus) {
        if (workStatus.equals("normal")) {
            mSubmitBtn.setText("我的作品");
        } else {
            mSubmitBtn.setText("我的草稿");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only when the HOMEWORK_CREATE request comes back with HOMEWORK_SUBMIT_SUCCESS;
        // any other result leaves the state unchanged.
        if (requestCode == Const.HOMEWORK_CREATE) {
            if (resultCode == Const.HOMEWORK_SUBMIT_SUCCESS) {
                // The int extra is turned into a string; if the extra is absent, the result is
                // "0".
                workId = data.getIntExtra("homeworkId", 0) + "";
                String workStatus = data.getStringExtra("workStatus");
                if (!TextUtils.isEmpty(workStatus)) {
                    setSubmitButtonText(workStatus);
                    mChallenge.workId = workId;
                    mChallenge.workStatus = workStatus;
                    // The updated Challenge is stored under "currentChallenge" in the shared app
                    // cache map.
                    EdusohoApp.getCacheMap().put("currentChallenge", mChallenge);
                }
                // The listener reads workId only when clicked, so after a new id is set, a click
                // opens the work page instead of the submit screen.
                setSubmitBtn();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_challenge_paper_layout);
        initToolBar();
        setBackIcon(R.drawable.qkt_nav_back_icon);
        setInVisibleMenu();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the cached status for this activity's work id.
        EdusohoApp.getCacheMap().remove("workStatus_" + workId);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A status found in the app cache map under this work's key updates the label and the
        // Challenge. The same key is cleared in onDestroy.
        String workStatus = (String) EdusohoApp.getCacheMap().get("workStatus_" + workId);
        if (!TextUtils.isEmpty(workStatus)) {

            setSubmitButtonText(workStatus);
            mChallenge.workId = workId;
            mChallenge.workStatus = workStatus;
            EdusohoApp.getCacheMap().put("currentChallenge", mChallenge);

        }

    }

    public void setSubmitBtn() {
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On this path workId must hold a decimal integer, because it is parsed with
                // Integer.parseInt for the plugin bundle.
                if (!TextUtils.isEmpty(workId)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("homeworkId", Integer.parseInt(workId));
                    mActivity.app.mEngine.runNormalPluginWithBundle("WorkPageActivity", mActivity, bundle);//跳到我的作品页面
                } else {
                    Intent intent = new Intent(mContext, HomeworkSubmitActivity.class);
                    intent.putExtra("challengeId", mChallenge.id);
                    intent.putExtra("courseId", mChallenge.courseId);
                    intent.putExtra("challengeTitle", mChallenge.title);
                    // The result comes back to onActivityResult under the request code
                    // HOMEWORK_CREATE.
                    startActivityForResult(intent, Const.HOMEWORK_CREATE);
                }
            }
        });
    }

}

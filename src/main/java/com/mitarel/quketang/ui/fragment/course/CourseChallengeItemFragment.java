/*
 * Shows one challenge's detail page from a serialized Challenge in the fragment arguments. When
 * the challenge is locked, only the lock panel is visible. When it is unlocked, the page shows the
 * title and content, a playback button, either a work button or an upload button depending on work
 * status, and up to three avatars of students who finished. Playback asks the server for the live
 * lesson media and opens a web view or a video activity depending on the media type. The work and
 * upload buttons launch activities for a result, and onActivityResult writes a submit success into
 * mChallenge and swaps which button is visible.
 */
package com.mitarel.quketang.ui.fragment.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.mitarel.quketang.model.Course.Challenge;
import com.mitarel.quketang.model.Course.Media;
import com.mitarel.quketang.model.User.User;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.work.HomeworkSubmitActivity;
import com.mitarel.quketang.ui.work.WorkPageActivity;
import com.mitarel.quketang.util.Const;
import com.mitarel.quketang.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CourseChallengeItemFragment extends BaseFragment {

    /**
     * Argument key for the serializable Challenge that onCreate reads.
     */
    public static final String CHALLENGE_DATA = "CHALLENGE_DATA";
    private Challenge mChallenge;
    /**
     * Kept as fields so onActivityResult can relabel and swap these buttons after a submit
     * returns.
     */
    private TextView mWorkBtn;
    private TextView mUploadBtn;

    /**
     * Sends the challenge's courseId and lesson id, then parses the reply as a Media. The media
     * type decides whether a web view activity or a video activity opens. Both receive the url and
     * the challenge title with a suffix, and only the video activity also receives courseId.
     */
    private void enterLiveRoomWithDataSource() {
        HashMap<String, String> params = new HashMap<>();
        params.put("courseId", String.valueOf(mChallenge.courseId));
        params.put("mediaId", String.valueOf(mChallenge.lesson.id));
        RequestUrl url = app.bindUrl("Challenge/getChallengeLiveLesson", true);
        url.setParams(params);
        mActivity.ajaxPostByLoding(url, new ResultCallback() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                final Media media = mActivity.parseJsonValue(json, new TypeToken<Media>() {
                });

                // Stops with a toast when there is no media, when conversion reported "error", or
                // when StringUtils.isEmpty returns true for the url.
                if (media == null || (media.mediaConvertStatus != null && media.mediaConvertStatus.equals("error")) || StringUtils.isEmpty(media.url)) {
                    mActivity.longToast("播放失败，请稍后重试");
                    return;
                }
                // 如果多贝直播
                if (media.type.equals("duobei")) {
                    startActivity("WebViewActivity", new PluginRunCallback() {
                        @Override
                        public void setIntentDate(Intent startIntent) {
                            startIntent.putExtra("mediaUrl", media.url);
                            startIntent.putExtra("title", mChallenge.title + "直播中");
                        }
                    });
                } else {
                    // 普通视频
                    startActivity("RecordVideoActivity", new PluginRunCallback() {
                        @Override
                        public void setIntentDate(Intent startIntent) {
                            startIntent.putExtra("mediaUrl", media.url);
                            startIntent.putExtra("courseId", mChallenge.courseId);
                            startIntent.putExtra("title", mChallenge.title + "直播中");
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        // Only the exact value "unlock" shows the content panel. Any other scheduleStatus shows
        // only the lock panel, and none of the buttons or listeners below are set up.
        if (mChallenge.scheduleStatus.equals("unlock")) {
            rootView.findViewById(R.id.course_challenge_item_unlock_content).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.course_challenge_item_lock_content).setVisibility(View.GONE);

            TextView headerTitleText = (TextView) rootView.findViewById(R.id.course_challenge_item_header_title);
            TextView contentDescText = (TextView) rootView.findViewById(R.id.course_challenge_item_content_desc);

            ArrayList<CircularImageView> avatarViews = new ArrayList<>();
            avatarViews.add((CircularImageView)rootView.findViewById(R.id.course_challenge_item_content_avatar_1));
            avatarViews.add((CircularImageView)rootView.findViewById(R.id.course_challenge_item_content_avatar_2));
            avatarViews.add((CircularImageView)rootView.findViewById(R.id.course_challenge_item_content_avatar_3));
            CircularImageView moreAvatar = (CircularImageView)rootView.findViewById(R.id.course_challenge_item_content_avatar_more);
            TextView finishedCountText = (TextView) rootView.findViewById(R.id.course_challenge_item_content_finished_count);
            RelativeLayout finishedLayout = (RelativeLayout) rootView.findViewById(R.id.course_challenge_item_content_finished);
            TextView playbackBtn = (TextView) rootView.findViewById(R.id.course_challenge_item_footer_playback);
            mWorkBtn = (TextView) rootView.findViewById(R.id.course_challenge_item_footer_work);
            mUploadBtn = (TextView) rootView.findViewById(R.id.course_challenge_item_footer_upload);

            headerTitleText.setText(mChallenge.title);
            contentDescText.setText(mChallenge.content);

            // "liveEnd" disables playback with a label saying the recording is being generated.
            // Every other status enables it.
            if (mChallenge.lesson.liveStatus.equals("liveEnd")) {
                playbackBtn.setText("录播生成中");
                playbackBtn.setEnabled(false);
            } else {
                playbackBtn.setEnabled(true);
                playbackBtn.setText("查看回放");
            }

            // 根据作业状态显示按钮
            if (mChallenge.workStatus != null && !mChallenge.workStatus.equals("temp")) {
                mWorkBtn.setVisibility(View.VISIBLE);
                mUploadBtn.setVisibility(View.GONE);
                if (mChallenge.workStatus.equals("draft")) {
                    mWorkBtn.setText("查看草稿");
                } else if (mChallenge.finishStatus.equals("finished")) {
                    mWorkBtn.setText("查看点评");
                } else if (mChallenge.finishStatus.equals("uncomment")) {
                    mWorkBtn.setText("查看作品");
                }
            } else {    // 无作业或temp
                mWorkBtn.setVisibility(View.GONE);
                mUploadBtn.setVisibility(View.VISIBLE);
            }

            playbackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterLiveRoomWithDataSource();
                }
            });

            mWorkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(mContext, WorkPageActivity.class);
                    // workId is parsed with Integer.valueOf. Request code 100 is not checked in
                    // onActivityResult, which reacts only to the result code.
                    intent.putExtra("homeworkId", Integer.valueOf(mChallenge.workId));
                    startActivityForResult(intent, 100);
                }
            });

            mUploadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(mContext, HomeworkSubmitActivity.class);
                    intent.putExtra("challengeId", mChallenge.id);
                    intent.putExtra("challengeTitle", mChallenge.title);
                    startActivityForResult(intent, Const.HOMEWORK_CREATE);
                }
            });

            finishedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a page that lists the works submitted for this challenge, identified
                    // by its id and title.
                    app.mEngine.runNormalPlugin("QKTFragmentPageActivity", mActivity, new PluginRunCallback() {
                        @Override
                        public void setIntentDate(Intent startIntent) {
                            startIntent.putExtra("fragment", "ChallengeWorkFragment");
                            startIntent.putExtra("challengeTitle", mChallenge.title);
                            startIntent.putExtra("challengeId", mChallenge.id);
                        }
                    });
                }
            });

            // The count text uses the full number, but at most three avatars are filled, and the
            // extra avatar appears only above three. Example: 5 finished shows three avatars plus
            // the extra one; 2 finished shows two avatars, hides the third and hides the extra.
            if (mChallenge.finishedStudentsCount > 0) {
                finishedLayout.setVisibility(View.VISIBLE);
                if (mChallenge.finishedStudentsCount > 3) {
                    moreAvatar.setVisibility(View.VISIBLE);
                } else {
                    moreAvatar.setVisibility(View.GONE);
                }
                finishedCountText.setText(mChallenge.finishedStudentsCount + "位同学完成挑战");
                int count = Math.min(mChallenge.finishedStudentsCount, 3);
                for (int i = 0;  i < count; i ++) {
                    CircularImageView view = avatarViews.get(i);
                    view.setVisibility(View.VISIBLE);
                    // Reads the first count entries of finishedStudents in order, pairing each
                    // with the avatar view at the same index.
                    User user = mChallenge.finishedStudents.get(i);
                    ImageLoader.getInstance().displayImage(user.smallAvatar, view, ImageUtil.getAvatarOptions());
                }
                for (int i = count; i < avatarViews.size(); i ++) {
                    avatarViews.get(i).setVisibility(View.GONE);
                }
            } else {
                finishedLayout.setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.course_challenge_item_unlock_content).setVisibility(View.GONE);
            rootView.findViewById(R.id.course_challenge_item_lock_content).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts to HOMEWORK_SUBMIT_SUCCESS whatever the request code. mWorkBtn and mUploadBtn are
        // assigned only when the challenge is unlocked.
        if (resultCode == Const.HOMEWORK_SUBMIT_SUCCESS) {
            // A missing homeworkId extra becomes "0". A draft result relabels the button for the
            // draft. Any other status, null included, sets finishStatus to "uncomment" so the
            // fields match the label that initView would choose for them.
            mChallenge.workId = String.valueOf(data.getIntExtra("homeworkId", 0));
            mChallenge.workStatus = data.getStringExtra("workStatus");
            if ((mChallenge.workStatus != null) && mChallenge.workStatus.equals("draft")) {
                mWorkBtn.setText("查看草稿");
            } else {
                mChallenge.finishStatus = "uncomment";
                mWorkBtn.setText("查看作品");
            }
            mWorkBtn.setVisibility(View.VISIBLE);
            mUploadBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.course_challenge_item);
        // initView reads mChallenge, so it is set here from the arguments.
        mChallenge = (Challenge) getArguments().getSerializable(CHALLENGE_DATA);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

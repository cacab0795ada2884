/*
 * Shows one course's detail page. onCreate binds the views and reads the course id from the
 * intent, then loadCourse posts it to the server under a loading overlay. On success the shared
 * mCourse feeds the header, price, teacher, combo grid, tab bar and cover video button, in that
 * order. Tabs swap fragments by tag through selectNavBtn, and a scroll listener moves the tab bar
 * between two containers so it stays pinned at the top. Buying runs through checkAvailable, and a
 * PAY_COURSE_SUCCESS message, a login result or a review login result each reload the whole page
 * with loadCourse.
 */
package com.mitarel.quketang.ui.course;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.a.a.a.a.ToastUtil;

import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.EdusohoApp;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.Combo.ComboBatchGridAdapter;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.core.MessageEngine;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Course.Challenge;
import com.mitarel.quketang.model.Course.Combo;
import com.mitarel.quketang.model.Course.ComboBatch;
import com.mitarel.quketang.model.Course.Course;
import com.mitarel.quketang.model.Course.CourseDetailsResult;
import com.mitarel.quketang.model.Notification.MessageType;
import com.mitarel.quketang.model.Purchase.OrderResult;
import com.mitarel.quketang.model.WidgetMessage;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.common.LoginActivity;
import com.mitarel.quketang.ui.common.WebViewActivity;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.fragment.Video.RecordVideoActivity;
import com.mitarel.quketang.ui.widget.QuGridView;
import com.mitarel.quketang.util.AppUtil;
import com.mitarel.quketang.util.Const;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.util.StringUtil;
import com.mitarel.quketang.util.ViewUtils;

import java.util.HashMap;

public class CoursePaperActivity extends ActionBarBaseActivity implements MessageEngine.MessageCallback {

    /**
     * Message code registered in getMsgTypes together with this class's simple name.
     */
    public static final int RELOAD_REVIEW_INFO = 16;
    private RelativeLayout mRootView;
    private RelativeLayout mCourseComboView;
    private ImageView mCoursePicView;
    private ImageView mCourseStartVideoBtn;
    private TextView mCoursePriceView;
    private TextView mActualPrice;
    private TextView mActualPriceTag;
    private TextView mExtraPrice;
    private TextView mExtraPriceTag;
    private TextView mCourseDateView;
    private TextView mComboSubTitle;
    private Button mCourseFavoriteView;
    private Button mCourseShareBtn;
    private Button mCourseReviewBtn;
    private Course mCourse;
    private LinearLayout mCourseBottomBar;
    private ScrollView mCourseScrollView;
    private TextView mPayBtn;
    private TextView mComboShowButton;
    /**
     * Id read from the intent. It is 0 when the extra is missing, and the favorite and unfavorite
     * requests send this value rather than mCourse.id.
     */
    private int mCourseId;
    /**
     * Created in onCreate, connected in onStart and disconnected in onStop around the app-indexing
     * action.
     */
    private GoogleApiClient client;
    private TextView mTeacherNameView;
    private TextView mTeacherTitleView;
    private TextView mLiveStartTimeView;
    private ImageView mCourseTabBottomView;
    private RelativeLayout mCourseTabIntroLayout;
    private RelativeLayout mCourseTabChallengeLayout;
    private RelativeLayout mCourseTabWorksLayout;
    private RelativeLayout mCourseTabLayout;
    private RelativeLayout mCourseTabTopLayout;
    private RelativeLayout mCourseTabBottomLayout;
    /**
     * Tag of the fragment currently shown. It starts as the challenge tag, so the first
     * selectNavBtn call tries to hide a fragment that does not exist yet, and hideFragment then
     * does nothing.
     */
    private String mCurrentTag = "CourseChallengeFragment";

    private LinearLayout mCourseExtraPriceContent;

    private CircularImageView mTeacherHeadIconView;
    private TextView mComboTitle;
    private TextView mComboPrice;
    private QuGridView mComboView;
    /**
     * Stays null until the share button is first pressed; onActivityResult only forwards
     * single-sign-on results when it is set.
     */
    private UMSocialService mController;

    /**
     * Asks the server for the order state of this course's term, with a loading indicator. An
     * unpaid or status-less order opens the order creation screen. A paid one broadcasts
     * PAY_COURSE_SUCCESS, which invoke handles by reloading the page. Requires mCourse to be
     * loaded.
     */
    private void checkAvailable() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("targetId", String.valueOf(mCourse.termId));
        map.put("targetType", "term");
        RequestUrl url = app.bindUrl("Order/showOrder", true);
        url.setParams(map);

        mActivity.ajaxPostByLoding(url, new ResultCallback() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                final OrderResult result = app.gson.fromJson(json, new TypeToken<OrderResult>() {
                }.getType());
                // A null result means the response could not be parsed, so the user is only asked
                // to reopen the app.
                if (result != null) {
                    // A null status counts as unpaid, so any order that is not exactly "paid" goes
                    // to payment.
                    if (result.status == null || !"paid".equals(result.status)) {
                        //创建订单支付页面
                        mActivity.app.mEngine.runNormalPlugin("PayOrderCreateActivity", CoursePaperActivity.this.mActivity, new PluginRunCallback() {
                            @Override
                            public void setIntentDate(Intent startIntent) {
                                startIntent.putExtra("targetId", result.targetId);
                                startIntent.putExtra("targetType", result.targetType);
                                startIntent.putExtra("title", mCourse.title);
                                startIntent.putExtra("price", mCourse.price);
                                startIntent.putExtra("coverImg", mCourse.coverImg);
                                // Builds the date range as start day with year, a dash, then end
                                // day without year. The seconds are multiplied by 1000L so the
                                // product is a long in milliseconds.
                                startIntent.putExtra("courseDate", AppUtil.formatTime(mCourse.startTimeSec * 1000L, "yyyy年MM月dd日") + "-" + AppUtil.formatTime(mCourse.endTimeSec * 1000L, "MM月dd日"));
                                startIntent.putExtra("course", mCourse);
                                startIntent.putExtra("id", mCourse.id);
                                startIntent.putExtra("order", result);
                            }
                        });
                    } else {
                        // Goes through the app's message bus rather than a direct call; this
                        // activity receives it because getMsgTypes registers the same name.
                        CoursePaperActivity.this.app.sendMessage("PAY_COURSE_SUCCESS", null);
                    }
                } else {
                    mActivity.longToast("发生未知错误，请重新打开APP！");
                }
            }
        });
    }

    /**
     * Posts a favorite request for the given course id. Only a parsed true updates
     * mCourse.hasFavorited and switches the heart to the selected drawable. Any other reply,
     * including a parse failure, leaves the state and icon unchanged.
     */
    private void favoriteCourse(int courseId) {
        RequestUrl fav_url = this.app.bindUrl("Course/favoriteCourse", true);
        fav_url.setParams(new String[]{"courseId", String.valueOf(courseId)});
        mActivity.ajaxPost(false, fav_url, new ResultCallback() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                super.callback(url, json, status);
                Boolean result = mActivity.parseJsonValue(json, new TypeToken<Boolean>() {
                });
                if (Boolean.TRUE.equals(result)) {
                    mCourse.hasFavorited = true;
                    mCourseFavoriteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.qu_favorite_red_heart_sel, 0, 0);
                    ToastUtil.show(mContext, "收藏成功");
                }
            }
        });

    }

    /**
     * 根据标题设置Fragment传递的参数
     */
    private Bundle getBundle(String title) {
        // Only the three known tags add arguments; any other name gets an empty Bundle.
        Bundle bundle = new Bundle();
        switch (title) {
            case "CourseChallengeFragment":
                // The challenge fragment receives the whole course object, captured when the
                // fragment is created. That is why onActivityResult removes it after a reload, so
                // the next selection builds it again with fresh data.
                bundle.putSerializable("course", mCourse);
                break;
            case "CourseIntroductionFragment":
                bundle.putString("contents", mCourse.about);
                break;
            case "CourseWorksFragment":

                bundle.putInt("courseId", mCourse.id);
                // Non-members still see the bottom bar, so 36 dp more is subtracted. With 3 px per
                // dp and a 1920 px screen, a member gets 1920 - 288 = 1632 px and a non-member
                // gets 1920 - 396 = 1524 px.
                int delHeight = mCourse.isTermMember ? 96 : 96 + 36;
                bundle.putInt("defaultHeight",
                        EdusohoApp.screenH - ViewUtils.dipToPx(mContext, delHeight));
                break;
        }

        return bundle;
    }

    private void initComboGrid() {
        // Requires combos to be non-null. Only the first combo is shown; with no combos the
        // section keeps its layout visibility.
        if (mCourse.combos.length > 0) {
            mCourseComboView.setVisibility(View.VISIBLE);
            final Combo combo = mCourse.combos[0];
            // Only a "canBuy" status changes the button label; every other status keeps the text
            // set in the layout.
            if (combo.comboStatus.equals("canBuy")) {
                mComboShowButton.setText("购买系列课程");
            }
            mComboSubTitle.setText(combo.subTitle);
            mComboTitle.setText(combo.title);
            mComboPrice.setText("￥" + StringUtil.stringByStripingTrailingDecimal(combo.originPrice, 2));

            // One row laid out horizontally, so batches scroll sideways.
            StaggeredGridLayoutManager layoutManager
                    = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
            mComboView.setLayoutManager(layoutManager);

            ComboBatchGridAdapter adapter = new ComboBatchGridAdapter(mContext, mActivity, R.layout.course_combo_item);
            adapter.setOnItemClick(new RecyclerViewListBaseAdapter.RecyclerItemClick() {
                @Override
                public void onItemClick(Object data, int pos) {
                    // Opens another instance of this same activity for the tapped batch. The id
                    // goes under "courseId", the key initIntentData reads.
                    ComboBatch comboBatch = (ComboBatch) data;
                    Bundle bundle = new Bundle();
                    bundle.putInt("courseId", comboBatch.id);
                    bundle.putString("title", comboBatch.title);
                    mActivity.app.mEngine.runNormalPluginWithBundle("CoursePaperActivity", mActivity, bundle);
                }
            });
            mComboView.setAdapter(adapter);
            // Cleared before pushing so that a reload through loadCourse does not append the
            // batches a second time.
            mComboView.clear();
            mComboView.pushData(combo.batch);
            mComboShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity, new PluginRunCallback() {
                        @Override
                        public void setIntentDate(Intent startIntent) {
                            startIntent.putExtra("fragment", "ComboTabFragment");
                            startIntent.putExtra("targetType", "course");
                            startIntent.putExtra("targetId", mCourse.id);
                        }
                    });
                }
            });

        }
    }

    /**
     * Fills the header, price, date, teacher and action buttons from mCourse, and wires the
     * favorite, share, review and pay clicks. Needs initView to have bound the fields first and
     * mCourse to be set by loadCourse.
     */
    private void initCourseInfo() {
        TextView courseTitleView = (TextView) findViewById(R.id.course_title);
        mCoursePriceView = (TextView) findViewById(R.id.course_student_price);
        mCourseExtraPriceContent = (LinearLayout) findViewById(R.id.course_student_extra_price_content);
        mActualPrice = (TextView) findViewById(R.id.course_student_actual_price);
        mActualPriceTag = (TextView) findViewById(R.id.course_student_actual_price_tag);
        mExtraPriceTag = (TextView) findViewById(R.id.course_student_extra_price_tag);
        mExtraPrice = (TextView) findViewById(R.id.course_student_extra_price);

        courseTitleView.setText(mCourse.title);
        setTitle(mCourse.title);

        // Business courses show a fixed label instead of a price, live and experience courses show
        // a single lesson start time with a clock icon, and every other type shows the term's date
        // range.
        switch (mCourse.type) {
            case "toBusiness":
                mCoursePriceView.setText("专属课程");
                // Multiplying by 1000L makes the product a long, so a seconds value such as
                // 1,700,000,000 gives 1.7e12 ms instead of wrapping past int's limit of
                // 2,147,483,647.
                mCourseDateView.setText(AppUtil.formatTime(mCourse.startTimeSec * 1000L, "yyyy年MM月dd日") + " - " + AppUtil.formatTime(mCourse.endTimeSec * 1000L, "MM月dd日"));
                break;
            case "openLive":
            case "experience":
                setPricing();
                mCourseDateView.setCompoundDrawablesWithIntrinsicBounds(com.mitarel.quketang.R.drawable.qkt_time_icon, 0, 0, 0);
                mCourseDateView.setText(AppUtil.formatTime(mCourse.lessonStartTime * 1000L, "yyyy年MM月dd日 HH:mm"));
                break;

            default:
                setPricing();
                mCourseDateView.setText(AppUtil.formatTime(mCourse.startTimeSec * 1000L, "yyyy年MM月dd日") + " - " + AppUtil.formatTime(mCourse.endTimeSec * 1000L, "MM月dd日"));
                break;
        }

        // Only the first teacher is shown; a null or empty teacher array leaves the teacher views
        // as laid out.
        mCourseReviewBtn.setText("评论(" + mCourse.reviewsCount + ")");
        if (mCourse.teachers != null && mCourse.teachers.length > 0) {
            mTeacherNameView.setText(mCourse.teachers[0].nickname);
            mTeacherTitleView.setText(mCourse.teachers[0].title);
            if (!TextUtils.isEmpty(mCourse.teachers[0].avatar)) {
                ImageLoader.getInstance().displayImage(mCourse.teachers[0].avatar, mTeacherHeadIconView, ImageUtil.getAvatarOptions());
            }
        }

        // Only the favorited case changes the icon here; otherwise the layout's default heart is
        // kept.
        if (mCourse.hasFavorited) {
            mCourseFavoriteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.qu_favorite_red_heart_sel, 0, 0);
        }

        mCourseFavoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 如果用户未登录，则跳转到登录页面，登陆成功后返回此页面
                if (app.loginUser == null) {
                    // The login screen is started for a result. On success, onActivityResult
                    // reloads the course so membership and favorite state are refreshed.
                    LoginActivity.startForResult(mActivity);
                } else if (mCourse.hasFavorited) {
                    unFavoriteCourse(mCourseId);
                } else {
                    favoriteCourse(mCourseId);
                }
            }
        });

        mCourseShareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The controller is kept in mController so that onActivityResult can pass sign-on
                // results back to the sharing library.
                com.c.a.ShareHelper shareHelper = com.c.a.ShareHelper.with(mActivity);
                mController = shareHelper.getBuilder().getController();
                String shareText;
                // Picks the course label for the share text: experience courses get one label,
                // openLive another, and all other types the live-course label.
                String courseTypeStr = mCourse.type.equals("openLive") ? "家长公开课" : "直播课程";

                shareText = "示例教育" + (mCourse.type.equals("experience") ? "直播体验课" : courseTypeStr) + "《" + mCourse.title + "》，一起加入吧！";
                // The share link is the app host followed by /course/ and the course id.
                String targetUrl = app.host + "/course/" + mCourse.id;
                shareHelper.getBuilder().share(shareText, targetUrl, mCourse.coverImg);
            }
        });

        mCourseReviewBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CourseReviewsListActivity.class);
                intent.putExtra("courseId", mCourse.id);
                intent.putExtra("courseTitle", mCourse.title);
                intent.putExtra("courseCover", mCourse.coverImg);
                intent.putExtra("isMember", mCourse.isTermMember);
                intent.putExtra("reviewCount", mCourse.reviewsCount);
                intent.putExtra("reviewId", mCourse.myReviewId);
                // A result of Const.REVIEW_LOGIN_SUCCESS for this request reloads the course in
                // onActivityResult.
                startActivityForResult(intent, Const.COURSE_REVIEW_ENTRY);
            }
        });

        mPayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 如果用户未登录，则跳转到登录页面，登陆成功后返回此页面
                if (app.loginUser == null) {
                    LoginActivity.startForResult(mActivity);
                } else {
                    checkAvailable();
                }
            }
        });

        // Members need no purchase bar, so it is hidden. For others, the label comes from the
        // server's joinBtnStatus.
        if (mCourse.isTermMember) {
            mCourseBottomBar.setVisibility(View.GONE);
        } else {
            mCourseBottomBar.setVisibility(View.VISIBLE);

            // 不可加入时禁用购买按钮
            if (!mCourse.joinBtnStatus.available) {
                // setOnClickListener above makes the view clickable again, so disabling it must
                // come after that call or the button would still respond.
                mPayBtn.setBackground(ContextCompat.getDrawable(mContext, R.color.qu_course_forbid_buy));
                mPayBtn.setClickable(false);
            }
            mPayBtn.setText(mCourse.joinBtnStatus.message);
        }
    }

    /**
     * Sets up the play button on the cover image. For openLive courses it uses the first medium of
     * the first challenge and labels the button by live status. For every other type it plays the
     * course's own mediaUri, or hides the button when that is empty. Non-members tapping an
     * openLive medium only get a toast.
     */
    private void initCoverLayout() {
        if (mCourse.type.equals("openLive")) {
            // With no challenges at all, the button and label keep their layout visibility.
            if (mCourse.challenges != null && mCourse.challenges.length > 0) {
                final Challenge challenge = mCourse.challenges[0];
                if (challenge.medias != null && challenge.medias.length > 0) {
                    final Challenge.Media media = challenge.medias[0];
                    mCourseStartVideoBtn.setVisibility(View.VISIBLE);
                    mLiveStartTimeView.setVisibility(View.VISIBLE);
                    if (media.type.equals("live")) {
                        // Status checks ignore case and put the literal first, so a null
                        // liveStatus matches nothing and leaves the label text unchanged.
                        if ("willBeLive".equalsIgnoreCase(media.liveStatus)) {

                            mLiveStartTimeView.setText("直播开始时间：" + AppUtil.formatTime(media.startTimeSec * 1000L, "MM月dd日 HH:mm"));
                        }
                        if ("living".equalsIgnoreCase(media.liveStatus)) {
                            mLiveStartTimeView.setText("点击进入直播");
                        }
                        if ("hasReplay".equalsIgnoreCase(media.liveStatus)) {
                            mLiveStartTimeView.setText("点击观看直播回放");
                        }
                        if ("liveEnd".equalsIgnoreCase(media.liveStatus)) {
                            mLiveStartTimeView.setText("正在生成直播回放，请稍候");
                            // Only liveEnd disables the button. The other statuses leave it
                            // enabled, and the click handler decides what happens.
                            mCourseStartVideoBtn.setEnabled(false);
                        }

                        mCourseStartVideoBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCourse.isTermMember) {
                                    // Before the stream starts, members only see the start time.
                                    // Any other status, including replay, opens the media URI in
                                    // the web view.
                                    if ("willBeLive".equalsIgnoreCase(media.liveStatus)) {
                                        ToastUtil.show(mContext, "直播将于"
                                                + AppUtil.formatTime(media.startTimeSec * 1000L,
                                                "MM月dd日 HH:mm") + "开始");
                                    } else {
                                        Intent intent = new Intent(mContext, WebViewActivity.class);
                                        intent.putExtra("mediaUrl", media.mediaUri);
                                        intent.putExtra("title", challenge.title);
                                        startActivity(intent);
                                    }
                                } else {
                                    ToastUtil.show(mContext, "你不是本课程学员，请先加入课程");
                                }
                            }
                        });
                    }
                    // Record media sets its own label and listener; a live medium falls through
                    // the block above instead.
                    if (media.type.equals("record")) {
                        mLiveStartTimeView.setVisibility(View.VISIBLE);
                        mLiveStartTimeView.setText("点击观看直播回放");
                        mCourseStartVideoBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (mCourse.isTermMember) {
                                    Intent intent = new Intent(mContext, RecordVideoActivity.class);
                                    intent.putExtra("courseId", challenge.courseId);
                                    intent.putExtra("mediaUrl", media.mediaUri);
                                    startActivity(intent);
                                } else {
                                    ToastUtil.show(mContext, "你不是本课程学员，请先加入课程");
                                }
                            }
                        });
                    }
                } else {
                    mCourseStartVideoBtn.setVisibility(View.GONE);
                }
            }
        } else {
            // Non-openLive courses skip the challenge lookup and only check the course-level media
            // URI.
            if (cn.a.a.a.a.StringUtils.isEmpty(mCourse.mediaUri)) {
                mCourseStartVideoBtn.setVisibility(View.GONE);
            } else {
                mCourseStartVideoBtn.setVisibility(View.VISIBLE);
                mCourseStartVideoBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // No membership check here, unlike the openLive branch.
                        Intent intent = new Intent(mContext, RecordVideoActivity.class);
                        intent.putExtra("courseId", mCourse.id);
                        intent.putExtra("mediaUrl", mCourse.mediaUri);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Must run before loadCourse, which posts mCourseId. A null intent or a missing extra leaves
     * the id at 0.
     */
    private void initIntentData() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            mCourseId = mIntent.getIntExtra("courseId", 0);
        }
    }

    /**
     * Shows the tab bar and selects the first fragment. openLive courses only get the introduction
     * tab with no listeners. Other types get three tabs, each restyling all backgrounds and
     * switching fragments, plus a scroll listener that pins the bar. Finally it sets the fragment
     * container's minimum height.
     */
    private void initTabEvent() {

        mCourseTabIntroLayout.setVisibility(View.VISIBLE);
        if (!mCourse.type.equals("openLive")) {
            // openLive  公开课不显示挑战课程
            mCourseTabChallengeLayout.setVisibility(View.VISIBLE);
            mCourseTabWorksLayout.setVisibility(View.VISIBLE);
            mCourseTabChallengeLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Each tab click sets the pressed drawable on its own tab and the normal
                    // drawable on the other two, then tints the strip under the bar to match.
                    mCourseTabIntroLayout.setBackground(
                            ContextCompat.getDrawable(mContext, R.drawable.qkt_course_segment_yellow_n)
                    );
                    mCourseTabChallengeLayout.setBackground(
                            ContextCompat.getDrawable(mContext, R.drawable.qkt_course_segment_green_p)
                    );
                    mCourseTabWorksLayout.setBackground(
                            ContextCompat.getDrawable(mContext, R.drawable.qkt_course_segment_red_n)
                    );
                    mCourseTabBottomView.setBackground(
                            ContextCompat.getDrawable(mContext, R.drawable.qkt_course_segment_green_bottom_p)
                    );
                    selectNavBtn("CourseChallengeFragment");
                    // Scrolls so the content starts just under the tab bar's resting place instead
                    // of leaving the user at the old offset.
                    mCourseScrollView.scrollTo(0, mCourseTabBottomLayout.getTop());
                }

            });
            mCourseTabIntroLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mCourseTabIntroLayout.setBackground(
                            ContextCompat.getDrawable(mContext, R.drawable.qkt_course_segment_yellow_p)
                    );
                    mCourseTabChallengeLayout.setBackground(
                            ContextCompat.getDrawable(mContext, R.drawable.qkt_course_segment_green_n)
                    );
                    mCourseTabWorksLayout.setBackground(
                            ContextCompat.getDrawable(mContext, R.drawable.qkt_course_segment_red_n)
                    );
                    mCourseTabBottomView.setBackground(
                            ContextCompat.getDrawable(mContext, R.drawable.qkt_course_segment_yellow_bottom_p)
                    );
                    selectNavBtn("CourseIntroductionFragment");
                    mCourseScrollView.scrollTo(0, mCourseTabBottomLayout.getTop());
                }

            });

            mCourseTabWorksLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mCourseTabIntroLayout.setBackground(
                            ContextCompat.getDrawable(mContext, R.drawable.qkt_course_segment_yellow_n)
                    );
                    mCourseTabChallengeLayout.setBackground(
                            ContextCompat.getDrawable(mContext, R.drawable.qkt_course_segment_green_n)
                    );
                    mCourseTabWorksLayout.setBackground(
                            ContextCompat.getDrawable(mContext, R.drawable.qkt_course_segment_red_p)
                    );
                    mCourseTabBottomView.setBackground(
                            ContextCompat.getDrawable(mContext, R.drawable.qkt_course_segment_red_bottom_p)
                    );
                    selectNavBtn("CourseWorksFragment");
                    mCourseScrollView.scrollTo(0, mCourseTabBottomLayout.getTop());
                }

            });


            mCourseScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // Once scrolled past the bar's resting container, the bar moves into the top
                    // container so it stays visible; scrolling back returns it. The parent check
                    // stops a move on every scroll event.
                    if (mCourseScrollView.getScrollY() > mCourseTabBottomLayout.getTop()) {
                        if (mCourseTabLayout.getParent() != mCourseTabTopLayout) {
                            // A view can have only one parent, and addView throws if the child
                            // still has one, so it is removed from the old container first.
                            mCourseTabBottomLayout.removeView(mCourseTabLayout);
                            mCourseTabTopLayout.addView(mCourseTabLayout);
                        }
                    } else {
                        if (mCourseTabLayout.getParent() != mCourseTabBottomLayout) {
                            mCourseTabTopLayout.removeView(mCourseTabLayout);
                            mCourseTabBottomLayout.addView(mCourseTabLayout);
                        }

                    }
                }
            });
            if (mCourse.isTermMember) {
                // performClick runs the challenge tab's listener, so the tab colors and the shown
                // fragment both match. Non-members only get the fragment, and the tab drawables
                // stay as laid out.
                mCourseTabChallengeLayout.performClick();
            } else {
                selectNavBtn("CourseIntroductionFragment");
            }
        } else {
            selectNavBtn("CourseIntroductionFragment");
        }

        FrameLayout courseInfoView = (FrameLayout) findViewById(R.id.course_info_container);
        // Non-members keep the 48 dp bottom bar, so more height is subtracted. With 3 px per dp on
        // a 1920 px screen: 1920 - 354 = 1566 px for members and 1920 - 498 = 1422 px for others.
        int delHeight = mCourse.isTermMember ? 118 : 118 + 48;
        courseInfoView.setMinimumHeight(
                EdusohoApp.screenH -
                        ViewUtils.dipToPx(mContext, delHeight)
        );
    }

    /**
     * Binds every view field used later. It must run before loadCourse, whose callback writes into
     * these views.
     */
    private void initView() {

        mCourseStartVideoBtn = (ImageView) findViewById(R.id.course_start_video_btn);
        mPayBtn = (TextView) findViewById(R.id.course_pay_btn);
        mRootView = (RelativeLayout) findViewById(R.id.course_root_view);

        mCoursePicView = (ImageView) findViewById(R.id.course_pic);
        ViewGroup.LayoutParams lp = mCoursePicView.getLayoutParams();
        // Sizes the cover at 16:9 of the screen width. A 1080 px screen gives 1080 / 16 * 9 =
        // 607.5, truncated to 607 px.
        lp.height = (int) ((float) EdusohoApp.screenW / 16 * 9);
        mCoursePicView.setLayoutParams(lp);
        mTeacherNameView = (TextView) findViewById(R.id.course_teacher_name);
        mCourseTabIntroLayout = (RelativeLayout) findViewById(R.id.course_tab_intro);
        mCourseTabChallengeLayout = (RelativeLayout) findViewById(R.id.course_tab_challenge);
        mCourseTabWorksLayout = (RelativeLayout) findViewById(R.id.course_tab_works);
        mCourseTabBottomView = (ImageView) findViewById(R.id.course_tab_bottom_image);
        mLiveStartTimeView = (TextView) findViewById(R.id.live_starttime_tv);
        mTeacherTitleView = (TextView) findViewById(R.id.course_teacher_title);
        mCourseDateView = (TextView) findViewById(R.id.course_date);
        mCourseFavoriteView = (Button) findViewById(R.id.course_favorite);
        mTeacherHeadIconView = (CircularImageView) findViewById(R.id.course_teacher_head_icon);
        mCourseShareBtn = (Button) findViewById(R.id.course_share);
        mCourseReviewBtn = (Button) findViewById(R.id.course_review);
        mCourseBottomBar = (LinearLayout) findViewById(R.id.course_bottom_bar);
        mCourseScrollView = (ScrollView) findViewById(R.id.course_container_scrollview);
        mCourseTabLayout = (RelativeLayout) findViewById(R.id.course_tab_layout);
        mCourseTabTopLayout = (RelativeLayout) findViewById(R.id.course_tab_top_layout);
        mCourseTabBottomLayout = (RelativeLayout) findViewById(R.id.course_tab_bottom_layout);
        mComboView = (QuGridView) findViewById(R.id.course_combo_grid_view);
        mComboTitle = (TextView) findViewById(R.id.course_combo_title);
        mComboPrice = (TextView) findViewById(R.id.course_combo_price);
        mComboShowButton = (TextView) findViewById(R.id.course_combo_show_btn);
        mCourseComboView = (RelativeLayout) findViewById(R.id.course_combo_view);
        mComboSubTitle = (TextView) findViewById(R.id.course_combo_desc);
    }

    /**
     * Covers the root view with a loading layout, then posts the course id. On failure it shows a
     * toast and closes the activity. On success it stores mCourse and runs the init steps. Every
     * reload adds a new loading view, which is hidden only on success.
     */
    private void loadCourse() {
        final View mLoadView = LayoutInflater.from(mContext).inflate(R.layout.page_loading_layout, null);
        mRootView.addView(mLoadView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        final HashMap<String, String> map = new HashMap<>();
        map.put("courseId", String.valueOf(mCourseId));
        RequestUrl url = app.bindUrl("Course/getCourseAndChallengesAttachWorkStatus", true);
        url.setParams(map);
        mActivity.ajaxPost(false, url, new ResultCallback() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                super.callback(url, json, status);
                CourseDetailsResult mCourseResult = mActivity.parseJsonValue(json, new TypeToken<CourseDetailsResult>() {
                });
                // A null result or a missing course both end the activity, because every init step
                // below dereferences mCourse.
                if (mCourseResult == null || mCourseResult.course == null) {
                    longToast("加载课程信息出现错误！请尝试重新打开课程！");
                    finish();
                } else {
                    // mCourse must be assigned before the init calls, which all read it.
                    // initTabEvent creates fragments whose arguments come from it.
                    mCourse = mCourseResult.course;
                    ImageLoader.getInstance().displayImage(
                            mCourse.coverImg, mCoursePicView,
                            ImageUtil.getCoverOptions());
                    initCourseInfo();
                    initComboGrid();
                    initTabEvent();
                    initCoverLayout();

                    mLoadView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 选择Fragment
     */
    private void selectNavBtn(String fraName) {
        // Hiding and adding use separate transactions. The fragment under the old tag is hidden
        // even when the same tag is selected again, and it is shown again below.
        hideFragment(mCurrentTag);
        FragmentTransaction trasaction = mFragmentManager.beginTransaction();
        BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentByTag(fraName);
        if (fragment != null) {
            trasaction.show(fragment);
        } else {
            // An unknown name goes to the plugin engine, and the result is cast to BaseFragment.
            // Arguments are set before the fragment is added, while they can still be set.
            fragment = (BaseFragment) app.mEngine.runPluginWithFragment(
                    fraName, this.mActivity, null);
            fragment.setArguments(getBundle(fraName));
            trasaction.add(R.id.course_info_container, fragment, fraName);
        }

        // commitAllowingStateLoss lets the switch happen even after the activity state is saved,
        // for example from a late network callback, at the cost of not restoring it.
        trasaction.commitAllowingStateLoss();
        mCurrentTag = fraName;
    }

    /**
     * Chooses between a free label, a single price and a two-price layout. The two-price layout
     * applies only when a discount id exists and the special price differs from the normal price
     * by at least 1e-8, so float noise is not treated as a discount.
     */
    private void setPricing() {
        if (mCourse.price == 0.0) {
            // 0 元课程
            mCoursePriceView.setVisibility(View.VISIBLE);
            mCourseExtraPriceContent.setVisibility(View.GONE);
            mCoursePriceView.setText("免费");
        } else {
            // 是否有折扣或者限时
            if (mCourse.discountId != 0 && Math.abs(mCourse.price - mCourse.specialPrice) >= 1e-8) {
                mCoursePriceView.setVisibility(View.GONE);
                mCourseExtraPriceContent.setVisibility(View.VISIBLE);
                int levelStatus;
                // Guests count as VIP level 0.
                if (app.loginUser == null) {
                    levelStatus = 0;
                } else {
                    levelStatus = app.loginUser.vip;
                }

                // When the course's VIP level and the user's VIP state don't line up, the normal
                // price is the headline and the special price is shown beside its name. Otherwise
                // the special price leads and the original is struck through. Example: price 199,
                // special 99, vipLevel 1, guest gives a headline of ¥199 and an extra line of
                // priceName：¥99.
                if ((mCourse.vipLevel == 0 && levelStatus > 0) || (mCourse.vipLevel == 1 && levelStatus == 0)) {
                    mActualPrice.setText("￥" + StringUtil.stringByStripingTrailingDecimal(mCourse.price, 2));
                    mActualPriceTag.setVisibility(View.GONE);
                    mExtraPrice.setText("￥" + StringUtil.stringByStripingTrailingDecimal(mCourse.specialPrice, 2));
                    mExtraPriceTag.setText(mCourse.priceName + "：");

                } else {
                    mActualPrice.setText("￥" + StringUtil.stringByStripingTrailingDecimal(mCourse.specialPrice, 2));
                    mActualPriceTag.setVisibility(View.VISIBLE);
                    mActualPriceTag.setText(mCourse.priceName);
                    mExtraPrice.setText("￥" + StringUtil.stringByStripingTrailingDecimal(mCourse.price, 2));
                    // setFlags replaces the paint's whole flag set with the strike-through flag
                    // rather than adding to it.
                    mExtraPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    mExtraPriceTag.setText("原价：");
                    mExtraPriceTag.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }

            } else {
                mCoursePriceView.setVisibility(View.VISIBLE);
                mCourseExtraPriceContent.setVisibility(View.GONE);
                mCoursePriceView.setText("￥" + StringUtil.stringByStripingTrailingDecimal(mCourse.price, 2));
            }

        }
    }

    /**
     * Mirror of favoriteCourse. Only a parsed true clears hasFavorited and restores the unselected
     * heart.
     */
    private void unFavoriteCourse(int courseId) {
        RequestUrl fav_url = this.app.bindUrl("Course/unFavoriteCourse", true);
        fav_url.setParams(new String[]{"courseId", "" + courseId});
        mActivity.ajaxPost(false, fav_url, new ResultCallback() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                super.callback(url, json, status);
                Boolean result = mActivity.parseJsonValue(json, new TypeToken<Boolean>() {
                });
                if (Boolean.TRUE.equals(result)) {
                    mCourse.hasFavorited = false;
                    mCourseFavoriteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.qu_favorite_heart_sel, 0, 0);
                    ToastUtil.show(mContext, "取消收藏");
                }
            }
        });

    }

    /**
     * Builds the view action reported to app indexing. onStart and onStop each build their own
     * copy to start and end it.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("CoursePaper Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    @Override
    public MessageType[] getMsgTypes() {
        // The review reload code is keyed by this class's simple name. The pay message uses
        // MessageType.NONE with the same name checkAvailable sends.
        String className = this.getClass().getSimpleName();
        return new MessageType[]{
                new MessageType(RELOAD_REVIEW_INFO, className),
                new MessageType(MessageType.NONE, "PAY_COURSE_SUCCESS")
        };
    }

    /**
     * 隐藏某一Fragment
     */
    protected void hideFragment(String fragmentTag) {
        // Does nothing when no fragment has the tag, as on the first selection or after
        // removeFragment.
        FragmentTransaction trasaction = mFragmentManager.beginTransaction();
        Fragment fragment = mFragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            trasaction.hide(fragment);
            trasaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void invoke(WidgetMessage message) {
        // Only the pay-success name is handled; any other message falls through without effect.
        switch (message.type.type) {
            case "PAY_COURSE_SUCCESS":
                // Membership is set and the bar hidden right away, so the page reflects the
                // purchase before the reload returns.
                mCourse.isTermMember = true;
                mCourseBottomBar.setVisibility(View.GONE);
                loadCourse();
                ToastUtil.show(mContext, "您已成功加入课程");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a login, either from this page or from the review screen, the course is fetched
        // again. The challenge fragment is dropped so the next selection recreates it with the new
        // course arguments.
        if (requestCode == LoginActivity.LOGIN_REQUEST && resultCode == LoginActivity.LOGIN_RESULT) {
            loadCourse();
            removeFragment("CourseChallengeFragment");
        }
        if (requestCode == Const.COURSE_REVIEW_ENTRY && resultCode == Const.REVIEW_LOGIN_SUCCESS) {
            loadCourse();
            removeFragment("CourseChallengeFragment");
        }
        // Only set once sharing has been used; results for request codes with no registered
        // sign-on handler are ignored.
        if (mController != null) {
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        setTheme(R.style.EdusohoTranslucentActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_page_layout);

        initToolBar();
        setBackIcon(R.drawable.qkt_nav_back_icon);
        initView();

        setInVisibleMenu();

        // The id must be read before loadCourse posts it, and initView must bind views before the
        // response fills them.
        initIntentData();
        loadCourse();
        app.startPlayCacheServer(mActivity);
        // Subscribes to the message types from getMsgTypes; onDestroy unregisters before the
        // activity goes away.
        app.registMsgSource(this);
        client = new GoogleApiClient.Builder(this)
                .addApi(AppIndex.API).build();
    }


    @Override
    protected void onDestroy() {
        app.unRegistMsgSource(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connects before starting the indexing action; onStop ends the action before
        // disconnecting, the reverse order.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }


    /**
     * Used after reloads to drop a cached fragment, so selectNavBtn will build a new one. A
     * missing tag is a no-op.
     */
    protected void removeFragment(String fragmentTag) {
        FragmentTransaction trasaction = mFragmentManager.beginTransaction();
        Fragment fragment = mFragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            trasaction.remove(fragment);
            trasaction.commitAllowingStateLoss();
        }
    }

}

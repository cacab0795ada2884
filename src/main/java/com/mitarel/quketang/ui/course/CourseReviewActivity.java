/*
 * Lets a user give one course a star rating and a written review, then posts it to the server.
 * onCreate binds the views, reads the course id, title, cover and any existing review id from the
 * launching Intent, and fetches that review to prefill the form when the id is set. Submit checks
 * the input, disables the button and posts the review. On a parsed reply it either opens the
 * course's review list or returns COURSE_REVIEW_POST_SUCCESS with the course id and cover to the
 * caller, and then finishes.
 */
package com.mitarel.quketang.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Course.CourseReview;
import com.mitarel.quketang.model.Course.CourseReviewDataResult;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.util.Const;
import com.mitarel.quketang.util.ImageUtil;

public class CourseReviewActivity extends ActionBarBaseActivity {

    /**
     * Course id taken from the Intent. It is 0 when the extra is missing, and submit then refuses
     * to post.
     */
    private int mCourseId;

    /**
     * Only "fromMycourse" (compared ignoring case) sends the user on to the review list after
     * posting. Null or any other value makes the screen return a result to its caller instead.
     */
    private String mFromWhere;

    private String mCourseCover;

    private String mCourseTitle;

    /**
     * Id of the user's own review. When it is above 0, loadData fetches it to prefill the form; it
     * is passed on to the list screen but is not sent with the post.
     */
    private int mMyReviewId;

    private EditText mContentView;

    private Button mSubmitBtn;

    private ImageView mCoverView;

    private TextView mTitleView;

    private int mReviewsCount;

    private RatingBar mCourseRatingBar;

    /**
     * 初始化布局和数据
     */
    private void initIntentData() {
        // This writes into mTitleView and mCoverView, so initView must already have bound them.
        // Missing int extras default to 0 and missing string extras to null.
        Intent in = getIntent();
        if (in != null) {
            mCourseId = in.getIntExtra("courseId", 0);
            mFromWhere = in.getStringExtra("fromWhere");
            mCourseTitle = in.getStringExtra("courseTitle");
            mCourseCover = in.getStringExtra("courseCover");

            mMyReviewId = in.getIntExtra("reviewId", 0);
            mReviewsCount = in.getIntExtra("reviewCount", 0);

            mTitleView.setText(mCourseTitle);
            ImageLoader.getInstance().displayImage(mCourseCover, mCoverView, ImageUtil.getCoverOptions());
        }
    }

    /**
     * 递交评论
     */
    private View.OnClickListener onReviewSubmitListener = new View.OnClickListener() {
        public void onClick(View v) {
            String content = mContentView.getText().toString();
            // The checks run in order and stop at the first failure, each with its own toast. A
            // missing course id wins over a zero rating, which wins over empty text.
            if (mCourseId == 0) {
                longToast("无法正常加载数据，请稍候再试");
            } else if (mCourseRatingBar.getRating() == 0) {
                longToast("请给课程打星评分");
            } else if (content.length() == 0) {
                longToast("请填写评论或建议内容");
            } else {
                RequestUrl remote = app.bindUrl("Course/review", true);
                // The rating goes out as the float's string form, so four stars is sent as "4.0".
                // The title parameter is always empty.
                remote.setParams(new String[]{"courseId", "" + mCourseId, "title", "", "content",
                        content + "", "rating", mCourseRatingBar.getRating() + ""});
                // Disabled so the user can't send duplicate posts while the request runs. The
                // error and update callbacks enable it again.
                mSubmitBtn.setEnabled(false);
                mActivity.ajaxPost(false, remote, new ResultCallback() {
                    @Override
                    public void callback(String url, String json, AjaxStatus status) {
                        CourseReview result = mActivity.gson.fromJson(json,
                                new TypeToken<CourseReview>() {}.getType());
                        // A reply that Gson parses to null counts as a failed post, and the screen
                        // stays open with the text kept.
                        if (result == null) {
                            longToast("可能由于网络原因，未能评论成功，请稍候再试！");
                        } else {
                            longToast("评论提交成功，感谢你的参与！");
                            if (mFromWhere != null && mFromWhere.equalsIgnoreCase("fromMycourse")) {
                                // Passes the same course extras plus the review id and count, so
                                // the list screen can rebuild its title and submit flow.
                                Intent intent = new Intent(mContext, CourseReviewsListActivity.class);
                                intent.putExtra("courseId", mCourseId);
                                intent.putExtra("courseCover", mCourseCover);
                                intent.putExtra("courseTitle", mCourseTitle);
                                intent.putExtra("reviewId", mMyReviewId);
                                intent.putExtra("reviewCount", mReviewsCount);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("courseId", mCourseId);
                                intent.putExtra("courseCover", mCourseCover);
                                // CourseReviewsListActivity reloads its reviews when it receives
                                // this result code for either of its review request codes.
                                mActivity.setResult(Const.COURSE_REVIEW_POST_SUCCESS, intent);
                            }
                            finish();
                        }
                    }

                    @Override
                    public void error(String url, AjaxStatus status) {
                        mSubmitBtn.setEnabled(true);
                    }

                    @Override
                    public void update(String url, String json, AjaxStatus status) {
                        mSubmitBtn.setEnabled(true);
                    }
                });
            }
        }
    };

    private void initView() {
        mTitleView = (TextView) findViewById(R.id.course_title);
        mCoverView = (ImageView) findViewById(R.id.course_cover);
        mContentView = (EditText) findViewById(R.id.course_review);
        mSubmitBtn = (Button) findViewById(R.id.review_submit_btn);
        mCourseRatingBar = (RatingBar) findViewById(R.id.course_review_rating);

        mSubmitBtn.setOnClickListener(onReviewSubmitListener);
    }

    public void loadData() {
        // Runs only for an existing review. A new review starts with an empty form.
        if(mMyReviewId>0){
            RequestUrl remote = app.bindUrl("Course/getReview", true);
            remote.setParams(new String[] {"reviewId", mMyReviewId+""});
            
            mActivity.ajaxPost(false, remote, new ResultCallback() {
                @Override
                public void callback(String url, String json, AjaxStatus status) {
                    CourseReviewDataResult result = mActivity.gson.fromJson(json,
                            new TypeToken<CourseReviewDataResult>() {}.getType());
                    if (result == null) {
                        longToast("暂无法加载数据，请重试！");
                    } else {
                        if (result.data != null) {
                            mContentView.setText(result.data.content);
                            mContentView.requestFocus();
                            // Puts the cursor after the prefilled text so the user can keep typing
                            // at the end.
                            mContentView.setSelection(result.data.content.length());
                            mCourseRatingBar.setRating((float) result.data.rating);
                            mCourseRatingBar.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void update(String url, String json, AjaxStatus status) {

                }
            });
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs findViewById, and initView must run before
        // initIntentData fills those views.
        setContentView(R.layout.course_review_layout);
        initToolBar();

        setBackIcon(R.drawable.qkt_nav_back_icon);
        setTitle("评价课程");
        setInVisibleMenu();
        initView();
        initIntentData();
        loadData();
    }
}

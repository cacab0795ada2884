/*
 * Lists up to 100 reviews of one course and lets an eligible user add or edit their own. The
 * course id, title, cover, own-review id, review count and membership flag come from the Intent.
 * The submit button is shown only to logged-out users and to logged-in members. It opens login, or
 * the review screen for result. A successful login returns REVIEW_LOGIN_SUCCESS to this screen's
 * caller and finishes, while a successful post or edit reloads the list.
 */
package com.mitarel.quketang.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.Course.CourseReviewListAdapter;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Course.CourseReviewResult;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.common.LoginActivity;
import com.mitarel.quketang.util.Const;

public class CourseReviewsListActivity extends ActionBarBaseActivity {

    private static final String TAG = "CourseReviewsListActivity";

    private CourseReviewListAdapter adapter;

    private RecyclerView mReviewListView;

    private Button mReviewSubmit;

    private int mCourseId;

    private String mCourseCover;

    private String mCourseTitle;

    private int mMyReviewId;

    private int mReviewsCount;
    
    /**
     * Read from the "isMember" extra. For a logged-in user it decides whether the submit button is
     * shown at all.
     */
    private boolean mIsTermMember = false;

    /**
     * Gives the caller the course id and cover with REVIEW_LOGIN_SUCCESS, so it can reload the
     * course for the user who just logged in.
     */
    private void finishReloadCourse() {
        Intent intent = new Intent();
        intent.putExtra("courseId", mCourseId);
        intent.putExtra("courseCover", mCourseCover);
        mActivity.setResult(Const.REVIEW_LOGIN_SUCCESS, intent);
        finish();
    }

    private void initIntentData() {
        Intent in = getIntent();
        if (in != null) {
            mCourseId = in.getIntExtra("courseId", 0);
            mIsTermMember = in.getBooleanExtra("isMember", false);
            mCourseTitle = in.getStringExtra("courseTitle");
            mCourseCover = in.getStringExtra("courseCover");

            mMyReviewId = in.getIntExtra("reviewId", 0);
            mReviewsCount = in.getIntExtra("reviewCount", 0);
        }
    }
    
    private void initViews() {
        // Uses mReviewsCount, so initIntentData must run first. A count of 12 gives the title
        // "12条评论".
        setTitle(mReviewsCount + "条评论");

        mReviewSubmit = (Button) findViewById(R.id.review_submit_btn);
        mReviewListView = (RecyclerView) findViewById(R.id.course_review_list);

        //1.未登录，可以评论
        //2.登录会员，可以评论
        if(app.loginUser == null || (app.loginUser !=null && mIsTermMember)) {
            mReviewSubmit.setVisibility(View.VISIBLE);
            mReviewSubmit.setOnClickListener(onReviewSubmitClickListener);
        }
    }

    /**
     * 评论课程
     */
    private View.OnClickListener onReviewSubmitClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (app.loginUser == null) {
                // Login result comes back through onActivityResult, which finishes this screen
                // rather than opening the review form.
                LoginActivity.startForResult(mActivity);
            } else {
                // No "fromWhere" extra is passed, so CourseReviewActivity returns a result here
                // instead of opening a new list.
                Intent subIntent = new Intent(mContext, CourseReviewActivity.class);
                subIntent.putExtra("courseId", mCourseId);
                subIntent.putExtra("courseTitle", mCourseTitle);
                subIntent.putExtra("courseCover", mCourseCover);

                subIntent.putExtra("reviewId", mMyReviewId);

                // The request code marks an edit or a new review, but onActivityResult reloads the
                // list on success in both cases.
                if (mMyReviewId > 0) {
                    startActivityForResult(subIntent, Const.COURSE_REVIEW_POST_EDIT_REQ);
                } else {
                    startActivityForResult(subIntent, Const.COURSE_REVIEW_POST_REQ);
                }
            }
        }
    };

    public void loadData() {
        // 加载数据
        adapter = new CourseReviewListAdapter(mContext, R.layout.course_review_item);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mReviewListView.setLayoutManager(layoutManager);
        mReviewListView.setAdapter(adapter);

        RequestUrl remote = app.bindUrl("Course/getReviews", true);
        // Always asks for the first page only, from offset 0 with at most 100 reviews.
        remote.setParams(new String[]{"courseId", mCourseId + "", "start", 0 + "",
                "limit", 100 + ""});

        mActivity.ajaxPostByLoding(remote, new ResultCallback() {

            @Override
            public void callback(String url, String json, AjaxStatus status) {
                CourseReviewResult result = mActivity.gson.fromJson(json,
                        new TypeToken<CourseReviewResult>() {}.getType());
                if (result == null) {
                    longToast("无法正常加载点评信息，请重试");
                } else {
                    adapter.addItems(result.data);
                }
            }

            @Override
            public void update(String url, String json, AjaxStatus status) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 登录或提交评论成功之后返回的事件
        if (requestCode == LoginActivity.LOGIN_REQUEST
                && resultCode == LoginActivity.LOGIN_RESULT) {
            // Finishing here sends the caller back to the course with REVIEW_LOGIN_SUCCESS, rather
            // than showing this list again.
            finishReloadCourse();
        }
        if (requestCode == Const.COURSE_REVIEW_POST_REQ
                && resultCode == Const.COURSE_REVIEW_POST_SUCCESS) {
            loadData();
        }
        if (requestCode == Const.COURSE_REVIEW_POST_EDIT_REQ
                && resultCode == Const.COURSE_REVIEW_POST_SUCCESS) {
            loadData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInVisibleMenu();
        setContentView(R.layout.course_review_list_layout);
        initToolBar();
        setBackIcon(R.drawable.qkt_nav_back_icon);

        initIntentData();
        initViews();

        loadData();
    }
}

/*
 * Shows a course's details by hosting a CourseDescriptionFragment taken from the plugin engine and
 * filling it when the course request returns. onCreate installs the fragment before reading
 * courseId from the Intent, registers the activity as a message source, and then sends the
 * request; a loading overlay covers the content until a course arrives. The fragment's favorite
 * button sends a favorite or unfavorite request and, on success, copies the new state into the
 * stored result and the fragment. As a message callback, the activity asks for no message types
 * and ignores messages.
 */
package com.mitarel.quketang.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.a.a.a.a.ToastUtil;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.MessageEngine;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Course.Course;
import com.mitarel.quketang.model.Course.CourseDetailsResult;
import com.mitarel.quketang.model.Notification.MessageType;
import com.mitarel.quketang.model.WidgetMessage;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.fragment.course.CourseDescriptionFragment;

import java.util.HashMap;

public class CourseDetailActivity extends ActionBarBaseActivity implements MessageEngine.MessageCallback {
    private CourseDescriptionFragment mDescriptionFragment;
    private RelativeLayout mTabTopLayout;
    private RelativeLayout mTabBottomLayout;
    private LinearLayout mBottomBar;
    private int mCourseId;

    /**
     * A true value calls the favorite endpoint and a false value calls the unfavorite endpoint;
     * both pass mCourseId as courseId.
     */
    private void favoriteCourse(final boolean isFavorite) {
        RequestUrl requestUrl = app.bindUrl("Course/favoriteCourse", true);
        if (!isFavorite) {
            requestUrl = app.bindUrl("Course/unFavoriteCourse", true);
        }
        requestUrl.setParams(new String[]{"courseId", String.valueOf(mCourseId)});
        mActivity.ajaxPost(false, requestUrl, new ResultCallback() {
            @Override
            public void callback(String tag, String result, AjaxStatus status) {
                super.callback(tag, result, status);
                Boolean retVal = mActivity.parseJsonValue(result, new TypeToken<Boolean>() {
                });
                // State changes only when the server answers true and a course has already been
                // loaded.
                if (retVal && mCourseDetailsResult.course != null) {
                    if (isFavorite) {
                        mCourseDetailsResult.course.hasFavorited = true;
                        mDescriptionFragment.setFavorite(true);
                        ToastUtil.show(mContext, "收藏成功");
                    } else {
                        mCourseDetailsResult.course.hasFavorited = false;
                        mDescriptionFragment.setFavorite(false);
                        ToastUtil.show(mContext, "取消收藏");
                    }
                }
            }
        });
    }

    private void initDescriptionFragment() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // The fragment comes from the plugin engine. The delegate is set on the instance right
        // after commit; its share and review handlers are empty.
        mDescriptionFragment = (CourseDescriptionFragment) app.mEngine.runPluginWithFragment("CourseDescriptionFragment", mActivity, null);
        transaction.replace(R.id.course_detail_desc_container, mDescriptionFragment);
        transaction.commit();
        mDescriptionFragment.setDelegate(new CourseDescriptionFragment.CourseDescriptionDelegate() {
            @Override
            protected void onShareBtnClick(View shareButton) {
            }

            @Override
            protected void onFavoriteBtnClick(View favoriteButton) {
                // Requests the opposite of the current state. For example, if hasFavorited is
                // false, the call is favoriteCourse(true), which uses the favorite endpoint.
                favoriteCourse(!getCourse().hasFavorited);
            }

            @Override
            protected void onReviewBtnClick(View reviewButton) {

            }
        });
    }

    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is missing, the course id is 0.
            mCourseId = intent.getIntExtra("courseId", 0);
        }
    }

    private void initView() {
        initDescriptionFragment();
    }

    private void requestCourse() {
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        final View mLoadView = LayoutInflater.from(mContext).inflate(R.layout.page_loading_layout, null);
        // The overlay is added on top of android.R.id.content at full size. It is hidden only on
        // success; on an error it stays in place while a long toast is shown.
        contentView.addView(mLoadView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
//        明层加载层
        HashMap<String, String> params = new HashMap<>();
        params.put("courseId", String.valueOf(mCourseId));
        RequestUrl url = app.bindUrl("Course/getCourseAndChallengesAttachWorkStatus", true);
        url.setParams(params);
        mActivity.ajaxPost(false, url, new ResultCallback() {
            @Override
            public void callback(String tag, String result, AjaxStatus status) {
                super.callback(tag, result, status);
                mCourseDetailsResult = mActivity.parseJsonValue(result, new TypeToken<CourseDetailsResult>() {
                });
                if (null == mCourseDetailsResult || mCourseDetailsResult.course==null) {
                    longToast("加载课程信息出现错误！请尝试重新打开课程！");
                    return;
                }else {
                    setTitle(mCourseDetailsResult.course.title);
                    setupCourseDescription();
                    mLoadView.setVisibility(View.GONE);
                }

            }
        });
    }
    /**
     * The last parsed course response; it stays null until the request returns.
     */
    private CourseDetailsResult mCourseDetailsResult;
    private void setupCourseDescription() {
        if (this.getCourse() != null)
            mDescriptionFragment.setupCourse(mCourseDetailsResult.course);
    }

    public Course getCourse() {
        if (mCourseDetailsResult == null)
            return null;
        else
            return mCourseDetailsResult.course;
    }

    @Override
    public MessageType[] getMsgTypes() {
        // An empty array subscribes to no message types.
        return new MessageType[0];
    }

    @Override
    public void invoke(WidgetMessage message) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_detail_layout);
        initToolBar();
        setBackIcon(R.drawable.qkt_nav_back_icon);
        initView();
        // This must run before requestCourse, which reads mCourseId; the fragment set up by
        // initView does not depend on it.
        initIntentData();
        setInVisibleMenu();
        app.startPlayCacheServer(mActivity);
        app.registMsgSource(this);
        requestCourse();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the message source before the base class tears the activity down.
        app.unRegistMsgSource(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


}

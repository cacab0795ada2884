/*
 * Plays one course video. It reads a course id, a title and a media URL from the launching Intent.
 * If the URL is missing it fetches the URL by course id first, then places a VideoPlayerFragment
 * plugin into lesson_content, which receives the URL and id through a callback. The toolbar is
 * hidden in any orientation other than portrait.
 */
package com.mitarel.quketang.ui.fragment.Video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.a.a.a.a.StringUtils;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.listener.PluginFragmentCallback;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Course.CourseMediaUriResult;
import com.mitarel.quketang.ui.ActionBarBaseActivity;

public class RecordVideoActivity extends ActionBarBaseActivity {
    public static final String TAG = "RecordVideoActivity";

    private int mCourseId;
    private String mMediaUrl;
    private String mTitle;

    private void initView() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // 0 is the default when the extra is absent and is treated below as invalid course
                // data.
                mCourseId = intent.getIntExtra("courseId", 0);
                mTitle = intent.getStringExtra("title");
                mMediaUrl = intent.getStringExtra("mediaUrl");
            }

            if (!StringUtils.isEmpty(mTitle)) {
                setTitle(mTitle);
            } else {
                setTitle("播放中");
            }

            if (mCourseId == 0) {
                longToast("课程数据错误！");
            } else {
                // When the passed mediaUrl fails the StringUtils.isEmpty check, it is fetched by course id
                // first. Otherwise the player is shown at once.
                if (StringUtils.isEmpty(mMediaUrl)) {
                    loadMediaUrlFromNet();
                } else {
                    loadLessonFragment();
                }
            }
        } catch (Exception ex) {
            // Any exception is only logged, leaving the screen without a player.
            Log.e(TAG, ex.toString());
        }
    }

    private void loadLessonFragment() {
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // The plugin engine fills the fragment's arguments through this callback, which reads
        // mMediaUrl and mCourseId at that moment. The URL must therefore be set before
        // loadLessonFragment runs.
        PluginFragmentCallback callback = new PluginFragmentCallback() {
            @Override
            public void setArguments(Bundle args) {
                args.putString("mediaUrl", mMediaUrl);
                args.putInt("courseId", mCourseId);
            }
        };

        Fragment fragment = app.mEngine.runPluginWithFragment("VideoPlayerFragment", mActivity, callback);
        ft.replace(R.id.lesson_content, fragment);
        ft.setCustomAnimations(FragmentTransaction.TRANSIT_FRAGMENT_FADE, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        // State loss is allowed because this also runs from the network callback, which can
        // arrive after the user has left the screen.
        ft.commitAllowingStateLoss();
    }

    private void loadMediaUrlFromNet() {
        RequestUrl url = app.bindUrl("Course/getCourseMediaUri", true);
        // Parameters are given as alternating key and value entries.
        url.setParams(new String[]{"courseId", "" + mCourseId});
        ajaxPost(false, url, new ResultCallback() {
            @Override
            public void callback(String url, String result, AjaxStatus status) {
                CourseMediaUriResult courseMediaUriResult = parseJsonValue(result,
                        new TypeToken<CourseMediaUriResult>() {});
                // If the result fails to parse, the user sees an error toast and no player is
                // loaded.
                if (courseMediaUriResult == null) {
                    longToast("课程数据错误！");
                    return;
                }
                // courseUri is passed on without any emptiness check.
                mMediaUrl = courseMediaUriResult.courseUri;
                loadLessonFragment();
            }
        });
    }

    /**
     * Returns the id read from the Intent, or 0 if it was absent.
     */
    public int getCourseId() {
        return mCourseId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson_layout);
        initToolBar();
        setBackIcon(R.drawable.qkt_nav_back_icon);
        setInVisibleMenu();
        // This runs last, after the layout holding lesson_content and the toolbar are set up,
        // since it may add the player fragment and set the title.
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(null, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(null, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
        // Only portrait shows the toolbar; landscape and every other orientation hide it so the
        // video fills the screen.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mToolbar.setVisibility(View.VISIBLE);
        } else {
            mToolbar.setVisibility(View.GONE);
        }
    }
}

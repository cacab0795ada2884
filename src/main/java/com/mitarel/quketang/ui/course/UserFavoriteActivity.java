/*
 * Shows a user's favorites screen with four entries: live courses, parent open courses, fun videos
 * and works. On creation it reads the title and user id from the launching intent, then sets up
 * the toolbar and wires a click handler on each entry. Each handler asks the app engine to run the
 * "QKTFragmentPageActivity" plugin and fills the plugin's intent with the fragment name, a title
 * and the user id; the two course entries also pass a course type. The handlers read mUserId only
 * at click time, so they see the value that initIntentData resolved.
 */
package com.mitarel.quketang.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.mitarel.quketang.R;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.ui.ActionBarBaseActivity;

/**
 * 个人收藏界面
 */
public class UserFavoriteActivity extends ActionBarBaseActivity {
    protected String mTitle;
    /**
     * Zero means no user id came from the intent; initIntentData then replaces it with the
     * logged-in user's id when there is one.
     */
    protected int mUserId;
    public static final String LOG_TAG = "UserFavoriteActivity";
    /**
     * The handlers pass a fragment's simple class name as a string under this key, not a class
     * object.
     */
    public static final String FRAGMENT = "fragment"; // 需加载的fragment
    public static final String FRAGMENT_DATA = "fragment_data"; // 需加载的fragment传递数据
    public static final String LISTS = "lists"; // 需加载的fragment List
    public static final String TITLES = "titles"; // 需加载的fragment标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_favorite_layout);
        initView();
    }

    protected void initFragmentPaper() {
        RelativeLayout myFavoriteLiveCourse = (RelativeLayout) findViewById(R.id.my_favorite_live_course);
        RelativeLayout myFavoriteOpenCourse = (RelativeLayout) findViewById(R.id.my_favorite_open_course);
        RelativeLayout myFavoriteMicroVideo = (RelativeLayout) findViewById(R.id.my_favorite_micro_video);
        RelativeLayout myFavoriteWork = (RelativeLayout) findViewById(R.id.my_favorite_work);

        myFavoriteLiveCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // mUserId is read when the callback runs, not when the listener is built, so
                    // it always reflects the resolved id.
                    app.mEngine.runNormalPlugin("QKTFragmentPageActivity", mActivity, new PluginRunCallback() {
                        @Override
                        public void setIntentDate(Intent startIntent) {
                            startIntent.putExtra(FRAGMENT, "UserFavoriteCourseFragment");
                            startIntent.putExtra("title", "直播课");
                            startIntent.putExtra("userId", mUserId);
                            // Two entries share UserFavoriteCourseFragment, and only this value
                            // tells them apart: "premium" for live courses and "openLive" for
                            // parent open courses.
                            startIntent.putExtra("courseType", "premium");
                        }
                    });
            }
        });
        myFavoriteOpenCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    app.mEngine.runNormalPlugin("QKTFragmentPageActivity", mActivity, new PluginRunCallback() {
                        @Override
                        public void setIntentDate(Intent startIntent) {
                            startIntent.putExtra(FRAGMENT, "UserFavoriteCourseFragment");
                            startIntent.putExtra("title", "家长公开课");
                            startIntent.putExtra("userId", mUserId);
                            startIntent.putExtra("courseType", "openLive");
                        }
                    });
            }
        });
        myFavoriteMicroVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    app.mEngine.runNormalPlugin("QKTFragmentPageActivity", mActivity, new PluginRunCallback() {
                        @Override
                        public void setIntentDate(Intent startIntent) {
                            // The video and works entries pass no courseType, only a fragment
                            // name, a title and the user id.
                            startIntent.putExtra(FRAGMENT, "UserFavoriteVideoFragment");
                            startIntent.putExtra("title", "趣味视频");
                            startIntent.putExtra("userId", mUserId);
                        }
                    });
            }
        });
        myFavoriteWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    app.mEngine.runNormalPlugin("QKTFragmentPageActivity", mActivity, new PluginRunCallback() {
                        @Override
                        public void setIntentDate(Intent startIntent) {
                            startIntent.putExtra(FRAGMENT, "UserFavoriteWorksFragment");
                            startIntent.putExtra("title", "作品");
                            startIntent.putExtra("userId", mUserId);
                        }
                    });
            }
        });
    }

    protected void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mTitle = intent.getStringExtra("title");
            // The default of 0 covers a missing extra. For example, an intent without "userId"
            // yields 0, and the id falls back to the logged-in user.
            mUserId = intent.getIntExtra("userId", 0);
            if (mUserId == 0) {
                if (app.loginUser != null) {
                    mUserId = app.loginUser.id;
                } else {
                    // With no logged-in user, mUserId stays 0 and is still passed to the fragments
                    // as it is.
                    Log.e(LOG_TAG, "UserId is null");
                }
            }
        }
    }

    protected void initView() {
        // Intent data must be read first so that setTitle receives mTitle. mTitle is null when the
        // intent has no "title" extra.
        initIntentData();
        initToolBar();
        setTitle(mTitle);
        setBackIcon(R.drawable.qkt_nav_back_icon);
        setInVisibleMenu();
        initFragmentPaper();
    }
}

/*
 * Main screen that swaps tab fragments inside one container, driven by a left navigation drawer.
 * onCreate creates the exit timer, sets the layout and calls initView. initView starts an update
 * check, reads the Intent, sets up the toolbar and then the drawer, which opens the course tab.
 * selectNavBtn maps a menu id to a fragment tag, hides the current fragment and shows or creates
 * the chosen one, and onNewIntent selects a drawer item from the Intent. The back key exits only
 * when pressed twice within two seconds, and onDestroy stops the timer and clears image caches.
 */
package com.mitarel.quketang.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.KeyEvent;

import cn.a.a.a.a.StringUtils;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.mitarel.listener.StatusCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.model.AppUpdateInfo;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.fragment.LeftMenuFragment;
import com.mitarel.quketang.util.AppUtil;
import com.mitarel.quketang.view.dialog.PopupDialog;

import java.util.Timer;
import java.util.TimerTask;

public class IndexTabActivity extends ActionBarBaseActivity {

    // 底部导航栏的四个按钮，不同情况下代码也不一致
    public static final int COURSE_TAB = 0x0000;
    public static final int HOMEWORK_TAB = 0x0001;
    public static final int VIDEO_TAB = 0x0002;
    public static final int MINE_TAB = 0x0003;

    // 启动传参时的tag，为了作出不同的跳转方式
    public static final String FRAGMENT = "fragment";
    public static final String MENU = "menu";

    // 需要加载显示的fragment的tag
    protected String mCurrentTag;

    protected int mSelectBtn;

    /**
     * Lock shared by the back-key handler and the timer thread, both of which write mIsExit.
     */
    final String exitSignal = "exitSignal";
    private boolean mIsExit;

    /**
     * Resets mIsExit two seconds after a back press. It is cancelled in onDestroy.
     */
    private Timer mExitTimer;
    
    private DrawerLayout mDrawerLayout;

    /**
     * 需要加载的Fragment的名字
     */
    protected String mFragmentName = null;

    /**
     * Same key string as FRAGMENT, so both constants name one Intent extra.
     */
    public static final String TAB_CODE = "fragment";

    /**
     * 需要跳转到哪个Tab上去
     */
    protected int mMenu;

    protected String mTitle;
    protected LeftMenuFragment mLeftMenuFragment;

    private void checkUpdate() {
        // The dialog is built only on success; the error callback does nothing.
        AppUtil.checkUpdateApp(mActivity, new StatusCallback<AppUpdateInfo>() {
            @Override
            public void success(final AppUpdateInfo result) {
                String update = "新增及优化部分功能";
                if (!StringUtils.isBlank(result.updateInfo)) {
                    // "##" in the server text marks a line break. A null or blank text keeps the
                    // default message.
                    update = result.updateInfo.replace("##", "\n");
                }
                PopupDialog dialog = PopupDialog.createMuilt(mActivity, "版本更新", update,
                        new PopupDialog.PopupClickListener() {
                            @Override
                            public void onClick(int resourceId) {
                                // Button id 2 opens the download page; any other button clears the
                                // "app_update" notification.
                                if (resourceId == 2) {
                                    app.startUpdateWebView(result.updateUrl);
                                } else {
                                    app.removeNotify("app_update");
                                }
                            }
                        });
                dialog.setOkText("下载新版");
                dialog.show();
            }

            @Override
            public void error(AppUpdateInfo data) {

            }
        });
    }

    private void initDrawerConfig() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
        // Reuses a menu fragment the FragmentManager already holds, for example after the activity
        // is recreated, so a second copy is not added.
        mLeftMenuFragment = (LeftMenuFragment) mFragmentManager.findFragmentById(R.id.id_left_menu_container);
        if (null == mLeftMenuFragment) {
            mLeftMenuFragment = new LeftMenuFragment();
            mFragmentManager.beginTransaction().add(R.id.id_left_menu_container, mLeftMenuFragment).commit();
        }
        mLeftMenuFragment.setOnMenuItemSelectedListener(new LeftMenuOnClick());

        // 根据DrawerLayout的状态改变Toolbar
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                mToolbar, R.string.menu_open, R.string.menu_close);
        // Syncs the toggle icon with the drawer's current state; registering it as the drawer
        // listener keeps the icon in step as the drawer opens and closes.
        drawerToggle.syncState();
        mDrawerLayout.setDrawerListener(drawerToggle);

        // The start tab is set here, so the course fragment is shown every time the drawer is set
        // up.
        mSelectBtn = R.id.nav_found_btn;
        // 初始化的时候显示首页课程
        selectNavBtn(mSelectBtn);
    }
    private void initToolBarInfo(){
        initToolBar();
        // Uses the first entry of the menu array as the title until a tab sets its own.
        String[] menuButtons = getResources().getStringArray(R.array.array_left_menu);
        setTitle(menuButtons[0]);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * 里面实现点击按钮的效果
     */
    private class LeftMenuOnClick implements LeftMenuFragment.OnMenuItemSelectedListener {

        @Override
        public void menuItemSelected(int index) {  // Menu Item ==> R.id.XXX
            selectNavBtn(index);
        }
    }

    /**
     * An id that matches no tab returns before anything is hidden, so the current fragment stays
     * on screen. Only the course tab turns on search in the title.
     */
    private void selectNavBtn(int index) {
        String title;
        String fragment;
        boolean isSearch = false;

        if (index == R.id.nav_homework_btn) {
            title = getString(R.string.title_homework);
            fragment = "HomeworkFragment";
        } else if (index == R.id.nav_found_btn) {
            title = getString(R.string.title_course);
            fragment = "IndexTabFragment";
            isSearch = true;
        } else if (index == R.id.nav_video_btn) {
            title = getString(R.string.down_tab_video);
            fragment = "MicroVideoTabFragment";
        } else if (index == R.id.nav_me_btn) {
            title = getString(R.string.title_me);
            fragment = "MineFragment";
        } else {
            return;
        }

        // On the first call mCurrentTag is null and nothing is hidden.
        hideFragment(mCurrentTag);

        BaseFragment tabFragment = null;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Each tab fragment is tagged with its name. After the first visit it is shown again with
        // its state, not rebuilt.
        tabFragment = (BaseFragment) mFragmentManager.findFragmentByTag(fragment);
        if (tabFragment != null) {
            transaction.show(tabFragment);
        } else {
            // Creates the fragment by name through the plugin engine and adds it under that name,
            // so the lookup above finds it next time.
            tabFragment = (BaseFragment) app.mEngine.runPluginWithFragment(fragment, mActivity, null);
            transaction.add(R.id.fragment_container, tabFragment, fragment); // 首页课程内容显示
        }
        transaction.commit();

        // Recorded after the commit so the next switch hides this fragment.
        mCurrentTag = fragment;
        setTitle(title, fragment, isSearch);

        // Closes the drawer after a pick from the menu, and does nothing when the switch came from
        // code.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * 隐藏指定tag的fragment
     *
     * @param fragmentTag
     */
    protected void hideFragment(String fragmentTag) {
        // Uses its own transaction and commits only when a fragment with that tag exists.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Fragment fragment = mFragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            transaction.hide(fragment);
            transaction.commit();
        }
    }

    /**
     * @Title: initIntentData
     * @Description: 获取传递的数据，初始化布局及数据，根据Intent
     * @param: 无参数
     * @return: 无返回值
     */
    protected void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mTitle = intent.getStringExtra("title");
            mFragmentName = intent.getStringExtra(FRAGMENT);
            // mTitle, mFragmentName and mMenu are read here but not used elsewhere in this class.
            mMenu = intent.getIntExtra(MENU, 0); // 默认是课程列表
        }
    }

    /**
     * @Title: initView
     * @Description: 初始化布局及数据
     * @param: 无参数
     * @return: 无返回值
     */
    protected void initView() {
        // initToolBarInfo must run before initDrawerConfig, because the drawer toggle is built on
        // mToolbar.
        checkUpdate();
        initIntentData();
        initToolBarInfo();
        initDrawerConfig();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView so the back-key handler always has a timer to schedule on.
        mExitTimer = new Timer();

        if (mService != null) {
            mService.sendMessage(1, null);
        }
        setContentView(R.layout.index_layout);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any pending reset task, and setting the field to null releases the
        // timer.
        mExitTimer.cancel();
        mExitTimer = null;

        // 退出时清除磁盘缓存
        AQUtility.cleanCacheAsync(this);
        // 清除图片的内存缓存
        BitmapAjaxCallback.clearCache();
        super.onDestroy();
    }

    /*退出*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press sets mIsExit and schedules a reset in 2000 ms. A second press before
            // the reset finds the flag set and calls app.exit.
            synchronized (exitSignal) {
                if (mIsExit) {
                    mIsExit = false;
                    app.exit();
                }
                longToast("再按一次退出应用");
                mIsExit = true;
                mExitTimer.schedule(new TimerTask() {
                    public void run() {
                        mIsExit = false;
                    }
                }, 2000);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes the back key, so the default back handling never closes the
        // activity.
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final int currentView;
        // Here the "fragment" extra is read as an int and handed to the left menu as the item to
        // select, on the UI thread.
        if (intent.hasExtra(IndexTabActivity.FRAGMENT)) {
            currentView = intent.getIntExtra(FRAGMENT, 0);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLeftMenuFragment.setSelection(currentView);
                }
            });
        }
    }
}

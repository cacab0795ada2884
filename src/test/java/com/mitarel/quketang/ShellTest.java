/*
 * Robolectric tests of the app's outer shell. Each test starts from the manifest's launcher
 * through TestSupport, against an ApiServer restarted in setUp. The tests tap drawer rows and
 * check which tagged fragment is visible and what the toolbar title says. They click banner pages
 * and read the intents the activity starts, press back twice, and watch a model request's loading
 * dialog. They also check that MessageEngine maps each plugin name the app uses to a class of that
 * simple name, and that unknown names start nothing.
 */
package com.mitarel.quketang;

import android.app.Activity;
import android.view.KeyEvent;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitarel.quketang.core.MessageEngine;
import com.mitarel.quketang.stub.ApiServer;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.common.FragmentPageActivity;
import com.mitarel.quketang.ui.course.CoursePaperActivity;
import com.mitarel.quketang.ui.course.IndexTabActivity;
import com.mitarel.quketang.util.NetUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Restarted before each test; its host builds the URLs the app is expected to request or pass
     * on.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        // A restart per test means every test sees the data files unchanged by earlier tests.
        server = TestSupport.freshServer();
    }

    @Test
    public void drawerItemsSwitchTheFourTabs() throws Exception {
        // The cast holds only while the launcher is IndexTabActivity; any other launcher fails
        // here with a ClassCastException.
        IndexTabActivity activity = (IndexTabActivity) TestSupport.startLauncher();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Kept so the end of the test can prove that returning to the course tab reuses this same
        // instance.
        Fragment courses = fragments.findFragmentByTag("IndexTabFragment");
        // The arrays pair by drawer row: clicking row i shows the fragment tagged tabs[i] under
        // the toolbar title titles[i].
        String[] tabs = {"IndexTabFragment", "HomeworkFragment", "MicroVideoTabFragment", "MineFragment"};
        String[] titles = {"课程", "作品", "趣味视频", "我的"};
        // Rows run 1, 2, 3 and then 0. The course tab, shown at launch, is therefore hidden first
        // and reached last, which makes the closing assertSame meaningful.
        for (int row : new int[]{1, 2, 3, 0}) {
            ListView menu = activity.findViewById(R.id.id_left_menu_container).findViewById(android.R.id.list);
            // Passing the row's child view, its position and its id calls the list's item click
            // listener as a tap would.
            menu.performItemClick(menu.getChildAt(row), row, menu.getItemIdAtPosition(row));
            // The tapped tab's fragment may be added on a later looper pass, so the loop waits
            // until its tag can be found.
            TestSupport.waitUntil(tabs[row], () -> fragments.findFragmentByTag(tabs[row]) != null);
            for (String tab : tabs) {
                Fragment fragment = fragments.findFragmentByTag(tab);
                // Visibility must equal "is the chosen tab" for every tag, so exactly one fragment
                // is visible. The others may be absent (null) or hidden. The tag serves as the
                // failure message.
                assertEquals(tab, tab.equals(tabs[row]), fragment != null && fragment.isVisible());
            }
            assertEquals(titles[row], activity.mToolbar.getTitle().toString());
        }
        // the course tab is shown again, not made anew
        assertSame(courses, fragments.findFragmentByTag("IndexTabFragment"));
    }

    @Test
    public void aBannerOpensItsWebPageOrItsCourse() throws Exception {
        Activity activity = TestSupport.startLauncher();
        // The banner's text comes from the server, so the test waits until it is on screen before
        // the pager is used.
        TestSupport.waitUntil("the banner", () -> TestSupport.screenShows(activity, "暑期学习计划"));
        ViewPager banner = activity.findViewById(R.id.banner);
        // the banners wrapped for paging round: [web, course, web, course]; item 2 is the web banner
        banner.setCurrentItem(2, false);
        // Item 2 is now current without animation, so clickBanner finds it at the pager's scroll
        // offset.
        clickBanner(banner);
        // getNextStartedActivity takes the intent off the queue, so the call after the second
        // click sees only the course banner's intent.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("WebFragment", page.getStringExtra("fragment"));
        assertEquals(server.host + "/serviceProtocol", page.getStringExtra("url"));
        // Item 1 of the wrapped list is the course banner.
        banner.setCurrentItem(1, false);
        clickBanner(banner);
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoursePaperActivity.class.getName(), course.getComponent().getClassName());
        // The default of 0 makes a missing courseId fail instead of matching.
        assertEquals(1, course.getIntExtra("courseId", 0));
    }

    /**
     * Idles the looper so the pager lays out its pages. It then clicks the first child of the page
     * whose left edge equals the pager's scroll offset, which is the page on screen. Pages the
     * pager keeps beside it have other left edges and are skipped. If none matches, nothing is
     * clicked and the next started intent is null.
     */
    private static void clickBanner(ViewPager banner) {
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < banner.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) banner.getChildAt(i);
            if (page.getLeft() == banner.getScrollX()) {
                page.getChildAt(0).performClick();
            }
        }
    }

    @Test
    public void backOnceWarnsAndBackTwiceExits() throws Exception {
        Activity activity = TestSupport.startLauncher();
        // onKeyDown is called directly, and no clock time is advanced between the two presses, so
        // the second press falls inside the app's exit window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aModelRequestClosesItsLoadingDialogOnTheReply() throws Exception {
        Activity activity = TestSupport.startLauncher();
        AtomicBoolean answered = new AtomicBoolean();
        // modelAjax opens a loading dialog and calls back with the reply parsed as the given type.
        NetUtil.modelAjax(activity, server.host + "/serviceProtocol", new NetUtil.modelAjaxCallback<String>() {
            @Override
            public void callback(String data) {
                answered.set(true);
            }
        });
        // Checked right after the call and before any looper idling, so the dialog must already be
        // showing when the request is made.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The reply is delivered on a later looper pass, which waitUntil runs.
        TestSupport.waitUntil("the reply", answered::get);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void everyPluginNameTheAppUsesResolves() {
        String[] names = {"AboutMeFragment", "ChallengeWorkFragment", "ComboTabFragment", "CourseChallengeActivity",
                "CourseChallengeFragment", "CourseDescriptionFragment", "CourseIntroductionFragment", "CoursePaperActivity",
                "CourseReviewActivity", "CourseWorksFragment", "FeedbackFragment", "ForgetPasswordFragment",
                "FragmentPageActivity", "HomeworkFragment", "IndexTabActivity", "IndexTabFragment", "LoginFragment",
                "MessageLetterListActivity", "MicroVideoDetailActivity", "MicroVideoTabFragment", "MineFragment",
                "MyChallengesFragment", "MyCouponsFragment", "MyCourseTabFragment", "MyMessageFragment",
                "MyNotificationFragment", "MyOrdersFragment", "MySchedulesActivity", "OauthBindFragment",
                "PaidOrderDetailActivity", "PayOrderCreateActivity", "ProfileActivity", "ProfileFragment",
                "QKTFragmentPageActivity", "RecordVideoActivity", "RegistFragment", "UnpaidOrderDetailActivity",
                "UserFavoriteActivity", "UserFavoriteCourseFragment", "UserFavoriteVideoFragment",
                "UserFavoriteWorksFragment", "UserMedalFragment", "UserPageActivity", "UserWorksFragment",
                "VideoPlayerFragment", "WebFragment", "WebViewActivity", "WorkPageActivity"};
        // The engine is reached through the application object, which this cast requires to be
        // EdusohoApp.
        MessageEngine engine = ((EdusohoApp) RuntimeEnvironment.getApplication()).mEngine;
        for (String name : names) {
            // A name that does not resolve makes findPluginClass's result null here, so the test
            // fails with an exception rather than an assertion message.
            assertEquals(name, name, engine.findPluginClass(name).getSimpleName());
        }
    }

    @Test
    public void thePageHostShowsTheNamedFragmentWithTheExtrasAsArguments() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentPageActivity.class)
                .putExtra("fragment", "WebFragment").putExtra("title", "推荐").putExtra("url", server.host + "/serviceProtocol");
        // setup() takes the activity through create, start and resume, so its fragment is already
        // attached when the assertions run.
        FragmentPageActivity activity = Robolectric.buildActivity(FragmentPageActivity.class, intent).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_page_container);
        assertEquals("WebFragment", fragment.getClass().getSimpleName());
        // The intent's extras arrive as the fragment's arguments.
        assertEquals(server.host + "/serviceProtocol", fragment.getArguments().getString("url"));
        assertEquals("推荐", activity.mToolbar.getTitle().toString());
    }

    @Test
    public void anUnknownPluginStartsNothing() throws Exception {
        ActionBarBaseActivity activity = (ActionBarBaseActivity) TestSupport.startLauncher();
        // A null bundle is passed; with an unknown name, no activity may be started.
        activity.app.mEngine.runNormalPlugin("NoSuchActivity", activity, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // For fragments, the engine returns null when the name does not resolve.
        assertNull(activity.app.mEngine.runPluginWithFragment("NoSuchFragment", activity, null));
    }
}

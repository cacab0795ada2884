/*
 * Robolectric tests that open each of the learner's own pages the way the app does and check what
 * they render and where they lead. Each test logs in on the launcher activity built in setUp, then
 * builds a page host (FragmentPageActivity, QKTFragmentPageActivity or a dedicated activity) with
 * the extras the page reads, and waits on its visible text while the ApiServer stub answers
 * requests. Some tests edit the server's JSON arrays or reroute an endpoint to throw, before or
 * after a page loads, to reach empty, failing and reloaded states. Navigation is checked either by
 * reading the next started intent or by building that intent's activity with follow.
 */
package com.mitarel.quketang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitarel.quketang.adapter.Homework.UserFavoriteWorksAdapter;
import com.mitarel.quketang.model.BaseModel.CoverImage;
import com.mitarel.quketang.model.Homework.Homework;
import com.mitarel.quketang.model.Message.Conversation;
import com.mitarel.quketang.stub.ApiServer;
import com.mitarel.quketang.stub.MineApi;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.common.FragmentPageActivity;
import com.mitarel.quketang.ui.common.QKTFragmentPageActivity;
import com.mitarel.quketang.ui.common.WebViewActivity;
import com.mitarel.quketang.ui.course.CourseReviewActivity;
import com.mitarel.quketang.ui.course.UserFavoriteActivity;
import com.mitarel.quketang.ui.schedule.MySchedulesActivity;
import com.mitarel.quketang.ui.user.MessageLetterListActivity;
import com.mitarel.quketang.ui.widget.CourseChallengePagerTab;
import com.mitarel.quketang.ui.widget.RefreshListWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The learner's own pages, each started as the Mine tab starts it, for 小明 (user 1).
 */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {
    /**
     * Reassigned for every test; tests add members, users and letters to its arrays, blank or
     * remove fields, reroute endpoints to throw, and read its request log.
     */
    private ApiServer server;
    /**
     * The launched activity; its app object holds the token, the plugin engine and the loginUser
     * counters that several tests read after logging in again.
     */
    private ActionBarBaseActivity home;

    /**
     * Both fields are reassigned before every test, because many tests change the server's arrays
     * and routes and expect to start from what freshServer returns.
     */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        home = (ActionBarBaseActivity) TestSupport.startLauncher();
    }

    /**
     * Tests call this a second time mid-test to reread loginUser counters or to switch accounts,
     * so the current token is removed before each login; every account here uses the same
     * password.
     */
    private void login(String mobile) {
        home.app.removeToken();
        TestSupport.login(home, mobile, "123456");
    }

    /** A page host as MineFragment starts it: FragmentPageActivity with the fragment's extras. */
    private Activity page(Class<? extends Activity> host, String fragment, String title, Object... extras) {
        // Extras must alternate a String key and an Integer or String value: "userId", 1 becomes
        // an int extra, while "courseType", "premium" becomes a String extra. An odd count fails
        // on extras[i + 1], and any other value type fails the String cast.
        Intent intent = new Intent(home, host).putExtra("fragment", fragment).putExtra("title", title);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // page's fragment is attached before the caller waits on its text.
        return Robolectric.buildActivity(host, intent).setup().get();
    }

    /** Starts the activity the screen started last. */
    private static Activity follow(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue and returns null when
        // nothing was started, so each call consumes one start; calling this without a preceding
        // start fails on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class is resolved from the intent's component, so whatever activity the screen
            // chose is built with that same intent and its extras.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Each call builds a new activity and does not reuse one from an earlier call.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> texts(Activity activity) {
        // Collects visible texts from the whole decor view, title bar included, which is why the
        // page title "我的课程" can be asserted among them.
        return TestSupport.visibleTexts(activity.getWindow().getDecorView());
    }

    private static void waitFor(Activity activity, String text) {
        // The text doubles as the label TestSupport.waitUntil is given for the condition.
        TestSupport.waitUntil(text, () -> TestSupport.screenShows(activity, text));
    }

    @Test
    public void myCoursesListTheJoinedCoursesOfEachKindWithTheirReviewButtons() {
        login("13800000001");
        // userId 1 matches the logged-in account, so the page is the learner's own and carries
        // review buttons.
        Activity activity = page(FragmentPageActivity.class, "MyCourseTabFragment", "我的课程", "userId", 1);
        waitFor(activity, "少儿商业启蒙");
        waitFor(activity, "体验课：商业小达人");
        waitFor(activity, "家长公开课：如何培养财商");
        assertTrue(texts(activity).contains("我的课程"));
        // User 1 has no membership in course 2 in the unedited server data; the next test adds
        // one.
        assertFalse(texts(activity).contains("小小创业家"));
        // Exactly two rows offer a first review, while the reviewed course offers "重新点评" instead.
        assertEquals(2, texts(activity).stream().filter("去点评"::equals).count());

        TestSupport.clickText(activity, "重新点评");
        // The click only records the start, so the intent is read directly rather than built with
        // follow.
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(1, review.getIntExtra("courseId", 0));
        assertEquals(1, review.getIntExtra("reviewId", 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledCourseRowShowsItsOwnReviewLabelAndSummary() {
        login("13800000001");
        // Makes user 1 a member of course 2 and blanks that course's summary, so the second row
        // differs from the first in both review state and summary.
        JsonObject member = new JsonObject();
        member.addProperty("userId", 1);
        member.addProperty("courseId", 2);
        server.array("course", "members").add(member);
        ApiServer.find(server.array("course", "courses"), "id", 2).addProperty("summary", "");
        Activity activity = page(FragmentPageActivity.class, "MyCourseTabFragment", "我的课程", "userId", 1);
        waitFor(activity, "少儿商业启蒙");
        View grid = TestSupport.findText(activity.getWindow().getDecorView(), "少儿商业启蒙");
        // Climbs from the title's TextView until it reaches the RecyclerView holding the rows;
        // each getParent result is cast to View on the way.
        while (!(grid instanceof RecyclerView)) {
            grid = (View) grid.getParent();
        }
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = ((RecyclerView) grid).getAdapter();
        // The adapter can still hold only the first course when the title appears, so the test
        // waits for both items before binding position 1.
        TestSupport.waitUntil("the second course", () -> adapter.getItemCount() == 2);
        // One holder is created and bound twice, standing in for a recycled row; view type 1 is
        // passed as given.
        RecyclerView.ViewHolder row = adapter.createViewHolder((RecyclerView) grid, 1);
        adapter.bindViewHolder(row, 0); // 少儿商业启蒙, reviewed
        adapter.bindViewHolder(row, 1); // 小小创业家, not reviewed and with no summary
        // Both asserts read the holder after its second bind, so a label or summary left over from
        // the reviewed row 0 would fail them.
        assertEquals("去点评", ((TextView) row.itemView.findViewById(R.id.to_review_btn)).getText().toString());
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.course_summary)).getText().toString());
    }

    @Test
    public void anotherUsersCoursesHaveNoReviewButton() {
        login("13800000002");
        // Logged in as user 2 while viewing user 1's courses; the title passed is only shown, and
        // the missing buttons follow from the user mismatch.
        Activity activity = page(FragmentPageActivity.class, "MyCourseTabFragment", "小明的课程", "userId", 1);
        waitFor(activity, "少儿商业启蒙");
        assertFalse(texts(activity).contains("去点评"));
    }

    @Test
    public void myWorksShowTheHandedInWorksNewestFirst() {
        login("13800000001");
        Activity activity = page(QKTFragmentPageActivity.class, "UserWorksFragment", "我的作品", "userId", 1);
        waitFor(activity, "我的柠檬水小摊");
        List<String> texts = texts(activity);
        assertTrue(texts.containsAll(Arrays.asList("周末市场观察", "我的第一个商业计划")));
        // indexOf positions in the collected list give the on-screen order: the newest work comes
        // first and the lemonade stall work last.
        assertTrue(texts.indexOf("周末市场观察") < texts.indexOf("我的第一个商业计划"));
        assertTrue(texts.indexOf("我的第一个商业计划") < texts.indexOf("我的柠檬水小摊"));
        assertFalse(texts.contains("零花钱记账本"));
    }

    @Test
    public void medalsShowTheCountsAndADialogForAMedal() {
        login("13800000001");
        // The medal page reads the shown name and avatar from extras instead of loading them; here
        // the avatar comes from the logged-in user.
        Activity activity = page(FragmentPageActivity.class, "UserMedalFragment", "我的勋章", "userId", 1,
                "medal_user_name", "xiaoming", "medal_user_avatar", home.app.loginUser.mediumAvatar);
        waitFor(activity, "完成挑战：开一个柠檬水小摊");
        // "0枚" and "1枚" are counts the page shows for user 1's medals.
        assertTrue(texts(activity).containsAll(Arrays.asList("xiaoming", "0枚", "1枚", "查看作品")));

        activity.findViewById(R.id.user_medal_icon_image).performClick();
        // getLatestDialog returns the dialog the icon click just showed, and its title names the
        // medal.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("柠檬水小老板", ((TextView) dialog.findViewById(R.id.user_medal_dialog_title)).getText().toString());
    }

    @Test
    public void aCourseFavouritedOnItsPageLeadsTheFavouritesAmongVideosAndWorks() {
        login("13800000001");
        Bundle course = new Bundle();
        course.putInt("courseId", 4);
        // Opens course 4 through the plugin engine, as the app does, and follow then builds the
        // activity the engine started from home.
        home.app.mEngine.runNormalPluginWithBundle("CoursePaperActivity", home, course);
        Activity coursePage = follow(home);
        waitFor(coursePage, "演讲与表达");
        coursePage.findViewById(R.id.course_favorite).performClick();
        // The favourite is sent to the server asynchronously, so the test waits for a logged
        // request whose path starts with Course/favoriteCourse before opening the favourites.
        TestSupport.waitUntil("the favourite", () -> server.log.stream().anyMatch(l -> l.startsWith("Course/favoriteCourse")));

        Intent intent = new Intent(home, UserFavoriteActivity.class).putExtra("title", "我的收藏");
        Activity favorites = Robolectric.buildActivity(UserFavoriteActivity.class, intent).setup().get();
        // Each tab click starts an activity from the favourites screen, and the follow right after
        // it consumes that start.
        TestSupport.clickText(favorites, "直播课");
        Activity courses = follow(favorites);
        waitFor(courses, "小小创业家");
        waitFor(courses, "演讲与表达");
        // The course favourited in this test is listed before the course that was already
        // favourited.
        assertTrue(texts(courses).indexOf("演讲与表达") < texts(courses).indexOf("小小创业家"));

        TestSupport.clickText(favorites, "家长公开课");
        Activity openCourses = follow(favorites);
        // The open-course tab has no favourites for user 1 and shows its empty message.
        waitFor(openCourses, "没有收藏任何课程");

        TestSupport.clickText(favorites, "趣味视频");
        waitFor(follow(favorites), "小摊主的一天");

        TestSupport.clickText(favorites, "作品");
        waitFor(follow(favorites), "零花钱记账本");
    }

    @Test
    public void aFavouriteWorkWithoutAnAuthorShowsThePlaceholder() {
        // Only a title and an empty cover are set; the author stays unset, which is the case under
        // test.
        Homework work = new Homework();
        work.title = "零花钱记账本";
        work.coverImg = new CoverImage();
        UserFavoriteWorksAdapter adapter = new UserFavoriteWorksAdapter(home, R.layout.homework_grid_item);
        adapter.addItems(new ArrayList<>(Arrays.asList(work)));
        // Passing null as convertView makes the adapter inflate a fresh row from
        // homework_grid_item.
        View row = adapter.getView(0, null, new ListView(home));
        assertEquals("暂无作者", ((TextView) row.findViewById(R.id.author_name)).getText().toString());
    }

    @Test
    public void aFavouriteReloadedWithoutSummaryOrTagsShowsNoneOfTheOldOnes() {
        login("13800000001");
        // Both lists are opened for user 1; courseType selects which favourited courses the course
        // list loads.
        Activity courses = page(QKTFragmentPageActivity.class, "UserFavoriteCourseFragment", "直播课", "userId", 1, "courseType", "premium");
        Activity videos = page(QKTFragmentPageActivity.class, "UserFavoriteVideoFragment", "趣味视频", "userId", 1);
        waitFor(courses, "直播课 · 第2期");
        waitFor(videos, "#商业 ");
        // After the first load, course 2 loses its summary and video 1 loses its tags on the
        // server, so only a rebind that clears old values can pass the wait below.
        ApiServer.find(server.array("course", "courses"), "id", 2).addProperty("summary", "");
        ApiServer.find(server.array("video", "videos"), "id", 1).remove("tags");
        for (Activity list : Arrays.asList(courses, videos)) {
            ((BGARefreshLayout) list.findViewById(R.id.qkt_refresh_layout)).beginRefreshing();
        }
        // the rows are bound again to the views that showed them
        TestSupport.waitUntil("the reloaded rows", () -> texts(courses).contains("小小创业家") && !texts(courses).contains("直播课 · 第2期")
                && texts(videos).contains("小摊主的一天") && !texts(videos).contains("#商业 "));
    }

    @Test
    public void myChallengesShowEachJoinedCoursesChallengesWithTheirProgress() {
        login("13800000001");
        // No userId extra is passed; the page lists the logged-in user's challenges.
        Activity activity = page(QKTFragmentPageActivity.class, "MyChallengesFragment", "我的挑战");
        waitFor(activity, "少儿商业启蒙");
        waitFor(activity, "开一个柠檬水小摊");
        waitFor(activity, "和孩子聊聊钱");
        List<String> texts = texts(activity);
        assertTrue(texts.contains("家长公开课：如何培养财商"));
        // Only joined courses appear, so course 2, which user 1 has not joined, is absent.
        assertFalse(texts.contains("小小创业家"));
        // the open course's challenge is unlocked and not done: its tab shows its number
        CourseChallengePagerTab openCourseTabs = (CourseChallengePagerTab) ((View) TestSupport.findText(activity.getWindow().getDecorView(),
                "家长公开课：如何培养财商").getParent()).findViewById(R.id.my_challenge_item_tab);
        // The tab strip sits in the same row as the course title, so it is found through that
        // title's parent view.
        assertEquals("1", ((TextView) openCourseTabs.getChildAt(0)).getText().toString());
    }

    @Test
    public void theScheduleFilterChangesWhatIsListed() {
        login("13800000001");
        Intent intent = new Intent(home, MySchedulesActivity.class).putExtra("title", "我的课表");
        Activity activity = Robolectric.buildActivity(MySchedulesActivity.class, intent).setup().get();
        // Lessons from several courses and weeks are listed before any filter is applied.
        waitFor(activity, "3、第三课：复盘与分享");
        waitFor(activity, "1、商业小达人体验课");
        waitFor(activity, "1、第一课：认识买和卖");
        assertTrue(texts(activity).containsAll(Arrays.asList("2、第二课：钱从哪里来", "查看回放", "录播生成中", "查看点评")));

        shadowOf(activity).clickMenuItem(R.id.schedule_filter_menu_icon);
        // The filter opens as a PopupWindow rather than a dialog, so it is read from the
        // application shadow's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.schedule_filter_layout_week).performClick();
        // Choosing "this week" removes the trial lesson while the other two lessons stay listed.
        TestSupport.waitUntil("this week's lessons only", () -> !texts(activity).contains("1、商业小达人体验课"));
        assertTrue(texts(activity).contains("3、第三课：复盘与分享"));
        assertTrue(texts(activity).contains("1、第一课：认识买和卖"));
    }

    @Test
    public void aReplayOpensItsLiveRoomAndALessonToComeTellsItsTime() {
        login("13800000001");
        Intent intent = new Intent(home, MySchedulesActivity.class).putExtra("title", "我的课表");
        Activity activity = Robolectric.buildActivity(MySchedulesActivity.class, intent).setup().get();
        waitFor(activity, "查看回放");
        waitFor(activity, "进入直播");

        TestSupport.clickText(activity, "进入直播");
        // A lesson that has not started answers with a toast giving its start time, and nothing is
        // started.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("正式上课时间为："));

        TestSupport.clickText(activity, "查看回放");
        // The replay's room URL comes back asynchronously, so the test polls with
        // peekNextStartedActivity, which leaves the intent queued, and then takes it with
        // getNextStartedActivity.
        TestSupport.waitUntil("the live room", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), room.getComponent().getClassName());
        assertTrue(room.getStringExtra("mediaUrl").endsWith("/live/11"));
    }

    @Test
    public void theScheduleAndTheCouponsAreRecreatedWithTheirLists() {
        login("13800000001");
        Intent intent = new Intent(home, MySchedulesActivity.class).putExtra("title", "我的课表");
        ActivityController<MySchedulesActivity> schedules = Robolectric.buildActivity(MySchedulesActivity.class, intent).setup();
        waitFor(schedules.get(), "查看点评");
        TestSupport.clickText(schedules.get(), "查看点评");
        // The request code is read before recreate so the result can be delivered to the new
        // instance under the code the old one used.
        int request = shadowOf(schedules.get()).getNextStartedActivityForResult().requestCode;
        // recreate destroys the activity and builds a new one from saved state, so the list must
        // load again and is awaited anew.
        schedules.recreate();
        waitFor(schedules.get(), "3、第三课：复盘与分享");
        waitFor(schedules.get(), "查看点评");
        // the work page answers the recreated screen
        shadowOf(schedules.get()).callOnActivityResult(request, 104, new Intent().putExtra("homeworkId", 1));
        // The recreated schedule still shows its review entry after handling the result.
        assertTrue(texts(schedules.get()).contains("查看点评"));

        // The coupons page is opened with a fragment extra and no title.
        intent = new Intent(home, FragmentPageActivity.class).putExtra("fragment", "MyCouponsFragment");
        ActivityController<FragmentPageActivity> coupons = Robolectric.buildActivity(FragmentPageActivity.class, intent).setup();
        waitFor(coupons.get(), "新人立减券");
        coupons.recreate();
        waitFor(coupons.get(), "新人立减券");
    }

    /** Opens the Mine tab from the drawer, as a user does. */
    private void mineTab() {
        // The drawer is a ListFragment in id_left_menu_container; item 3 is clicked with position
        // and id both 3.
        ListView menu = ((ListFragment) home.getSupportFragmentManager().findFragmentById(R.id.id_left_menu_container)).getListView();
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        // Clicking the drawer item does not show the Mine tab immediately, so the test waits for
        // its notification entry to be found.
        TestSupport.waitUntil("the Mine tab", () -> home.findViewById(R.id.mine_notification) != null);
    }

    /** The unread dots shown in the list's rows. */
    private static int unreadDots(Activity activity, int listId) {
        // Only rows currently attached to the ListView are counted, not every adapter item, and a
        // row without a dot view counts as zero.
        ListView list = ((RefreshListWidget) activity.findViewById(listId)).getRefreshableView();
        int dots = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View dot = list.getChildAt(i).findViewById(R.id.letter_list_dot);
            dots += dot != null && dot.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return dots;
    }

    @Test
    public void readingTheNotificationsClearsTheirUnreadDots() {
        login("13800000001");
        mineTab();
        View mineDot = home.findViewById(R.id.mine_notification_dot);
        // The Mine tab shows an unread dot before the notifications are opened.
        assertEquals(View.VISIBLE, mineDot.getVisibility());
        home.findViewById(R.id.mine_notification).performClick();
        Activity activity = follow(home);
        waitFor(activity, "李老师点评了你的作品《我的柠檬水小摊》");
        assertTrue(texts(activity).containsAll(Arrays.asList("通知", "李老师", "系统通知", "恭喜你获得勋章「柠檬水小老板」")));
        // One notification is unread on first opening, and opening the list hides the Mine tab's
        // dot.
        assertEquals(1, unreadDots(activity, R.id.my_notification_list));
        assertEquals(View.GONE, mineDot.getVisibility());

        home.findViewById(R.id.mine_notification).performClick();
        Activity again = follow(home);
        waitFor(again, "李老师点评了你的作品《我的柠檬水小摊》");
        // Opening the notifications a second time shows no unread rows, because the first opening
        // marked them read.
        assertEquals(0, unreadDots(again, R.id.my_notification_list));
        login("13800000001");
        // A fresh login reads the server's count, which the first opening brought to zero.
        assertEquals("0", home.app.loginUser.newNotificationNum);
    }

    @Test
    public void aFailedLoadOffersARetryThatBringsTheListBack() {
        login("13800000001");
        // Every notification request now throws, so the first load of the page fails.
        server.route("User/getUserNotification", r -> {
            throw new IllegalStateException("down");
        });
        Activity activity = page(FragmentPageActivity.class, "MyNotificationFragment", "通知");
        waitFor(activity, "加载失败，请点击重试");
        // Registering MineApi again replaces the throwing route with the normal handlers before
        // the retry.
        new MineApi().register(server);
        TestSupport.clickText(activity, "重试");
        waitFor(activity, "李老师点评了你的作品《我的柠檬水小摊》");
        assertFalse(texts(activity).contains("加载失败，请点击重试"));
    }

    @Test
    public void aFailedPullStopsItsIndicatorAndTheErrorRowWaitsForItsRetry() {
        login("13800000001");
        String[][] pages = {{"MyNotificationFragment", "User/getUserNotification", "李老师点评了你的作品《我的柠檬水小摊》"},
                {"MyMessageFragment", "Message/conversations", "小明，你的柠檬水小摊作品很棒，记得看看点评哦。"}};
        int[] lists = {R.id.my_notification_list, R.id.my_message_list};
        // Runs the same failure sequence on the notification page and then on the message page,
        // each with its own list id, endpoint and expected row text.
        for (int i = 0; i < pages.length; i++) {
            Activity activity = page(FragmentPageActivity.class, pages[i][0], "");
            RefreshListWidget list = activity.findViewById(lists[i]);
            waitFor(activity, pages[i][2]);
            // The route is broken only after the first load succeeds, so it is the pull that
            // fails.
            server.route(pages[i][1], r -> {
                throw new IllegalStateException("down");
            });
            pull(list, 1);
            waitFor(activity, "加载失败，请点击重试");
            // After the failure the pull indicator has stopped instead of spinning.
            assertFalse(list.isRefreshing());

            new MineApi().register(server);
            // With the handlers restored, a second pull still leaves the error row; only the retry
            // row brings the list back.
            pull(list, 1);
            assertTrue(texts(activity).contains("加载失败，请点击重试"));
            TestSupport.clickText(activity, "重试");
            waitFor(activity, pages[i][2]);
            assertFalse(texts(activity).contains("加载失败，请点击重试"));
        }
    }

    @Test
    public void aConversationOpensItsLettersAndTheReplyLeadsTheList() {
        login("13800000001");
        mineTab();
        home.findViewById(R.id.mine_message).performClick();
        // Opening messages from the Mine tab hides its message dot, asserted below.
        Activity activity = follow(home);
        waitFor(activity, "小明，你的柠檬水小摊作品很棒，记得看看点评哦。");
        List<String> texts = texts(activity);
        assertTrue(texts.contains("助教"));
        // The tutor's conversation comes before xiaohong's.
        assertTrue(texts.indexOf("助教") < texts.indexOf("xiaohong"));
        assertEquals(1, unreadDots(activity, R.id.my_message_list));
        assertEquals(View.GONE, home.findViewById(R.id.mine_message_dot).getVisibility());

        ListView list = ((RefreshListWidget) activity.findViewById(R.id.my_message_list)).getRefreshableView();
        // Position 1 is the tutor's row, as the asserted userId 3 and name show; the item id
        // passed is 0.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(3, intent.getIntExtra("userId", 0));
        assertEquals("助教", intent.getStringExtra("conversation_with"));
        Activity letters = Robolectric.buildActivity(MessageLetterListActivity.class, intent).setup().get();
        // The letter screen is built from the recorded intent, so it opens with the list's extras.
        TestSupport.waitUntil("the tutor's letter", () -> letterTexts(letters).contains("小明，你的柠檬水小摊作品很棒，记得看看点评哦。"));
        ((EditText) letters.findViewById(R.id.message_letter_edit)).setText("谢谢老师！");
        letters.findViewById(R.id.message_letter_send_btn).performClick();
        // letterTexts searches only the letter list, so the text still sitting in the edit box
        // cannot satisfy this wait early.
        TestSupport.waitUntil("the reply", () -> letterTexts(letters).contains("谢谢老师！"));

        // A cancelled result with no data still makes the list reload, and the reply then leads
        // the tutor's row.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        waitFor(activity, "谢谢老师！");
        assertEquals(0, unreadDots(activity, R.id.my_message_list));
        login("13800000001");
        assertEquals("0", home.app.loginUser.newMessageNum);
        login("13800000003");
        // The tutor's account now has one unread message, the reply, while user 1 has none.
        assertEquals("1", home.app.loginUser.newMessageNum);
    }

    @Test
    public void aRecycledConversationRowWithoutLettersShowsNothingOfTheRowBefore() {
        login("13800000001");
        Activity activity = page(FragmentPageActivity.class, "MyMessageFragment", "私信");
        waitFor(activity, "好呀！我带上我做的书签。");
        RefreshListWidget list = activity.findViewById(R.id.my_message_list);
        ListAdapter adapter = list.getAdapter();
        // Row 0 is the tutor's unread conversation, so the view starts with content text and a
        // visible dot.
        View row = adapter.getView(0, null, list.getRefreshableView()); // the tutor's unread letter
        Conversation noLetters = (Conversation) adapter.getItem(1);
        // Row 0's view is passed back as convertView for item 1, first with null messages and then
        // with an empty list, so each stale field must be reset rather than left over.
        noLetters.messages = null;
        adapter.getView(1, row, list.getRefreshableView());
        assertEquals("", ((TextView) row.findViewById(R.id.profile_message_content)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.letter_list_dot).getVisibility());
        noLetters.messages = new ArrayList<>();
        adapter.getView(1, row, list.getRefreshableView());
        // An empty letter list also leaves no time from the earlier row.
        assertEquals("", ((TextView) row.findViewById(R.id.profile_message_time)).getText().toString());
    }

    @Test
    public void aRowOfTheFirstPageOpensItsConversationAfterTheSecondPageCame() {
        login("13800000001");
        // Users 11 to 21 are copies of user 2, each sending a copy of letters[1], giving 13
        // conversations with user 21's listed first.
        for (int id = 11; id <= 21; id++) { // eleven more users write to 小明: 13 conversations, user 21's first
            JsonObject user = server.user(2).deepCopy();
            user.addProperty("id", id);
            server.array("account", "users").add(user);
            JsonObject letter = server.array("mine", "letters").get(1).getAsJsonObject().deepCopy();
            letter.addProperty("fromId", id);
            server.array("mine", "letters").add(letter);
        }
        Activity activity = page(FragmentPageActivity.class, "MyMessageFragment", "私信");
        RefreshListWidget widget = activity.findViewById(R.id.my_message_list);
        ListView list = widget.getRefreshableView();
        // The first page holds ten conversations.
        TestSupport.waitUntil("the first page", () -> widget.getAdapter().getCount() == 10);
        // Three scrolls of the list's height reach the end of the first page, where an upward pull
        // loads more.
        for (int i = 0; i < 3; i++) { // to the end of the first page
            list.scrollListBy(list.getHeight());
        }
        pull(widget, -1);
        // The second page adds the remaining three conversations to the adapter.
        TestSupport.waitUntil("the second page", () -> widget.getAdapter().getCount() == 13);

        // Position 1 must still open user 21 after the append, so rows of the first page keep
        // their conversations.
        list.performItemClick(null, 1, 0);
        assertEquals(21, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("userId", 0));
    }

    /** Pulls the list down (1) or up (-1) across most of its height and lets go, as a finger does. */
    private static void pull(RefreshListWidget list, int direction) {
        // Events share one down time and are spaced 16 ms apart from it.
        long time = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // A downward pull (1) runs from 10% to 90% of the height and an upward pull (-1) runs from
        // 90% to 10%; for a 1000 px list pulled down, y moves 40 px per step from 100 to 900.
        float from = list.getHeight() * (direction > 0 ? 0.1f : 0.9f);
        for (int i = 0; i <= 21; i++) {
            // Event 0 is the down, 1 to 20 are moves and 21 is the up; Math.min keeps the up at
            // the last move's y.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float y = from + direction * list.getHeight() * 0.8f * Math.min(i, 20) / 20;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 16, action, x, y, 0));
        }
        // Runs the main looper's pending tasks so the release is handled before the caller checks
        // the list.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSentLetterAppearsInTheConversation() {
        login("13800000001");
        Intent intent = new Intent(home, MessageLetterListActivity.class)
                .putExtra("userId", 2).putExtra("conversation_with", "xiaohong");
        Activity letters = Robolectric.buildActivity(MessageLetterListActivity.class, intent).setup().get();
        waitFor(letters, "好呀！我带上我做的书签。");

        ((EditText) letters.findViewById(R.id.message_letter_edit)).setText("下周见！");
        letters.findViewById(R.id.message_letter_send_btn).performClick();
        // The edit box is cleared after sending.
        TestSupport.waitUntil("the sent letter", () -> letterTexts(letters).contains("下周见！"));
        assertEquals("", ((EditText) letters.findViewById(R.id.message_letter_edit)).getText().toString());

        // A second screen for the same conversation loads the letter again, so the letter was kept
        // rather than only drawn on the first screen.
        Activity again = Robolectric.buildActivity(MessageLetterListActivity.class, intent).setup().get();
        TestSupport.waitUntil("the letter kept", () -> letterTexts(again).contains("下周见！"));
    }

    private static List<String> letterTexts(Activity letters) {
        // Limits the search to the letter list so the edit box and title cannot match a letter's
        // text.
        return TestSupport.visibleTexts(letters.findViewById(R.id.message_letter_list));
    }

    @Test
    public void anEmptyLetterIsRefused() {
        login("13800000001");
        Intent intent = new Intent(home, MessageLetterListActivity.class)
                .putExtra("userId", 2).putExtra("conversation_with", "xiaohong");
        Activity letters = Robolectric.buildActivity(MessageLetterListActivity.class, intent).setup().get();
        waitFor(letters, "好呀！我带上我做的书签。");
        // Sending with nothing typed still reaches the server's sendMessage route, as the logged
        // request shows, and the screen then shows the empty-content toast.
        letters.findViewById(R.id.message_letter_send_btn).performClick();
        TestSupport.waitUntil("the refusal", () -> server.log.stream().anyMatch(l -> l.startsWith("Message/sendMessage")));
        TestSupport.waitUntil("the toast", () -> "私信内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
    }
}

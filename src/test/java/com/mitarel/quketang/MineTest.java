/*
 * Tests the Mine tab of IndexTabActivity against a fresh test API server: the summary before and
 * after login, each entry's target screen and extras, the logout dialog and its effect on the
 * server's token table, feedback checks and storage, the about page and the network check. setUp
 * sets the server's Android version to the one the app reports, so no update prompt covers the
 * screens. Most tests go through openMineTabAs, which logs in first when given a mobile number.
 * click and start capture the intent a click fires and build the activity it names.
 */
package com.mitarel.quketang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitarel.quketang.stub.ApiServer;
import com.mitarel.quketang.ui.common.FragmentPageActivity;
import com.mitarel.quketang.ui.common.QKTFragmentPageActivity;
import com.mitarel.quketang.ui.common.WebViewActivity;
import com.mitarel.quketang.ui.course.IndexTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab: summary, its entries, log out, feedback, about and the network check. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Read by the tests for its host, data arrays and token table.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
        // no update prompt over the screens
        ((JsonObject) server.data.get("course").get("app")).addProperty("androidVersion", "1.8.3");
    }

    /** Starts the app and picks the drawer's last item, the Mine tab. */
    static IndexTabActivity openMineTab() throws Exception {
        return openMineTabAs(null);
    }

    /** The Mine tab of a user who logged in (unless mobile is null) before opening it. */
    static IndexTabActivity openMineTabAs(String mobile) throws Exception {
        IndexTabActivity activity = (IndexTabActivity) TestSupport.startLauncher();
        if (mobile != null) {
            // Logs in before the tab is opened, so the tab builds with the user already set.
            TestSupport.login(activity, mobile, "123456");
        }
        ListView menu = activity.findViewById(R.id.id_left_menu_container).findViewById(android.R.id.list);
        // Clicks the fourth row. getChildAt needs the drawer list to have laid out that row
        // already.
        menu.performItemClick(menu.getChildAt(3), 3, menu.getItemIdAtPosition(3));
        // Runs the tab switch posted to the main looper before the activity is returned.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the view and returns the screen it started. */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns null if the click started no activity, because Robolectric only records the
        // intents.
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // The unchecked cast takes T from the caller. A component class that cannot be loaded
        // throws ClassNotFoundException.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        // isShown is true only if the view and every ancestor are visible and attached.
        return activity.findViewById(id).isShown();
    }

    @Test
    public void theSummaryShowsTheUserWhoLogsInWithCountsAndUnreadDots() throws Exception {
        IndexTabActivity activity = openMineTab();
        assertTrue(shown(activity, R.id.mine_login_btn));
        assertFalse(shown(activity, R.id.mine_login_header));
        assertFalse(shown(activity, R.id.mine_logout));

        // Logs in after the tab is already open, so the tab must be told about it by the message
        // below.
        TestSupport.login(activity, "13800000001", "123456");
        activity.app.sendMessage("USER_LOGIN", null); // as the login screen does
        assertFalse(shown(activity, R.id.mine_unlogin_header));
        assertEquals("王小明", text(activity, R.id.mine_login_nickname));
        assertEquals("3", text(activity, R.id.mine_courses_count));
        assertEquals("3", text(activity, R.id.mine_works_count));
        assertEquals("1", text(activity, R.id.mine_medals_count));
        // User 1 has unread notifications and messages, so both dots show.
        assertTrue(shown(activity, R.id.mine_notification_dot));
        assertTrue(shown(activity, R.id.mine_message_dot));
        assertTrue(shown(activity, R.id.mine_logout));
    }

    @Test
    public void noDotsForAUserWithNothingUnread() throws Exception {
        IndexTabActivity activity = openMineTabAs("13800000002");
        assertEquals("李小红", text(activity, R.id.mine_login_nickname));
        assertEquals("0", text(activity, R.id.mine_courses_count));
        assertFalse(shown(activity, R.id.mine_notification_dot));
        assertFalse(shown(activity, R.id.mine_message_dot));
    }

    @Test
    public void theEntriesOpenTheirPagesForTheLoggedInUser() throws Exception {
        IndexTabActivity activity = openMineTabAs("13800000001");
        // ids and fragments are parallel: the entry at i should open the fragment at i.
        int[] ids = {R.id.mine_courses_content, R.id.mine_works_content, R.id.mine_medals_content,
                R.id.mine_unfinished_challenges, R.id.mine_orders, R.id.mine_coupons, R.id.mine_notification,
                R.id.mine_message};
        String[] fragments = {"MyCourseTabFragment", "UserWorksFragment", "UserMedalFragment", "MyChallengesFragment",
                "MyOrdersFragment", "MyCouponsFragment", "MyNotificationFragment", "MyMessageFragment"};
        for (int i = 0; i < ids.length; i++) {
            Intent intent = click(activity, ids[i]);
            assertEquals(fragments[i], intent.getStringExtra("fragment"));
            // Works (1) and challenges (3) open in QKTFragmentPageActivity. The other entries open
            // in FragmentPageActivity.
            Class<?> host = i == 1 || i == 3 ? QKTFragmentPageActivity.class : FragmentPageActivity.class;
            assertEquals(host.getName(), intent.getComponent().getClassName());
            // Only courses, works and medals carry the user's id.
            if (i < 3) {
                assertEquals(1, intent.getIntExtra("userId", 0));
            }
        }
        // The medals page also gets the user's name and avatar URL.
        Intent medals = click(activity, R.id.mine_medals_content);
        assertEquals("xiaoming", medals.getStringExtra("medal_user_name"));
        assertEquals(server.host + "/files/avatar1.png", medals.getStringExtra("medal_user_avatar"));
    }

    @Test
    public void theNetworkCheckOpensTheTestPage() throws Exception {
        Intent intent = click(openMineTab(), R.id.mine_network_check);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://help.duobeiyun.com/healthtest/", intent.getStringExtra("mediaUrl"));
        assertEquals("测试网络", intent.getStringExtra("title"));
    }

    @Test
    public void loggingOutAsksFirstThenEndsTheTokenAndShowsTheLoginButtons() throws Exception {
        IndexTabActivity activity = openMineTabAs("13800000001");
        // Kept so the server's token table can be checked after the logout.
        String token = activity.app.token;

        activity.findViewById(R.id.mine_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出登录?", shadowOf(dialog).getMessage().toString());
        // The negative button keeps the login, both in the app and on the server.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNotNull(activity.app.loginUser);
        assertTrue(server.tokens.containsKey(token));

        activity.findViewById(R.id.mine_logout).performClick();
        // The positive button sends the logout. The test waits for the app to drop its user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("the logout", () -> activity.app.loginUser == null);
        assertNull(activity.app.token);
        assertTrue(shown(activity, R.id.mine_login_btn));
        assertFalse(shown(activity, R.id.mine_login_header));
        // the server no longer knows the token: a call with it is anonymous
        assertFalse(server.tokens.containsKey(token));
    }

    @Test
    public void aRefusedLogoutKeepsTheUserLoggedIn() throws Exception {
        IndexTabActivity activity = openMineTabAs("13800000001");
        // With its tokens cleared, the server refuses the logout call, and the app shows the toast
        // and keeps its user.
        server.tokens.clear(); // the server has ended the login already
        activity.findViewById(R.id.mine_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("the refusal", () -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(activity.app.loginUser);
        assertTrue(shown(activity, R.id.mine_login_header));
    }

    @Test
    public void feedbackNeedsContentAndContactAndIsStoredWithThePlatform() throws Exception {
        Activity page = start(click(openMineTabAs("13800000001"), R.id.mine_feedback));
        assertTrue(TestSupport.screenShows(page, "意见反馈"));
        JsonArray feedbacks = server.array("profile", "feedbacks");
        View submit = page.findViewById(R.id.feedback_submit);

        // Each check shows its toast in order: content first, then contact. Nothing reaches the
        // server until both are filled.
        submit.performClick();
        assertEquals("请输入反馈内容!", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.feedback_suggestion_edit_text)).setText("希望多一些编程课");
        submit.performClick();
        assertEquals("请输入联系方式!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, feedbacks.size());

        ((EditText) page.findViewById(R.id.feedback_contact_edit_text)).setText("13800000001");
        submit.performClick();
        // The page finishes only after the server has stored the feedback.
        TestSupport.waitUntil("the feedback", page::isFinishing);
        assertEquals("提交成功！感谢反馈!", ShadowToast.getTextOfLatestToast());
        JsonObject stored = feedbacks.get(0).getAsJsonObject();
        assertEquals("希望多一些编程课", stored.get("content").getAsString());
        assertEquals("13800000001", stored.get("contact").getAsString());
        // The app adds the user's id and its own version to what the user typed.
        assertEquals(1, stored.get("userId").getAsInt());
        assertEquals("1.8.3", stored.get("version").getAsString());
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        Activity page = start(click(openMineTab(), R.id.mine_about));
        assertTrue(TestSupport.screenShows(page, "关于我们"));
        assertTrue(TestSupport.screenShows(page, "version1.8.3 (26)"));
    }
}

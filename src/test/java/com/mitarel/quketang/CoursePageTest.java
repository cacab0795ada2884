/*
 * Robolectric tests of the course page as reached from the home: its texts and tabs, favouriting,
 * sharing, joining and an unknown course. openCourse starts the launcher, logs in when a mobile is
 * given, asks the app engine to run CoursePaperActivity with a courseId bundle, and builds the
 * page with follow from the intent the launcher started. Tests then click by visible text and
 * check toasts, started intents, the server's log and its course data. openCourse and follow are
 * package-level, so CourseReviewTest reuses them.
 */
package com.mitarel.quketang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mitarel.quketang.stub.ApiServer;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.course.CoursePaperActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course page (J6), its favourite (J7) and share (J8) buttons, reached from the course home.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursePageTest {
    /**
     * Replaced before each test; favours reads its courseFavorites array and tests search its log.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
    }

    @Test
    public void aCourseCardOpensTheCoursePageWithIntroPriceTeacherAndJoinButton() throws Exception {
        Activity home = TestSupport.startLauncher();
        TestSupport.waitUntil("the course home", () -> TestSupport.screenShows(home, "少儿商业启蒙"));
        // Clicking the course card text must start a CoursePaperActivity, which follow builds from
        // that intent.
        TestSupport.clickText(home.getWindow().getDecorView(), "少儿商业启蒙");
        CoursePaperActivity page = follow(home, CoursePaperActivity.class);
        // The price is waited for because the course details arrive after the page is built.
        TestSupport.waitUntil("the course", () -> TestSupport.screenShows(page, "￥199"));
        List<String> texts = TestSupport.visibleTexts(page.getWindow().getDecorView());
        // The list itself is the failure message, so a failing run prints what was on screen.
        assertTrue(texts.toString(), texts.contains("李老师"));
        assertTrue(texts.contains("导师"));
        assertTrue(texts.contains("评论(1)"));
        assertTrue(texts.contains("少儿商业系列"));
        // a visitor sees the intro tab and the server's join message
        assertTrue(texts.contains("立即购买"));
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("CourseIntroductionFragment").isVisible());
        // The intro goes into a WebView through loadDataWithBaseURL; the shadow keeps the last
        // data passed, which must hold both the intro sentence and the notice heading.
        String intro = shadowOf((android.webkit.WebView) page.findViewById(R.id.course_intro_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(intro.contains("《少儿商业启蒙》带孩子在真实的任务里学习") && intro.contains("报名须知"));
    }

    @Test
    public void aMemberSeesTheChallengeTimelineAndTheOtherStudentsWorks() throws Exception {
        // User 13800000001 on course 1 gets the member view: the challenge tab shows and the
        // bottom bar with the join button is gone.
        CoursePaperActivity page = openCourse(1, "13800000001");
        View root = page.getWindow().getDecorView();
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("CourseChallengeFragment").isVisible());
        assertTrue(TestSupport.screenShows(page, "第一课：认识买和卖"));
        assertTrue(TestSupport.screenShows(page, "第二课：钱从哪里来"));
        assertEquals(View.GONE, page.findViewById(R.id.course_bottom_bar).getVisibility());
        // The works tab loads later, so the test waits for another student's work; the member's
        // own work must then be absent.
        TestSupport.clickText(root, "作品");
        TestSupport.waitUntil("the works of course 1", () -> TestSupport.screenShows(page, "零花钱记账本"));
        // the member's own works are not among the others'
        assertFalse(TestSupport.screenShows(page, "我的柠檬水小摊"));
    }

    @Test
    public void aFavouriteIsKeptForTheUserAndUndoneOnTheNextVisit() throws Exception {
        // The user favours course 1, then on a newly opened page the same button removes it;
        // favours(1, 1) checks the server data for userId 1 and courseId 1 after each step.
        CoursePaperActivity page = openCourse(1, "13800000001");
        TestSupport.clickText(page.getWindow().getDecorView(), "收藏");
        TestSupport.waitUntil("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(favours(1, 1));
        CoursePaperActivity again = openCourse(1, "13800000001");
        TestSupport.clickText(again.getWindow().getDecorView(), "收藏");
        TestSupport.waitUntil("the unfavourite", () -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(favours(1, 1));
    }

    @Test
    public void aVisitorsFavouriteAndJoinAskForALogin() throws Exception {
        // With no mobile the page opens without a login; each guarded click must start
        // LoginActivity at once, and the log must show no favourite or order request.
        CoursePaperActivity page = openCourse(1, null);
        TestSupport.clickText(page.getWindow().getDecorView(), "收藏");
        assertEquals("com.mitarel.quketang.ui.common.LoginActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        TestSupport.clickText(page.getWindow().getDecorView(), "立即购买");
        assertEquals("com.mitarel.quketang.ui.common.LoginActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertFalse(server.log.stream().anyMatch(l -> l.startsWith("Course/favoriteCourse") || l.startsWith("Order/")));
    }

    @Test
    public void aClosedCoursesChallengeOffersAFavouriteInsteadOfJoining() throws Exception {
        // Course 3 has closed its sign-up: the pay button shows the closed text and is not
        // clickable.
        CoursePaperActivity page = openCourse(3, "13800000002");
        TextView pay = page.findViewById(R.id.course_pay_btn);
        assertEquals("已截止报名", pay.getText().toString());
        assertFalse(pay.isClickable());
        TestSupport.clickText(page.getWindow().getDecorView(), "挑战");
        // Tapping the first lesson on the challenge tab opens a dialog whose positive button
        // favours course 3 for user 2.
        TestSupport.clickText(page.getWindow().getDecorView(), "第一课：想要和需要");
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(favours(2, 3));
        // now favoured: the next tap only reminds
        TestSupport.clickText(page.getWindow().getDecorView(), "第一课：想要和需要");
        assertEquals("已截止报名，请留意下次开课的通知", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingACourseOffersItsTextAndLink() throws Exception {
        CoursePaperActivity page = openCourse(1, null);
        TestSupport.clickText(page.getWindow().getDecorView(), "分享");
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the course sentence, one space, then server.host plus /course/1,
        // carried as EXTRA_INTENT inside an ACTION_CHOOSER intent.
        assertEquals("示例教育直播课程《少儿商业启蒙》，一起加入吧！ " + server.host + "/course/1",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void joiningPostsTheTermOrderAndAPaidOneMakesTheUserAMember() throws Exception {
        // the billing stand-in answers unpaid; here the test answers paid, as after a payment
        server.route("Order/showOrder", r -> {
            // This route answers every showOrder with the request's targetType and targetId echoed
            // back and status paid; a missing parameter becomes an empty string.
            com.google.gson.JsonObject order = new com.google.gson.JsonObject();
            order.addProperty("targetType", r.param("targetType", ""));
            order.addProperty("targetId", r.param("targetId", ""));
            order.addProperty("status", "paid");
            return order;
        });
        // User 2 is not yet a member of course 2, so the bottom bar is visible.
        CoursePaperActivity page = openCourse(2, "13800000002");
        assertEquals(View.VISIBLE, page.findViewById(R.id.course_bottom_bar).getVisibility());
        // A member row for user 2 and course 2 is added before the click, so the reload after the
        // paid order finds the user as a member and shows the challenge tab.
        com.google.gson.JsonObject member = new com.google.gson.JsonObject();
        member.addProperty("userId", 2);
        member.addProperty("courseId", 2);
        server.array("course", "members").add(member);
        TestSupport.clickText(page.getWindow().getDecorView(), "立即购买");
        TestSupport.waitUntil("the reload as a member", () -> "您已成功加入课程".equals(ShadowToast.getTextOfLatestToast())
                && page.getSupportFragmentManager().findFragmentByTag("CourseChallengeFragment") != null);
        // The order names a term, id 102, not the course id 2.
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("Order/showOrder") && l.contains("targetId=102") && l.contains("targetType=term")));
        assertEquals(View.GONE, page.findViewById(R.id.course_bottom_bar).getVisibility());
    }

    @Test
    public void anUnknownCourseClosesThePage() throws Exception {
        ActionBarBaseActivity home = (ActionBarBaseActivity) TestSupport.startLauncher();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("courseId", 999);
        // Course 999 is opened with the same engine call as openCourse, but without waiting for a
        // title, since the page must close itself and show the error toast.
        home.app.mEngine.runNormalPluginWithBundle("CoursePaperActivity", home, bundle);
        CoursePaperActivity page = follow(home, CoursePaperActivity.class);
        TestSupport.waitUntil("the page to close", page::isFinishing);
        assertEquals("加载课程信息出现错误！请尝试重新打开课程！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * True when any entry of the server's courseFavorites array has both ids; a linear scan.
     */
    private boolean favours(int userId, int courseId) {
        for (com.google.gson.JsonElement e : server.array("course", "courseFavorites")) {
            if (e.getAsJsonObject().get("userId").getAsInt() == userId && e.getAsJsonObject().get("courseId").getAsInt() == courseId) {
                return true;
            }
        }
        return false;
    }

    /** Opens the course page as a course card does, with the user logged in when mobile is given. */
    static CoursePaperActivity openCourse(int courseId, String mobile) throws Exception {
        // Each call starts its own launcher; the login always uses the same password.
        ActionBarBaseActivity home = (ActionBarBaseActivity) TestSupport.startLauncher();
        if (mobile != null) {
            TestSupport.login(home, mobile, "123456");
        }
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("courseId", courseId);
        home.app.mEngine.runNormalPluginWithBundle("CoursePaperActivity", home, bundle);
        CoursePaperActivity page = follow(home, CoursePaperActivity.class);
        // The wait ends when course_title exists and is not empty; callers then read the rest of
        // the page.
        TestSupport.waitUntil("course " + courseId, () -> page.findViewById(R.id.course_title) != null
                && ((TextView) page.findViewById(R.id.course_title)).length() > 0);
        return page;
    }

    /** Starts the activity the screen started last, which must be of the class. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each start can be
        // followed only once; a different class fails here before anything is built, and setup
        // runs the activity through create, start and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}

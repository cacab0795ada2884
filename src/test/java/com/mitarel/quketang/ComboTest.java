/*
 * Robolectric tests of a course's series, reached from the course page that
 * CoursePageTest.openCourse opens and followed with CoursePageTest.follow. Screen text is read
 * through TestSupport helpers, and asynchronous server replies are awaited with waitUntil. One
 * test replaces the order route and writes course memberships straight into the server data to
 * stand for a paid order.
 */
package com.mitarel.quketang;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitarel.quketang.stub.ApiServer;
import com.mitarel.quketang.ui.common.FragmentPageActivity;
import com.mitarel.quketang.ui.course.CoursePaperActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.mitarel.quketang.CoursePageTest.follow;
import static com.mitarel.quketang.CoursePageTest.openCourse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A course's series (J13): the panel on the course page, the series pages, and buying one.
 */
@RunWith(RobolectricTestRunner.class)
public class ComboTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
    }

    @Test
    public void theSeriesPanelOpensOnePagePerSeriesWithItsCoursesAndState() throws Exception {
        CoursePaperActivity page = openCourse(1, null);
        TestSupport.clickText(page.getWindow().getDecorView(), "购买系列课程");
        FragmentPageActivity series = follow(page, FragmentPageActivity.class);
        TestSupport.waitUntil("the series", () -> TestSupport.screenShows(series, "少儿商业系列"));
        assertTrue(TestSupport.screenShows(series, "系列一"));
        assertTrue(TestSupport.screenShows(series, "系列二"));
        assertTrue(TestSupport.screenShows(series, "财商思维训练营"));
        assertTrue(TestSupport.screenShows(series, "￥499"));
        assertTrue(TestSupport.screenShows(series, "立即购买"));
        ((ViewPager) series.findViewById(R.id.combo_pager)).setCurrentItem(1);
        // Runs pending main-thread work so the pager lays out the second page before its text is
        // read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(TestSupport.screenShows(series, "商业与表达"));
        // The second series is not on sale: its pay button shows the closed label and is disabled.
        TextView closed = findPayButton(series, "还未开放购买");
        assertFalse(closed.isEnabled());
    }

    @Test
    public void theSeriesPagesComeBackWhenTheScreenIsRecreated() throws Exception {
        CoursePaperActivity page = openCourse(1, null);
        TestSupport.clickText(page.getWindow().getDecorView(), "购买系列课程");
        // Kept as a controller rather than an activity so the test can recreate it.
        ActivityController<FragmentPageActivity> series = Robolectric.buildActivity(FragmentPageActivity.class,
                shadowOf(page).getNextStartedActivity()).setup();
        TestSupport.waitUntil("the series", () -> TestSupport.screenShows(series.get(), "少儿商业系列"));
        // e.g. turning the device
        series.recreate();
        // After recreation the pages must be built again; the series name and the buy button show
        // once more.
        TestSupport.waitUntil("the series again", () -> TestSupport.screenShows(series.get(), "少儿商业系列"));
        assertTrue(TestSupport.screenShows(series.get(), "立即购买"));
    }

    @Test
    public void buyingASeriesReachesTheOrderAndTheReturnShowsItBought() throws Exception {
        // the billing stand-in answers unpaid; the test stands in for it
        server.route("Order/showOrder", r -> {
            // Echoes the targetType and targetId the request carried, with defaults of empty
            // strings when they are absent.
            JsonObject order = new JsonObject();
            order.addProperty("targetType", r.param("targetType", ""));
            order.addProperty("targetId", r.param("targetId", ""));
            return order;
        });
        CoursePaperActivity page = openCourse(2, "13800000002");
        TestSupport.clickText(page.getWindow().getDecorView(), "购买系列课程");
        FragmentPageActivity series = follow(page, FragmentPageActivity.class);
        TestSupport.waitUntil("the series", () -> TestSupport.screenShows(series, "立即购买"));
        TestSupport.clickText(series.getWindow().getDecorView(), "立即购买");
        TestSupport.waitUntil("the order screen", () -> shadowOf(series).peekNextStartedActivity() != null);
        Intent order = shadowOf(series).getNextStartedActivity();
        assertEquals("com.mitarel.quketang.ui.order.PayOrderCreateActivity", order.getComponent().getClassName());
        assertEquals(1, order.getIntExtra("targetId", 0));
        assertEquals("combo", order.getStringExtra("targetType"));
        // The tab row is hidden for this series.
        assertEquals(View.GONE, series.findViewById(R.id.combo_tabs_view).getVisibility());
        // paid: the user is now in all three courses of the series
        for (int courseId : new int[]{1, 2, 3}) {
            JsonObject member = new JsonObject();
            member.addProperty("userId", 2);
            member.addProperty("courseId", courseId);
            // Added straight to the server's membership array, so the next fetch finds user 2 in
            // each of the three courses.
            server.array("course", "members").add(member);
        }
        // Delivers result code 0 with no data. Refreshing on return must then hide the bottom buy
        // bar once the user owns the series.
        shadowOf(series).receiveResult(order, 0, null);
        TestSupport.waitUntil("the series bought", () -> series.findViewById(R.id.combo_bottom_bar).getVisibility() == View.GONE);
    }

    @Test
    public void aCourseOfTheSeriesOpensItsCoursePage() throws Exception {
        CoursePaperActivity page = openCourse(1, null);
        TestSupport.clickText(page.getWindow().getDecorView(), "小小创业家");
        Intent course = shadowOf(page).getNextStartedActivity();
        assertEquals(CoursePaperActivity.class.getName(), course.getComponent().getClassName());
        // The course's entry in the series panel opens that course's own page, course 2.
        assertEquals(2, course.getIntExtra("courseId", 0));
    }

    /**
     * Searches only the pager's attached children, that is, the pages currently laid out, and
     * throws an AssertionError when no pay button has the given text.
     */
    private static TextView findPayButton(FragmentPageActivity series, String text) {
        ViewPager pager = series.findViewById(R.id.combo_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView pay = pager.getChildAt(i).findViewById(R.id.combo_pay_btn);
            if (pay != null && text.contentEquals(pay.getText())) {
                return pay;
            }
        }
        throw new AssertionError("no " + text);
    }
}

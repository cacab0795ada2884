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
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
    }

    @Test
    public void aCourseCardOpensTheCoursePageWithIntroPriceTeacherAndJoinButton() throws Exception {
        Activity home = TestSupport.startLauncher();
        TestSupport.waitUntil("the course home", () -> TestSupport.screenShows(home, "少儿商业启蒙"));
        click(home.getWindow().getDecorView(), "少儿商业启蒙");
        CoursePaperActivity page = follow(home, CoursePaperActivity.class);
        TestSupport.waitUntil("the course", () -> TestSupport.screenShows(page, "￥199"));
        List<String> texts = TestSupport.visibleTexts(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("李老师"));
        assertTrue(texts.contains("导师"));
        assertTrue(texts.contains("评论(1)"));
        assertTrue(texts.contains("少儿商业系列"));
        // a visitor sees the intro tab and the server's join message
        assertTrue(texts.contains("立即购买"));
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("CourseIntroductionFragment").isVisible());
    }

    /** Opens the course page as a course card does, with the user logged in when mobile is given. */
    static CoursePaperActivity openCourse(int courseId, String mobile) throws Exception {
        ActionBarBaseActivity home = (ActionBarBaseActivity) TestSupport.startLauncher();
        if (mobile != null) {
            TestSupport.login(home, mobile, "123456");
        }
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("courseId", courseId);
        home.app.mEngine.runNormalPluginWithBundle("CoursePaperActivity", home, bundle);
        CoursePaperActivity page = follow(home, CoursePaperActivity.class);
        TestSupport.waitUntil("course " + courseId, () -> page.findViewById(R.id.course_title) != null
                && ((TextView) page.findViewById(R.id.course_title)).length() > 0);
        return page;
    }

    /** Starts the activity the screen started last, which must be of the class. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks the shown text, or the nearest of its parents that takes clicks. */
    static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + TestSupport.visibleTexts(root));
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

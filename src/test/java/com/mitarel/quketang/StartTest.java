package com.mitarel.quketang;

import android.app.Activity;

import com.mitarel.quketang.ui.course.IndexTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void startShowsTheCourseHomeWithTheServersCourses() throws Exception {
        Activity activity = TestSupport.startLauncher();
        assertTrue(activity instanceof IndexTabActivity);
        TestSupport.waitUntil("the first premium course", () -> TestSupport.screenShows(activity, "少儿商业启蒙"));
        System.out.println(TestSupport.visibleTexts(activity.getWindow().getDecorView()));
    }
}

package com.mitarel.quketang;

import android.app.Activity;
import android.view.KeyEvent;

import com.mitarel.quketang.ui.ActionBarBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void backOnceWarnsAndBackTwiceExits() throws Exception {
        Activity activity = TestSupport.startLauncher();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnknownPluginStartsNothing() throws Exception {
        ActionBarBaseActivity activity = (ActionBarBaseActivity) TestSupport.startLauncher();
        activity.app.mEngine.runNormalPlugin("NoSuchActivity", activity, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activity.app.mEngine.runPluginWithFragment("NoSuchFragment", activity, null));
    }
}

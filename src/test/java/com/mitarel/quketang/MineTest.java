package com.mitarel.quketang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mitarel.quketang.stub.ApiServer;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.common.FragmentPageActivity;
import com.mitarel.quketang.ui.common.QKTFragmentPageActivity;
import com.mitarel.quketang.ui.course.UserFavoriteActivity;
import com.mitarel.quketang.ui.user.MessageLetterListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The learner's own pages, each started as the Mine tab starts it, for 小明 (user 1).
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private ApiServer server;
    private ActionBarBaseActivity home;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        home = (ActionBarBaseActivity) TestSupport.startLauncher();
    }

    private void login(String mobile) {
        TestSupport.login(home, mobile, "123456");
    }

    /** A page host as MineFragment starts it: FragmentPageActivity with the fragment's extras. */
    private Activity page(Class<? extends Activity> host, String fragment, String title, Object... extras) {
        Intent intent = new Intent(home, host).putExtra("fragment", fragment).putExtra("title", title);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        return Robolectric.buildActivity(host, intent).setup().get();
    }

    /** Starts the activity the screen started last. */
    private static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> texts(Activity activity) {
        return TestSupport.visibleTexts(activity.getWindow().getDecorView());
    }

    private static void waitFor(Activity activity, String text) {
        TestSupport.waitUntil(text, () -> TestSupport.screenShows(activity, text));
    }

    /** The shown view with the text, or one of its ancestors that takes clicks. */
    private static View clickable(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("nothing to click for " + text);
        }
        return view;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Activity activity, String text) {
        clickable(activity.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void myCoursesListTheJoinedCoursesOfEachKindWithAReviewButton() {
        login("13800000001");
        Activity activity = page(FragmentPageActivity.class, "MyCourseTabFragment", "我的课程", "userId", 1);
        waitFor(activity, "少儿商业启蒙");
        waitFor(activity, "体验课：商业小达人");
        waitFor(activity, "家长公开课：如何培养财商");
        assertTrue(texts(activity).contains("我的课程"));
        assertFalse(texts(activity).contains("小小创业家"));
        assertEquals(3, texts(activity).stream().filter("去点评"::equals).count());
    }

    @Test
    public void anotherUsersCoursesHaveNoReviewButton() {
        login("13800000002");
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
        assertTrue(texts.indexOf("周末市场观察") < texts.indexOf("我的第一个商业计划"));
        assertTrue(texts.indexOf("我的第一个商业计划") < texts.indexOf("我的柠檬水小摊"));
        assertFalse(texts.contains("零花钱记账本"));
    }

    @Test
    public void medalsShowTheCountsAndADialogForAMedal() {
        login("13800000001");
        Activity activity = page(FragmentPageActivity.class, "UserMedalFragment", "我的勋章", "userId", 1,
                "medal_user_name", "xiaoming", "medal_user_avatar", home.app.loginUser.mediumAvatar);
        waitFor(activity, "完成挑战1：开一家柠檬水小店");
        assertTrue(texts(activity).containsAll(java.util.Arrays.asList("xiaoming", "0枚", "1枚", "查看作品")));

        activity.findViewById(R.id.user_medal_icon_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("挑战之星", ((TextView) dialog.findViewById(R.id.user_medal_dialog_title)).getText().toString());
    }

    @Test
    public void favouritesListCoursesOfEachTypeVideosAndWorks() {
        login("13800000001");
        Intent intent = new Intent(home, UserFavoriteActivity.class).putExtra("title", "我的收藏");
        Activity favorites = Robolectric.buildActivity(UserFavoriteActivity.class, intent).setup().get();

        click(favorites, "直播课");
        Activity courses = follow(favorites);
        waitFor(courses, "小小创业家");

        click(favorites, "家长公开课");
        Activity openCourses = follow(favorites);
        waitFor(openCourses, "没有收藏任何课程");

        click(favorites, "趣味视频");
        waitFor(follow(favorites), "小摊主的一天");

        click(favorites, "作品");
        waitFor(follow(favorites), "零花钱记账本");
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
        TestSupport.waitUntil("the sent letter", () -> letterTexts(letters).contains("下周见！"));
        assertEquals("", ((EditText) letters.findViewById(R.id.message_letter_edit)).getText().toString());

        Activity again = Robolectric.buildActivity(MessageLetterListActivity.class, intent).setup().get();
        TestSupport.waitUntil("the letter kept", () -> letterTexts(again).contains("下周见！"));
    }

    private static List<String> letterTexts(Activity letters) {
        return TestSupport.visibleTexts(letters.findViewById(R.id.message_letter_list));
    }

    @Test
    public void anEmptyLetterIsRefused() {
        login("13800000001");
        Intent intent = new Intent(home, MessageLetterListActivity.class)
                .putExtra("userId", 2).putExtra("conversation_with", "xiaohong");
        Activity letters = Robolectric.buildActivity(MessageLetterListActivity.class, intent).setup().get();
        waitFor(letters, "好呀！我带上我做的书签。");
        letters.findViewById(R.id.message_letter_send_btn).performClick();
        TestSupport.waitUntil("the refusal", () -> server.log.stream().anyMatch(l -> l.startsWith("Message/sendMessage")));
        TestSupport.waitUntil("the toast", () -> "私信内容不能为空".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}

/*
 * Robolectric tests for course challenges, their works, and the course's video, live and detail
 * screens. Most start from openCourse and follow the activity it started. challengeCard instead
 * logs in from the launcher, fetches course 1's challenges itself and opens one challenge card by
 * its plugin name. Some tests change shared state the screens read, namely the server's data
 * arrays and EdusohoApp's cache map under "currentChallenge".
 */
package com.mitarel.quketang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.BaseModel.ListResult;
import com.mitarel.quketang.model.Course.CourseDetailsResult;
import com.mitarel.quketang.model.Course.Challenge;
import com.mitarel.quketang.model.Homework.ChallengeHomeworkResult;
import com.mitarel.quketang.stub.ApiServer;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.common.QKTFragmentPageActivity;
import com.mitarel.quketang.ui.common.WebViewActivity;
import com.mitarel.quketang.ui.course.CourseChallengeActivity;
import com.mitarel.quketang.ui.course.CourseDetailActivity;
import com.mitarel.quketang.ui.course.CoursePaperActivity;
import com.mitarel.quketang.ui.fragment.Video.RecordVideoActivity;
import com.mitarel.quketang.ui.fragment.course.CourseChallengeItemFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.CountDownLatch;

import static com.mitarel.quketang.CoursePageTest.follow;
import static com.mitarel.quketang.CoursePageTest.openCourse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Challenges (J14), the works of one challenge (J21), course video, live and replay (J9), and
 * the course detail screen (J6b).
 */
@RunWith(RobolectricTestRunner.class)
public class CourseChallengeTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
    }

    @Test
    public void aMemberOpensAChallengeWithItsReplayAndOwnWork() throws Exception {
        CoursePaperActivity page = openCourse(1, "13800000001");
        TestSupport.clickText(page.getWindow().getDecorView(), "第一课：认识买和卖");
        CourseChallengeActivity challenge = follow(page, CourseChallengeActivity.class);
        assertTrue(TestSupport.screenShows(challenge, "挑战：开一个柠檬水小摊"));
        assertTrue(TestSupport.screenShows(challenge, "直播回放"));
        // the member has handed in a work for it
        assertEquals("我的作品", ((Button) challenge.findViewById(R.id.submit_homework_btn)).getText().toString());
        challenge.findViewById(R.id.submit_homework_btn).performClick();
        Intent work = shadowOf(challenge).getNextStartedActivity();
        assertEquals("com.mitarel.quketang.ui.work.WorkPageActivity", work.getComponent().getClassName());
        // The member's own work, homework 1, is what the button opens.
        assertEquals(1, work.getIntExtra("homeworkId", 0));
        challenge.findViewById(R.id.course_start_video_btn).performClick();
        Intent replay = shadowOf(challenge).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), replay.getComponent().getClassName());
        // The replay opens in the web view, with the live page URL passed as mediaUrl.
        assertEquals(server.host + "/live/11", replay.getStringExtra("mediaUrl"));
    }

    @Test
    public void withoutAWorkTheChallengeLeadsToSubmittingOneAndKeepsTheNewWork() throws Exception {
        JsonArray works = server.array("work", "works");
        // Removes work 4 from the server, so challenge 2 has no work and the button offers to
        // submit one.
        works.remove(ApiServer.find(works, "id", 4));
        CoursePaperActivity page = openCourse(1, "13800000001");
        TestSupport.clickText(page.getWindow().getDecorView(), "第二课：钱从哪里来");
        CourseChallengeActivity challenge = follow(page, CourseChallengeActivity.class);
        Button submit = challenge.findViewById(R.id.submit_homework_btn);
        assertEquals("提交作品", submit.getText().toString());
        submit.performClick();
        Intent submitting = shadowOf(challenge).getNextStartedActivity();
        assertEquals("com.mitarel.quketang.ui.work.HomeworkSubmitActivity", submitting.getComponent().getClassName());
        assertEquals(2, submitting.getIntExtra("challengeId", 0));
        // Acts as the submit screen returning result code 104 with the new work's id and draft
        // status; both the button label and the cached challenge must follow that result.
        shadowOf(challenge).receiveResult(submitting, 104, new Intent().putExtra("homeworkId", 42).putExtra("workStatus", "draft"));
        assertEquals("我的草稿", submit.getText().toString());
        // workId is kept as a String, so 42 becomes "42".
        assertEquals("42", ((Challenge) EdusohoApp.getCacheMap().get("currentChallenge")).workId);
        // a recorded lesson plays in the video player
        challenge.findViewById(R.id.course_start_video_btn).performClick();
        RecordVideoActivity player = follow(challenge, RecordVideoActivity.class);
        assertEquals(server.host + "/files/lesson12.mp4", videoOf(player));
    }

    @Test
    public void backFromAChallengeTheTimelineShowsItsNewStateOnce() throws Exception {
        CoursePaperActivity page = openCourse(1, "13800000001");
        // The timeline is the view of the fragment tagged CourseChallengeFragment; its row count
        // is taken before the change.
        ViewGroup timeline = (ViewGroup) page.getSupportFragmentManager().findFragmentByTag("CourseChallengeFragment").getView();
        int rows = timeline.getChildCount();
        // the challenge screen left challenge 2 with its work now a draft
        Challenge second = new Challenge();
        second.id = 2;
        second.workId = "4";
        second.workStatus = "draft";
        EdusohoApp.getCacheMap().put("currentChallenge", second);
        // Pausing and then resuming makes the page run its resume handling, which reads the cached
        // challenge.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        ShadowLooper.idleMainLooper();
        // Removed so the entry cannot leak into later tests. An unchanged row count means the row
        // was updated in place, not appended.
        EdusohoApp.getCacheMap().remove("currentChallenge");
        assertEquals(rows, timeline.getChildCount());
        assertEquals(View.GONE, timeline.findViewById(10011).findViewById(R.id.course_challenge_finished_icon_view).getVisibility());
    }

    @Test
    public void aChallengeCardPlaysItsReplayAndListsTheWorksHandedIn() throws Exception {
        QKTFragmentPageActivity card = challengeCard(0, "13800000001");
        assertTrue(TestSupport.screenShows(card, "开一个柠檬水小摊"));
        // the member's work has its tutor's review
        assertTrue(TestSupport.screenShows(card, "查看点评"));
        TestSupport.clickText(card.getWindow().getDecorView(), "查看回放");
        TestSupport.waitUntil("the replay", () -> shadowOf(card).peekNextStartedActivity() != null);
        Intent replay = shadowOf(card).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(server.host + "/live/11", replay.getStringExtra("mediaUrl"));
        // The link text carries the count of works handed in for this challenge.
        TestSupport.clickText(card.getWindow().getDecorView(), "2位同学完成挑战");
        QKTFragmentPageActivity list = follow(card, QKTFragmentPageActivity.class);
        TestSupport.waitUntil("the works of challenge 1", () -> TestSupport.screenShows(list, "社区跳蚤市场计划"));
        java.util.List<String> texts = TestSupport.visibleTexts(list.getWindow().getDecorView());
        // newest first, and only this challenge's
        assertTrue(texts.indexOf("班级义卖海报") < texts.indexOf("家庭节能小调查"));
        assertTrue(texts.indexOf("家庭节能小调查") < texts.indexOf("社区跳蚤市场计划"));
        assertFalse(texts.contains("零花钱记账本"));
    }

    @Test
    public void theWorksOfAChallengeSerializeWithTheirPage() throws Exception {
        // Passes only if writing the result throws nothing, which requires every object reachable
        // from it, including the empty list result, to be serializable.
        ChallengeHomeworkResult works = new ChallengeHomeworkResult();
        works.work = new ListResult<>();
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(works);
    }

    @Test
    public void aRecordedLessonPlaysInThePlayerAndOnlyForStudents() throws Exception {
        QKTFragmentPageActivity card = challengeCard(1, "13800000001");
        TestSupport.clickText(card.getWindow().getDecorView(), "查看回放");
        TestSupport.waitUntil("the player", () -> shadowOf(card).peekNextStartedActivity() != null);
        RecordVideoActivity player = follow(card, RecordVideoActivity.class);
        assertEquals(server.host + "/files/lesson12.mp4", videoOf(player));
        // For another account the same card refuses with a toast and starts nothing.
        QKTFragmentPageActivity other = challengeCard(1, "13800000002");
        TestSupport.clickText(other.getWindow().getDecorView(), "查看回放");
        TestSupport.waitUntil("the refusal", () -> "你不是本课程学员，请先加入课程".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void theCourseVideoPlaysForAnyoneAndIsFetchedWhenNotGiven() throws Exception {
        CoursePaperActivity page = openCourse(1, null);
        page.findViewById(R.id.course_start_video_btn).performClick();
        RecordVideoActivity player = follow(page, RecordVideoActivity.class);
        assertEquals(server.host + "/files/course1-intro.mp4", videoOf(player));
        // started with the course only, the player asks the server for the course's video
        Intent byCourse = new Intent(page, RecordVideoActivity.class).putExtra("courseId", 1);
        RecordVideoActivity fetched = Robolectric.buildActivity(RecordVideoActivity.class, byCourse).setup().get();
        TestSupport.waitUntil("the course video", () -> videoOf(fetched) != null);
        assertEquals(server.host + "/files/course1-intro.mp4", videoOf(fetched));
    }

    @Test
    public void aCourseVideoFetchedWhileTheUserIsAwayPlaysOnTheReturn() throws Exception {
        // the reply comes only once the user has left the player
        CountDownLatch away = new CountDownLatch(1);
        // The route blocks on the latch, holding the reply back until the test has taken the
        // player away.
        server.route("Course/getCourseMediaUri", r -> {
            away.await();
            JsonObject media = new JsonObject();
            media.addProperty("courseUri", server.host + "/files/course1-intro.mp4");
            return media;
        });
        Intent byCourse = new Intent(RuntimeEnvironment.getApplication(), RecordVideoActivity.class).putExtra("courseId", 1);
        ActivityController<RecordVideoActivity> player = Robolectric.buildActivity(RecordVideoActivity.class, byCourse).setup();
        // Pause, stop and save state mirror the user leaving; the reply is released only after
        // this.
        player.pause().stop().saveInstanceState(new Bundle());
        away.countDown();
        // The URI must be set on the player even though it is stopped, and still be there after
        // start and resume.
        TestSupport.waitUntil("the course video", () -> videoOf(player.get()) != null);
        player.start().resume();
        assertEquals(server.host + "/files/course1-intro.mp4", videoOf(player.get()));
    }

    @Test
    public void anOpenCoursesLiveIsForItsStudentsOnly() throws Exception {
        // A visitor sees the live entry, but tapping it only shows the refusal toast.
        CoursePaperActivity visitor = openCourse(31, null);
        assertTrue(TestSupport.screenShows(visitor, "点击进入直播"));
        visitor.findViewById(R.id.course_start_video_btn).performClick();
        assertEquals("你不是本课程学员，请先加入课程", ShadowToast.getTextOfLatestToast());
        CoursePaperActivity student = openCourse(31, "13800000001");
        student.findViewById(R.id.course_start_video_btn).performClick();
        WebViewActivity live = follow(student, WebViewActivity.class);
        // For a student, the same tap opens the web view on the live page.
        assertEquals(server.host + "/live/14", live.getIntent().getStringExtra("mediaUrl"));
    }

    @Test
    public void theCourseDetailScreenShowsTheCourseAndTogglesItsFavourite() throws Exception {
        ActionBarBaseActivity home = (ActionBarBaseActivity) TestSupport.startLauncher();
        TestSupport.login(home, "13800000001", "123456");
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", 2);
        // nothing in the app starts it: by its plugin name
        home.app.mEngine.runNormalPluginWithBundle("CourseDetailActivity", home, bundle);
        CourseDetailActivity detail = follow(home, CourseDetailActivity.class);
        TestSupport.waitUntil("the course", () -> TestSupport.screenShows(detail, "小小创业家"));
        assertTrue(TestSupport.screenShows(detail, "李老师"));
        assertTrue(TestSupport.screenShows(detail, "评论(0)"));
        // user 1 favours course 2 in the data
        TestSupport.clickText(detail.getWindow().getDecorView(), "收藏");
        // The first tap removes the favourite the data already holds, and the second adds it back,
        // leaving exactly one record.
        TestSupport.waitUntil("the unfavourite", () -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.clickText(detail.getWindow().getDecorView(), "收藏");
        TestSupport.waitUntil("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.array("course", "courseFavorites").size());
    }

    /** A challenge of course 1 as "My challenges" pages it, for the user. */
    private static QKTFragmentPageActivity challengeCard(int index, String mobile) throws Exception {
        ActionBarBaseActivity home = (ActionBarBaseActivity) TestSupport.startLauncher();
        TestSupport.login(home, mobile, "123456");
        // A one-element array lets the anonymous callback hand its parsed result out to this
        // method.
        CourseDetailsResult[] result = new CourseDetailsResult[1];
        RequestUrl url = home.app.bindUrl("Course/getCourseAndChallengesAttachWorkStatus", true);
        url.setParams(new String[]{"courseId", "1"});
        // Fetches course 1 with its challenges and work status through the app's own request path,
        // as the user is logged in.
        home.ajaxPost(false, url, new ResultCallback() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                result[0] = home.gson.fromJson(json, CourseDetailsResult.class);
            }
        });
        TestSupport.waitUntil("the challenges", () -> result[0] != null);
        // index picks a challenge in the order the server returned them, 0 being the first.
        Challenge challenge = result[0].course.challenges[index];
        // The challenge travels as an intent extra under CHALLENGE_DATA, so Challenge must be
        // Parcelable or Serializable.
        home.app.mEngine.runNormalPlugin("QKTFragmentPageActivity", home, intent -> {
            intent.putExtra("fragment", "CourseChallengeItemFragment");
            intent.putExtra(CourseChallengeItemFragment.CHALLENGE_DATA, challenge);
        });
        return follow(home, QKTFragmentPageActivity.class);
    }

    private static String videoOf(RecordVideoActivity player) {
        // Idles the main looper first so a pending video update has run; the result is null when
        // the player has no video view.
        ShadowLooper.idleMainLooper();
        VideoView video = player.findViewById(R.id.video_player_view);
        return video == null ? null : shadowOf(video).getVideoURIString();
    }
}

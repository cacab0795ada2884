/*
 * Robolectric tests of a course's review list and review editor. reviewsOf opens a course page
 * with CoursePageTest.openCourse, clicks its review button, builds the list with follow and idles
 * the main looper; writeReview clicks the write button and builds the editor from the intent,
 * which it only peeks so it stays queued. Tests set the stars and text, submit, and check toasts,
 * the result code and the server's reviews array.
 */
package com.mitarel.quketang;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.mitarel.quketang.stub.ApiServer;
import com.mitarel.quketang.ui.course.CoursePaperActivity;
import com.mitarel.quketang.ui.course.CourseReviewActivity;
import com.mitarel.quketang.ui.course.CourseReviewsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.mitarel.quketang.CoursePageTest.follow;
import static com.mitarel.quketang.CoursePageTest.openCourse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading (J10) and writing or editing (J11) the reviews of a course.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseReviewTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
    }

    @Test
    public void theReviewButtonListsTheCoursesReviews() throws Exception {
        CoursePaperActivity page = openCourse(1, null);
        // The button text carries the review count, 1 for course 1.
        TestSupport.clickText(page.getWindow().getDecorView(), "评论(1)");
        CourseReviewsListActivity list = follow(page, CourseReviewsListActivity.class);
        TestSupport.waitUntil("the reviews", () -> TestSupport.screenShows(list, "老师讲得很生动，孩子每节课都很期待。"));
        assertTrue(TestSupport.screenShows(list, "1条评论"));
        assertTrue(TestSupport.screenShows(list, "xiaoming"));
        // The listed review's stars are compared with zero tolerance.
        assertEquals(4f, ((RatingBar) list.findViewById(R.id.course_review_rating)).getRating(), 0f);
        // a visitor may write one after logging in
        TestSupport.clickText(list.getWindow().getDecorView(), "我要评论");
        assertEquals("com.mitarel.quketang.ui.common.LoginActivity", shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStudentsNewReviewIsStoredAndListed() throws Exception {
        // Course 31 is used for a new review, unlike course 1, where this user's review already
        // exists.
        CourseReviewsListActivity list = reviewsOf(31, "13800000001");
        CourseReviewActivity review = writeReview(list);
        ((RatingBar) review.findViewById(R.id.course_review_rating)).setRating(5);
        ((EditText) review.findViewById(R.id.course_review)).setText("公开课很实用");
        TestSupport.clickText(review.getWindow().getDecorView(), "提交评论");
        TestSupport.waitUntil("the review to be sent", review::isFinishing);
        // The editor finishes with result code 3004; the list was built by hand, so the result is
        // handed back with receiveResult, using the start intent that writeReview only peeked.
        assertEquals(3004, shadowOf(review).getResultCode());
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), 3004, shadowOf(review).getResultIntent());
        TestSupport.waitUntil("the new review in the list", () -> TestSupport.screenShows(list, "公开课很实用"));
        // ApiServer.find looks up the stored review by courseId 31; its rating must be 5 and its
        // userId 1.
        JsonObject stored = ApiServer.find(server.array("course", "reviews"), "courseId", 31);
        assertEquals(5.0, stored.get("rating").getAsDouble(), 0);
        assertEquals(1, stored.get("userId").getAsInt());
    }

    @Test
    public void aReviewNeedsStarsAndTextBeforeItIsSent() throws Exception {
        CourseReviewActivity review = writeReview(reviewsOf(31, "13800000001"));
        // With no stars the star toast comes first; with stars but no text the content toast
        // follows; the editor stays open throughout.
        TestSupport.clickText(review.getWindow().getDecorView(), "提交评论");
        assertEquals("请给课程打星评分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) review.findViewById(R.id.course_review_rating)).setRating(3);
        TestSupport.clickText(review.getWindow().getDecorView(), "提交评论");
        assertEquals("请填写评论或建议内容", ShadowToast.getTextOfLatestToast());
        assertFalse(review.isFinishing());
        // The space after Course/review keeps request names that merely begin with Course/review
        // from matching.
        assertFalse(server.log.stream().anyMatch(l -> l.startsWith("Course/review ")));
    }

    @Test
    public void aStudentsSecondReviewEditsTheFirst() throws Exception {
        CourseReviewActivity review = writeReview(reviewsOf(1, "13800000001"));
        EditText content = review.findViewById(R.id.course_review);
        // The editor loads the user's earlier review, so the wait ends once the text box is
        // filled.
        TestSupport.waitUntil("the review to edit", () -> content.length() > 0);
        assertEquals("老师讲得很生动，孩子每节课都很期待。", content.getText().toString());
        assertEquals(4f, ((RatingBar) review.findViewById(R.id.course_review_rating)).getRating(), 0f);
        content.setText("孩子学会了记账");
        TestSupport.clickText(review.getWindow().getDecorView(), "提交评论");
        TestSupport.waitUntil("the review to be sent", review::isFinishing);
        // After the edit the array still holds one entry, and its content is the new text.
        assertEquals(1, server.array("course", "reviews").size());
        assertEquals("孩子学会了记账", server.array("course", "reviews").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void aLoggedInNonStudentCannotWriteAReview() throws Exception {
        CourseReviewsListActivity list = reviewsOf(1, "13800000002");
        // User 13800000002 is logged in but not a student of course 1, so the write button is
        // hidden.
        assertEquals(View.GONE, list.findViewById(R.id.review_submit_btn).getVisibility());
    }

    private static CourseReviewsListActivity reviewsOf(int courseId, String mobile) throws Exception {
        CoursePaperActivity page = openCourse(courseId, mobile);
        page.findViewById(R.id.course_review).performClick();
        CourseReviewsListActivity list = follow(page, CourseReviewsListActivity.class);
        // Runs the tasks queued on the main looper, so the list's posted work is done before the
        // caller clicks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return list;
    }

    private static CourseReviewActivity writeReview(CourseReviewsListActivity list) {
        TestSupport.clickText(list.getWindow().getDecorView(), "我要评论");
        // peek leaves the intent queued, so aStudentsNewReviewIsStoredAndListed can still take it
        // for receiveResult.
        Intent intent = shadowOf(list).peekNextStartedActivity();
        return org.robolectric.Robolectric.buildActivity(CourseReviewActivity.class, intent).setup().get();
    }
}

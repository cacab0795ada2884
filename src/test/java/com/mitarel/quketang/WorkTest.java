/*
 * Robolectric tests of the works features: the works square tab, a work's page, favourites,
 * comments, and the submit screen for new and edited works. After the app acts, the tests inspect
 * ApiServer's data arrays (server.array) and its request log (server.log). setUp restarts the
 * server, mounts external storage and starts the launcher as home. Helpers open the square through
 * the drawer and open a work by its plugin name. They also turn a started intent into a built
 * activity, answer picker and crop requests with a copied picture, and feed the rich editor's
 * content as its page script would report it. TestSupport.login changes what the screens show, so
 * tests log in before opening the screens that need a user.
 */
package com.mitarel.quketang;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitarel.quketang.stub.ApiServer;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.work.HomeworkSubmitActivity;
import com.mitarel.quketang.ui.work.WorkDiscussActivity;
import com.mitarel.quketang.ui.work.WorkPageActivity;
import com.mitarel.quketang.util.ImageFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import jp.wasabeef.richeditor.RichEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkTest {
    /**
     * Restarted for each test, so data written by one test, such as new works or favourites, does
     * not reach the next.
     */
    private ApiServer server;
    /**
     * The launcher activity. Logins go through it, and it hosts the drawer and the works square.
     */
    private ActionBarBaseActivity home;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        // the submit screen keeps inserted pictures on the device's storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Cast so the tests can reach app and its mEngine, which ActionBarBaseActivity exposes.
        home = (ActionBarBaseActivity) TestSupport.startLauncher();
    }

    /** The drawer's works tab ("作品", row 1). */
    private void openSquare() {
        // The drawer's menu is the ListFragment in the left menu container.
        ListFragment menu = (ListFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.id_left_menu_container);
        ListView list = menu.getListView();
        // getChildAt(1) assumes the list has already laid out its rows, which setup() on the
        // launcher has done.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
    }

    /** Starts the activity the screen asked for, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent the screen started and checks its target class. It then builds that
        // class with the same intent and runs it to resumed, as the system would on a real start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A work's page, opened by its plugin name as the grids, banners and lists do. */
    private WorkPageActivity openWork(int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("homeworkId", id);
        // The works grids, banners and lists open a work through this plugin name, with the work's
        // id under "homeworkId".
        home.app.mEngine.runNormalPluginWithBundle("WorkPageActivity", home, bundle);
        WorkPageActivity page = next(home, WorkPageActivity.class);
        // The work's title is filled only after its data arrives, so a non-empty title means the
        // page has loaded.
        TestSupport.waitUntil("work " + id, () -> ((TextView) page.findViewById(R.id.work_info_title)).length() > 0);
        return page;
    }

    /**
     * Unlike TestSupport.findText, this one ignores isShown. It also finds views that are hidden
     * or on banner pages not on screen, and returns the first match in depth-first order.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int drawableOf(ImageView view) {
        // Robolectric records the resource a drawable was made from, so the favourite heart's
        // state is compared by resource id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private boolean sent(String path) {
        // Log lines begin with the request path and a space. The space stops "Homework/discuss"
        // from matching a longer path such as "Homework/discussList".
        return server.log.stream().anyMatch(l -> l.startsWith(path + " "));
    }

    @Test
    public void worksSquareShowsNewestWorksPagedAndItsBannerOpensAWork() {
        openSquare();
        TestSupport.waitUntil("the newest work", () -> TestSupport.screenShows(home, "故事里的商业"));
        RecyclerView grid = home.findViewById(R.id.square_work);
        // The first page holds 10 works.
        assertEquals(10, grid.getAdapter().getItemCount());

        BGARefreshLayout refresh = home.findViewById(R.id.rl_modulename_refresh);
        refresh.beginLoadingMore();
        // The second page brings the count to 12, so it has 2 works. Having fewer than a full page
        // marks it as the last.
        TestSupport.waitUntil("the second page", () -> grid.getAdapter().getItemCount() == 12);
        // the last page is known: no third request (once the footer has gone)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        refresh.beginLoadingMore();
        // With the last page known, the refresh layout refuses to load more and no request is
        // sent. The log then holds exactly the 2 list requests.
        assertFalse(refresh.isLoadingMore());
        assertEquals(2, server.log.stream().filter(l -> l.startsWith("Homework/getHomeworkList ")).count());

        // The banner title may sit on a page not on screen, so this search ignores visibility.
        TestSupport.waitUntil("the banner", () -> findText(home.getWindow().getDecorView(), "本周之星：我的柠檬水小摊") != null);
        // The title's grandparent is the banner page, and that page's first child takes the click
        // that opens the work.
        View bannerTitle = findText(home.getWindow().getDecorView(), "本周之星：我的柠檬水小摊");
        ((ViewGroup) bannerTitle.getParent().getParent()).getChildAt(0).performClick();
        WorkPageActivity page = next(home, WorkPageActivity.class);
        TestSupport.waitUntil("the banner's work", () -> TestSupport.screenShows(page, "我的柠檬水小摊"));
    }

    @Test
    public void workPageShowsTheTutorsReviewToItsAuthorOnly() {
        WorkPageActivity anonymous = openWork(1);
        assertTrue(TestSupport.screenShows(anonymous, "少儿商业启蒙"));
        assertTrue(TestSupport.screenShows(anonymous, "xiaoming"));
        // Without a login the tutor's review block stays hidden.
        assertEquals(View.GONE, anonymous.findViewById(R.id.comment_show).getVisibility());
        // The review is not even requested for anonymous users.
        assertFalse(sent("Homework/getHomeworkCommentById"));

        // Logging in as the work's author makes its page fetch and show the tutor's review.
        TestSupport.login(home, "13800000001", "123456");
        WorkPageActivity author = openWork(1);
        TestSupport.waitUntil("the review", () -> TestSupport.screenShows(author, "少年商学院点评导师组"));
        assertTrue(TestSupport.screenShows(author, "导师点评"));
        assertTrue(TestSupport.screenShows(author, "招牌设计很吸引人"));
        assertTrue(TestSupport.screenShows(author, "2026年01月02日"));
        // The rating bar shows the review's score; 0.01 allows for float rounding.
        assertEquals(4.5f, ((RatingBar) author.findViewById(R.id.work_rating_bar)).getRating(), 0.01);
        // a reviewed work can't be edited any more
        assertEquals(View.GONE, author.findViewById(R.id.edit_work_btn).getVisibility());

        // Sharing starts a chooser, and the actual send intent travels inside it as EXTRA_INTENT.
        author.findViewById(R.id.work_share).performClick();
        Intent send = shadowOf(author).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the server host plus the work's web path, so it follows
        // whichever host the app is pointed at.
        assertEquals("这是我在少年商学院的课程作品《我的柠檬水小摊》，赶紧来围观吧！ " + server.host + "/course/homework/1",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouriteAWorkAndTakeItBack() {
        WorkPageActivity page = openWork(5);
        // Without a login, the favourite button sends the user to the login screen instead of
        // calling the server.
        page.findViewById(R.id.work_favorite).performClick();
        assertEquals("com.mitarel.quketang.ui.common.LoginActivity",
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // The login comes after the page was opened, so the page checks for a user at click time,
        // not at load time.
        TestSupport.login(home, "13800000001", "123456");
        ImageView heart = page.findViewById(R.id.work_favorite_img);
        page.findViewById(R.id.work_favorite).performClick();
        // The heart turns red only after the server answers.
        TestSupport.waitUntil("the favourite", () -> drawableOf(heart) == R.drawable.qu_favorite_red_heart_sel);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The server's favourites array now holds a record pairing user 1 with work 5.
        assertTrue(server.array("work", "workFavorites").toString().contains("{\"userId\":1,\"homeworkId\":5}"));
        // the state is kept: the page opened again shows it
        assertEquals(R.drawable.qu_favorite_red_heart_sel, drawableOf(openWork(5).findViewById(R.id.work_favorite_img)));

        // A second click on the same page takes the favourite back, and the heart returns to its
        // unselected drawable.
        page.findViewById(R.id.work_favorite).performClick();
        TestSupport.waitUntil("the favourite taken back", () -> drawableOf(heart) == R.drawable.qu_work_favorite_btn_sel);
        assertFalse(server.array("work", "workFavorites").toString().contains("\"homeworkId\":5}"));
    }

    /** The row of the comment in the list. */
    private static View row(WorkDiscussActivity discuss, String content) {
        // Only rows the RecyclerView has attached are searched. A comment scrolled off or not yet
        // bound gives null.
        RecyclerView list = discuss.findViewById(R.id.work_discuss_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.work_discuss_content);
            if (content.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void send(WorkDiscussActivity discuss, String text) {
        ((EditText) discuss.findViewById(R.id.work_discuss_edit)).setText(text);
        // Submitting sends what the edit box holds, or replies to the comment chosen by its option
        // button.
        discuss.findViewById(R.id.work_discuss_submit).performClick();
    }

    @Test
    public void commentReplyAndDeleteOwnComment() {
        TestSupport.login(home, "13800000001", "123456");
        WorkPageActivity page = openWork(1);
        // The work page shows its comment count, 2 here.
        assertTrue(TestSupport.screenShows(page, "2"));
        page.findViewById(R.id.work_comment).performClick();
        WorkDiscussActivity discuss = next(page, WorkDiscussActivity.class);
        TestSupport.waitUntil("the comments", () -> TestSupport.screenShows(discuss, "谢谢，欢迎来买！"));
        assertEquals("2条评论", discuss.getTitle().toString());
        // another's comment can be replied to, not deleted
        assertTrue(TestSupport.visibleTexts(row(discuss, "招牌设计得很用心。")).contains("回复"));

        // An empty comment is refused locally with a toast, and no discuss request reaches the
        // server.
        send(discuss, "");
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
        assertFalse(sent("Homework/discuss"));

        send(discuss, "我也开了一个小摊");
        TestSupport.waitUntil("the new comment", () -> row(discuss, "我也开了一个小摊") != null);
        assertEquals("3条评论", discuss.getTitle().toString());
        // On the user's own comment, the option button offers deletion.
        assertTrue(TestSupport.visibleTexts(row(discuss, "我也开了一个小摊")).contains("删除"));

        // On another user's comment, the option button picks it as the target, so the next send
        // becomes a reply.
        row(discuss, "招牌设计得很用心。").findViewById(R.id.work_discuss_option).performClick();
        send(discuss, "谢谢老师");
        TestSupport.waitUntil("the reply", () -> row(discuss, "招牌设计得很用心。") != null
                && TestSupport.visibleTexts(row(discuss, "招牌设计得很用心。")).contains("谢谢老师"));
        // A reply shows under its comment but does not change the count in the title.
        assertEquals("3条评论", discuss.getTitle().toString());

        // On the user's own comment, the option button deletes it.
        row(discuss, "我也开了一个小摊").findViewById(R.id.work_discuss_option).performClick();
        TestSupport.waitUntil("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast())
                && row(discuss, "招牌设计得很用心。") != null && row(discuss, "我也开了一个小摊") == null);
        assertEquals("2条评论", discuss.getTitle().toString());
        // The server's count for work 1 is back to 2, so the delete reached the server and not
        // just the list.
        assertEquals(2, ApiServer.find(server.array("work", "works"), "id", 1).get("discussionCount").getAsInt());
    }

    /** A picture of the device's gallery. */
    private static File picture(String name) throws Exception {
        // Each call copies the server's work1.png into the app's files folder under the given
        // name. REPLACE_EXISTING lets a name such as cover.png be reused.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.copy(new File("stubs/server/files/work1.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** Answers the screen's last request for a result (a picker) with the picture. */
    private static ShadowActivity.IntentForResult answer(Activity activity, File picture) {
        // Takes the pending for-result request and delivers RESULT_OK with the file's Uri as data,
        // as a gallery picker would.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return request;
    }

    /** What the editor's page script reports of its content after an edit. */
    private static void editorReports(Activity activity, String html) {
        RichEditor editor = activity.findViewById(R.id.editor);
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + Uri.encode(html));
    }

    /** The submit screen of a challenge for 小明, as the challenge opens it, with a cover picked and cropped. */
    private HomeworkSubmitActivity newWorkWithCover(int challengeId) throws Exception {
        // Submitting needs a user, so the helper logs in first.
        TestSupport.login(home, "13800000001", "123456");
        Intent intent = new Intent(home, HomeworkSubmitActivity.class);
        intent.putExtra("challengeId", challengeId);
        intent.putExtra("challengeTitle", "挑战" + challengeId);
        HomeworkSubmitActivity submit = Robolectric.buildActivity(HomeworkSubmitActivity.class, intent).setup().get();
        // Tapping the cover placeholder asks for a picture.
        submit.findViewById(R.id.default_work_text).performClick();
        answer(submit, picture("cover.png"));
        // A picked cover is sent on to cropping, which is the next request for a result.
        ShadowActivity.IntentForResult crop = shadowOf(submit).getNextStartedActivityForResult();
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop screen writes to the Uri given as EXTRA_OUTPUT, so the picture is copied there
        // before the crop's result is delivered.
        Files.copy(picture("cover.png").toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(submit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        return submit;
    }

    private JsonObject lastWork() {
        // New works are appended to the works array, so its last element is the one just saved.
        return server.array("work", "works").get(server.array("work", "works").size() - 1).getAsJsonObject();
    }

    /** The submit screen's picture folder, emptied; fixed when its class is first used (maybe by an earlier test). */
    private static File pictureFolder() throws Exception {
        // The folder path is a private static field, set once when the class is first used, so it
        // is read by reflection.
        Field folder = HomeworkSubmitActivity.class.getDeclaredField("QUKETI_SDCARD_DIR");
        folder.setAccessible(true);
        File pictures = new File((String) folder.get(null));
        // mkdirs makes sure the folder exists, so listFiles returns an array and not null.
        pictures.mkdirs();
        // Emptied, so that later listFiles calls see only the pictures this test inserts.
        for (File old : pictures.listFiles()) {
            old.delete();
        }
        // Points ImageFactory's temporary files at the same folder.
        ImageFactory.initTempDir(pictures.getPath());
        return pictures;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void submitAWorkWithTwoImagesThenItIsInTheSquare() throws Exception {
        HomeworkSubmitActivity submit = newWorkWithCover(1);
        // The default title joins the challenge title passed in the intent to the user's name.
        assertEquals("挑战1_xiaoming", ((EditText) submit.findViewById(R.id.homework_title)).getText().toString());
        File pictures = pictureFolder();
        for (String name : new String[]{"one.png", "two.png"}) {
            submit.findViewById(R.id.insert_img_btn).performClick();
            answer(submit, picture(name));
            // a picture is named by the second it is inserted; a user takes longer than that
            long second = System.currentTimeMillis() / 1000;
            TestSupport.waitUntil("the next second", () -> System.currentTimeMillis() / 1000 > second);
        }
        File[] inserted = pictures.listFiles();
        // Pictures are named by the second they were inserted, so sorting by name puts them in
        // insertion order: inserted[0] is one.png.
        Arrays.sort(inserted);
        // The content cites the local picture files. Submitting must upload them and put server
        // URLs in their place.
        editorReports(submit, "<p>我的柠檬水</p><img src=\"" + inserted[0] + "\" alt=\"worksimg\"><img src=\""
                + inserted[1] + "\" alt=\"worksimg\">");
        submit.findViewById(R.id.submit_homework_btn).performClick();
        TestSupport.waitUntil("the upload", submit::isFinishing);

        // The submit screen returns 104 as its result code after a saved work, here and after an
        // edit.
        assertEquals(104, shadowOf(submit).getResultCode());
        assertEquals("normal", shadowOf(submit).getResultIntent().getStringExtra("workStatus"));
        JsonObject work = lastWork();
        assertEquals(work.get("id").getAsInt(), shadowOf(submit).getResultIntent().getIntExtra("homeworkId", 0));
        String content = work.get("content").getAsString();
        // The saved content keeps the text. Each picture is rewritten as an img with single
        // quotes, an uploaded URL and no alt.
        assertTrue(content, content.matches("<p>我的柠檬水</p><img src='http://[^']+/files/uploads/[^']+'>"
                + "<img src='http://[^']+/files/uploads/[^']+'>"));
        // One upload request per inserted picture: 2.
        assertEquals(2, server.log.stream().filter(l -> l.startsWith("Homework/uploadHomeworkImg ")).count());

        openSquare();
        // The new work's default title appears in the square.
        TestSupport.waitUntil("the new work in the square", () -> TestSupport.screenShows(home, "挑战1_xiaoming"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureTooDetailedForTheSizeLimitIsSavedAtTheLowestQuality() throws Exception {
        // black and white dots at random: over 512 KB as a JPEG even at quality 10
        Random random = new Random(1);
        // Seed 1 makes the random picture the same on every run.
        int[] dots = new int[2000 * 2000];
        for (int i = 0; i < dots.length; i++) {
            dots[i] = random.nextBoolean() ? Color.BLACK : Color.WHITE;
        }
        Bitmap picture = Bitmap.createBitmap(dots, 2000, 2000, Bitmap.Config.ARGB_8888);
        File file = File.createTempFile("picture", ".jpg");
        // Compression runs on a daemon thread joined for at most 60 s. A compression that never
        // ends fails with "still compressing" instead of hanging the run.
        Thread compressing = new Thread(() -> ImageFactory.compressBmpToFile(picture, file));
        compressing.setDaemon(true);
        compressing.start();
        compressing.join(60000);
        assertFalse("still compressing", compressing.isAlive());
        // The file is still over 512 KB, so compressBmpToFile wrote the picture at its lowest
        // quality rather than looping further.
        assertTrue(file.length() > 512 * 1024);
        // Even with a limit of 1, compressAndGenImage still writes a file of more than 1024 bytes.
        new ImageFactory().compressAndGenImage(picture, file.getPath(), 1);
        assertTrue(file.length() > 1024);
    }

    @Test
    public void aGalleryPictureGivesItsFilePath() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "42.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting into the media store gives a content Uri under EXTERNAL_CONTENT_URI.
        Uri picture = home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // the media store's own Uri, not a document's
        String path = ImageFactory.getRealPathFromUri(home, picture);
        // The path resolves to a file named after the display name under a Pictures folder.
        assertTrue(path, path.matches("/.*/Pictures/42[^/]*\\.jpg"));
    }

    @Test
    public void aWorkForANewChallengeCountsOnTheMineTabAtTheNextLogin() throws Exception {
        // The count is read at a login before the work is submitted.
        String before = MineTest.text(MineTest.openMineTabAs("13800000001"), R.id.mine_works_count);
        // Challenge 4 is used as the new challenge whose work the Mine tab counts.
        HomeworkSubmitActivity submit = newWorkWithCover(4);
        editorReports(submit, "<p>和妈妈聊了零花钱</p>");
        submit.findViewById(R.id.submit_homework_btn).performClick();
        TestSupport.waitUntil("the work handed in", submit::isFinishing);
        String after = MineTest.text(MineTest.openMineTabAs("13800000001"), R.id.mine_works_count);
        // At the next login the Mine tab counts the new work, one more than before.
        assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(after));
    }

    @Test
    public void saveADraftOnlyItsAuthorSees() throws Exception {
        HomeworkSubmitActivity submit = newWorkWithCover(1);
        editorReports(submit, "<p>还没写完</p>");
        submit.findViewById(R.id.savedraft_homework_btn).performClick();
        TestSupport.waitUntil("the draft saved", submit::isFinishing);
        // Saving a draft returns "draft" as the status.
        assertEquals("draft", shadowOf(submit).getResultIntent().getStringExtra("workStatus"));
        int id = lastWork().get("id").getAsInt();
        // The app also caches the status under "workStatus_" plus the work's id.
        assertEquals("draft", EdusohoApp.getCacheMap().get("workStatus_" + id));

        WorkPageActivity page = openWork(id);
        // A draft's page hides the bottom bar.
        assertEquals(View.GONE, page.findViewById(R.id.course_bottom_bar).getVisibility());
        openSquare();
        // Waiting for a known work first makes sure the square has loaded, so the draft's absence
        // is not just an empty screen.
        TestSupport.waitUntil("the square", () -> TestSupport.screenShows(home, "故事里的商业"));
        assertFalse(TestSupport.screenShows(home, "挑战1_xiaoming"));
    }

    @Test
    public void submitRefusesAnEmptyTitleNoCoverOrNoContent() throws Exception {
        HomeworkSubmitActivity submit = newWorkWithCover(1);
        EditText title = submit.findViewById(R.id.homework_title);
        title.setText("");
        submit.findViewById(R.id.submit_homework_btn).performClick();
        assertEquals("请输入作品标题", ShadowToast.getTextOfLatestToast());

        title.setText("我的作品");
        submit.findViewById(R.id.submit_homework_btn).performClick();
        // The editor never reported any content, so it counts as empty.
        assertEquals("请填写作品内容", ShadowToast.getTextOfLatestToast());

        Intent intent = new Intent(home, HomeworkSubmitActivity.class).putExtra("challengeId", 1).putExtra("challengeTitle", "挑战1");
        // A screen built without picking a cover.
        HomeworkSubmitActivity noCover = Robolectric.buildActivity(HomeworkSubmitActivity.class, intent).setup().get();
        editorReports(noCover, "<p>内容</p>");
        // Saving a draft checks for a cover as submitting does.
        noCover.findViewById(R.id.savedraft_homework_btn).performClick();
        assertEquals("请上传作品封面图片", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts sent the content to the server.
        assertFalse(sent("Homework/uploadHomeworkContent"));
    }

    @Test
    public void aSubmitWithoutNetworkCanBeTriedAgain() throws Exception {
        HomeworkSubmitActivity submit = newWorkWithCover(1);
        editorReports(submit, "<p>我的柠檬水</p>");
        // With the server stopped, the requests fail as they would with no network.
        TestSupport.stopServer();
        View button = submit.findViewById(R.id.submit_homework_btn);
        button.performClick();
        // The button is enabled again once the failure arrives.
        TestSupport.waitUntil("the failure", button::isEnabled);
        assertTrue(submit.findViewById(R.id.homework_title).isEnabled());
        assertTrue(submit.findViewById(R.id.insert_img_btn).isEnabled());
        // The title and insert button are usable again and the screen stays open, so the user can
        // try again.
        assertFalse(submit.isFinishing());
    }

    @Test
    public void editOwnWorkFromItsPage() {
        TestSupport.login(home, "13800000001", "123456");
        WorkPageActivity page = openWork(9);
        page.findViewById(R.id.edit_work_btn).performClick();
        // The edit screen is started for a result, and that result later tells the page to reload.
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        HomeworkSubmitActivity submit = Robolectric.buildActivity(HomeworkSubmitActivity.class, edit.intent).setup().get();
        EditText title = submit.findViewById(R.id.homework_title);
        // The work's data arrives after setup, so the test waits for the title to fill.
        TestSupport.waitUntil("the work to edit", () -> title.length() > 0);
        assertEquals("周末市场观察", title.getText().toString());
        // a published work can only be published again
        assertEquals(View.GONE, submit.findViewById(R.id.savedraft_homework_btn).getVisibility());

        title.setText("周末市场观察（第二版）");
        submit.findViewById(R.id.submit_homework_btn).performClick();
        TestSupport.waitUntil("the edit saved", submit::isFinishing);
        // Hands the submit screen's result to the work page, as the system would when the edit
        // screen closes.
        shadowOf(page).receiveResult(edit.intent, shadowOf(submit).getResultCode(), shadowOf(submit).getResultIntent());
        TestSupport.waitUntil("the page reloaded", () -> TestSupport.screenShows(page, "周末市场观察（第二版）"));
        JsonObject work = ApiServer.find(server.array("work", "works"), "id", 9);
        // Only the title changed; content and cover stay as the server held them.
        assertEquals("<p>周末市场观察：这是我完成挑战的作品。</p>", work.get("content").getAsString());
        assertEquals("{host}/files/work3.png".replace("{host}", server.host), work.get("cover").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editingAWorkKeepsItsPictureAndUploadsTheAddedOne() throws Exception {
        // Content citing a picture already on the server.
        String kept = "<p>周末市场</p><img src='" + server.host + "/files/work3.png'>";
        // The server's copy of work 9 is changed before the page opens, so the edit screen loads
        // this content.
        ApiServer.find(server.array("work", "works"), "id", 9).addProperty("content", kept);
        TestSupport.login(home, "13800000001", "123456");
        WorkPageActivity page = openWork(9);
        page.findViewById(R.id.edit_work_btn).performClick();
        HomeworkSubmitActivity submit = Robolectric.buildActivity(HomeworkSubmitActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        TestSupport.waitUntil("the work to edit", () -> ((EditText) submit.findViewById(R.id.homework_title)).length() > 0);
        File pictures = pictureFolder();
        submit.findViewById(R.id.insert_img_btn).performClick();
        answer(submit, picture("one.png"));
        // The editor reports double quotes and an alt, as its HTML would hold them. The kept
        // picture points to the server and the added one to a local file.
        editorReports(submit, kept.replace('\'', '"') + "<img src=\"" + pictures.listFiles()[0] + "\" alt=\"worksimg\">");
        submit.findViewById(R.id.submit_homework_btn).performClick();
        TestSupport.waitUntil("the edit saved", submit::isFinishing);

        assertEquals(104, shadowOf(submit).getResultCode());
        String content = ApiServer.find(server.array("work", "works"), "id", 9).get("content").getAsString();
        // The kept part comes back unchanged, followed by one newly uploaded picture.
        assertTrue(content, content.matches(Pattern.quote(kept) + "<img src='http://[^']+/files/uploads/[^']+'>"));
    }
}

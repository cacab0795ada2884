/*
 * Tests the profile page, the editors it opens and another user's page under Robolectric against
 * an in-memory ApiServer. openProfile logs in through MineTest, opens the profile from the Mine
 * tab header and keeps its ActivityController. edit pauses the profile before starting an editor,
 * and shows resumes it before reading a field, as happens around a return from an editor. Editors
 * save through the server, and tests check the user's JSON record and the shown text; for failures
 * they check the toast, the re-enabled save button and whether a dialog is still showing. The
 * avatar tests write a photo to external storage, register a media provider and feed camera and
 * crop results back with receiveResult.
 */
package com.mitarel.quketang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitarel.quketang.model.User.Author;
import com.mitarel.quketang.stub.ApiServer;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.common.FragmentPageActivity;
import com.mitarel.quketang.ui.common.QKTFragmentPageActivity;
import com.mitarel.quketang.ui.course.IndexTabActivity;
import com.mitarel.quketang.ui.user.ProfileActivity;
import com.mitarel.quketang.ui.user.UserPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Random;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing the profile (ProfileFragment, ProfileActivity) and another user's page. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Recreated for each test by setUp; user() reads user 1's record from it.
     */
    private ApiServer server;
    /**
     * Kept so that tests can check whether a change also reaches the Mine tab's header.
     */
    private IndexTabActivity mine;
    /**
     * Set by openProfile; edit and shows need openProfile to have run first.
     */
    private ActivityController<FragmentPageActivity> profile;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
        ((JsonObject) server.data.get("course").get("app")).addProperty("androidVersion", "1.8.3");
    }

    /** Logs in, opens the Mine tab and, from its header, the profile. */
    private Activity openProfile() throws Exception {
        mine = MineTest.openMineTabAs("13800000001");
        Intent intent = MineTest.click(mine, R.id.mine_login_profile);
        // The fragment extra names the page that FragmentPageActivity hosts.
        assertEquals("ProfileFragment", intent.getStringExtra("fragment"));
        profile = Robolectric.buildActivity(FragmentPageActivity.class, intent).setup();
        return profile.get();
    }

    /** Clicks a row of the profile and starts the editor it asks for. */
    private ProfileActivity edit(int row) throws Exception {
        // Pausing requires the profile to be resumed, which is why a test that opens a second
        // editor resumes the profile in between.
        profile.pause();
        return MineTest.start(MineTest.click(profile.get(), row));
    }

    private String shows(int id) {
        // Resuming lets the profile show saved values before the field's text is read.
        profile.resume();
        return ((TextView) profile.get().findViewById(id)).getText().toString();
    }

    private JsonObject user() {
        return server.user(1);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static boolean spinning() {
        // Any dialog still showing, such as a saving progress dialog, counts as spinning.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * The profile shows the user's fields, with a prompt in place of each unset one. Saving a new
     * real name returns result code 200 and updates the server record, the Mine tab's name line
     * and the profile field.
     */
    @Test
    public void theProfileShowsTheUserAndANewChildNameReachesTheMineTab() throws Exception {
        Activity page = openProfile();
        for (String text : new String[]{"编辑个人资料", "小明", "王小明", "男", "三年级", "北京", "爱学习的小明", "点击设置"}) {
            assertTrue(text, TestSupport.screenShows(page, text));
        }
        ProfileActivity editor = edit(R.id.profile_info_truename_layout);
        assertEquals("王小明", ((EditText) editor.findViewById(R.id.profile_info_textview_edit)).getText().toString());
        type(editor, R.id.profile_info_textview_edit, "王大明");
        editor.findViewById(R.id.profile_info_textview_button).performClick();
        TestSupport.waitUntil("the save", editor::isFinishing);
        assertEquals(200, shadowOf(editor).getResultCode());
        assertEquals("王大明", user().get("truename").getAsString());
        assertEquals("王大明", ((TextView) mine.findViewById(R.id.mine_login_nickname)).getText().toString());
        assertEquals("王大明", shows(R.id.profile_info_truename_show));
    }

    /**
     * A nickname made only of spaces is refused locally with a toast and sends no settingProfile
     * request; a real nickname is then saved and shown.
     */
    @Test
    public void aBlankNicknameIsRefusedAndANewOneIsSaved() throws Exception {
        openProfile();
        ProfileActivity editor = edit(R.id.profile_info_nickname_layout);
        type(editor, R.id.profile_info_textview_edit, "   ");
        editor.findViewById(R.id.profile_info_textview_button).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(server.log.stream().anyMatch(l -> l.startsWith("My/settingProfile")));

        type(editor, R.id.profile_info_textview_edit, "明明");
        editor.findViewById(R.id.profile_info_textview_button).performClick();
        TestSupport.waitUntil("the save", editor::isFinishing);
        assertEquals("明明", user().get("nickname").getAsString());
        assertEquals("明明", shows(R.id.profile_info_nickname_show));
    }

    /**
     * Gender and grade are chosen from list dialogs: item 1 gives female and item 5 grade five.
     * The birthday comes from a date picker, is stored in seconds and is shown as year-month.
     */
    @Test
    public void genderGradeAndBirthdayArePickedInDialogs() throws Exception {
        Activity page = openProfile();
        page.findViewById(R.id.profile_info_sex_layout).performClick();
        pick(ShadowAlertDialog.getLatestAlertDialog(), 1);
        TestSupport.waitUntil("the gender", () -> user().get("gender").getAsString().equals("female"));
        TestSupport.waitUntil("女 shown", () -> shows(R.id.profile_info_sex_show).equals("女"));

        page.findViewById(R.id.profile_info_grade_layout).performClick();
        pick(ShadowAlertDialog.getLatestAlertDialog(), 5);
        TestSupport.waitUntil("the grade", () -> user().get("grade").getAsInt() == 5);
        TestSupport.waitUntil("五年级 shown", () -> shows(R.id.profile_info_grade_show).equals("五年级"));

        page.findViewById(R.id.profile_info_birthday_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 is June, and the date set is 1 June 2016.
        picker.getDatePicker().updateDate(2016, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Midnight on 1 June 2016 in the default time zone, in seconds since the epoch; because
        // day 1 was picked, this is the same instant.
        long june2016 = new SimpleDateFormat("yyyy-MM").parse("2016-6").getTime() / 1000;
        TestSupport.waitUntil("the birthday", () -> user().get("birthday").getAsLong() == june2016);
        TestSupport.waitUntil("2016-06 shown", () -> shows(R.id.profile_info_birthday_show).equals("2016-06"));
    }

    private static void pick(AlertDialog dialog, int item) {
        ListView list = dialog.getListView();
        // The item's view, position and id are passed so that the dialog's listener receives item
        // as the chosen index.
        list.performItemClick(list.getChildAt(item), item, item);
    }

    /**
     * The province list has 34 entries, with Guangdong at index 19. Tapping it finishes that
     * screen and opens a second ProfileActivity that lists its 5 cities, Guangzhou first. Tapping
     * the city saves it and closes the screen.
     */
    @Test
    public void theCityIsPickedFromAProvincesCities() throws Exception {
        openProfile();
        ProfileActivity provinces = edit(R.id.profile_info_city_layout);
        ListView list = provinces.findViewById(R.id.profile_info_city_province);
        assertEquals(34, list.getAdapter().getCount());
        // The row is built straight from the adapter, so the test does not depend on which rows
        // the ListView has laid out.
        View guangdong = list.getAdapter().getView(19, null, list);
        assertEquals("广东", ((TextView) guangdong).getText().toString());
        guangdong.performClick();
        assertTrue(provinces.isFinishing());

        // The cities screen is the next activity that the provinces screen started.
        ProfileActivity cities = MineTest.start(shadowOf(provinces).getNextStartedActivity());
        assertTrue(TestSupport.screenShows(cities, "广东"));
        ListView cityList = cities.findViewById(R.id.profile_info_city_province);
        View guangzhou = cityList.getAdapter().getView(0, null, cityList);
        assertEquals("广州", ((TextView) guangzhou).getText().toString());
        assertEquals(5, cityList.getAdapter().getCount());
        guangzhou.performClick();
        TestSupport.waitUntil("the city", cities::isFinishing);
        assertEquals("广州", user().get("city").getAsString());
        assertEquals("广州", shows(R.id.profile_info_city_show));
    }

    /**
     * An email with nothing after the @ is refused with a toast. A valid one saves the name,
     * address and email into varcharField1 to varcharField3, and the profile shows the address
     * followed by the name in brackets.
     */
    @Test
    public void theAddressNeedsAValidEmail() throws Exception {
        openProfile();
        ProfileActivity editor = edit(R.id.profile_info_address_layout);
        type(editor, R.id.profile_info_post_name, "王妈妈");
        type(editor, R.id.profile_info_post_address, "北京市海淀区1号");
        type(editor, R.id.profile_info_post_email, "mama@");
        editor.findViewById(R.id.profile_info_textview_button).performClick();
        assertEquals("请输入正确格式的邮件地址", ShadowToast.getTextOfLatestToast());

        type(editor, R.id.profile_info_post_email, "mama@example.com");
        editor.findViewById(R.id.profile_info_textview_button).performClick();
        TestSupport.waitUntil("the address", editor::isFinishing);
        assertEquals("王妈妈", user().get("varcharField1").getAsString());
        assertEquals("北京市海淀区1号", user().get("varcharField2").getAsString());
        assertEquals("mama@example.com", user().get("varcharField3").getAsString());
        assertEquals("北京市海淀区1号(王妈妈)", shows(R.id.profile_info_address_show));
    }

    /**
     * Two editors are opened before the server stops; each failed save must re-enable its own
     * button and leave no dialog showing.
     */
    @Test
    public void aSaveWithoutNetworkTakesItsSpinnerAway() throws Exception {
        openProfile();
        ProfileActivity nickname = edit(R.id.profile_info_nickname_layout);
        // edit pauses the profile, so the profile is resumed before the second editor is opened.
        profile.resume();
        ProfileActivity address = edit(R.id.profile_info_address_layout);
        type(address, R.id.profile_info_post_name, "王妈妈");
        type(address, R.id.profile_info_post_address, "北京市海淀区1号");
        type(address, R.id.profile_info_post_email, "mama@example.com");
        TestSupport.stopServer();
        for (ProfileActivity editor : new ProfileActivity[]{nickname, address}) {
            View save = editor.findViewById(R.id.profile_info_textview_button);
            save.performClick();
            // The test waits for the save button to be enabled again, which marks the failed save
            // as handled.
            TestSupport.waitUntil("the failure", save::isEnabled);
            assertFalse(spinning());
        }
    }

    /** A photo of the device's storage, over the 50 KB the picker asks for. */
    private static void writePhoto(File photo) throws Exception {
        photo.getParentFile().mkdirs();
        // Random pixels compress poorly as JPEG, so 600 × 400 of noise stays above the size the
        // picker needs, and the fixed seed 7 gives the same file on every run.
        BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 400; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ImageIO.write(image, "jpg", photo);
        photo.setLastModified(System.currentTimeMillis() - 60000);
    }

    /**
     * With a photo on storage, the grid shows the camera cell and the photo. Picking the photo
     * starts the cropper, whose result is fed back to start the upload. The upload's URL must lie
     * under the server's uploads with avatar1_ and be saved on both the server's user and the
     * app's login user. It must serve the same bytes as the portrait written locally, and the Mine
     * tab must show a picture 200 pixels wide.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAvatarIsPickedCroppedAndUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        writePhoto(new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg"));
        openProfile();
        ProfileActivity picker = edit(R.id.profile_info_head_layout);
        GridView grid = picker.findViewById(R.id.profile_info_head_photo);
        assertEquals(2, grid.getAdapter().getCount()); // the camera, then the photo
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.head_photo_img).performClick();

        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        View done = cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done);
        // done may not take effect on the first click, so it is clicked again on each poll until
        // the cropper finishes.
        TestSupport.waitUntil("the crop", () -> {
            if (!cropper.isFinishing()) {
                done.performClick();
            }
            return cropper.isFinishing();
        });
        // The cropper's result does not reach the picker by itself, so its code and data are
        // delivered by hand.
        shadowOf(picker).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        TestSupport.waitUntil("the upload", picker::isFinishing);

        String url = user().get("mediumAvatar").getAsString();
        assertTrue(url, url.startsWith(server.host + "/files/uploads/avatar1_"));
        assertEquals(url, picker.app.loginUser.mediumAvatar);
        File portrait = new File(Environment.getExternalStorageDirectory(), "MitaRelMitaRel_Portrait.jpg");
        // Reads the uploaded file back from the server over HTTP and compares it byte for byte
        // with the portrait on storage.
        try (java.io.InputStream in = new URL(url).openStream()) {
            assertArrayEquals(java.nio.file.Files.readAllBytes(portrait.toPath()), in.readAllBytes());
        }
        // the Mine tab shows the cropped picture at once
        Bitmap shown = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.mine_login_avatar)).getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
    }

    /** The device's media scanner, which Android asks before it hands a file to the camera. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Answers any call with a file Uri for the given path under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Reports the provider as loaded; the other operations do nothing and return null or
            // 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Without a photo only the camera cell is shown. Its click asks for an image capture with an
     * output Uri. Writing a photo there and returning RESULT_OK must start the cropper on that
     * same Uri.
     */
    @Test
    public void theCameraCellTakesAPhotoThatIsThenCropped() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaScanner under MediaStore.AUTHORITY, so media-store calls made while the
        // camera request is prepared reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        openProfile();
        ProfileActivity picker = edit(R.id.profile_info_head_layout);
        GridView grid = picker.findViewById(R.id.profile_info_head_photo);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.head_photo_img).performClick();

        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(new File(photo.getPath()));
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo, crop.getData());
    }

    /**
     * Covers three failures. A cancelled camera starts no crop, and a crop error leaves no
     * spinner. With the server stopped, a successful crop shows the spinner during the upload,
     * removes it once the upload fails and keeps the picker open.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noPhotoAFailedCropOrAFailedUploadLeavesNoCropNorSpinner() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        writePhoto(photo);
        openProfile();
        ProfileActivity picker = edit(R.id.profile_info_head_layout);
        GridView grid = picker.findViewById(R.id.profile_info_head_photo);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.head_photo_img).performClick();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // no crop started (the last start for a result is the picker's own)
        assertEquals(ProfileActivity.class.getName(), shadowOf(picker).getNextStartedActivityForResult().intent.getComponent().getClassName());

        grid.getAdapter().getView(1, null, grid).findViewById(R.id.head_photo_img).performClick();
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Crop.RESULT_ERROR is the crop library's error code; the empty intent carries no output.
        shadowOf(picker).receiveResult(crop, Crop.RESULT_ERROR, new Intent());
        assertFalse(spinning());

        TestSupport.stopServer();
        // The output Uri points at the photo on storage, so a successful crop leads straight to
        // the upload, which fails because the server is stopped.
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)));
        // Checked before any wait: the spinner must already be up right after the result arrives.
        assertTrue(spinning());
        TestSupport.waitUntil("the failed upload", () -> !spinning());
        assertFalse(picker.isFinishing());
    }

    /**
     * With the server's tokens cleared, the save is refused as not logged in. The editor stays
     * open, and neither the app's login user nor the server record changes.
     */
    @Test
    public void aRefusedSaveKeepsTheEditorOpenAndTheUserAsHeWas() throws Exception {
        openProfile();
        ProfileActivity editor = edit(R.id.profile_info_signature_layout);
        server.tokens.clear(); // the login has ended on the server
        type(editor, R.id.profile_info_textview_edit, "爱画画");
        View save = editor.findViewById(R.id.profile_info_textview_button);
        save.performClick();
        TestSupport.waitUntil("the refusal", save::isEnabled);
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals("爱学习的小明", editor.app.loginUser.signature);
        assertEquals("爱学习的小明", user().get("signature").getAsString());
    }

    private UserPageActivity openUserPage(ActionBarBaseActivity from, int userId) {
        // Turns the server's author JSON into an Author with the app's Gson; UserPageActivity
        // reads that object from the USER_DATA extra.
        Author author = from.gson.fromJson(server.author(userId), Author.class);
        // The plugin engine builds the intent and lets the lambda add the extra before starting
        // it.
        from.app.mEngine.runNormalPlugin("UserPageActivity", from, intent -> intent.putExtra(UserPageActivity.USER_DATA, author));
        return Robolectric.buildActivity(UserPageActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * For user 2 the page shows a message button. Its courses, medals and works rows open pages
     * for user 2 with the expected fragment, title, avatar URL or activity class.
     */
    @Test
    public void anotherUsersPageShowsThemAndLinksToTheirCoursesMedalsAndWorks() throws Exception {
        IndexTabActivity activity = MineTest.openMineTabAs("13800000001");
        UserPageActivity page = openUserPage(activity, 2);
        assertTrue(TestSupport.screenShows(page, "xiaohong的主页"));
        assertTrue(page.findViewById(R.id.user_page_message).isShown());

        Intent courses = MineTest.click(page, R.id.user_page_courses_layout);
        assertEquals("MyCourseTabFragment", courses.getStringExtra("fragment"));
        assertEquals(2, courses.getIntExtra("userId", 0));
        assertEquals("xiaohong的课程", courses.getStringExtra("title"));
        Intent medals = MineTest.click(page, R.id.user_page_medals_layout);
        assertEquals("UserMedalFragment", medals.getStringExtra("fragment"));
        assertEquals(server.host + "/files/avatar2.png", medals.getStringExtra("medal_user_avatar"));
        Intent works = MineTest.click(page, R.id.user_page_works_layout);
        assertEquals(QKTFragmentPageActivity.class.getName(), works.getComponent().getClassName());
        assertEquals(2, works.getIntExtra("userId", 0));
    }

    /**
     * On one's own page (user 1) the labels read as "my" pages, and the message button is hidden.
     */
    @Test
    public void ownPageHasMyLabelsAndNoMessageButton() throws Exception {
        UserPageActivity page = openUserPage(MineTest.openMineTabAs("13800000001"), 1);
        for (String text : new String[]{"我的主页", "我的课程", "我的作品", "我的收藏", "我的勋章"}) {
            assertTrue(text, TestSupport.screenShows(page, text));
        }
        assertFalse(page.findViewById(R.id.user_page_message).isShown());
    }

    /**
     * Built without any intent extra, the page has no user to show, so it finishes at once with an
     * error toast.
     */
    @Test
    public void aPageWithoutAUserCloses() {
        UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class).setup().get();
        assertTrue(page.isFinishing());
        assertEquals("数据加载错误，请重试", ShadowToast.getTextOfLatestToast());
    }
}

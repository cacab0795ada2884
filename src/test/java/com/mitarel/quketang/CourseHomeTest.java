/*
 * Robolectric tests that start the launcher through TestSupport, wait for texts the ApiServer
 * serves, and check the course home: the banner and premium grid, the other tabs, paged loading,
 * the update dialog and what shows after the server is stopped. Screen content arrives
 * asynchronously, so each test polls with TestSupport.waitUntil before it asserts. A test that
 * needs different server data changes it before launching. The two private helpers find the
 * premium fragment and its grid among the child fragments of the IndexTabFragment, and return null
 * until they exist.
 */
package com.mitarel.quketang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.mitarel.quketang.adapter.TopBannerAdapter;
import com.mitarel.quketang.model.TopBanner;
import com.mitarel.quketang.stub.ApiServer;
import com.mitarel.quketang.ui.course.IndexTabActivity;
import com.mitarel.quketang.ui.fragment.course.IndexTabFragment;
import com.mitarel.quketang.ui.fragment.course.PremiumCourseFragment;
import com.mitarel.quketang.ui.widget.QuGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseHomeTest {
    /**
     * Set anew before every test; tests read its request log and its JSON data, and may edit that
     * data.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
    }

    @Test
    public void startShowsTheServersBannerAndPremiumCourses() throws Exception {
        // startLauncher hands back the activity it started, which must be the course tab screen
        // here.
        Activity activity = TestSupport.startLauncher();
        assertTrue(activity instanceof IndexTabActivity);
        // The first course title shows only once the server has answered, so the test waits for it
        // before checking the banner caption.
        TestSupport.waitUntil("the first premium course", () -> TestSupport.screenShows(activity, "少儿商业启蒙"));
        assertTrue(TestSupport.screenShows(activity, "少儿商业启蒙 新一期开课"));
    }

    @Test
    public void theBannersCanBeSetAgainFromTheListTheyWereSetFrom() throws Exception {
        IndexTabActivity activity = (IndexTabActivity) TestSupport.startLauncher();
        TestSupport.waitUntil("the banner", () -> TestSupport.screenShows(activity, "少儿商业启蒙 新一期开课"));
        // The banner pager lives in the premium fragment's view, which is present once the banner
        // text has appeared.
        ViewPager banner = premiumFragment(activity).getView().findViewById(R.id.banner);
        TopBannerAdapter adapter = (TopBannerAdapter) banner.getAdapter();
        ArrayList<TopBanner> banners = new ArrayList<>(Arrays.asList(TopBanner.def()));
        // The adapter gets the same list object twice, with one more item added in between; its
        // count must follow the list to 2 rather than stay at the first 1.
        adapter.setItems(banners);
        banners.add(TopBanner.def());
        adapter.setItems(banners);
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void theExperienceAndOpenTabsShowTheirOwnCourses() throws Exception {
        Activity activity = TestSupport.startLauncher();
        // index_pager holds the tabs; moving it to item 1 must bring up the experience course,
        // checked below.
        ViewPager pager = activity.findViewById(R.id.index_pager);
        TestSupport.waitUntil("the open courses", () -> TestSupport.screenShows(activity, "家长公开课：如何培养财商"));
        pager.setCurrentItem(1);
        assertTrue(TestSupport.screenShows(activity, "体验课：商业小达人"));
        // The pager's second child view must not contain the open course title that the first wait
        // found on screen.
        assertFalse(TestSupport.visibleTexts(pager.getChildAt(1)).contains("家长公开课：如何培养财商"));
    }

    @Test
    public void aNewCourseTabInPlaceOfTheOldShowsItsOwnPages() throws Exception {
        IndexTabActivity activity = (IndexTabActivity) TestSupport.startLauncher();
        TestSupport.waitUntil("the course home", () -> TestSupport.screenShows(activity, "少儿商业启蒙"));
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The tab fragment is removed and a new one added under the same tag and container;
        // commitNow applies each change before the next line, so the new fragment has to load its
        // own pages again.
        fragments.beginTransaction().remove(fragments.findFragmentByTag("IndexTabFragment")).commitNow();
        fragments.beginTransaction().add(R.id.fragment_container, new IndexTabFragment(), "IndexTabFragment").commitNow();
        TestSupport.waitUntil("the course home again", () -> TestSupport.screenShows(activity, "少儿商业启蒙"));
    }

    @Test
    public void loadingMoreFetchesTheNextPageFromTheCursor() throws Exception {
        IndexTabActivity activity = (IndexTabActivity) TestSupport.startLauncher();
        // getStart is the grid's paging cursor and reads 10 after the first page; premiumGrid
        // returns null until the fragment and its view exist, so the wait can poll it.
        TestSupport.waitUntil("the first page", () -> premiumGrid(activity) != null && premiumGrid(activity).getStart() == 10);
        PremiumCourseFragment premium = premiumFragment(activity);
        // True means a load was started; the cursor must then move from 10 to 12, and the request
        // must carry exploreStart=10.
        assertTrue(premium.onBGARefreshLayoutBeginLoadingMore(null));
        TestSupport.waitUntil("the second page", () -> premiumGrid(activity).getStart() == 12);
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("Course/getPremiumCourses") && l.contains("exploreStart=10")));
        // the last page was short: no more loading
        assertFalse(premium.onBGARefreshLayoutBeginLoadingMore(null));
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedAndOpensItsDownload() throws Exception {
        Activity activity = TestSupport.startLauncher();
        // The update prompt is found through Robolectric's ShadowAlertDialog; its message is
        // compared exactly, with its two lines joined by a newline.
        TestSupport.waitUntil("the update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新增作品草稿\n优化视频播放", shadowOf(dialog).getMessage().toString());
        // The positive button must start an ACTION_VIEW intent whose data is the server host
        // followed by /download.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("the download", () -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent download = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.host + "/download", download.getDataString());
    }

    @Test
    public void noUpdateIsOfferedWhenTheServerHasThisVersion() throws Exception {
        ((JsonObject) server.data.get("course").get("app")).addProperty("androidVersion", "1.8.3");
        // The server's app version is set to 1.8.3 before this launch; once the home has loaded,
        // no dialog may have appeared.
        Activity activity = TestSupport.startLauncher();
        TestSupport.waitUntil("the course home", () -> TestSupport.screenShows(activity, "少儿商业启蒙"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withTheServerDownTheHomeShowsWhatItLastLoaded() throws Exception {
        Activity first = TestSupport.startLauncher();
        TestSupport.waitUntil("the course home", () -> TestSupport.screenShows(first, "少儿商业启蒙 新一期开课"));
        // The first launch fills the home from the server; it is finished and the server stopped,
        // so the second launch can show the banner and course only from what the first one kept.
        first.finish();
        TestSupport.stopServer();
        Activity activity = TestSupport.startLauncher();
        TestSupport.waitUntil("the cached banner", () -> TestSupport.screenShows(activity, "少儿商业启蒙 新一期开课"));
        assertTrue(TestSupport.screenShows(activity, "少儿商业启蒙"));
    }

    /**
     * Walks the child fragments of the fragment tagged IndexTabFragment and returns the first
     * whose class is exactly PremiumCourseFragment, so subclasses never match; null if none, and a
     * NullPointerException if the tagged fragment is absent.
     */
    private static PremiumCourseFragment premiumFragment(IndexTabActivity activity) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().findFragmentByTag("IndexTabFragment")
                .getChildFragmentManager().getFragments()) {
            if (f.getClass() == PremiumCourseFragment.class) {
                return (PremiumCourseFragment) f;
            }
        }
        return null;
    }

    /**
     * Null while the fragment or its view is missing; otherwise the grid with id
     * premium_course_list.
     */
    private static QuGridView premiumGrid(IndexTabActivity activity) {
        PremiumCourseFragment fragment = premiumFragment(activity);
        return fragment == null || fragment.getView() == null ? null
                : (QuGridView) fragment.getView().findViewById(R.id.premium_course_list);
    }
}

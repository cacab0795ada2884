/*
 * Drives the micro-video screens from the launcher's drawer through a tag's list to a video's
 * detail, and checks them against the data the fresh test API server holds. setUp opens the video
 * tab. openTag clicks a tag's tab and finds the current page's list through the tag
 * FragmentPagerAdapter gives its fragments. titles scrolls each card into view, because the
 * RecyclerView binds only visible cards. titlesWithTag reads the expected titles straight from the
 * server's data. The tests cover paging and refresh, card counts, and the detail's play and share
 * buttons.
 */
package com.mitarel.quketang;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitarel.quketang.stub.ApiServer;
import com.mitarel.quketang.ui.common.WebViewActivity;
import com.mitarel.quketang.ui.microvideo.MicroVideoDetailActivity;
import com.mitarel.quketang.ui.widget.QuGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J23 browse micro videos by tag, J24 open, play and share one: from the drawer's video tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MicroVideoTest {
    /**
     * Used both for the expected video data and for the request log.
     */
    private ApiServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        activity = (FragmentActivity) TestSupport.startLauncher();
        // The drawer's third row (nav_video_btn) shows the video tab.
        ListView menu = ((ListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.id_left_menu_container)).getListView();
        // Gets the row view from the adapter and clicks position 2, the third row.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, menu.getItemIdAtPosition(2));
        TestSupport.waitUntil("the video tab", () -> activity.findViewById(R.id.micro_video_pager) != null);
    }

    /** Clicks the tag's tab and returns its page's list once it has its first page. */
    private QuGridView openTag(String tag) {
        TestSupport.clickText(activity.findViewById(R.id.micro_video_tabs), tag);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.micro_video_pager);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pagerId>:<position>", so this
        // finds the fragment of the selected tab.
        View page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem()).getView();
        QuGridView list = (QuGridView) page.findViewById(R.id.micro_video_list);
        // Waits for the first page of results, so callers always get a filled list.
        TestSupport.waitUntil("the videos of " + tag, () -> list.getAdapter().getItemCount() > 0);
        return list;
    }


    /** The titles of the list's cards, each scrolled into view in turn. */
    private static List<String> titles(QuGridView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A final copy, because the lambda below cannot capture the loop variable.
            final int position = i;
            list.scrollToPosition(i);
            // Scrolling only asks for layout, so the test waits until the holder at that position
            // is bound.
            TestSupport.waitUntil("card " + i, () -> list.findViewHolderForAdapterPosition(position) != null);
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.micro_video_title)).getText().toString());
        }
        return titles;
    }

    private List<String> titlesWithTag(String tag) {
        List<String> titles = new ArrayList<>();
        server.array("video", "videos").forEach(v -> {
            // The tag is matched as a substring of the tags array's JSON text, and titles keep the
            // server's order.
            if (v.getAsJsonObject().getAsJsonArray("tags").toString().contains(tag)) {
                titles.add(v.getAsJsonObject().get("title").getAsString());
            }
        });
        return titles;
    }

    @Test
    public void aTagsTabShowsOnlyItsVideosPageByPage() {
        QuGridView list = openTag("科普");
        List<String> science = titlesWithTag("科普");
        // 12 videos carry the tag, and a page holds 10.
        assertEquals(12, science.size());
        assertEquals(science.subList(0, 10), titles(list));

        // Scrolled to the end, the list loads the second page of the tag and then stops: 20 > 12.
        BGARefreshLayout refresh = (BGARefreshLayout) list.getParent();
        // The second request starts at 10 and brings the last 2, so the list reaches 12.
        refresh.beginLoadingMore();
        TestSupport.waitUntil("the second page", () -> list.getAdapter().getItemCount() == 12);
        assertEquals(science, titles(list));
        assertTrue(server.log.stream().anyMatch(
                line -> line.startsWith("Quketang/explore") && line.contains("start=10") && line.contains("tag=科普")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the footer hides
        refresh.beginLoadingMore();
        // Two full pages would be 20 items but only 12 came, so the list has everything and a
        // further load-more does not start.
        assertFalse(refresh.isLoadingMore());

        // A pull to refresh replaces the list with the first page.
        refresh.beginRefreshing();
        // A refresh drops the second page and shows the first 10 again.
        TestSupport.waitUntil("the refresh", () -> list.getAdapter().getItemCount() == 10);
        assertEquals(science.subList(0, 10), titles(list));
    }

    @Test
    public void aCardShowsItsCountsOnlyWhenNotZero() {
        QuGridView list = openTag("商业");
        // 小摊主的一天: shared 5 times, a favourite of one user; 超市里的价格: neither.
        assertEquals(List.of("小摊主的一天", "5", "1"), TestSupport.visibleTexts(list.getChildAt(0)));
        list.scrollToPosition(1);
        TestSupport.waitUntil("card 1", () -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(List.of("超市里的价格"),
                TestSupport.visibleTexts(list.findViewHolderForAdapterPosition(1).itemView));
    }

    @Test
    public void aVideosDetailShowsPlaysAndSharesIt() throws Exception {
        QuGridView list = openTag("商业");
        list.getChildAt(0).performClick();
        // Robolectric records the started intent without starting the activity, so the detail is
        // built from it by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MicroVideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(MicroVideoDetailActivity.class, intent).setup().get();

        assertTrue(TestSupport.screenShows(detail, "小摊主的一天"));
        // The tag and the duration, separated by two spaces.
        assertTrue(TestSupport.screenShows(detail, "商业  3:00"));
        WebView content = (WebView) detail.findViewById(R.id.micro_video_content);
        // The detail's body goes through WebView.loadData, and its HTML must contain the title as
        // a paragraph.
        assertTrue(shadowOf(content).getLastLoadData().data.contains("<p>小摊主的一天</p>"));
        assertFalse(detail.findViewById(R.id.work_favorite).isShown());

        // Play opens the video's page (tvLink) in the web view screen.
        detail.findViewById(R.id.micro_video_start_video_btn).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), play.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(WebViewActivity.class, play).setup().get();
        // The link the detail should hand on, built from this server's host.
        String tvLink = server.host + "/quketang/tv/1";
        assertEquals(tvLink, shadowOf((WebView) player.findViewById(R.id.webview)).getLastLoadedUrl());
        // Fetching the link from the server confirms that it serves a page for this video.
        assertTrue(new String(new java.net.URL(tvLink).openStream().readAllBytes(), "UTF-8").contains("<h1>小摊主的一天</h1>"));

        // Share hands the video's title and link to the share sheet.
        detail.findViewById(R.id.work_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text must quote the title in 《》 and end with the play link.
        assertTrue(text, text.contains("《小摊主的一天》") && text.endsWith(tvLink));
    }
}

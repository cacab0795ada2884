/*
 * Tests the four com.belroria parts against page images from a fresh test API server and files in
 * a JUnit temporary folder. The draw pad tests set a page into the shared DrawPadManager, build
 * and attach a DrawPadView through showPad, and inspect its layers by child index. The downloader
 * tests build SpliceSources whose "local" items are pre-written files and check playSpliceMap, the
 * static path map keyed "id_index". The image loader tests first block the loader on a socket that
 * never answers, so the loads queued behind it show their order. The message tests round-trip
 * requests through protobuf bytes.
 */
package com.mitarel.quketang;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belroria.core.drawpad.model.DrawMessage;
import com.belroria.core.drawpad.model.DrawPadManager;
import com.belroria.core.drawpad.model.DrawPageInfo;
import com.belroria.core.drawpad.type.DrawMsgInfoType;
import com.belroria.core.drawpad.type.DrawPadPageType;
import com.belroria.core.drawpad.type.DrawPadType;
import com.belroria.core.pic.PicRequest;
import com.belroria.data.model.SpliceItem;
import com.belroria.data.model.SpliceSource;
import com.belroria.download.ImageLoader2;
import com.belroria.download.SpliceDownloader;
import com.belroria.message.MessageBuilder;
import com.belroria.message.MessageProtos.ClientMessage;
import com.belroria.net.request.Request;
import com.belroria.widget.DrawPadView;
import com.belroria.widget.DrawView;
import com.belroria.widget.ImageViewExt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library parts under com.belroria (L1-L4), each on what the run makes: pages served by the
 * API stand-in, files in a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * TemporaryFolder makes a new folder before each test and deletes it afterwards, so downloaded
     * files never outlive a test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String host = TestSupport.freshServer().host;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        // The downloader is static, so it is cancelled after every test to stop one test's
        // downloads from filling the map read by the next.
        SpliceDownloader.cancel();
    }

    // L1: DrawPadView

    private static DrawMessage message(DrawMsgInfoType type, float... points) {
        // Points may be empty, as for a clear message. Color and size are fixed because the tests
        // look only at positions.
        DrawMessage message = new DrawMessage();
        message.type = type;
        message.points = points;
        message.color = Color.RED;
        message.size = 0.01f;
        return message;
    }

    /**
     * Sets the current page before it builds the pad, and idles the looper so the pad is laid out
     * before attach. It returns without waiting for the page image, so callers wait for what they
     * need.
     */
    private DrawPadView showPad(int pageId, DrawPadType padType, String file) {
        DrawPageInfo page = new DrawPageInfo();
        page.userId = 1;
        page.pageId = pageId;
        page.padType = padType;
        page.pageType = DrawPadPageType.DrawPadPageTypeBlank;
        page.fileType = "word";
        page.url = host + "/files/pages/" + file;
        DrawPadManager.getInstance().currentPage = page;
        DrawPadView pad = new DrawPadView(activity);
        // 30 x 40 differs from every served page and from the 20 x 20 default, so a width of 30
        // identifies this board.
        Bitmap board = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        pad.setBitmapProvider(pageType -> board);
        activity.setContentView(pad);
        ShadowLooper.idleMainLooper();
        pad.attach();
        return pad;
    }

    /** The pad's layers: whiteBoardImage, documentImage, then (once made) the text and pen layers. */
    private static View layer(DrawPadView pad, int index) {
        // Index 0 is the whiteboard image, 1 is the document image, 2 is text and 3 is pen. This
        // depends on the pad's view nesting, and index 3 exists only after the layers are made.
        return ((ViewGroup) ((ViewGroup) pad.getChildAt(0)).getChildAt(0)).getChildAt(index);
    }

    /** The bitmap an image view shows, or null. */
    private static Bitmap shown(View imageView) {
        // Throws ClassCastException if the view is not an ImageView or does not hold a
        // BitmapDrawable.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) imageView).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    @Test
    public void drawPadShowsTheServedPageAndRedrawsItsMessagesSinceTheLastClear() {
        // Page 11 gets a line, then a clear, then a line. Only the last line should be replayed.
        DrawPadManager.getInstance().messageStore.addMessage(DrawPadType.DrawPadTypeDocument, 11,
                message(DrawMsgInfoType.DrawMsgInfoTypeLine, 0.1f, 0.1f, 0.2f, 0.2f));
        DrawPadManager.getInstance().messageStore.addMessage(DrawPadType.DrawPadTypeDocument, 11,
                message(DrawMsgInfoType.DrawMsgInfoTypeClear));
        DrawPadManager.getInstance().messageStore.addMessage(DrawPadType.DrawPadTypeDocument, 11,
                message(DrawMsgInfoType.DrawMsgInfoTypeLine, 0.5f, 0.25f, 0.75f, 0.5f));
        DrawPadView pad = showPad(11, DrawPadType.DrawPadTypeDocument, "page1.png");
        View document = layer(pad, 1);
        TestSupport.waitUntil("the page image", () -> shown(document) != null);

        // page1.png is 300 x 600: shown as it is, the page as tall as twice the pad's width
        assertEquals(300, shown(document).getWidth());
        assertEquals(600, shown(document).getHeight());
        // The pad's width scales the page, keeping its 300:600 ratio, so a pad w wide shows the
        // page 2w tall.
        assertEquals(pad.getWidth() * 2, document.getLayoutParams().height);
        assertEquals(View.VISIBLE, document.getVisibility());
        // On a document pad the whiteboard layer stays hidden behind the page image.
        assertEquals(View.INVISIBLE, layer(pad, 0).getVisibility());

        // only the stroke after the clear is on the pen layer
        DrawView pen = (DrawView) layer(pad, 3);
        Bitmap surface = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
        pen.draw(new Canvas(surface));
        // The shadow bitmap's description lists the drawn path points as text, so the asserts can
        // tell which stroke was replayed.
        String drawn = shadowOf(surface).getDescription();
        assertTrue(drawn, drawn.contains("Point(0.5,0.25,MOVE_TO), Point(0.75,0.5,LINE_TO)"));
        assertFalse(drawn, drawn.contains("Point(0.1,0.1,MOVE_TO)"));
    }

    @Test
    public void drawPadShowsTheDefaultImageForAPageItCannotFetchAndTheBoardForAWhiteBoardPage() {
        // A distinct 20 x 20 bitmap, so assertEquals can tell it apart from the 30 x 40 board.
        Bitmap fallback = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        DrawPadView pad = showPad(12, DrawPadType.DrawPadTypeDocument, "missing.png");
        pad.setDefaultBitmap(fallback);
        TestSupport.waitUntil("the default image", () -> shown(layer(pad, 1)) != null);
        assertEquals(fallback, shown(layer(pad, 1)));

        DrawPadView board = showPad(13, DrawPadType.DrawPadTypeWhiteBoard, "page2.png");
        // Lets the whiteboard pad finish showing its layers before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, layer(board, 0).getVisibility());
        assertEquals(View.INVISIBLE, layer(board, 1).getVisibility());
        // A width of 30 shows that the layer holds the provider's board and not page2.png.
        assertEquals(30, shown(layer(board, 0)).getWidth());
    }

    @Test
    public void drawPadShowsNoDefaultImageOnceItIsReleased() {
        DrawPadView pad = showPad(14, DrawPadType.DrawPadTypeDocument, "missing.png");
        pad.setDefaultBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        // Released before the failed fetch is seen. The second of idling gives the failure time to
        // arrive, after which no image may be shown.
        pad.releaseBitmap();
        idle(1000);
        assertEquals(null, shown(layer(pad, 1)));
    }

    /** Runs the main looper for the time, for what must not happen. */
    private static void idle(long millis) {
        // Polls the main looper every 20 ms until the deadline. waitUntil can only show that
        // something happened, while this gives a thing time to happen wrongly.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure instead of ending the wait early and
                // silently.
                throw new AssertionError(e);
            }
        }
    }

    // L2: SpliceDownloader

    private SpliceSource source(String id, String... files) throws Exception {
        SpliceSource source = new SpliceSource();
        source.id = id;
        for (String file : files) {
            SpliceItem item = new SpliceItem();
            item.url = host + "/files/pages/" + file;
            // The index is items.size() before the add, so local files are named id-0.png,
            // id-1.png and so on.
            item.localPath = new File(folder.getRoot(), id + "-" + source.items.size() + ".png").getPath();
            // Names starting with "local" are not downloaded. A one-byte file is written for them
            // up front, so the downloader finds an existing file.
            item.needDownload = !file.startsWith("local");
            if (!item.needDownload) {
                Files.write(new File(item.localPath).toPath(), new byte[]{1});
            }
            source.items.add(item);
        }
        return source;
    }

    @Test
    public void spliceDownloaderFetchesAPageSetToLocalFilesAndReportsTheirPaths() throws Exception {
        // One local item and three served pages, so the map should reach four entries.
        SpliceSource source = source("deck", "local-cover", "page1.png", "page2.png", "page3.png");
        SpliceDownloader.reset(source);
        TestSupport.waitUntil("the pages", () -> SpliceDownloader.playSpliceMap.size() == 4);
        for (int i = 0; i < 4; i++) {
            assertEquals(source.items.get(i).localPath, SpliceDownloader.playSpliceMap.get("deck_" + i));
        }
        // The server's page file on disk, relative to the working directory, must match the
        // downloaded bytes exactly.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/pages/page3.png").toPath()),
                Files.readAllBytes(new File(source.items.get(3).localPath).toPath()));
        assertTrue(SpliceDownloader.allLoaded);
    }

    @Test
    public void spliceDownloaderKeepsALateDownloadOfTheOldSourceOutOfTheNewOne() throws Exception {
        SpliceSource old = source("old", "page1.png");
        // Listens on an ephemeral loopback port with a backlog of 1. The 15 s accept timeout makes
        // the test fail instead of hanging if no request comes.
        try (ServerSocket gate = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            gate.setSoTimeout(15000);
            old.items.get(0).url = "http://127.0.0.1:" + gate.getLocalPort() + "/page1.png";
            SpliceDownloader.reset(old);
            // accept returns once the old source's download has connected. The switch to the new
            // source happens while that request is still open.
            try (Socket held = gate.accept()) {
                SpliceDownloader.reset(source("new", "local"));
                // the old request is answered only now
                BufferedReader request = new BufferedReader(new InputStreamReader(held.getInputStream()));
                // Reads the request head up to its empty line before answering.
                while (!request.readLine().isEmpty()) {
                }
                // The one-byte body "x" gives the old file a length of 1, which the wait below
                // checks.
                held.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1\r\n\r\nx".getBytes());
            }
        }
        TestSupport.waitUntil("the old part", () -> new File(old.items.get(0).localPath).length() == 1);
        // A further second of idling lets any late report from the old download land before the
        // map is checked.
        idle(1000);
        assertEquals(Collections.singleton("new_0"), SpliceDownloader.playSpliceMap.keySet());
    }

    @Test
    public void spliceDownloaderQueuesTenPartsAPageAndSkipsAPartItCannotFetch() throws Exception {
        // 25 local items and no fetches, so each page of the queue fills at once: 10, then 20,
        // then 25.
        String[] files = new String[25];
        Arrays.fill(files, "local");
        SpliceDownloader.reset(source("many", files));
        // Right after reset only the first ten parts are queued, and local parts report without a
        // fetch.
        assertEquals(10, SpliceDownloader.playSpliceMap.size());
        SpliceDownloader.loadPages(false);
        assertEquals(20, SpliceDownloader.playSpliceMap.size());
        // allLoaded stays false while 5 of the 25 parts are still to be queued.
        assertFalse(SpliceDownloader.allLoaded);
        SpliceDownloader.loadPages(false);
        assertEquals(25, SpliceDownloader.playSpliceMap.size());
        assertTrue(SpliceDownloader.allLoaded);

        // a part that can't be fetched leaves the queue: the parts after it are fetched
        SpliceSource broken = source("broken", "missing.png", "page1.png");
        SpliceDownloader.reset(broken);
        // missing.png fails, and the wait is for the part after it, which must still be fetched.
        TestSupport.waitUntil("the part after it", () -> SpliceDownloader.playSpliceMap.containsKey("broken_1"));
        assertFalse(SpliceDownloader.playSpliceMap.containsKey("broken_0"));
        assertTrue(new File(broken.items.get(1).localPath).exists());
    }

    // L3: ImageLoader2

    private PicRequest picture(String file) {
        // The local file has the same name as the served page, in the temporary folder.
        PicRequest request = new PicRequest(new File(folder.getRoot(), file).getPath());
        request.url = host + "/files/pages/" + file;
        return request;
    }

    private ImageView view(ImageView view) {
        // A 100 x 100 view. The loader scales images to fit it.
        view.setLayoutParams(new FrameLayout.LayoutParams(100, 100));
        return view;
    }

    /**
     * Holds the loader on a request whose server answers nothing until the returned socket is
     * closed (then that request fails).
     */
    private Socket holdLoader() throws Exception {
        // The load starts before accept, because accept blocks until the loader connects. Closing
        // the ServerSocket leaves the accepted socket open, so the loader stays held.
        try (ServerSocket gate = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            gate.setSoTimeout(15000);
            PicRequest held = new PicRequest(new File(folder.getRoot(), "held.png").getPath());
            held.url = "http://127.0.0.1:" + gate.getLocalPort() + "/held.png";
            // A throwaway view with no callback, so only the queued loads report.
            ImageLoader2.load(held, view(new ImageView(activity)), activity, null);
            return gate.accept();
        }
    }

    @Test
    public void imageLoaderServesTheNewestRequestFirst() throws Exception {
        // Synchronized because the callbacks add while the test thread reads it in the wait.
        List<String> loaded = Collections.synchronizedList(new ArrayList<>());
        Socket held = holdLoader();
        for (String file : new String[]{"page1.png", "page2.png", "page3.png"}) {
            ImageLoader2.load(picture(file), view(new ImageView(activity)), activity,
                    (path, view) -> loaded.add(new File(path).getName()));
        }
        // Closing the socket makes the held request fail, which frees the loader to work through
        // the three queued loads.
        held.close();
        TestSupport.waitUntil("three images", () -> loaded.size() == 3);
        // Newest first: the three were queued in order 1, 2, 3 and finish 3, 2, 1.
        assertEquals(Arrays.asList("page3.png", "page2.png", "page1.png"), loaded);
    }

    @Test
    public void imageLoaderBindsTheViewsNewestImageAndDropsTheOlderLoad() throws Exception {
        ImageViewExt view = (ImageViewExt) view(new ImageViewExt(activity));
        List<String> loaded = Collections.synchronizedList(new ArrayList<>());
        Socket held = holdLoader();
        // Queued first, so it is served last. Its callback fires only after both loads for the
        // view have been handled.
        ImageLoader2.load(picture("page3.png"), view(new ImageView(activity)), activity,
                (path, v) -> loaded.add(path));
        view.loadId = 1;
        ImageLoader2.load(picture("page1.png"), view, activity, null);
        view.loadId = 2;
        // loadId 2 makes this load the view's newest, so the page1 load is dropped.
        ImageLoader2.load(picture("page2.png"), view, activity, null);
        held.close();
        TestSupport.waitUntil("the last request", () -> loaded.size() == 1);
        // page2.png (300 x 420), halved for the view's width of 100
        assertEquals(150, shown(view).getWidth());
        assertEquals(210, shown(view).getHeight());
        // page1.png was never downloaded, so the older load was dropped before its fetch.
        assertFalse(new File(folder.getRoot(), "page1.png").exists());
    }

    // L4: MessageBuilder

    @Test
    public void messageBuilderBuildsBothEventTypesAndTheMessageReadsBack() throws Exception {
        JSONObject event = new JSONObject().put("action", "draw").put("pageId", 3);
        // Type 0 becomes CLIENT_EVENT, with the event's JSON text as data.
        ClientMessage sent = MessageBuilder.build(new Request(0, event));
        ClientMessage read = ClientMessage.parseFrom(sent.toByteArray());
        assertEquals(ClientMessage.EventType.CLIENT_EVENT, read.getType());
        assertEquals(3, new JSONObject(read.getData()).getInt("pageId"));

        // Type 1 becomes USER_COUNT, with the string passed as data.
        read = ClientMessage.parseFrom(MessageBuilder.build(new Request(1, "room-7")).toByteArray());
        assertEquals(ClientMessage.EventType.USER_COUNT, read.getType());
        assertEquals("room-7", read.getData());

        // Any other type leaves both type and data unset in the message.
        read = ClientMessage.parseFrom(MessageBuilder.build(new Request(2, "other")).toByteArray());
        assertFalse(read.hasType());
        assertFalse(read.hasData());
    }
}

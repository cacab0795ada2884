/*
 * Runs four demonstrations of the com.belroria library under Robolectric with native drawing, each
 * against page images served by the server from TestSupport.freshServer(), and prints what it
 * produced. drawPad puts a page and two drawing messages into the shared DrawPadManager before it
 * builds the view, and saves what the view draws as a PNG. spliceDownloader fetches three pages
 * and records their local paths in PathCache. imageLoader sends two loads to one view, and
 * messageBuilder sends two requests through protobuf bytes and reads them back.
 */
package com.mitarel.quketang;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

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
import com.belroria.download.PathCache;
import com.belroria.download.PathRecord;
import com.belroria.download.SpliceDownloader;
import com.belroria.message.MessageBuilder;
import com.belroria.message.MessageProtos;
import com.belroria.net.request.Request;
import com.belroria.widget.DrawPadView;
import com.belroria.widget.ImageViewExt;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The README's examples of the library parts (com.belroria), one per part, each on pages that
 * the API stand-in serves: `mvn -q test -Dtest=LibraryExamples#drawPad` (or #spliceDownloader,
 * #imageLoader, #messageBuilder). Real drawing (native graphics, as the start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryExamples {
    /**
     * The base URL that every page URL below is built on. Each test instance gets its own server.
     */
    private final String host = TestSupport.freshServer().host;
    /**
     * setup() takes the activity through create, start and resume, so views given to
     * setContentView can be laid out.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Shows page1 with a stroke and a text over it, and writes the pad to target/drawpad.png. */
    @Test
    public void drawPad() throws Exception {
        DrawPageInfo page = new DrawPageInfo();
        page.userId = 1;
        page.pageId = 1;
        page.padType = DrawPadType.DrawPadTypeDocument;
        page.pageType = DrawPadPageType.DrawPadPageTypeBlank;
        page.fileType = "word";
        page.url = host + "/files/pages/page1.png";
        // The pad is built and attached only after this page and its messages are in the shared
        // manager, so they are in place when it fetches the image and replays the messages.
        DrawPadManager.getInstance().currentPage = page;

        DrawMessage line = new DrawMessage();
        line.type = DrawMsgInfoType.DrawMsgInfoTypeLine;
        // Read as x,y pairs in page fractions: a move to (0.1,0.2), then lines to (0.5,0.6) and
        // (0.9,0.3), as LibraryTest's pen layer shows for its strokes.
        line.points = new float[]{0.1f, 0.2f, 0.5f, 0.6f, 0.9f, 0.3f};
        line.color = Color.RED;
        line.size = 0.02f;
        DrawMessage text = new DrawMessage();
        text.type = DrawMsgInfoType.DrawMsgInfoTypeText;
        text.points = new float[]{0.1f, 0.9f};
        text.color = Color.BLUE;
        text.size = 0.08f;
        text.text = "Page 1";
        // Messages are stored under pad type and page id, and these must match the current page
        // for the replay to find them.
        DrawPadManager.getInstance().messageStore.addMessage(page.padType, page.pageId, line);
        DrawPadManager.getInstance().messageStore.addMessage(page.padType, page.pageId, text);

        DrawPadView pad = new DrawPadView(activity);
        // The provider returns this bitmap for every page type. It is shown only for whiteboard
        // pages, and this page is a document.
        Bitmap board = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        pad.setBitmapProvider(pageType -> board);
        // A one-element array lets the anonymous listener set a flag that the waiting lambda can
        // read, because captured locals must be effectively final.
        final boolean[] shown = {false};
        pad.setWhiteBoardListener(new DrawPadView.WhiteBoardListener() {
            public void onPageChanged(DrawPageInfo info) {
                shown[0] = true;
            }

            public void onRedraw() {
            }

            public void onClick(View view) {
            }
        });
        activity.setContentView(pad);
        // Runs the pending layout work so the pad has its size before attach, which the later
        // bitmap depends on.
        ShadowLooper.idleMainLooper();
        pad.attach(); // once laid out: the pad fetches the page image and replays its messages

        // Blocks until onPageChanged has reported the page.
        TestSupport.waitUntil("page 1", () -> shown[0]);
        // The bitmap takes the pad's laid-out size. A width or height of zero would make
        // createBitmap throw, so this depends on the layout done above.
        Bitmap screen = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
        pad.draw(new Canvas(screen));
        // The path is relative to the working directory. try-with-resources closes the file even
        // if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/drawpad.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("page 1 with its messages: target/drawpad.png");
    }

    /** Fetches pages 1-3 to target/pages and keeps their paths in PathCache. */
    @Test
    public void spliceDownloader() {
        SpliceSource source = new SpliceSource();
        source.id = "deck";
        for (int i = 1; i <= 3; i++) {
            SpliceItem item = new SpliceItem();
            item.url = host + "/files/pages/page" + i + ".png";
            item.localPath = new File("target/pages/page" + i + ".png").getAbsolutePath();
            // needDownload set to true makes the downloader fetch each item. Items with false are
            // reported at their existing local path, as LibraryTest shows.
            item.needDownload = true;
            source.items.add(item);
        }
        // reset replaces whatever source the downloader had and starts on this one.
        SpliceDownloader.reset(source);

        // playSpliceMap maps "sourceId_index" (0-based) to a finished local path, so three entries
        // mean "deck_0" through "deck_2" are done.
        TestSupport.waitUntil("the pages", () -> SpliceDownloader.playSpliceMap.size() == 3);
        Map<String, PathRecord> records = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            PathRecord record = new PathRecord();
            record.primaryUrl = source.items.get(i).url;
            // The key has the same "id_index" form that the downloader used.
            record.primaryPath = SpliceDownloader.playSpliceMap.get(source.id + "_" + i);
            records.put(source.id + "_" + i, record);
        }
        // Records are grouped by source id, and getRecord below looks one up by that id and then
        // by its key.
        PathCache.putRecordMap(source.id, records);
        for (int i = 0; i < 3; i++) {
            PathRecord record = PathCache.getRecord(source.id, source.id + "_" + i);
            System.out.println(PathCache.getUrl(record, false) + " -> " + PathCache.getPath(record, true)
                    + " (" + new File(record.primaryPath).length() + " bytes)");
        }
        // The downloader's state is static, so it is cancelled here so it does not carry into the
        // next test.
        SpliceDownloader.cancel();
    }

    /** Binds page 2 to a view that asked for page 1 first: the newer request wins. */
    @Test
    public void imageLoader() {
        ImageViewExt view = new ImageViewExt(activity);
        view.setLayoutParams(new FrameLayout.LayoutParams(150, 300));
        activity.setContentView(view);
        for (int i = 1; i <= 2; i++) {
            PicRequest request = new PicRequest(new File("target/pictures/page" + i + ".png").getAbsolutePath());
            request.url = host + "/files/pages/page" + i + ".png";
            // loadId is set before each load, so the view ends with id 2. Only the load carrying
            // the view's newest id binds, and page 2 is shown.
            view.loadId = i;
            ImageLoader2.load(request, view, activity, null);
        }

        // The printed size tells which page was bound: page1 is 300 x 600 and page2 is 300 x 420.
        TestSupport.waitUntil("a picture", () -> view.getDrawable() != null);
        // page1.png is 300 x 600, page2.png 300 x 420
        System.out.println("the view shows a picture of " + view.getDrawable().getIntrinsicWidth() + " x "
                + view.getDrawable().getIntrinsicHeight());
    }

    /** Builds a client event and a user count request, and reads each back from its bytes. */
    @Test
    public void messageBuilder() throws Exception {
        JSONObject event = new JSONObject().put("action", "draw").put("pageId", 1);
        // Type 0 carries a JSON event and type 1 carries a room string. LibraryTest checks that
        // these become CLIENT_EVENT and USER_COUNT.
        for (Request request : new Request[]{new Request(0, event), new Request(1, "room-1")}) {
            byte[] bytes = MessageBuilder.build(request).toByteArray();
            // Parsing the serialized bytes shows that type and data survive the wire form.
            MessageProtos.ClientMessage read = MessageProtos.ClientMessage.parseFrom(bytes);
            System.out.println(bytes.length + " bytes: " + read.getType() + " " + read.getData());
        }
    }
}

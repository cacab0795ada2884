package com.belroria.download;

import com.belroria.core.drawpad.model.DrawPageInfo;
import com.belroria.core.net.PicDownloader;

import java.io.File;
import java.util.List;

/**
 * Fetches the page image of a document page, in a thread of its own, to a file under the
 * temporary folder (the app's cache folder on a device).
 */
public class DocumentLoader {

    public interface Callback {
        /** The page image is in the file. */
        void onSuccess(String downloadFilePath, int userId, int pageId);

        /** A page held in parts reports them here; this loader fetches whole page images only. */
        void onParts(List<PathRecord> paths, int splitCount);

        void onFailure(int userId, int pageId);

        /** The download of the page has begun. */
        void onStarted(int userId, int pageId);
    }

    public static void load(DrawPageInfo page, final Callback callback) {
        final int userId = page.userId;
        final int pageId = page.pageId;
        final String url = page.url;
        new Thread("document " + userId + "_" + pageId) {
            @Override
            public void run() {
                callback.onStarted(userId, pageId);
                String path = null;
                if (url != null) {
                    File dir = new File(System.getProperty("java.io.tmpdir"), "drawpad");
                    path = new PicDownloader().download(url,
                            new File(dir, Integer.toHexString(url.hashCode())).getPath());
                }
                if (path != null && !"N".equals(path)) {
                    callback.onSuccess(path, userId, pageId);
                } else {
                    callback.onFailure(userId, pageId);
                }
            }
        }.start();
    }
}

/*
 * Downloads a URL over HttpURLConnection into a ".part" file beside the target, then renames it to
 * the target path. Only a complete body with HTTP 200 ends up at localPath.
 */
package com.belroria.core.net;

import com.belroria.core.base.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a picture to a file, in the caller's thread.
 */
public class PicDownloader {

    /**
     * @return the local path once the file holds the picture, or "N" when it could not be fetched
     */
    public String download(String url, String localPath) {
        File file = new File(localPath);
        File part = new File(localPath + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 gives "N" before any folder or file is made.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    LogUtils.log("PicDownloader", url + ": HTTP " + connection.getResponseCode());
                    return "N";
                }
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                // Writing to the ".part" file keeps a half-finished download from ever sitting at
                // localPath.
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } finally {
                connection.disconnect();
            }
            // This runs after the streams are closed and the connection is released; a failed
            // rename also gives "N".
            return part.renameTo(file) ? localPath : "N";
        } catch (Exception e) {
            LogUtils.log("PicDownloader", url + ": " + e);
            // This catches a bad URL, connection and I/O errors, and drops whatever part was
            // written.
            part.delete();
            return "N";
        }
    }
}

/*
 * Stand-in for the download call of the HTTP utility library (xUtils 2, here as com.b.a.*) that
 * is not served: a(url, target, autoResume, autoRename, callBack) downloads to the file in a
 * thread of its own and answers on the main thread.
 */
package com.b.a;

import android.os.Handler;
import android.os.Looper;

import com.b.a.b.b_2;
import com.b.a.c.d_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * Downloads url into the target file. With autoResume a file already there is continued
     * (a Range request; a server that answers the whole file has it written anew). The target
     * keeps its name (autoRename is not done).
     */
    public com.b.a.c.b_2 a(final String url, final String target, final boolean autoResume,
                           boolean autoRename, final com.b.a.c.a.d_2<File> callBack) {
        final com.b.a.c.b_2 handler = new com.b.a.c.b_2();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("download " + url) {
            @Override
            public void run() {
                File file = new File(target);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    long have = autoResume && file.isFile() ? file.length() : 0;
                    if (have > 0) {
                        connection.setRequestProperty("Range", "bytes=" + have + "-");
                    }
                    int code = connection.getResponseCode();
                    if (code == 416 && have > 0) {
                        // the file is whole already
                    } else if (code != 200 && code != 206) {
                        throw new b_2("HTTP " + code);
                    } else {
                        if (file.getParentFile() != null) {
                            file.getParentFile().mkdirs();
                        }
                        try (InputStream in = connection.getInputStream();
                             OutputStream out = new FileOutputStream(file, code == 206)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0 && !handler.cancelled; ) {
                                out.write(buffer, 0, n);
                            }
                        }
                    }
                    connection.disconnect();
                    if (handler.cancelled) {
                        return;
                    }
                    final d_2<File> info = new d_2<File>();
                    main.post(new Runnable() {
                        public void run() {
                            callBack.a(info);
                        }
                    });
                } catch (Exception e) {
                    final b_2 error = e instanceof b_2 ? (b_2) e : new b_2(String.valueOf(e));
                    if (!handler.cancelled) {
                        main.post(new Runnable() {
                            public void run() {
                                callBack.a(error, error.getMessage());
                            }
                        });
                    }
                }
            }
        }.start();
        return handler;
    }
}

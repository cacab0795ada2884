/*
 * Stand-in for the download call of the HTTP utility library xUtils 2 that is not served:
 * download(url, target, autoResume, autoRename, callBack) downloads to the file in a
 * thread of its own and answers on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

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
    public HttpHandler download(final String url, final String target, final boolean autoResume,
                                boolean autoRename, final RequestCallBack<File> callBack) {
        final HttpHandler handler = new HttpHandler();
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
                        throw new HttpException("HTTP " + code);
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
                    final ResponseInfo<File> info = new ResponseInfo<File>();
                    main.post(new Runnable() {
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (Exception e) {
                    final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(String.valueOf(e));
                    if (!handler.cancelled) {
                        main.post(new Runnable() {
                            public void run() {
                                callBack.onFailure(error, error.getMessage());
                            }
                        });
                    }
                }
            }
        }.start();
        return handler;
    }
}

/*
 * Stand-in for the HTTP library's (xUtils 2) HttpHandler: a running request; cancel() cancels
 * it, and it then answers neither success nor failure.
 */
package com.lidroid.xutils.http;

public class HttpHandler {
    public volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}

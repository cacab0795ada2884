/*
 * Stand-in for the HTTP library's (xUtils 2, as com.b.a.*) HttpHandler: a running request;
 * a() cancels it, and it then answers neither success nor failure.
 */
package com.b.a.c;

public class b_2 {
    public volatile boolean cancelled;

    public void a() {
        cancelled = true;
    }
}

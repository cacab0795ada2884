/*
 * Stand-in for the HTTP library's (xUtils 2, as com.b.a.*) RequestCallBack: a(error, msg) on
 * failure, a(responseInfo) on success, both on the main thread.
 */
package com.b.a.c.a;

import com.b.a.b.b_2;

public abstract class d_2<T> {
    public abstract void a(b_2 error, String msg);

    public abstract void a(com.b.a.c.d_2<T> responseInfo);
}

/*
 * Stand-in for the HTTP library's (xUtils 2, as com.b.a.*) ResponseInfo: what a request
 * brought (for a download, the file).
 */
package com.b.a.c;

public class d_2<T> {
    public final T result;

    public d_2(T result) {
        this.result = result;
    }
}

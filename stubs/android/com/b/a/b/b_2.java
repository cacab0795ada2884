/*
 * Stand-in for the HTTP library's (xUtils 2, as com.b.a.*) HttpException: a failed request, with
 * its HTTP status (0 when there was no answer).
 */
package com.b.a.b;

public class b_2 extends Exception {
    public final int code;

    public b_2(int code, String message) {
        super(message);
        this.code = code;
    }
}

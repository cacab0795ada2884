/*
 * Stand-in for the HTTP library's (xUtils 2, as com.b.a.*) HttpException: a failed request.
 */
package com.b.a.b;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}

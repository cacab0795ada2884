/*
 * Stand-in for the HTTP library's (xUtils 2) HttpException: a failed request.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}

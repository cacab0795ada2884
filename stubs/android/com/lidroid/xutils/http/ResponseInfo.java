/*
 * Stand-in for the HTTP library's (xUtils 2) ResponseInfo: the answer to a
 * request that succeeded (its callers read nothing of it).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
}

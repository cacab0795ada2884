/*
 * Stand-in for the HTTP library's (xUtils 2, as com.b.a.*) ResponseInfo: the answer to a
 * request that succeeded (its callers read nothing of it).
 */
package com.b.a.c;

public class d_2<T> {
}

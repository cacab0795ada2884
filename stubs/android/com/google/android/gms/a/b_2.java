/*
 * Stand-in for Google Play services app indexing (not served): AppIndex, with its API (a) and
 * AppIndexApi (c: a = start, b = end of an action). Nothing is sent anywhere.
 */
package com.google.android.gms.a;

import com.google.android.gms.common.api.c_2;

public class b_2 {
    public static final String a = "AppIndex.API";
    public static final b_2 c = new b_2();

    public void a(c_2 client, a_2 action) {
    }

    public void b(c_2 client, a_2 action) {
    }
}

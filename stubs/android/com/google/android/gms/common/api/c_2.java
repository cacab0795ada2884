/*
 * Stand-in for Google Play services (not served): GoogleApiClient (c = connect, d = disconnect)
 * and its Builder (a_2(context); a = addApi, b = build).
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class c_2 {
    c_2() {
    }

    public void c() {
    }

    public void d() {
    }

    public static class a_2 {
        public a_2(Context context) {
        }

        public a_2 a(Object api) {
            return this;
        }

        public c_2 b() {
            return new c_2();
        }
    }
}

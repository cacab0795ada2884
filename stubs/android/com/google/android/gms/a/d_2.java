/*
 * Stand-in for Google Play services app indexing (not served): Thing, the page an action is
 * about, and its Builder (a_2: c = setName, b(Uri) = setUrl, b() = build).
 */
package com.google.android.gms.a;

import android.net.Uri;

public class d_2 {
    public final String name;
    public final Uri url;

    d_2(String name, Uri url) {
        this.name = name;
        this.url = url;
    }

    public static class a_2 {
        private String mName;
        private Uri mUrl;

        public a_2 c(String name) {
            mName = name;
            return this;
        }

        public a_2 b(Uri url) {
            mUrl = url;
            return this;
        }

        public d_2 b() {
            return new d_2(mName, mUrl);
        }
    }
}

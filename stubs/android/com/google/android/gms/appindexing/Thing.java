/*
 * Stand-in for Google Play services app indexing (not served): Thing, the page an action is
 * about, and its Builder.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {
    public final String name;
    public final Uri url;

    Thing(String name, Uri url) {
        this.name = name;
        this.url = url;
    }

    public static class Builder {
        private String mName;
        private Uri mUrl;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            mUrl = url;
            return this;
        }

        public Thing build() {
            return new Thing(mName, mUrl);
        }
    }
}

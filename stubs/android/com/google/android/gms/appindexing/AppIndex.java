/*
 * Stand-in for Google Play services app indexing (not served): AppIndex, with its API and
 * AppIndexApi (start and end of an action). Nothing is sent anywhere.
 */
package com.google.android.gms.appindexing;

public class AppIndex {
    public static final String API = "AppIndex.API";
    public static final AppIndexApi AppIndexApi = new AppIndexApi();
}

/*
 * Stand-in for Google Play services app indexing (not served): AppIndexApi, which tells the
 * start and the end of an action. Nothing is sent anywhere.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {
    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}

/*
 * Receives an ajax request's outcome: the body with its status, or just the status on error.
 */
package com.mitarel.listener;

import com.androidquery.callback.AjaxStatus;

public interface AjaxResultCallback {
    void callback(String url, String object, AjaxStatus ajaxStatus);

    void update(String url, String object, AjaxStatus ajaxStatus);

    void error(String url, AjaxStatus ajaxStatus);
}

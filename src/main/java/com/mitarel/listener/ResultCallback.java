package com.mitarel.listener;

import com.androidquery.callback.AjaxStatus;

/**
 * The callback of ActionBarBaseActivity.ajaxPost: callback gets the body of a good reply, update
 * gets a cached body before the request is answered, error gets a failed request.
 */
public class ResultCallback implements AjaxResultCallback {

    @Override
    public void callback(String url, String object, AjaxStatus ajaxStatus) {
    }

    @Override
    public void update(String url, String object, AjaxStatus ajaxStatus) {
    }

    @Override
    public void error(String url, AjaxStatus ajaxStatus) {
    }
}

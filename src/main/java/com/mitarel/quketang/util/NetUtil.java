/*
 * Fetches a URL as a String through the app's AQuery instance and shows a loading dialog until the
 * response arrives. It then hands the body to a caller-supplied callback.
 */
package com.mitarel.quketang.util;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.mitarel.quketang.EdusohoApp;
import com.mitarel.quketang.view.dialog.LoadDialog;

public class NetUtil
{
    public static void modelAjax(Context context, String url, final modelAjaxCallback<String> modelCallback)
    {
        final LoadDialog dialog = LoadDialog.create(context);
        dialog.show();
        EdusohoApp.app.query
            .ajax(url, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    super.callback(url, object, status);
                    // The dialog is closed before the caller runs. The AjaxStatus is not passed
                    // on, so the callback sees only the response string.
                    dialog.dismiss();
                    modelCallback.callback(object);
                }
            });
    }

    public static abstract class modelAjaxCallback<T>
    {
        public abstract void callback(T data);
    }
}

/*
 * Stand-in for the HTTP library's (xUtils 2) RequestCallBack: onFailure(error, msg) on failure,
 * onSuccess(responseInfo) on success, both on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    public abstract void onFailure(HttpException error, String msg);

    public abstract void onSuccess(ResponseInfo<T> responseInfo);
}

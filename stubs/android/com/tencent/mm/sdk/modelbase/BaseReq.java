/*
 * Stand-in for the WeChat SDK (WeChat pay is billing; the SDK is not served): a request to the
 * WeChat app.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}

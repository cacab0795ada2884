package com.belroria.core.base.util;

import com.lidroid.xutils.HttpUtils;

/**
 * The one HTTP client of the library parts.
 */
public class HttpClientHolder {
    private static final HttpUtils client = new HttpUtils();

    public static HttpUtils get() {
        return client;
    }
}

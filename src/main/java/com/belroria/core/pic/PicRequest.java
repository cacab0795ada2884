package com.belroria.core.pic;

import com.belroria.core.base.request.BaseRequest;

/**
 * A picture to load: the file it is kept in, and the url it is fetched from.
 */
public class PicRequest extends BaseRequest {
    public String url;
    private final String localPicPath;

    public PicRequest(String localPicPath) {
        this.localPicPath = localPicPath;
    }

    public String getLocalPicPath() {
        return localPicPath;
    }
}

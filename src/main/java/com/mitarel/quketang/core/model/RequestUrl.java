package com.mitarel.quketang.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An API request made by EdusohoApp.bindUrl: the absolute url, its form params, the files and
 * other values of a multipart upload, and the headers (the login token).
 */
public class RequestUrl {
    public String url;
    public HashMap<String, String> params = new HashMap<>();
    public HashMap<String, String> heads = new HashMap<>();
    public HashMap<String, Object> fileParams = new HashMap<>();

    public RequestUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public HashMap<String, String> getHeads() {
        return heads;
    }

    public Map<String, Object> getFileParams() {
        return fileParams;
    }

    /**
     * Keys and values alternate: {"courseId", "3", "start", "0"}.
     */
    public void setParams(String[] keyValues) {
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
    }

    public void setParams(HashMap<String, String> params) {
        this.params.putAll(params);
    }
}

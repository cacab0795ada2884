package com.mitarel.quketang.model;

/**
 * One banner: its image url ("localRes" for the default cover), the action a tap takes
 * ("webview", "course" or "work"), the url or id the action needs, and a title.
 */
public class TopBanner {
    public String url;
    public String action;
    public String params;
    public String title;

    public static TopBanner def() {
        TopBanner banner = new TopBanner();
        banner.url = "localRes";
        banner.action = "none";
        return banner;
    }
}

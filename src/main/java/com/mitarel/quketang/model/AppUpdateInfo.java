package com.mitarel.quketang.model;

/**
 * The newest version of the app: its number, what it brings ("##" breaks lines) and where it
 * is downloaded.
 */
public class AppUpdateInfo {
    public String androidVersion;
    public String updateInfo;
    public String updateUrl;
}

/*
 * Plain data holder describing a plugin: name, code, icon, a list of action strings, version,
 * description, author, supprot_version and URL.
 */
package com.mitarel.quketang.model.AppPlugin;

import java.util.ArrayList;

public class AppPlugin {
    public String name;
    public String code;
    public String icon;
    public ArrayList<String> action;
    public String version;
    public String description;
    public String author;
    public String supprot_version;
    public String url;
}

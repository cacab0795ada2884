package com.mitarel.quketang.ui.fragment;

/**
 * One row of the drawer menu: its title, the id it stands for and its icons.
 */
public class MenuItem {
    public String title;
    public int resourceId;
    public boolean selected;
    public int icon;
    public int iconSelected;

    public MenuItem(String title, int resourceId, boolean selected, int icon, int iconSelected) {
        this.title = title;
        this.resourceId = resourceId;
        this.selected = selected;
        this.icon = icon;
        this.iconSelected = iconSelected;
    }
}

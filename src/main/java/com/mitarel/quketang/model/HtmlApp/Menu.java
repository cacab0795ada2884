/*
 * A menu node; its item array holds child Menu objects, so menus can nest.
 */
package com.mitarel.quketang.model.HtmlApp;

public class Menu {

    public String name;
    public int icon;
    public String action;

    public Menu[] item;

    /**
     * Prints only name, icon and action, so child items are left out of the output.
     */
    @Override
    public String toString() {
        return "Menu{" +
                "name='" + name + '\'' +
                ", icon=" + icon +
                ", action='" + action + '\'' +
                '}';
    }
}

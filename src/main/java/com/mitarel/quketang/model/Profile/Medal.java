/*
 * Medal record with text fields, ids, an int createdTime and a logo made of default and flash icon
 * strings.
 */
package com.mitarel.quketang.model.Profile;

import java.io.Serializable;

/**
 * user's Medal
 */
public class Medal implements Serializable{
    public int id;
    public String about;
    public String title;
    public Logo logo;
    public String type;
    public String showIcon;
    public int targetId;
    public int createdTime;


    /**
     * Private nested type, so only Medal's own code can refer to Logo by name.
     */
    private static class Logo implements Serializable {
        public String defaultIcon;
        public String flashIcon;
    }

}

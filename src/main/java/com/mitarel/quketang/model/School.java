package com.mitarel.quketang.model;

/**
 * The school site of a login reply.
 */
public class School {
    public String name;
    public String url;

    @Override
    public String toString() {
        return "School{name='" + name + "', url='" + url + "'}";
    }
}

/*
 * Serializable media descriptor holding a type, a URL and a conversion-status string.
 */
package com.mitarel.quketang.model.Course;

import java.io.Serializable;

public class Media implements Serializable{
    public String mediaConvertStatus;//string,
    public String type;//string,
    public String url;
}

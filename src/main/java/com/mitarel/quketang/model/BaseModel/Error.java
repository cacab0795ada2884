/*
 * Name-and-message pair describing one error, which ErrorResult holds.
 */
package com.mitarel.quketang.model.BaseModel;

public class Error {
    public String name;
    public String message;
}

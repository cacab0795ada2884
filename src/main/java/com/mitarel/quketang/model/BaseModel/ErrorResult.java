/*
 * Holds a single Error under the field name error.
 */
package com.mitarel.quketang.model.BaseModel;

public class ErrorResult {
    public Error error;
}

/*
 * Name-and-message pair that HandlerResult uses for both its error and success slots.
 */
package com.mitarel.quketang.model.BaseModel;

public class HandlerMessage {
    public String message;
    public String name;
}

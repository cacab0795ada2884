/*
 * Holds two HandlerMessage slots, one named error and one named success.
 */
package com.mitarel.quketang.model.BaseModel;

public class HandlerResult {
    public HandlerMessage error;
    public HandlerMessage success;
}

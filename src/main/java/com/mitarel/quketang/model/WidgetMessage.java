/*
 * Message object that pairs a MessageType with a Bundle of data, a callback that may be absent and
 * an untyped target.
 */
package com.mitarel.quketang.model;

import android.os.Bundle;

import com.mitarel.listener.NormalCallback;
import com.mitarel.quketang.model.Notification.MessageType;

public class WidgetMessage {
    public MessageType type;
    public Object target;
    public Bundle data;
    public NormalCallback callback;

    /**
     * Delegates to the two-argument constructor first, then attaches the callback; the other
     * constructor leaves callback null, and neither constructor sets target.
     */
    public WidgetMessage(MessageType type, Bundle data, NormalCallback callback) {
        this(type, data);
        this.callback = callback;
    }

    public WidgetMessage(MessageType type, Bundle data) {
        this.type = type;
        this.data = data;
    }
}

/*
 * Stand-in for the event bus of an outside library (an EventBus, here in package a.a.a) that the
 * served EventBus can't replace (it refuses a subscriber without onEvent methods, as
 * DrawPadView is): getDefault() is the default bus, register(o) registers o, unregister(o)
 * unregisters it.
 */
package a.a.a;

import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new ArrayList<Object>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}

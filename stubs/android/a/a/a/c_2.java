/*
 * Stand-in for the event bus of an outside library (an EventBus, here as a.a.a.c_2) that the
 * served EventBus can't replace (it refuses a subscriber without onEvent methods, as
 * DrawPadView is): a() is the default bus, a(o) registers o, b(o) unregisters it.
 */
package a.a.a;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    private static final c_2 DEFAULT = new c_2();
    private final List<Object> subscribers = new ArrayList<Object>();

    public static c_2 a() {
        return DEFAULT;
    }

    public synchronized void a(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void b(Object subscriber) {
        subscribers.remove(subscriber);
    }
}

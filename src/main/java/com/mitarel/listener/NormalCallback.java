package com.mitarel.listener;

/**
 * What a WidgetMessage hands back to its sender.
 */
public interface NormalCallback {
}

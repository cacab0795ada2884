package com.belroria.core.drawpad.model;

import com.belroria.core.drawpad.type.DrawPadType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The drawing messages of each page, in the order they came.
 */
public class DrawMessageStore {
    private final Map<String, List<DrawMessage>> messages = new HashMap<String, List<DrawMessage>>();

    public synchronized void addMessage(DrawPadType padType, int pageId, DrawMessage message) {
        String key = padType + "_" + pageId;
        if (!messages.containsKey(key)) {
            messages.put(key, new ArrayList<DrawMessage>());
        }
        messages.get(key).add(message);
    }

    /**
     * The page's messages, or null when it has none.
     */
    public synchronized List<DrawMessage> getMessages(DrawPadType padType, int pageId) {
        List<DrawMessage> list = messages.get(padType + "_" + pageId);
        return list != null ? new ArrayList<DrawMessage>(list) : null;
    }
}

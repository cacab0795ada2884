package com.belroria.core.drawpad.model;

/**
 * The drawing pad's state: the page shown now, and the messages of every page.
 */
public class DrawPadManager {
    private static final DrawPadManager instance = new DrawPadManager();

    /** The page shown now; null before the first. */
    public DrawPageInfo currentPage;
    public final DrawMessageStore messageStore = new DrawMessageStore();

    public static DrawPadManager getInstance() {
        return instance;
    }
}

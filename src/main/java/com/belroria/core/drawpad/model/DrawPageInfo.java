package com.belroria.core.drawpad.model;

import com.belroria.core.drawpad.type.DrawPadPageType;
import com.belroria.core.drawpad.type.DrawPadType;

/**
 * The page (scene) a drawing pad shows.
 */
public class DrawPageInfo {
    public int userId;
    public int pageId;
    public DrawPadType padType;
    public DrawPadPageType pageType;
    /** "word" for a document page as tall as its image; scrolled then when scrollable. */
    public String fileType;
    /** The url of the document's page image. */
    public String url;
    public boolean scrollable;
    /** How far down the page is scrolled, 0 (top) to 1 (bottom). */
    public double scrollRatio;
}

package com.belroria.core.drawpad.type;

/**
 * The background of a white board page (DrawPadView.BitmapProvider gives its bitmap).
 */
public enum DrawPadPageType {
    DrawPadPageTypeBlank
}

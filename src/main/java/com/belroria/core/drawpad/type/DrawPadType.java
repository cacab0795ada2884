package com.belroria.core.drawpad.type;

/**
 * What a page is drawn on: a document's page image, or the white board.
 */
public enum DrawPadType {
    DrawPadTypeDocument,
    DrawPadTypeWhiteBoard
}

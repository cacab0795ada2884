package com.belroria.core.drawpad.type;

/**
 * What a drawing message does.
 */
public enum DrawMsgInfoType {
    DrawMsgInfoTypeClear,
    DrawMsgInfoTypeLine,
    DrawMsgInfoTypeEraser,
    DrawMsgInfoTypeText
}

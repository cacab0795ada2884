package com.belroria.net.session;

/**
 * The drawing pad's session; its name is the log tag of DrawPadView.
 */
public class DrawPadSession {
}

package com.belroria.core.drawpad.model;

import android.graphics.Path;

import com.belroria.core.drawpad.type.DrawMsgInfoType;

/**
 * One drawing message of a page. Lengths are in page widths (x and y from 0 at the top left,
 * 1 is the page's width), so every screen draws them alike.
 */
public class DrawMessage {
    public DrawMsgInfoType type;
    /** A stroke's points as x, y pairs; for a text, where it starts (its baseline's left end). */
    public float[] points;
    public int color;
    /** The pen's width, or the text's size. */
    public float size;
    public String text;
    /** The stroke as a path, made by prepare(). */
    public Path path;

    /**
     * Makes the stroke's path from its points (once).
     */
    public void prepare() {
        if (path == null && points != null && points.length >= 2) {
            path = new Path();
            path.moveTo(points[0], points[1]);
            for (int i = 2; i + 1 < points.length; i += 2) {
                path.lineTo(points[i], points[i + 1]);
            }
        }
    }
}

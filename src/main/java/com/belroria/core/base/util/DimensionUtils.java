package com.belroria.core.base.util;

/**
 * Sizes of the drawing surfaces.
 */
public class DimensionUtils {

    /**
     * A computed length as a whole number of pixels (rounded).
     */
    public static int toSize(double length) {
        return (int) Math.round(length);
    }
}

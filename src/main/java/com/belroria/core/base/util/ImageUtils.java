package com.belroria.core.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding image files for the views that show them.
 */
public class ImageUtils {

    /**
     * The width and height of the image in the file ({0, 0} when it is no image).
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * Decodes the file, halved as often as it stays at least the given width (a width of 0 or
     * less decodes it whole); null when it is no image.
     */
    public static Bitmap decodeBitmap(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (width > 0) {
            int imageWidth = getImageSize(path)[0];
            while (imageWidth / (options.inSampleSize * 2) >= width) {
                options.inSampleSize *= 2;
            }
        }
        return decode(path, options);
    }

    /**
     * As decodeBitmap, for an image view whose layout width may be MATCH_PARENT or WRAP_CONTENT
     * (negative: the file is decoded whole).
     */
    public static Bitmap loadBitmap(String path, int width) {
        return decodeBitmap(path, width);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}

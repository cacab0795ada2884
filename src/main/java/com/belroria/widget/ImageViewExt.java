package com.belroria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that remembers the id of the image load it waits for, so that an older load that
 * finishes later can be dropped.
 */
public class ImageViewExt extends ImageView {
    public long loadId;

    public ImageViewExt(Context context) {
        super(context);
    }

    public ImageViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

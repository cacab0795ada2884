package com.belroria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView carrying a load id: whoever binds the view to a new image sets a new loadId, so a
 * load queued for an earlier id is dropped.
 */
public class ImageViewExt extends ImageView {
    public long loadId;

    public ImageViewExt(Context context) {
        super(context);
    }

    public ImageViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

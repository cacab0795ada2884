package com.belroria.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image layer of the drawing pad: the page image, or a white board's background.
 */
public class PageImageView extends ImageView {
    public PageImageView(Context context) {
        super(context);
    }
}

/*
 * Draws text messages onto an offscreen bitmap of a fixed pixel size and shows it scaled to the
 * view's width. drawText turns the message's page-width units into surface pixels. clear empties
 * the layer, and after release onDraw draws nothing.
 */
package com.belroria.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.belroria.core.drawpad.model.DrawMessage;

/**
 * The drawing pad's text layer, kept in a bitmap of the surface's size and shown scaled to the
 * view's width.
 */
public class TextBoardView extends View {
    private final Bitmap surface;
    private final Canvas canvas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextBoardView(Context context, int width, int height) {
        super(context);
        surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(surface);
    }

    public void drawText(DrawMessage message) {
        // A page width equals the surface width in pixels. On a 1000-pixel surface, a text at
        // (0.2, 0.1) with size 0.03 is drawn at (200, 100) in 30-pixel type.
        float scale = surface.getWidth();
        paint.setColor(message.color);
        paint.setTextSize(message.size * scale);
        canvas.drawText(message.text, message.points[0] * scale, message.points[1] * scale, paint);
    }

    public void clear() {
        surface.eraseColor(Color.TRANSPARENT);
    }

    public void release() {
        surface.recycle();
    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        if (!surface.isRecycled()) {
            // The float cast keeps the scale from being cut to a whole number.
            float scale = (float) getWidth() / surface.getWidth();
            viewCanvas.save();
            viewCanvas.scale(scale, scale);
            viewCanvas.drawBitmap(surface, 0, 0, null);
            viewCanvas.restore();
        }
    }
}

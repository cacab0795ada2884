/*
 * Replays stroke and eraser messages onto an offscreen ARGB bitmap of a fixed pixel size, and
 * shows that bitmap scaled to the view's width. Messages are in page widths, so stroke scales the
 * canvas by the surface width before drawing each path. drawLine and drawEraser share one Paint
 * and set its transfer mode on every call. clear empties the layer; after release, onDraw draws
 * nothing.
 */
package com.belroria.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.belroria.core.drawpad.model.DrawMessage;
import com.belroria.core.drawpad.type.DrawPadType;

/**
 * The drawing pad's pen layer: strokes and erasing, kept in a bitmap of the surface's size and
 * shown scaled to the view's width.
 */
public class DrawView extends View {
    private final Bitmap surface;
    private final Canvas canvas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawPadType padType;

    public DrawView(Context context, int width, int height, DrawPadType padType) {
        super(context);
        surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(surface);
        this.padType = padType;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** The width of the surface, which a page width is drawn to. */
    public float getSourceWidth() {
        return surface.getWidth();
    }

    /** The pad this layer draws for now. */
    public void setPadType(DrawPadType padType) {
        this.padType = padType;
    }

    public void drawLine(DrawMessage message) {
        // This resets any CLEAR mode an earlier eraser left on the shared paint; otherwise this
        // line would erase instead of paint.
        paint.setXfermode(null);
        paint.setColor(message.color);
        stroke(message);
    }

    public void drawEraser(DrawMessage message) {
        // CLEAR makes the pixels under the path transparent, whatever the paint's color.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        stroke(message);
    }

    private void stroke(DrawMessage message) {
        float scale = getSourceWidth();
        // The width is in page widths and is scaled with the canvas: size 0.01 on an 800-pixel
        // surface draws an 8-pixel line.
        paint.setStrokeWidth(message.size);
        canvas.save();
        canvas.scale(scale, scale);
        // message.path must already be built by DrawMessage.prepare().
        canvas.drawPath(message.path, paint);
        canvas.restore();
    }

    public void clear() {
        surface.eraseColor(Color.TRANSPARENT);
    }

    public void release() {
        surface.recycle();
    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        // A released surface is skipped, so a redraw after release draws nothing.
        if (!surface.isRecycled()) {
            float scale = getWidth() / getSourceWidth();
            viewCanvas.save();
            viewCanvas.scale(scale, scale);
            viewCanvas.drawBitmap(surface, 0, 0, null);
            viewCanvas.restore();
        }
    }
}

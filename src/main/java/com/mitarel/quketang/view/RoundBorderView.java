/*
 * Paints the strip between the view's bounds and a rounded rectangle in a fill colour after
 * everything else is drawn, so the layout and its children look as if their corners were rounded
 * against a background of that colour. The radius comes from a styled attribute or a 4dp default,
 * may be replaced through the setter, and is read on each draw pass.
 */
package com.mitarel.quketang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mitarel.quketang.R;
import com.mitarel.quketang.util.ViewUtils;

public class RoundBorderView extends LinearLayout {
    private Path mRoundConnerPath;           // 圆角路径
    private Paint mPaint, mPaint1, mPaint2;                       // 画笔
    private int mRoundRadius;                // 圆角半径


    int width;
    private int index;

    public RoundBorderView(Context context) {
        this(context, null);
    }

    public RoundBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mRoundConnerPath = new Path();
        // Default radius, kept when attrs is null or the attribute is absent, since the attribute
        // lookup falls back to this value.
        mRoundRadius = ViewUtils.dipToPx(context, 4);
        if (null != attrs) {
            mRoundRadius = context.obtainStyledAttributes(attrs, R.styleable.RoundBorderViewStyle).getDimensionPixelSize(R.styleable.RoundBorderViewStyle_roundBorderRadius, mRoundRadius);
        }

        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.qkt_login_bg));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        mPaint1 = new Paint();
        mPaint1.setColor(getResources().getColor(R.color.qkt_login_bg));
        mPaint1.setStyle(Paint.Style.FILL);
        mPaint1.setAntiAlias(true);
        mPaint1.setAlpha(163);

        mPaint2 = new Paint();
        mPaint2.setColor(Color.WHITE);
        mPaint2.setTextSize(ViewUtils.dipToPx(context, 24));
        mPaint2.setStyle(Paint.Style.FILL);
        mPaint2.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // The superclass draws first so the corner mask lands on top of background and children;
        // reversing the order would let children cover the corners.
        super.draw(canvas);
        mRoundConnerPath.reset();
        mRoundConnerPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mRoundRadius, mRoundRadius, Path.Direction.CW);//画布画出圆角形矩形
        // With EVEN_ODD, only points covered by exactly one shape get filled. Example: on a 100x50
        // view with radius 4, the full rectangle overlaps the rounded one everywhere except four
        // small corner slivers outside each arc, and only those slivers are painted.
        mRoundConnerPath.addRect(new RectF(0, 0, getWidth(), getHeight()), Path.Direction.CW);//画布画出矩形，在圆角矩形中间嵌入
        mRoundConnerPath.setFillType(Path.FillType.EVEN_ODD);//选择裁剪圆角矩形外部的区域。
        canvas.drawPath(mRoundConnerPath, mPaint);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 设置圆角半径
     */
    public void setRoundRadius(int mRoundRadius) {
        this.mRoundRadius = mRoundRadius;
    }

    public void showIndex(int i) {
        index = i;
        invalidate();
    }
}

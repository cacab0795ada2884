/*
 * Keeps the offset of the next page in mStart. Each non-empty page that pushData adds to the
 * RecyclerViewListBaseAdapter raises it by the page's size, and clear resets it. After the first
 * pushData, onDraw writes the lines of mEmptyStrs centred in the view whenever there are no items.
 * getListHeight measures every item at the view's width to add up the height needed to show them
 * all.
 */
package com.mitarel.quketang.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.util.ViewUtils;

import java.util.List;

/**
 * A paged list: pushData appends a page and moves the start of the next one; with no data it
 * shows mEmptyStrs.
 */
public class QuGridView extends RecyclerView {
    /**
     * Public, so callers can change the lines or set the array to null, which turns the empty text
     * off.
     */
    public String[] mEmptyStrs = new String[]{"暂无数据"};
    private int mStart;
    /**
     * Stays false until the first pushData, so the empty text is not shown before any data has
     * arrived.
     */
    private boolean mLoaded;
    private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QuGridView(Context context) {
        this(context, null);
    }

    public QuGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEmptyPaint.setColor(Color.GRAY);
        mEmptyPaint.setTextAlign(Paint.Align.CENTER);
        mEmptyPaint.setTextSize(ViewUtils.dipToPx(context, 14));
        // A RecyclerView skips onDraw by default; this lets the empty text be drawn.
        setWillNotDraw(false);
    }

    /**
     * Adds a page of items; null means no more.
     */
    @SuppressWarnings("unchecked")
    public void pushData(List<?> items) {
        mLoaded = true;
        // A null or empty page still sets mLoaded and redraws, so the empty text can appear.
        // mStart moves only by the items added; for example, pages of 10 and then 7 items give a
        // start of 17.
        if (items != null && !items.isEmpty()) {
            ((RecyclerViewListBaseAdapter<Object, ?>) getAdapter()).addItems((List<Object>) items);
            mStart += items.size();
        }
        invalidate();
    }

    public int getStart() {
        return mStart;
    }

    /**
     * Leaves mLoaded true, so an emptied view shows the empty text.
     */
    public void clear() {
        mStart = 0;
        ((RecyclerViewListBaseAdapter<?, ?>) getAdapter()).clear();
    }

    /**
     * The height that shows every row at once.
     */
    @SuppressWarnings("unchecked")
    public int getListHeight() {
        Adapter<ViewHolder> adapter = getAdapter();
        // Before layout the width is 0, so the screen's width is used instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each item gets a fresh holder bound off-screen, so the cost grows with the item
            // count; an adapter must already be set.
            ViewHolder holder = adapter.createViewHolder(this, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += holder.itemView.getMeasuredHeight();
        }
        return height;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLoaded && mEmptyStrs != null && (getAdapter() == null || getAdapter().getItemCount() == 0)) {
            float lineHeight = mEmptyPaint.getTextSize() * 1.5f;
            // Example: in a view 300px tall the first line sits at y 100, and each further line
            // sits 1.5 times the text size lower.
            float y = getHeight() / 3f;
            for (String line : mEmptyStrs) {
                canvas.drawText(line, getWidth() / 2f, y, mEmptyPaint);
                y += lineHeight;
            }
        }
    }
}

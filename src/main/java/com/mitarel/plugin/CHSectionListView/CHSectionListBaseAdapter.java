/*
 * Flattens a subclass's sections into one list of entries for a RecyclerView. reloadData walks
 * each section and adds a header entry, one entry per row, and a footer entry wherever the
 * subclass gives them. The view-type, create and bind calls then look positions up in that list.
 * When no section has a row the list is emptied, and unless it is refreshing the adapter shows one
 * empty item. Every insert and remove call rebuilds the whole list. Attaching adds a decoration
 * that spaces sections and rows and can draw separators.
 */
package com.mitarel.plugin.CHSectionListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A list in sections: each section has rows and may have a header and a footer. Subclasses tell
 * the counts and types and bind the rows; with no rows, once it is not refreshing, the list
 * shows the empty icon and text.
 */
public abstract class CHSectionListBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the empty item's view type, kept apart from -1, which here means no header or
     * footer.
     */
    private static final int TYPE_EMPTY = -0x100;
    /**
     * These kinds fill the first slot of each entry.
     */
    private static final int KIND_HEADER = 0;
    private static final int KIND_ROW = 1;
    private static final int KIND_FOOTER = 2;

    protected Context mContext;
    /**
     * While this is true, an empty list shows no item at all instead of the empty view.
     */
    private boolean mIsRefreshing;
    private boolean mShowSeparator;
    /**
     * Pixels above each entry that is not the first of its section, for rows only.
     */
    private int mRowSpacing;
    /**
     * Pixels above the first entry of every section after section 0.
     */
    private int mSectionSpacing;
    /**
     * Set only while onCreateViewHolderWithViewType runs, so a call back into onCreateViewHolder
     * can be told apart.
     */
    private boolean mCreating;
    /** One entry per shown item: {kind, section, row}. */
    private final ArrayList<int[]> mEntries = new ArrayList<>();

    public CHSectionListBaseAdapter(Context context) {
        mContext = context;
    }

    protected abstract int getSectionCount();

    protected abstract int getRowCountAtSection(int section);

    protected abstract int getItemViewType(CHIndexPath indexPath);

    public abstract RecyclerView.ViewHolder onCreateViewHolderWithViewType(ViewGroup parent, int viewType);

    protected abstract void onBindViewHolder(RecyclerView.ViewHolder holder, CHIndexPath indexPath);

    /**
     * When this is true, the bound row gets the theme's selectable background.
     */
    protected boolean shouldHighlightAtIndexPath(CHIndexPath indexPath) {
        return false;
    }

    /**
     * Called on a click on a row; headers and footers get no click listener.
     */
    protected void onItemClickAtIndexPath(CHIndexPath indexPath, View view) {
    }

    /** The view type of the section's header, or -1 for none. */
    protected int getHeaderTypeOfSection(int section) {
        return -1;
    }

    /** The view type of the section's footer, or -1 for none. */
    protected int getFooterTypeOfSection(int section) {
        return -1;
    }

    protected void onBindHeaderHolder(RecyclerView.ViewHolder holder, int section) {
    }

    protected void onBindFooterHolder(RecyclerView.ViewHolder holder, int section) {
    }

    protected int getEmptyIcon() {
        return 0;
    }

    protected String getEmptyText() {
        return "";
    }

    /**
     * The list is rebuilt at once, because whether the empty item shows depends on this flag.
     */
    public void setIsRefreshing(boolean refreshing) {
        mIsRefreshing = refreshing;
        reloadData();
    }

    /**
     * The spacing and separator setters only store values; the decoration reads them at the next
     * layout.
     */
    public void setShowSeparator(boolean showSeparator) {
        mShowSeparator = showSeparator;
    }

    public void setRowSpacing(int spacing) {
        mRowSpacing = spacing;
    }

    public void setSectionSpacing(int spacing) {
        mSectionSpacing = spacing;
    }

    /**
     * Example: section 0 with a header and 2 rows, plus section 1 with 1 row and a footer, gives
     * [H0, R0.0, R0.1, R1.0, F1].
     */
    public void reloadData() {
        mEntries.clear();
        // Only rows are counted, so headers and footers alone don't make the list non-empty.
        int rows = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            if (getHeaderTypeOfSection(section) != -1) {
                mEntries.add(new int[]{KIND_HEADER, section, -1});
            }
            for (int row = 0; row < getRowCountAtSection(section); row++, rows++) {
                mEntries.add(new int[]{KIND_ROW, section, row});
            }
            if (getFooterTypeOfSection(section) != -1) {
                mEntries.add(new int[]{KIND_FOOTER, section, -1});
            }
        }
        // With no rows anywhere, headers and footers are dropped too, so the empty item can take
        // their place.
        if (rows == 0) {
            mEntries.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * The position and count are ignored: the list is rebuilt from the subclass's counts, so its
     * data must be changed before this call.
     */
    public void insertItems(CHIndexPath at, int count) {
        reloadData();
    }

    public void removeItems(CHIndexPath at, int count) {
        reloadData();
    }

    public void insertSections(int at, int count) {
        reloadData();
    }

    /**
     * While refreshing with no entries, getItemCount returns 0, not 1.
     */
    private boolean showsEmpty() {
        return mEntries.isEmpty() && !mIsRefreshing;
    }

    @Override
    public int getItemCount() {
        return showsEmpty() ? 1 : mEntries.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmpty()) {
            return TYPE_EMPTY;
        }
        int[] entry = mEntries.get(position);
        switch (entry[0]) {
            case KIND_HEADER:
                return getHeaderTypeOfSection(entry[1]);
            case KIND_FOOTER:
                return getFooterTypeOfSection(entry[1]);
            default:
                // Rows ask the subclass by section and row.
                return getItemViewType(new CHIndexPath(entry[1], entry[2]));
        }
    }

    /**
     * The empty view for TYPE_EMPTY; other types come from onCreateViewHolderWithViewType (a
     * type it does not know, handed back here, gets a blank view).
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return new PlainHolder(createEmptyView(parent));
        }
        // A call that comes back into this method from inside the subclass's factory gets a blank
        // view instead of recursing.
        if (mCreating) {
            return new PlainHolder(new View(mContext));
        }
        mCreating = true;
        try {
            return onCreateViewHolderWithViewType(parent, viewType);
        } finally {
            mCreating = false;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (showsEmpty()) {
            return;
        }
        // Positions index mEntries directly, so they are only valid against the last reloadData.
        final int[] entry = mEntries.get(position);
        if (entry[0] == KIND_HEADER) {
            onBindHeaderHolder(holder, entry[1]);
        } else if (entry[0] == KIND_FOOTER) {
            onBindFooterHolder(holder, entry[1]);
        } else {
            final CHIndexPath path = new CHIndexPath(entry[1], entry[2]);
            onBindViewHolder(holder, path);
            // The listener is set on every bind, so a recycled view reports the path it shows now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickAtIndexPath(path, v);
                }
            });
            if (shouldHighlightAtIndexPath(path)) {
                TypedValue value = new TypedValue();
                // selectableItemBackground gives the pressed-state feedback of the current theme.
                mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
                holder.itemView.setBackgroundResource(value.resourceId);
            }
        }
    }

    private View createEmptyView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // The empty view fills the list's height once the list is laid out; before that it wraps
        // its content.
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getHeight() > 0 ? parent.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT));
        // An icon of 0 means no icon, and only the text is shown.
        if (getEmptyIcon() != 0) {
            ImageView icon = new ImageView(mContext);
            icon.setImageResource(getEmptyIcon());
            layout.addView(icon);
        }
        TextView text = new TextView(mContext);
        text.setText(getEmptyText());
        text.setTextColor(Color.GRAY);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        return layout;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The entries are rebuilt here, so they exist for the first layout even if the subclass's
        // data was ready before attaching.
        recyclerView.addItemDecoration(new SpacingDecoration());
        reloadData();
    }

    /** Spaces sections and rows apart and draws a line under each row when asked to. */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final Paint mPaint = new Paint();

        SpacingDecoration() {
            mPaint.setColor(Color.parseColor("#e0e0e0"));
        }

        private int[] entryOf(View view, RecyclerView parent) {
            int position = parent.getChildAdapterPosition(view);
            // Returns null for the empty item and for positions not, or no longer, in the adapter,
            // such as views being removed.
            return showsEmpty() || position < 0 || position >= mEntries.size() ? null : mEntries.get(position);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int[] entry = entryOf(view, parent);
            if (entry == null) {
                return;
            }
            int position = parent.getChildAdapterPosition(view);
            // In [H0, R0.0, R0.1, R1.0, F1], H0 gets nothing, R0.0 and R0.1 get row spacing, R1.0
            // gets section spacing, and F1 gets nothing.
            boolean firstOfSection = position == 0 || mEntries.get(position - 1)[1] != entry[1];
            if (firstOfSection && entry[1] > 0) {
                outRect.top = mSectionSpacing;
            } else if (!firstOfSection && entry[0] == KIND_ROW) {
                outRect.top = mRowSpacing;
            }
            if (mShowSeparator) {
                // This leaves a 1-pixel gap under every entry for onDraw's line.
                outRect.bottom = 1;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (!mShowSeparator) {
                return;
            }
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (entryOf(child, parent) != null) {
                    // The line fills the gap that getItemOffsets left just below the child.
                    c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, mPaint);
                }
            }
        }
    }

    /**
     * Holds the empty and blank views, which bind nothing.
     */
    private static class PlainHolder extends RecyclerView.ViewHolder {
        PlainHolder(View itemView) {
            super(itemView);
        }
    }
}

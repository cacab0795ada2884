/*
 * Lists a CHSectionListBaseAdapter's sections in one vertical column.
 */
package com.mitarel.plugin.CHSectionListView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A vertical list of the sections of a CHSectionListBaseAdapter.
 */
public class CHSectionListView extends RecyclerView {

    public CHSectionListView(Context context) {
        this(context, null);
    }

    public CHSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is vertical and not reversed, so section 0 sits at the top and the entries
        // follow in order.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }
}

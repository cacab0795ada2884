package com.mitarel.quketang.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given space around each item; a headerCount of -1 means every item gets it.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final Rect mSpace;
    private final int mHeaderCount;

    public SpaceItemDecoration(Rect space, int headerCount) {
        mSpace = space;
        mHeaderCount = headerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) >= mHeaderCount) {
            outRect.set(mSpace);
        }
    }
}

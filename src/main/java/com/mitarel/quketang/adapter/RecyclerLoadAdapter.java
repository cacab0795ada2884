/*
 * Shows a single loading placeholder row. The constructor seeds the list with one string, and each
 * created row is inflated from the given layout and sized to 80 percent of the parent's height.
 */
package com.mitarel.quketang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RecyclerLoadAdapter extends RecyclerViewListBaseAdapter<String, RecyclerLoadAdapter.ViewHolder> {

    public RecyclerLoadAdapter(Context context, int res) {
        super(context, res);
        // This one entry is the adapter's only content.
        mList.add("loading");
    }

    @Override
    public void addItems(List items) {

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        View view = LayoutInflater.from(mContext).inflate(mResource, parent, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The height is read from the parent at creation time: a parent 1000 pixels tall gives an
        // 800 pixel row, and a parent not yet laid out gives 0.
        params.height = (int) (parent.getHeight() * 0.8);
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

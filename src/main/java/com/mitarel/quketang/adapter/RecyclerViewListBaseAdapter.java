/*
 * Base for RecyclerView adapters that hold their items in mList; subclasses create and fill the
 * view holders and implement addItems, while onBindViewHolder here wires each row's tap to the
 * listener given to setOnItemClick. A subclass that overrides onBindViewHolder must call it to
 * keep taps working.
 */
package com.mitarel.quketang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over mList; a tap on a row goes to the RecyclerItemClick with its item.
 */
public abstract class RecyclerViewListBaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> mList = new ArrayList<>();
    protected Context mContext;
    protected int mResource;
    private RecyclerItemClick mItemClick;

    public interface RecyclerItemClick {
        void onItemClick(Object item, int position);
    }

    public RecyclerViewListBaseAdapter(Context context, int resource) {
        mContext = context;
        mResource = resource;
    }

    public void setOnItemClick(RecyclerItemClick itemClick) {
        mItemClick = itemClick;
    }

    public void addItem(T item) {
        mList.add(item);
        // Only the new last row is announced, so the view inserts one row instead of rebinding all
        // of them.
        notifyItemInserted(mList.size() - 1);
    }

    public abstract void addItems(List<T> items);

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than taken from the bind, so a row that
                // moved since binding reports its current index; NO_POSITION, given while a row is
                // being removed, is ignored.
                int pos = holder.getAdapterPosition();
                if (mItemClick != null && pos != RecyclerView.NO_POSITION) {
                    mItemClick.onItemClick(mList.get(pos), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}

/*
 * Base for ListView adapters that keep their rows' items in mList and inflate every row from the
 * one layout id given at construction; subclasses supply addItems and getView, and clear empties
 * the list and redraws it.
 */
package com.mitarel.quketang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over mList, whose rows are inflated from mResource.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {
    protected ArrayList<T> mList = new ArrayList<>();
    protected LayoutInflater inflater;
    protected int mResource;

    public ListBaseAdapter(Context context, int resource) {
        inflater = LayoutInflater.from(context);
        mResource = resource;
    }

    public abstract void addItems(ArrayList<T> list);

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids shift whenever rows are added or cleared.
        return position;
    }
}

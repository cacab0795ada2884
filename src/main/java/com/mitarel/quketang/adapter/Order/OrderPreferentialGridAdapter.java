/*
 * Lists Preferentials as checkboxes of which at most one is checked, tracked by mCurrentIndex
 * where -1 means none. Binding stores each row's position in its checkbox tag, and a click reads
 * it back and passes it to setCurrentIndex. setCurrentIndex moves, sets or clears the selection,
 * updates the isChecked flags in mList and reports the outcome through PreferentialItemListener.
 * The listener must be set before any checked item is bound or any checkbox is clicked.
 */
package com.mitarel.quketang.adapter.Order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.model.Purchase.Preferentials;

import java.util.List;

public class OrderPreferentialGridAdapter extends RecyclerViewListBaseAdapter<Preferentials, OrderPreferentialGridAdapter.ViewHolder> {

    /**
     * onPreferentialItemInitialize fires when a row already marked checked is bound;
     * onPreferentialItemCheck fires on every selection change, with null when nothing ends up
     * selected.
     */
    public static abstract class PreferentialItemListener {
        public abstract void onPreferentialItemInitialize(Preferentials preferentials, int position);

        public abstract void onPreferentialItemCheck(Preferentials preferentials, int position);
    }

    private Context mContext;

    private PreferentialItemListener mPreferentialItemListener;

    /**
     * Index in mList of the checked item, or -1 when none is checked.
     */
    private int mCurrentIndex = -1;


    public OrderPreferentialGridAdapter(Context context, int resource) {
        super(context, resource);
        this.mContext = context;
    }

    @Override
    public void addItems(List<Preferentials> items) {
        mList.addAll(items);
        notifyItemRangeInserted(mList.size() - items.size(), items.size());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final Preferentials currentItem = mList.get(position);

        holder.mCheckBox.setText(currentItem.name);
        holder.mCheckBox.setChecked(currentItem.isChecked);
        holder.mCheckBox.setEnabled(!currentItem.disabled);
        // The tag carries the position at bind time so the shared click handler knows which row
        // was tapped.
        holder.mCheckBox.setTag(position);
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mPreferentialItemListener == null) {
                    throw new AssertionError();
                }

                // The tag always holds an Integer, because the bind step above stores the position
                // there.
                Integer index = (Integer)v.getTag();

                setCurrentIndex(index);
            }
        });

        // A checked row updates mCurrentIndex and calls the listener each time it is bound,
        // including rebinds after scrolling or notifyItemChanged.
        if(currentItem.isChecked) {
            mCurrentIndex = position;

            mPreferentialItemListener.onPreferentialItemInitialize(currentItem, mCurrentIndex);
        }
    }

    @Override
    public OrderPreferentialGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(mResource, parent, false);

        return new OrderPreferentialGridAdapter.ViewHolder(v);
    }

    public void setPreferentialItemListener(PreferentialItemListener preferentialItemListener) {
        this.mPreferentialItemListener = preferentialItemListener;
    }

    /**
     * Given index 4 while 2 is selected, item 2 is unchecked and rebound and item 4 is checked,
     * then onPreferentialItemCheck receives item 4 and 4. Given 4 again, item 4 is unchecked,
     * mCurrentIndex becomes -1 and the listener gets null and -1. The newly checked row is not
     * rebound here; the tapped CheckBox toggles its own checked state.
     */
    public void setCurrentIndex(int index) {
        if(mCurrentIndex != index) {
            if(mCurrentIndex != -1) {
                Preferentials bestPreferential = mList.get(mCurrentIndex);
                bestPreferential.isChecked = false;
                notifyItemChanged(mCurrentIndex);
            }

            mCurrentIndex = index;
            if(mCurrentIndex != -1) {
                Preferentials checkPreferential = mList.get(mCurrentIndex);
                checkPreferential.isChecked = true;
                mPreferentialItemListener.onPreferentialItemCheck(checkPreferential, mCurrentIndex);
            } else {
                // This branch is reached when index is -1 while a different item was selected,
                // which clears the selection.
                mPreferentialItemListener.onPreferentialItemCheck(null, index);
            }
        } else {
            if(mCurrentIndex != -1) {
                Preferentials bestPreferential = mList.get(mCurrentIndex);
                bestPreferential.isChecked = false;
            }

            mCurrentIndex = -1;

            mPreferentialItemListener.onPreferentialItemCheck(null, mCurrentIndex);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CheckBox mCheckBox;

        public ViewHolder(View v) {
            super(v);
            mCheckBox = (CheckBox) v.findViewById(R.id.preferential_ck);

        }
    }

}

/*
 * Binds a list of ComboBatch records to grid rows. The inherited mList holds the items, and
 * addItem and addItems append to it and send the matching insert notifications. onCreateViewHolder
 * inflates the layout id given to the constructor, and onBindViewHolder fills the cover, title,
 * date range and summary for a position.
 */
package com.mitarel.quketang.adapter.Order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.model.Course.ComboBatch;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.util.AppUtil;
import com.mitarel.quketang.util.ImageUtil;

import java.util.List;

public class OrderComboBatchGridAdapter extends RecyclerViewListBaseAdapter<ComboBatch, OrderComboBatchGridAdapter.ViewHolder> {

    public Context mContext;

    public ActionBarBaseActivity mActivity;

    public OrderComboBatchGridAdapter(Context context, ActionBarBaseActivity activity, int resource) {
        super(context, resource);

        this.mContext = context;
        this.mActivity = activity;
    }

    /**
     * Looks up the four child views once per inflated row, so binding a recycled row needs no
     * further lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mComboBatchCover;

        public TextView mComboBatchTitle;

        public TextView mComboBatchDate;

        public TextView mComboBatchSummary;

        public ViewHolder(View v) {
            super(v);
            mComboBatchCover = (ImageView) v.findViewById(R.id.combo_batch_pic);
            mComboBatchTitle = (TextView) v.findViewById(R.id.combo_batch_title);
            mComboBatchDate = (TextView) v.findViewById(R.id.combo_batch_date);
            mComboBatchSummary = (TextView) v.findViewById(R.id.combo_batch_summary);
        }
    }

    @Override
    public void addItem(ComboBatch item) {
        mList.add(item);
        // The item was appended, so its position is the new size minus one; a list that held 4
        // items reports position 4.
        notifyItemInserted(mList.size() -1);
    }

    @Override
    public void addItems(List<ComboBatch> items) {
        mList.addAll(items);
        // The inserted range starts where the old list ended: with 5 items and 3 added, the size
        // is 8 and the range is start 5, count 3.
        notifyItemRangeInserted(mList.size() - items.size(), items.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same view type, so onCreateViewHolder ignores viewType.
        return 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        ComboBatch currentItem = mList.get(position);

        ImageLoader.getInstance().displayImage(currentItem.cover, holder.mComboBatchCover, ImageUtil.getCoverOptions());
        holder.mComboBatchTitle.setText(currentItem.title);
        // The times are multiplied by 1000L to give milliseconds, and the long literal keeps the
        // product from wrapping. The start is shown with its year and the end without one, joined
        // by a hyphen.
        holder.mComboBatchDate.setText(AppUtil.formatTime(currentItem.startTime * 1000L, "yyyy年MM月dd日") + "-" + AppUtil.formatTime(currentItem.endTime * 1000L, "MM月dd日"));
        holder.mComboBatchSummary.setText(currentItem.summary);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to parent itself.
        View v = LayoutInflater.from(mContext).inflate(mResource, parent, false);

        return new ViewHolder(v);
    }

}

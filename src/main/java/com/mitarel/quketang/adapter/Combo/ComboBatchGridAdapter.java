/*
 * Shows ComboBatch items in a RecyclerView. Each row is inflated from the layout resource given to
 * the constructor and filled with the batch's cover image and title. Items are appended through
 * addItem or addItems, which add to the inherited mList and report only the inserted positions, so
 * rows already on screen are not rebound. Every row except the last shows the plus view.
 */
package com.mitarel.quketang.adapter.Combo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.model.Course.ComboBatch;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.util.ImageUtil;

import java.util.List;

public class ComboBatchGridAdapter extends RecyclerViewListBaseAdapter<ComboBatch, ComboBatchGridAdapter.ViewHolder> {

    public Context mContext;
    public ActionBarBaseActivity mActivity;

    public ComboBatchGridAdapter(Context context, ActionBarBaseActivity mActivity, int resourse) {
        super(context, resourse);
        this.mContext = context;
        this.mActivity = mActivity;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, so onCreateViewHolder ignores viewType and always inflates
        // mResource.
        return 1;
    }

    @Override
    public void addItem(ComboBatch item) {
        mList.add(item);
        // The new item goes at the end, so its position is the new size minus one. A list that
        // held 3 items reports position 3.
        notifyItemInserted(mList.size() - 1);
    }

    @Override
    public void addItems(List<ComboBatch> items) {
        mList.addAll(items);
        // The inserted block starts at the old size. With 4 items and 2 added, the size becomes 6
        // and positions 4 and 5 are reported.
        notifyItemRangeInserted(mList.size() - items.size(), items.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(mResource, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ComboBatch combobatch = mList.get(position);
        ImageLoader.getInstance().displayImage(combobatch.cover, holder.mBatchPic, ImageUtil.getCoverOptions());
        holder.mBatchTitle.setText(combobatch.title);

        // Both branches set visibility because a recycled holder may arrive from a row that had
        // the other state. Only the final position hides the plus view.
        if (position == mList.size() - 1) {
            holder.mIcoPlus.setVisibility(View.GONE);
        } else {
            holder.mIcoPlus.setVisibility(View.VISIBLE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mBatchTitle;
        public ImageView mBatchPic;
        public RelativeLayout mIcoPlus;

        public ViewHolder(View v) {
            super(v);
            mBatchTitle = (TextView) v.findViewById(R.id.batch_title);
            mBatchPic = (ImageView) v.findViewById(R.id.course_combo_cover);
            mIcoPlus = (RelativeLayout) v.findViewById(R.id.course_combo_plus);
        }
    }
}

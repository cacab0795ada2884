/*
 * Shows ComboBatch items in a RecyclerView, with cover, title, a date range and original price on
 * each row inflated from the constructor's layout resource. addItem and addItems append to the
 * inherited mList and report only the new positions. For the last position, the separator line
 * under the row is made invisible, so no divider follows the final batch.
 */
package com.mitarel.quketang.adapter.Combo;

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
import com.mitarel.quketang.util.StringUtil;

import java.util.List;

public class ComboShowBatchGridAdapter extends RecyclerViewListBaseAdapter<ComboBatch, ComboShowBatchGridAdapter.ViewHolder> {

    public Context mContext;
    public ActionBarBaseActivity mActivity;

    public ComboShowBatchGridAdapter(Context context, ActionBarBaseActivity mActivity, int resourse) {
        super(context, resourse);
        this.mContext = context;
        this.mActivity = mActivity;
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so the viewType argument in onCreateViewHolder is never
        // consulted.
        return 1;
    }

    @Override
    public void addItem(ComboBatch item) {
        mList.add(item);
        // One item appended to a list of 2 is reported as inserted at position 2.
        notifyItemInserted(mList.size() - 1);
    }

    @Override
    public void addItems(List<ComboBatch> items) {
        mList.addAll(items);
        // Adding 3 items to 5 reports the range starting at 5 with count 3, which is the old size
        // and the number added.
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

        // startTime and endTime are in seconds, and multiplying by 1000L turns them into
        // milliseconds as longs before formatting. The start shows year, month and day, and the
        // end shows only month and day.
        holder.mBatchDate.setText(AppUtil.formatTime(combobatch.startTime * 1000L, "yyyy年MM月dd日") + " - " + AppUtil.formatTime(combobatch.endTime * 1000L, "MM月dd日"));
        holder.mBatchTitle.setText(combobatch.title);
        // originPrice is formatted with 2 as the decimal argument and prefixed with the full-width
        // yuan sign.
        holder.mBatchPrice.setText("￥"  + StringUtil.stringByStripingTrailingDecimal(combobatch.originPrice, 2));

        if (position == mList.size() - 1) {
            // INVISIBLE rather than GONE keeps the line's space in the layout, so the last row is
            // measured the same way as the others.
            holder.mComboLine.setVisibility(View.INVISIBLE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mBatchTitle, mBatchDate, mBatchPrice;
        public ImageView mBatchPic;
        public View mComboLine; //与下个内容的分割线

        public ViewHolder(View v) {
            super(v);
            mBatchTitle = (TextView) v.findViewById(R.id.combo_batch_title);
            mBatchPic = (ImageView) v.findViewById(R.id.combo_batch_cover);
            mBatchDate = (TextView) v.findViewById(R.id.combo_batch_date);
            mBatchPrice = (TextView) v.findViewById(R.id.combo_batch_price);
            mComboLine = v.findViewById(R.id.combo_line);
        }
    }
}

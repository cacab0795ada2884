/*
 * Shows paid orders (OrderDetailResult) as grid rows with cover, title, paid time, paid amount
 * and, when it differs, a struck-through original price. Items are appended through addItems,
 * which notifies the inserted range. Each bind reads the item at its position from mList, and
 * holders come from the layout id passed to the constructor.
 */
package com.mitarel.quketang.adapter.Order;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.model.Purchase.OrderDetailResult;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.util.StringUtil;

import java.util.List;

public class PaidOrderGridAdapter extends RecyclerViewListBaseAdapter<OrderDetailResult, PaidOrderGridAdapter.ViewHolder> {

    public PaidOrderGridAdapter(Context context, int resource) {
        super(context, resource);

        this.mContext = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mCover;

        TextView mTitle;

        TextView mPaidTime;

        TextView mPrice;

        TextView mOrigPrice;

        public ViewHolder(View v) {
            super(v);

            mCover = (ImageView)v.findViewById(R.id.paid_order_item_cover);
            mTitle = (TextView) v.findViewById(R.id.paid_order_item_title);
            mPaidTime = (TextView) v.findViewById(R.id.paid_order_item_time);
            mPrice = (TextView) v.findViewById(R.id.paid_order_item_price);
            mOrigPrice = (TextView) v.findViewById(R.id.paid_order_item_original_price);
            // The strike-through flag is set once in the holder, so every reuse of the row keeps
            // it and binding only changes the text and visibility.
            mOrigPrice.setPaintFlags(mOrigPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);        //中间划线
        }
    }

    @Override
    public void addItems(List<OrderDetailResult> items) {
        mList.addAll(items);
        // New items occupy positions from old size to new size minus one; 6 existing plus 2 added
        // notifies start 6, count 2.
        notifyItemRangeInserted(mList.size() - items.size(), items.size());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        OrderDetailResult currentItem = mList.get(position);

        holder.mTitle.setText(currentItem.title);
        // paidTime goes to StringUtil.timeFormat with a pattern that includes hours and minutes.
        holder.mPaidTime.setText(StringUtil.timeFormat(currentItem.paidTime, "yyyy年MM月dd日 HH:mm"));
        holder.mPrice.setText( "￥" + StringUtil.stringByStripingTrailingDecimal(currentItem.amount, 2));

        // The original price is shown only when amount and totalPrice differ. For amount 80 and
        // totalPrice 100, the row shows "原价：￥" followed by 100 formatted with two decimals. Both
        // branches set visibility because holders are reused.
        if(currentItem.amount != currentItem.totalPrice) {
            holder.mOrigPrice.setVisibility(View.VISIBLE);
            holder.mOrigPrice.setText("原价：￥" + StringUtil.stringByStripingTrailingDecimal(currentItem.totalPrice, 2));
        } else {
            holder.mOrigPrice.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(currentItem.picture, holder.mCover, ImageUtil.getCoverOptions());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is inflated without attaching, and RecyclerView adds it to parent.
        View v = LayoutInflater.from(mContext).inflate(mResource, parent, false);

        return new ViewHolder(v);
    }
}

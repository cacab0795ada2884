/*
 * Binds unpaid-order records to grid cells in a RecyclerView, showing title, formatted creation
 * time, paid amount, a struck-through original price when it differs, and a cover image loaded
 * through the shared ImageLoader. Cancel and confirm taps are forwarded with the row position and
 * record to the UnpaidOrderItemListener set through setUnpaidOrderItemListener; until one is set,
 * taps do nothing. Callers append pages with addItems and drop a handled order with removeItem,
 * each raising only the matching RecyclerView change notice.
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

public class UnpaidOrderGridAdapter extends RecyclerViewListBaseAdapter<OrderDetailResult, UnpaidOrderGridAdapter.ViewHolder> {

    /**
     * Receives cancel and confirm taps; while null, the click handlers skip the call.
     */
    private UnpaidOrderItemListener unpaidOrderItemListener;

    public UnpaidOrderGridAdapter(Context context, int resourceId) {
        super(context, resourceId);
        mContext = context;
    }

    @Override
    public void addItems(List<OrderDetailResult> items) {
        mList.addAll(items);
        // Notifies only the appended block, which starts at the old size: with 3 rows and 2 new
        // items the size becomes 5, so rows 3 and 4 are reported inserted.
        notifyItemRangeInserted(mList.size() - items.size(), items.size());
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final OrderDetailResult orderDetailResult = mList.get(position);
        holder.mTitle.setText(orderDetailResult.title);
        holder.mCreatedTime.setText(StringUtil.timeFormat(orderDetailResult.createdTime, "yyyy年MM月dd日 HH:mm"));
        holder.mPrice.setText("￥" + StringUtil.stringByStripingTrailingDecimal(orderDetailResult.amount, 2));

        // The original price is shown only when the charged amount differs from the total; GONE in
        // the other branch also hides a line left visible by a recycled holder.
        if (orderDetailResult.amount != orderDetailResult.totalPrice) {
            holder.mOrigPrice.setVisibility(View.VISIBLE);
            holder.mOrigPrice.setText("原价：" + "￥" + StringUtil.stringByStripingTrailingDecimal(orderDetailResult.totalPrice, 2));
        } else {
            holder.mOrigPrice.setVisibility(View.GONE);
        }
        // The listeners capture this bind's position and record, so the position stays current
        // only when the row is rebound after list changes, which removeItem arranges.
        holder.mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unpaidOrderItemListener != null) {
                    unpaidOrderItemListener.onCancelBtnDidClicked(position, orderDetailResult);
                }
            }
        });
        holder.mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unpaidOrderItemListener != null) {
                    unpaidOrderItemListener.onConfirmBtnDidClicked(position, orderDetailResult);
                }
            }
        });
        ImageLoader.getInstance().displayImage(orderDetailResult.picture,
                holder.mCover, ImageUtil.getCoverOptions());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(mResource, viewGroup, false);
        return new ViewHolder(v);
    }

    public void removeItem(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one shift down by one and are rebound so their click listeners
        // get the new positions: with 5 rows and position 1 removed, rows 1 to 3 of the remaining
        // 4 are reported changed.
        notifyItemRangeChanged(position, mList.size() - position);
    }

    public void setUnpaidOrderItemListener(UnpaidOrderItemListener unpaidOrderItemListener) {
        this.unpaidOrderItemListener = unpaidOrderItemListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mCover;
        TextView mTitle;
        TextView mCreatedTime;
        TextView mPrice;
        TextView mOrigPrice;
        TextView mCancelBtn;
        TextView mConfirmBtn;

        public ViewHolder(View view) {
            super(view);
            mCover = (ImageView) view.findViewById(R.id.unpaid_order_item_cover);
            mTitle = (TextView) view.findViewById(R.id.unpaid_order_item_title);
            mCreatedTime = (TextView) view.findViewById(R.id.unpaid_order_item_time);
            mPrice = (TextView) view.findViewById(R.id.unpaid_order_item_price);
            mOrigPrice = (TextView) view.findViewById(R.id.unpaid_order_item_original_price);
            // The strike-through flag is added once per holder and survives rebinds, so the
            // original price always appears crossed out.
            mOrigPrice.setPaintFlags(mOrigPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mCancelBtn = (TextView) view.findViewById(R.id.unpaid_order_item_cancel);
            mConfirmBtn = (TextView) view.findViewById(R.id.unpaid_order_item_confirm);
        }
    }

    /**
     * Callback for a row's two action buttons, each given the position at bind time and the bound
     * record.
     */
    public static abstract class UnpaidOrderItemListener {
        public abstract void onCancelBtnDidClicked(int position, OrderDetailResult item);

        public abstract void onConfirmBtnDidClicked(int position, OrderDetailResult item);
    }
}

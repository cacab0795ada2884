/*
 * Builds a sectioned order-detail list on CHSectionListBaseAdapter. Section 0 is one summary row
 * from mOrderDetailResult. When showPostInfo is set, each entry of postInfos follows as its own
 * section: row 0 is a header, and rows 1 to 4 (or 1 to 2 when isPost is false) appear only while
 * that entry is expanded. Tapping a header flips isExpanded and inserts or removes the detail
 * rows, so getRowCountAtSection, onBindViewHolder and onItemClickAtIndexPath must agree on these
 * counts.
 */
package com.mitarel.quketang.adapter.Order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.a.a.a.a.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitarel.plugin.CHSectionListView.CHIndexPath;
import com.mitarel.plugin.CHSectionListView.CHSectionListBaseAdapter;
import com.mitarel.quketang.R;
import com.mitarel.quketang.model.Purchase.OrderDetailResult;
import com.mitarel.quketang.model.Purchase.PostInfoResult;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.util.StringUtil;
import com.mitarel.quketang.view.ESTextView;

public class PaidOrderDetailListAdapter extends CHSectionListBaseAdapter {

    /**
     * The three view-type values differ from one another, so getItemViewType and
     * onCreateViewHolderWithViewType can map each row kind to its layout and holder.
     */
    private static final int DESC_ITEM_TYPE = 0x1A;

    private static final int EXPESS_HEADER_TYPE = 0x1B;

    private static final int EXPESS_ITEM_TYPE = 0x1C;

    private OrderDetailResult mOrderDetailResult;

    private class PaidOrderDescHolder extends RecyclerView.ViewHolder {

        ImageView mCover;

        ESTextView mProductTitle;

        ESTextView mPayTime;

        RelativeLayout mPpreferentialContent;

        ESTextView mPreferential;

        ESTextView mSavePrice;

        ESTextView mPayPrice;

        PaidOrderDescHolder(View v) {
            super(v);

            mCover = (ImageView) v.findViewById(R.id.paid_order_course_cover);
            mProductTitle = (ESTextView) v.findViewById(R.id.paid_order_product_title);
            mPayTime = (ESTextView) v.findViewById(R.id.paid_order_pay_time);
            mPpreferentialContent = (RelativeLayout) v.findViewById(R.id.paid_order_preferential_content);
            mPreferential = (ESTextView) v.findViewById(R.id.paid_order_preferential);
            mSavePrice = (ESTextView) v.findViewById(R.id.paid_order_save_price);
            mPayPrice = (ESTextView) v.findViewById(R.id.paid_order_price);
        }
    }

    private class ExpressHeaderHolder extends RecyclerView.ViewHolder {

        ESTextView mTitle;

        View mIcon;

        ExpressHeaderHolder(View v) {
            super(v);

            mTitle = (ESTextView) v.findViewById(R.id.express_view_header_title);
            mIcon = v.findViewById(R.id.express_view_header_icon);
        }
    }

    private class ExpressItemHolder extends RecyclerView.ViewHolder {

        ESTextView mTitle;

        ESTextView mContent;

        ExpressItemHolder(View v) {
            super(v);

            mTitle = (ESTextView) v.findViewById(R.id.express_view_item_title);
            mContent = (ESTextView) v.findViewById(R.id.express_view_item_content);
        }
    }

    public PaidOrderDetailListAdapter(Context context, OrderDetailResult orderDetailResult) {
        super(context);

        this.mContext = context;
        this.mOrderDetailResult = orderDetailResult;

    }

    @Override
    protected boolean shouldHighlightAtIndexPath(CHIndexPath indexPath) {
        // Only express header rows (section at least 1, row 0) highlight, since they are the only
        // rows that react to a click.
        if(indexPath.getSection() == 0 || indexPath.getRow() != 0) {
            return false;
        }

        return true;
    }

    @Override
    protected int getItemViewType(CHIndexPath path) {
        if(path.getSection() == 0) {
            return DESC_ITEM_TYPE;
        } else if(path.getRow() == 0) {
            return EXPESS_HEADER_TYPE;
        } else {
            return EXPESS_ITEM_TYPE;
        }
    }

    @Override
    protected int getRowCountAtSection(int section) {
            // Each post section shows only its header when collapsed. Expanded, it shows 5 rows
            // when isPost is set (header, address, status, provider, tracking number) and 3
            // otherwise (header, address, status).
            if(section == 0) {
                return 1;
            } else {
                // Section n maps to postInfos index n - 1 because section 0 is the summary.
                PostInfoResult item = mOrderDetailResult.postInfos.get(section - 1);
                if(item.isExpanded) {
                    return item.isPost ? 5 : 3;
                } else {
                    return 1;
                }
            }
    }

    @Override
    protected int getSectionCount() {
        // When showPostInfo is false, only the summary section exists, whatever postInfos
        // contains.
        if(mOrderDetailResult.showPostInfo) {
            return mOrderDetailResult.postInfos.size() + 1;
        }

        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderWithViewType(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case DESC_ITEM_TYPE: {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.paid_order_detail_desc_item, parent, false);
                viewHolder = new PaidOrderDescHolder(itemView);
                break;
            }
            case EXPESS_HEADER_TYPE: {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.express_view_header, parent, false);
                viewHolder = new ExpressHeaderHolder(itemView);
                break;
            }
            case EXPESS_ITEM_TYPE: {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.express_view_item, parent, false);
                viewHolder = new ExpressItemHolder(itemView);
                break;
            }
            default:
                // Any other view type is left to the base class.
                viewHolder = super.onCreateViewHolder(parent, viewType);
                break;
        }

        return viewHolder;
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, CHIndexPath path) {
        if(path.getSection() == 0) {
            PaidOrderDescHolder descHolder = (PaidOrderDescHolder) holder;
            ImageLoader.getInstance().displayImage(mOrderDetailResult.picture, descHolder.mCover, ImageUtil.getCoverOptions());
            descHolder.mProductTitle.setText(mOrderDetailResult.title);
            descHolder.mPayTime.setText(StringUtil.timeFormat(mOrderDetailResult.paidTime, "yyyy年MM月dd日 HH:mm"));

            // When StringUtils.isEmpty holds for couponName, the discount block is hidden. Both branches set
            // visibility because holders are reused.
            if(StringUtils.isEmpty(mOrderDetailResult.couponName)) {
                descHolder.mPpreferentialContent.setVisibility(View.GONE);
            } else {
                descHolder.mPpreferentialContent.setVisibility(View.VISIBLE);
                descHolder.mPreferential.setText(mOrderDetailResult.couponName);
                descHolder.mSavePrice.setText(StringUtil.stringByStripingTrailingDecimal(mOrderDetailResult.save, 2));
            }

            descHolder.mPayPrice.setText("￥" + StringUtil.stringByStripingTrailingDecimal(mOrderDetailResult.amount, 2));
        } else {
            // The section is at least 1 here, so section - 1 indexes postInfos.
            PostInfoResult expressInfo = mOrderDetailResult.postInfos.get(path.getSection() - 1);
            switch (path.getRow()) {
                case 0: {
                    ExpressHeaderHolder expressHeaderHolder = (ExpressHeaderHolder) holder;

                    // The header title falls back to a fixed label when StringUtils.isEmpty holds for
                    // postContent.
                    expressHeaderHolder.mTitle.setText(StringUtils.isEmpty(expressInfo.postContent) ? "快递内容" : expressInfo.postContent);
                    // The header icon's selected state mirrors isExpanded, so a reused header
                    // shows the right expand state.
                    expressHeaderHolder.mIcon.setSelected(expressInfo.isExpanded);

                    break;
                }
                case 1: {
                    ExpressItemHolder expressItemHolder = (ExpressItemHolder) holder;

                    expressItemHolder.mTitle.setText("收货地址：");
                    expressItemHolder.mContent.setText(expressInfo.receiverInfo);

                    break;
                }
                case 2: {
                    ExpressItemHolder expressItemHolder = (ExpressItemHolder) holder;

                    expressItemHolder.mTitle.setText("发货状态：");
                    expressItemHolder.mContent.setText(expressInfo.isPost ? "已发货" : "未发货");

                    break;
                }
                case 3: {
                    ExpressItemHolder expressItemHolder = (ExpressItemHolder) holder;

                    expressItemHolder.mTitle.setText("服务商：");
                    expressItemHolder.mContent.setText(expressInfo.postName);

                    break;
                }
                // Rows 3 and 4 are reached only when isPost is set, because a non-posted section
                // has at most 3 rows.
                case 4: {
                    ExpressItemHolder expressItemHolder = (ExpressItemHolder) holder;

                    expressItemHolder.mTitle.setText("物流编号：");
                    expressItemHolder.mContent.setText(expressInfo.postId);

                    break;
                }
                default:
                    break;
            }
        }

    }

    @Override
    protected void onItemClickAtIndexPath(CHIndexPath indexPath, View v) {
        // Ignores clicks on the summary section and on detail rows; only header rows toggle.
        if(indexPath.getSection() <= 0 || indexPath.getRow() != 0) {
            return;
        }

        PostInfoResult expressInfo = mOrderDetailResult.postInfos.get(indexPath.getSection() - 1);
        // The flag is flipped before the insert or remove call, so the row count read back from
        // getRowCountAtSection already matches. isPost must not change while a section is
        // expanded, or the removed count would differ from the count inserted.
        expressInfo.isExpanded = !expressInfo.isExpanded;

        if(expressInfo.isExpanded) {
            // 4 or 2 rows are inserted starting at row 1, which is the expanded row count (5 or 3)
            // minus the header row.
            insertItems(new CHIndexPath(indexPath.getSection(), 1), (expressInfo.isPost ?  4 : 2));

            // Wraps the clicked header view in a new holder only to reach its icon view, so the
            // icon updates at once without a rebind.
            ExpressHeaderHolder expressHeaderHolder = new ExpressHeaderHolder(v);
            expressHeaderHolder.mIcon.setSelected(true);
        } else {
            removeItems(new CHIndexPath(indexPath.getSection(), 1), (expressInfo.isPost ?  4 : 2));

            ExpressHeaderHolder expressHeaderHolder = new ExpressHeaderHolder(v);
            expressHeaderHolder.mIcon.setSelected(false);
        }
    }


    /**
     * Replaces the order data and inserts postInfos.size() sections right after section 0; for
     * example, 2 entries add sections 1 and 2. It expects that only the summary section was
     * present before the call.
     */
    public void setOrderDetailResult(OrderDetailResult orderDetailResult) {
        this.mOrderDetailResult = orderDetailResult;

        insertSections(1, orderDetailResult.postInfos.size());
    }


}

/*
 * Lists one status of the user's coupons, fetched from My/couponList, on top of
 * QKTRefreshBaseListFragment. That base class calls getRequestURL, onCreateViewHolder,
 * onBindViewHolder and onRequestSucceed. The status comes from the fragment arguments and is read
 * in onCreate. It decides both the request parameter and which controls each row shows. After a
 * successful request the server total goes to an optional CouponsCountListener, which the tab host
 * uses to write the count into the tab title. Each row also has a description that the user
 * expands or collapses by tapping its header.
 */
package com.mitarel.quketang.ui.fragment.mine.Coupon;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitarel.quketang.R;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.BaseModel.ListResult;
import com.mitarel.quketang.model.Purchase.Coupon;
import com.mitarel.quketang.ui.fragment.Base.QKTRefreshBaseListFragment;
import com.mitarel.quketang.util.StringUtil;

/**
 * 优惠券列表Fragment
 *
 * @ClassName MyCouponsListFragment
 */
@SuppressLint("ValidFragment")
public class MyCouponsListFragment extends QKTRefreshBaseListFragment<Coupon, MyCouponsListFragment.MyCouponsViewHolder> {

    /**
     * These values are sent as the status request parameter and matched by the switch in
     * onBindViewHolder.
     */
    public static final String COUPON_STATUS_UNUSED = "unused";
    public static final String COUPON_STATUS_USED = "used";
    public static final String COUPON_STATUS_EXPIRED = "expired";

    /**
     * Null until onCreate copies it from the arguments. It must be set before any row is bound,
     * because a switch on a null String throws NullPointerException.
     */
    private String mCouponStatus;

    /**
     * Optional; while it is null, counts are simply not reported.
     */
    private CouponsCountListener mListener;

    @Override
    protected void initView(View mainView) {
        super.initView(mainView);
        // Empty-state icon and text are shown when the request returns no coupons.
        setEmptyIcon(R.drawable.qkt_coupon_empty);
        setEmptyText("目前无可用优惠券");
        setShowSeparator(false);
    }

    /**
     * For the system, which recreates the fragment with its arguments.
     */
    public MyCouponsListFragment() {
    }

    /**
     * The status is fixed for the life of the instance; the pager creates one instance per tab.
     * It is kept in the arguments, so a recreated instance has it too.
     */
    public MyCouponsListFragment(String status) {
        Bundle args = new Bundle();
        args.putString("status", status);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCouponStatus = getArguments().getString("status");
    }

    @Override
    protected RequestUrl getRequestURL() {
        RequestUrl url = app.bindUrl("My/couponList", true);
        // Adds the status to the bound URL's parameters, so the server returns only this tab's
        // coupons.
        url.getParams().put("status", mCouponStatus);
        return url;
    }

    @Override
    protected MyCouponsViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating against the parent with attach set to false gives the row the parent's layout
        // params without adding it; the RecyclerView attaches it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.my_coupons_list_item, parent, false);
        return new MyCouponsViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(MyCouponsViewHolder viewHolder, Coupon coupon, int position) {

        // Rows are recycled, so each case sets the visibility of mUseBtn and mUserIcon and the
        // image of mCover. The use button is visible, and so gets a click listener, only for
        // unused coupons.
        switch (mCouponStatus) {
            case COUPON_STATUS_UNUSED:
                viewHolder.mUseBtn.setVisibility(View.VISIBLE);
                viewHolder.mUseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks the plugin engine for IndexTabActivity with tab 0. The clear-top
                        // and single-top flags in the bundle ask for an existing instance to be
                        // brought forward instead of a new one being stacked.
                        Bundle bundle = new Bundle();
                        bundle.putInt("fragment", 0);
                        bundle.putInt("flag", Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mActivity.app.mEngine.runNormalPluginWithBundle("IndexTabActivity", mActivity, bundle);
                    }
                });
                viewHolder.mCover.setImageResource(R.drawable.qkt_coupon_use_icon);
                viewHolder.mUserIcon.setVisibility(View.GONE);
                break;
            case COUPON_STATUS_USED:
                viewHolder.mUseBtn.setVisibility(View.GONE);
                viewHolder.mCover.setImageResource(R.drawable.qkt_coupon_used_icon);
                viewHolder.mUserIcon.setVisibility(View.VISIBLE);
                break;
            case COUPON_STATUS_EXPIRED:
                viewHolder.mUseBtn.setVisibility(View.GONE);
                viewHolder.mCover.setImageResource(R.drawable.qkt_coupon_used_icon);
                viewHolder.mUserIcon.setVisibility(View.GONE);
                break;
        }

        viewHolder.mTitle.setText(coupon.name);
        // rate arrives as a string and is parsed here, so a non-numeric value throws
        // NumberFormatException while the row is bound.
        viewHolder.mPrice.setText(StringUtil.stringByStripingTrailingDecimal(Double.parseDouble(coupon.rate), 2));
        // A targetId of 0 gets the live-course label; any other id gets the specific-course label.
        viewHolder.mType.setText(coupon.targetId == 0 ? "直播课程" : "特定课程");
        // The start time uses timeFormat's default pattern, while the deadline is shown with a
        // month-day pattern.
        viewHolder.mTime.setText(StringUtil.timeFormat(coupon.createdTime) + " - " + StringUtil.timeFormat(coupon.deadline, "MM月dd日"));
        viewHolder.mSummary.setText("兑换码："+coupon.code);

        // A final copy of the holder is captured by the header's click listener.
        final MyCouponsViewHolder holder = viewHolder;
        viewHolder.mDescHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's selected state serves as the expanded flag, and the content's
                // visibility follows it on each tap.
                holder.mDescIcon.setSelected(!holder.mDescIcon.isSelected());
                holder.mDescContent.setVisibility(holder.mDescIcon.isSelected() ? View.VISIBLE : View.GONE);
            }
        });
        viewHolder.mCouponDesc.setText(coupon.detailInfo);
    }

    @Override
    protected void onRequestSucceed(ListResult<Coupon> result) {
        // Reports the server's total for this status, not the size of the page just loaded. getItem
        // sets the listener right after construction; a recreated instance has none.
        if (mListener != null) {
            mListener.onCouponsCount(result.total);
        }
    }

    /**
     * One holder serves all three statuses.
     */
    class MyCouponsViewHolder extends RecyclerView.ViewHolder {
        ImageView mCover;
        ImageView mUserIcon;
        TextView mTitle;
        TextView mTime;
        TextView mSummary;
        TextView mUseBtn;
        RelativeLayout mDescHeader;
        /**
         * Its selected state records whether the description is expanded.
         */
        View mDescIcon;
        RelativeLayout mDescContent;
        TextView mCouponDesc;
        TextView mPrice;
        TextView mType;

        /**
         * Looks up every row view once per inflated item, so binding doesn't search the hierarchy
         * again.
         */
        MyCouponsViewHolder(View view) {
            super(view);
            mCover = (ImageView) view.findViewById(R.id.my_coupon_pic);
            mUserIcon = (ImageView) view.findViewById(R.id.my_coupon_used_icon);
            mTitle = (TextView) view.findViewById(R.id.my_coupon_title);
            mTime = (TextView) view.findViewById(R.id.my_coupon_date);
            mSummary = (TextView) view.findViewById(R.id.my_coupon_summary);
            mUseBtn = (TextView) view.findViewById(R.id.my_coupon_use_btn);
            mDescHeader = (RelativeLayout) view.findViewById(R.id.my_coupon_desc_header);
            mDescIcon = view.findViewById(R.id.my_coupon_desc_icon);
            mDescContent = (RelativeLayout) view.findViewById(R.id.my_coupon_desc_content);
            mCouponDesc = (TextView) view.findViewById(R.id.my_coupon_desc);
            mPrice = (TextView) view.findViewById(R.id.my_coupon_price);
            mType = (TextView) view.findViewById(R.id.my_coupon_type);
        }
    }

    /**
     * The pager calls this right after construction, before the fragment is attached.
     */
    public void setListener(CouponsCountListener listener) {
        this.mListener = listener;
    }

    /**
     * Because the method is package-private, only classes in this package can implement it;
     * MyCouponsFragment does so inline for each tab.
     */
    abstract static class CouponsCountListener {
        abstract void onCouponsCount(int count);
    }
}

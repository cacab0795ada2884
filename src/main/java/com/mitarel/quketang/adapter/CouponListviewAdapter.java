/*
 * Shows the purchase's preferential entries as RecyclerView rows and tracks one selected row. A
 * row is either an input row, where the user types a coupon code, or a choice row, which shows a
 * fixed code and its discount or deduction. Clicks, focus changes and deselection all go through
 * onSelectHolderAtIndexWithCoupon. That method keeps the selected position together with its
 * holder, so the previous checkbox can be unchecked when the selection moves. Callers read the
 * result with getCurrentCouponIndex.
 */
package com.mitarel.quketang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mitarel.quketang.R;
import com.mitarel.quketang.model.Purchase.Preferential;
import com.mitarel.quketang.ui.widget.QuEditText;
import com.mitarel.quketang.util.StringUtil;

import java.util.List;

public class CouponListviewAdapter extends RecyclerView.Adapter<CouponListviewAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mCouponCodeView;
        private TextView mCouponDescView;
        private CheckBox mCouponCheckBox;
        private QuEditText mCouponEditText;

        public ViewHolder(View itemView) {
            super(itemView);

            this.mCouponCodeView = (TextView) itemView.findViewById(R.id.coupon_item_code);
            this.mCouponDescView = (TextView) itemView.findViewById(R.id.coupon_item_desc);
            this.mCouponCheckBox = (CheckBox) itemView.findViewById(R.id.coupon_radio_btn);
            this.mCouponEditText = (QuEditText) itemView.findViewById(R.id.coupon_input_item_code);
        }
    }

    /**
     * Rows whose type is "useCoupon" use the input layout; every other type uses the choice
     * layout.
     */
    private final static int COUPON_TYPE_INPUT = 0;
    private final static int COUPON_TYPE_CHOICE = 1;

    private List<Preferential> mCouponCodes;
    private Context mContext;
    /**
     * -1 means nothing is selected; mSelectedViewHolder holds the checked holder, so the old
     * checkbox can be unchecked when the selection moves.
     */
    private int mCurrentIndex = -1;
    private ViewHolder mSelectedViewHolder;

    public CouponListviewAdapter(Context context, List<Preferential> coupons) {
        mCouponCodes = coupons;
        mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        Preferential preferential = mCouponCodes.get(position);

        // equals is called on type, so a Preferential with a null type throws here and in
        // onBindViewHolder.
        return preferential.type.equals("useCoupon") ? COUPON_TYPE_INPUT : COUPON_TYPE_CHOICE;
    }

    @Override
    public int getItemCount() {
        return mCouponCodes.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Stays null only for a view type other than the two constants, which getItemViewType
        // never returns.
        ViewHolder viewHolder = null;

        switch (viewType) {
            case COUPON_TYPE_INPUT:
                viewHolder = new ViewHolder(inflater.inflate(R.layout.pay_order_coupon_input_item, parent, false));
                break;
            case COUPON_TYPE_CHOICE:
                viewHolder = new ViewHolder(inflater.inflate(R.layout.pay_order_coupon_menu_item, parent, false));
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // The listeners below capture this position and holder as they are at bind time.
        final Preferential coupon = mCouponCodes.get(position);

        if (!coupon.disabled) {

            if (coupon.type.equals("useCoupon")) {
                viewHolder.mCouponEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Gaining focus opens the keyboard and selects this row; for example,
                        // tapping into the field on row 2 sets mCurrentIndex to 2.
                        if (hasFocus) {
                            InputMethodManager imm = (InputMethodManager) mContext
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);

                            onSelectHolderAtIndexWithCoupon(position, viewHolder);
                        } else {
                            // On losing focus the keyboard is hidden either way; the selection is
                            // dropped only when the field is empty.
                            String couponCode = ((QuEditText) v).getText().toString();

                            // An input row left empty drops the selection
                            if (couponCode.length() == 0) {
                                onSelectHolderAtIndexWithCoupon(-1, null);
                            }

                            InputMethodManager imm = (InputMethodManager) mContext
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                });

                viewHolder.mCouponEditText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Writes the typed text into the shared Preferential, so the list passed
                        // to the constructor carries the entered code.
                        coupon.code = viewHolder.mCouponEditText.getText().toString();
                    }
                });
            } else {
                viewHolder.mCouponCodeView.setText(coupon.code);
                if (coupon.calculate.equals("discount")) {
                    // The discount is scaled by ten before formatting with one decimal place
                    // requested, so 0.8 is formatted from 8.0.
                    viewHolder.mCouponDescView.setText("立打" + StringUtil.stringByStripingTrailingDecimal(coupon.discount * 10.0, 1) + "折");
                } else {
                    // The deduction amount is formatted with two decimal places requested.
                    viewHolder.mCouponDescView.setText("立减" + StringUtil.stringByStripingTrailingDecimal(coupon.minus, 2) + "元");
                }
            }

            // Clicking the selected row deselects it, any other row becomes the selection
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == mCurrentIndex) {
                        if (coupon.type.equals("useCoupon")) {
                            // Clearing focus runs the focus listener's else branch, which hides
                            // the keyboard; the deselect call below then resets the index.
                            viewHolder.mCouponEditText.clearFocus();
                        }

                        onSelectHolderAtIndexWithCoupon(-1, null);
                    } else {
                        if (coupon.type.equals("useCoupon")) {
                            // The field is emptied, which also sets coupon.code to "" through the
                            // text watcher. requestFocus can already select the row through the
                            // focus listener; in that case the next call does nothing, because
                            // mCurrentIndex already equals position.
                            viewHolder.mCouponEditText.setText("");
                            viewHolder.mCouponEditText.requestFocus();
                        }

                        onSelectHolderAtIndexWithCoupon(position, viewHolder);
                    }
                }
            };

            // The checkbox and the whole row share one listener, so either one toggles the
            // selection.
            viewHolder.mCouponCheckBox.setOnClickListener(listener);
            viewHolder.itemView.setOnClickListener(listener);
        } else {
            if (coupon.type.equals("useCoupon")) {
                // Disabled rows get no listeners in this bind, so they can't be selected from
                // here.
                viewHolder.mCouponEditText.setEnabled(false);
            }

            viewHolder.mCouponCheckBox.setEnabled(false);
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they change when items move.
        return position;
    }

    /**
     * Does nothing when position is already the current index. Otherwise it unchecks the previous
     * holder and clears its input focus, then stores and checks the new one. Passing -1 with a
     * null holder clears the selection.
     */
    private void onSelectHolderAtIndexWithCoupon(int position, ViewHolder holder) {
        if (mCurrentIndex != position) {
            if (mCurrentIndex != -1) {
                mSelectedViewHolder.mCouponCheckBox.setChecked(false);

                // The field is null when the holder's layout has no view with that id.
                if (mSelectedViewHolder.mCouponEditText != null) {
                    mSelectedViewHolder.mCouponEditText.clearFocus();
                }
            }

            mCurrentIndex = position;
            mSelectedViewHolder = holder;

            if (holder != null) {
                holder.mCouponCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Returns -1 when no row is selected.
     */
    public int getCurrentCouponIndex() {
        return mCurrentIndex;
    }
}

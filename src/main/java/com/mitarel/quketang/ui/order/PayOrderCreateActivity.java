/*
 * Builds the order confirmation screen from the OrderResult in the "order" extra, for either a
 * "term" course or a "combo". It lets the user pick one preferential, either a fixed discount or a
 * coupon that is checked against Order/couponCheck, and recomputes the payable amount. It then
 * posts Order/createOrder and either closes or opens PayWaySelectActivity. The shared state is
 * mOrderResult, mPrice, mShouldPay and mPreferentialIndex. The order of calls matters:
 * setupCourseView must set mOrderResult and mPrice before fillPreferentialViewData and any
 * recalculation read them.
 */
package com.mitarel.quketang.ui.order;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.a.a.a.a.StringUtils;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.CouponListviewAdapter;
import com.mitarel.quketang.adapter.Order.OrderComboBatchGridAdapter;
import com.mitarel.quketang.adapter.Order.OrderCourseGridAdapter;
import com.mitarel.quketang.adapter.Order.OrderPreferentialGridAdapter;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Course.Combo;
import com.mitarel.quketang.model.Course.Course;
import com.mitarel.quketang.model.Purchase.CouponStatus;
import com.mitarel.quketang.model.Purchase.OrderResult;
import com.mitarel.quketang.model.Purchase.PayOrder;
import com.mitarel.quketang.model.Purchase.Preferential;
import com.mitarel.quketang.model.Purchase.Preferentials;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.widget.QuGridView;
import com.mitarel.quketang.util.Const;
import com.mitarel.quketang.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PayOrderCreateActivity extends ActionBarBaseActivity {
    /**
     * Request code passed to the profile plugin in toProfileSetting; onActivityResult compares
     * against it to reload the address block.
     */
    private static int SET_ADDRESS = 1001;

    /**
     * Keys into HINT_TYPES_MAP, whose values are the user-facing hint texts shown in
     * mHintMessageView or in a toast.
     */
    private static String INVALID_CODE = "invalid_code";
    private static String PREFERENTIAL = "preferential";
    private static String NO_PREFERENTIAL = "no_preferential";
    public static HashMap<String, String> HINT_TYPES_MAP = new HashMap<String, String>();
    static {
        HINT_TYPES_MAP.put(INVALID_CODE, "无效的优惠码，请确认后再输入");
        HINT_TYPES_MAP.put(PREFERENTIAL, "您当前使用的是：");
        HINT_TYPES_MAP.put(NO_PREFERENTIAL, "您没有使用任何优惠");
    }

    /**
     * Selects the branch taken in setPreferentialWithTypeAndDiscount: NONE resets to the full
     * price, DISCOUNT multiplies by a rate, MINUS subtracts a fixed amount.
     */
    private enum PreferentialType {
        PREFERENTIAL_TYPE_NONE, PREFERENTIAL_TYPE_DISCOUNT, PREFERENTIAL_TYPE_MINUS
    }

    /**
     * Position of the chosen preferential: preferentialIndex points into
     * mOrderResult.preferentials and itemIndex into that entry's items, with -1 meaning nothing
     * chosen. Submit sends a preferential type and code only when both are not -1.
     */
    public class PreferentialIndex {
        private PreferentialIndex(int preferentialIndex, int itemIndex) {
            this.preferentialIndex = preferentialIndex;
            this.itemIndex = itemIndex;
        }

        int preferentialIndex;
        int itemIndex;
    }

    /**
     * Starts at (-1, -1), so no preferential applies until the preferential adapter reports one.
     */
    public PreferentialIndex mPreferentialIndex = new PreferentialIndex(-1, -1);

    /**
     * Payable amount after the preferential. Each setup*View sets it to mPrice,
     * setPreferentialWithTypeAndDiscount recomputes it, and submit sends it as shouldPayMoney.
     */
    public double mShouldPay = 0;

    private TextView mSaveNumView;

    private TextView mHintMessageView;

    private TextView mShouldPayNumView;

    private TextView mCheckoutPayView;

    private QuGridView mPreferentialGridView;

    /**
     * Holds the single course of a term order, used as the data for the order grid.
     */
    private ArrayList<Course> mCourseList = new ArrayList<Course>();

    public String mCourseName;

    /**
     * List price before any preferential: the "price" extra for terms, or the combo's originPrice
     * for combos. It is sent as totalPrice and is the base of every recalculation.
     */
    public double mPrice;

    /**
     * Taken from the "id" extra and forwarded to the pay-way screen.
     */
    public int mCourseId;

    private Combo mCombo;

    /**
     * Read from the "order" extra. Its targetType picks the setup path, and its preferentials feed
     * both the preferential grid and the coupon popup.
     */
    private OrderResult mOrderResult;

    /**
     * Binds mOrderResult.preferentials to the grid. It installs a listener that updates
     * mPreferentialIndex and then either recomputes the amounts or opens the coupon popup. The
     * grid's container is sized to the list height, or 0 when there are no preferentials.
     */
    private void fillPreferentialViewData() {
        LinearLayout view = (LinearLayout) findViewById(R.id.preferential_view);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                1, StaggeredGridLayoutManager.VERTICAL);

        mPreferentialGridView.setLayoutManager(layoutManager);
        OrderPreferentialGridAdapter adapter = new OrderPreferentialGridAdapter(
                mContext, R.layout.preferential_item);
        adapter.setPreferentialItemListener(new OrderPreferentialGridAdapter.PreferentialItemListener() {

            @Override
            public void onPreferentialItemCheck(Preferentials preferentials,
                    int preferentialIndex) {
                // The index is recorded before branching so that refreshCurrentPreferential and
                // showCouponsMenu read the new entry.
                mPreferentialIndex.preferentialIndex = preferentialIndex;
                // -1 means the user cleared the choice. refreshCurrentPreferential then takes the
                // NONE branch, because it checks only preferentialIndex.
                if (preferentialIndex == -1) {
                    refreshCurrentPreferential();
                } else if (preferentials.type.equals("discount")) {
                    // A discount-type entry always applies its first item.
                    mPreferentialIndex.itemIndex = 0;
                    refreshCurrentPreferential();
                } else if (preferentials.type.equals("coupons")) {
                    // A coupon counts as chosen only after the server accepts it in the popup's
                    // dismiss handler. Until then itemIndex -1 keeps submit from sending a code.
                    mPreferentialIndex.itemIndex = -1;
                    showCouponsMenu();
                }
            }

            // Called for the adapter's initial selection. For coupons it takes the first item with
            // isChecked set; if none is checked, itemIndex keeps its previous value.
            @Override
            public void onPreferentialItemInitialize(Preferentials preferentials,
                    int preferentialIndex) {
                mPreferentialIndex.preferentialIndex = preferentialIndex;
                if (preferentials.type.equals("discount")) {
                    mPreferentialIndex.itemIndex = 0;
                } else if (preferentials.type.equals("coupons")) {
                    for (int i = 0; i < preferentials.items.size(); i++) {
                        if (preferentials.items.get(i).isChecked) {
                            mPreferentialIndex.itemIndex = i;
                            break;
                        }
                    }
                }
                refreshCurrentPreferential();
            }
        });
        mPreferentialGridView.setAdapter(adapter);
        // The list must be pushed before getListHeight is read for the container height below.
        mPreferentialGridView.pushData(mOrderResult.preferentials);
        // 高度重新计算
        view.getLayoutParams().height = (mOrderResult.preferentials != null && mOrderResult.preferentials
                .size() > 0) ? mPreferentialGridView.getListHeight() : 0;
    }

    private void initView() {
        mSaveNumView = (TextView) findViewById(R.id.pay_discount_num);
        mHintMessageView = (TextView) findViewById(R.id.pay_discount_hint);
        mShouldPayNumView = (TextView) findViewById(R.id.pay_shouldpay_num);
        mCheckoutPayView = (TextView) findViewById(R.id.checkout_should_pay_price);
        mPreferentialGridView = (QuGridView) findViewById(R.id.preferential_gridview);
        setupCourseView();
        setupSubmitBtn();
        fillPreferentialViewData();
    }

    /**
     * Reads the chosen item and dispatches on its calculate field. "discount" passes p.discount as
     * a multiplier, "minus" passes p.minus as a fixed amount, and any other value leaves the
     * displayed amounts unchanged.
     */
    private void refreshCurrentPreferential() {
        if (mPreferentialIndex.preferentialIndex != -1) {
            Preferentials prs = mOrderResult.preferentials.get(mPreferentialIndex.preferentialIndex);
            Preferential p = prs.items.get(mPreferentialIndex.itemIndex);
            if (p.calculate.equals("discount")) {
                setPreferentialWithTypeAndDiscount(
                        PreferentialType.PREFERENTIAL_TYPE_DISCOUNT, prs.name, p.discount);
            } else if (p.calculate.equals("minus")) {
                setPreferentialWithTypeAndDiscount(
                        PreferentialType.PREFERENTIAL_TYPE_MINUS, prs.name, p.minus);
            }
        } else {
            setPreferentialWithTypeAndDiscount(PreferentialType.PREFERENTIAL_TYPE_NONE, "", 0);
        }
    }

    /**
     * Recomputes mShouldPay from mPrice and writes the saved amount, both payable labels and the
     * hint. A negative result is clamped to 0 in the DISCOUNT and MINUS branches.
     */
    private void setPreferentialWithTypeAndDiscount(PreferentialType type,
            String discountName, double discount) {
        switch (type) {
            case PREFERENTIAL_TYPE_NONE:
                mShouldPay = StringUtil.stripTrailingDecimal(mPrice, 2);
                // With no preferential, nothing is saved and the full list price is payable.
                mSaveNumView.setText("0");
                mShouldPayNumView.setText("￥" + StringUtil.stripTrailingDecimal(mShouldPay, 2));
                mCheckoutPayView.setText("￥" + StringUtil.stripTrailingDecimal(mShouldPay, 2));
                mHintMessageView.setText(HINT_TYPES_MAP.get(NO_PREFERENTIAL));
                break;
            case PREFERENTIAL_TYPE_DISCOUNT:
                // Example: mPrice 100 and discount 0.8 give 80 payable and 100 * (1 - 0.8) saved.
                // The hint shows 10 * 0.8 = 8 followed by "折的" and the preferential name.
                mShouldPay = StringUtil.stripTrailingDecimal(mPrice * discount, 2);
                if (mShouldPay < 0) {
                    mShouldPay = 0;
                }
                mSaveNumView.setText(StringUtil.stringByStripingTrailingDecimal(mPrice
                        * (1 - discount), 2));
                mShouldPayNumView.setText("￥" + StringUtil.stripTrailingDecimal(mShouldPay, 2));
                mCheckoutPayView.setText("￥" + StringUtil.stripTrailingDecimal(mShouldPay, 2));
                mHintMessageView.setText(HINT_TYPES_MAP.get(PREFERENTIAL)
                        + StringUtil.stringByStripingTrailingDecimal(10 * discount, 1) + "折的"
                        + discountName);
                break;
            case PREFERENTIAL_TYPE_MINUS:
                // Example: mPrice 50 and minus 60 give -10, which is clamped to 0 payable, while
                // the saved label still shows 60.
                mShouldPay = StringUtil.stripTrailingDecimal(mPrice - discount, 2);
                if (mShouldPay < 0) {
                    mShouldPay = 0;
                }
                mSaveNumView.setText(StringUtil.stringByStripingTrailingDecimal(discount, 2));
                mShouldPayNumView.setText("￥" + StringUtil.stripTrailingDecimal(mShouldPay, 2));
                mCheckoutPayView.setText("￥" + StringUtil.stripTrailingDecimal(mShouldPay, 2));
                mHintMessageView.setText(HINT_TYPES_MAP.get(PREFERENTIAL) + "立减"
                        + StringUtil.stringByStripingTrailingDecimal(discount, 2) + "元的"
                        + discountName);
                break;
        }
    }

    /**
     * The combo price is the combo's originPrice, and the payable amount starts at it. The "id"
     * extra defaults to 0 when absent.
     */
    private void setupComboView() {
        // The same combo_submit_gridview is reused by setupTermView, filled here with the combo's
        // batch items instead of a course.
        QuGridView gridView = (QuGridView) findViewById(R.id.combo_submit_gridview);
        RelativeLayout comboTitle = (RelativeLayout) findViewById(R.id.order_title_layout);
        TextView comboName = (TextView) findViewById(R.id.order_title);

        Intent intent = getIntent();
        mCombo = (Combo) intent.getSerializableExtra("comboData");
        mCourseId = intent.getIntExtra("id", 0);

        // The order title row is made visible only on the combo path.
        comboTitle.setVisibility(View.VISIBLE);
        mPrice = mCombo.originPrice;
        mShouldPay = mPrice;
        mSaveNumView.setText("0");
        mShouldPayNumView.setText("￥"
                + StringUtil.stringByStripingTrailingDecimal(mShouldPay, 2));
        mCheckoutPayView.setText("￥"
                + StringUtil.stringByStripingTrailingDecimal(mShouldPay, 2));
        comboName.setText(mCombo.title);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                1, StaggeredGridLayoutManager.VERTICAL);

        gridView.setLayoutManager(layoutManager);
        OrderComboBatchGridAdapter adapter = new OrderComboBatchGridAdapter(mContext, mActivity,
                R.layout.pay_order_submit_combo_item);
        gridView.setAdapter(adapter);
        gridView.pushData(mCombo.batch);
        // 重新计算高度
        gridView.getLayoutParams().height = gridView.getListHeight();

        setupProfileView();
        setTitle("提交订单");
    }

    /**
     * Dispatches on mOrderResult.targetType. A value other than "term" or "combo" sets up neither
     * view and leaves mPrice at 0. A switch on a String throws NullPointerException if targetType
     * is null.
     */
    private void setupCourseView() {
        Intent intent = getIntent();
        mOrderResult = (OrderResult) intent.getSerializableExtra("order");

        switch (mOrderResult.targetType) {
            case "term":
                setupTermView();
                break;
            case "combo":
                setupComboView();
                break;
        }
    }

    /**
     * Shows the recipient and address from app.loginUser, or a prompt when there is no user or
     * either field is empty. Both the address text and its layout open the profile screen. It is
     * called by both setup paths and again from onActivityResult.
     */
    private void setupProfileView() {
        TextView addressDetail = (TextView) findViewById(R.id.profile_address_detail);
        LinearLayout addressLayout = (LinearLayout) findViewById(R.id.profile_address_layout);
        TextView userNameView = (TextView) findViewById(R.id.profile_username);

        addressDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toProfileSetting();
            }
        });

        addressLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toProfileSetting();
            }
        });
        // Both fields must be non-empty to show the name and address.
        if (app.loginUser == null
                || TextUtils.isEmpty(app.loginUser.varcharField1) || TextUtils.isEmpty(app.loginUser.varcharField2)) {
            userNameView.setVisibility(View.GONE);
            addressDetail.setText("请设置学习工具包收件信息");
        } else {
            userNameView.setVisibility(View.VISIBLE);
            userNameView.setText("收件人:" + app.loginUser.varcharField1);
            addressDetail.setText("收货地址:" + app.loginUser.varcharField2);
        }

    }

    /**
     * Wires the submit button. It sends the order with the chosen preferential and, on success,
     * either finishes directly or moves to payment selection.
     */
    private void setupSubmitBtn() {
        TextView submitBtn = (TextView) findViewById(R.id.order_submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a logged-in user with an empty varcharField2 is stopped; with no logged-in
                // user the order is still submitted.
                if (app.loginUser != null
                        && TextUtils.isEmpty(app.loginUser.varcharField2)) {
                    longToast("请先填写学习工具包收货地址");
                } else {
                    // With no preferential selected, or a coupon not (yet) accepted, both
                    // "preferential" and "couponCode" are sent as empty strings.
                    String preType = "";
                    String code = "";
                    // Both indexes are required, so a coupon entry still awaiting server approval
                    // sends no code.
                    if (mPreferentialIndex.preferentialIndex != -1 && mPreferentialIndex.itemIndex != -1) {
                        Preferentials prs = mOrderResult.preferentials.get(mPreferentialIndex.preferentialIndex);
                        Preferential p = prs.items.get(mPreferentialIndex.itemIndex);
                        preType = prs.type;
                        code = p.code;
                    }
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("targetId", String.valueOf(mOrderResult.targetId));
                    params.put("targetType", mOrderResult.targetType);
                    // totalPrice is the list price, while shouldPayMoney carries the amount after
                    // the preferential, which the server receives separately.
                    params.put("totalPrice", String.valueOf(mPrice));
                    params.put("preferential", preType);
                    params.put("couponCode", code);
                    params.put("shouldPayMoney", mShouldPay + "");
                    params.put("channel", "androidpay");
                    RequestUrl url = app.bindUrl("Order/createOrder", true);
                    url.setParams(params);
                    ajaxPost(false, url, new ResultCallback() {

                        @Override
                        public void callback(String url, String json, AjaxStatus status) {
                            // A null parse result is treated as a failed creation, and the form
                            // stays open for resubmission.
                            PayOrder order = parseJsonValue(json,
                                    new TypeToken<PayOrder>() {
                                    });
                            if (order == null) {
                                longToast("订单尚未创建成功，请再次提交");
                            } else {
                                // When isJoin is set, no payment step follows: PAY_COURSE_SUCCESS
                                // is broadcast and the screen closes.
                                if (order.isJoin) {
                                    Intent intent = new Intent();
                                    intent.putExtra("courseId", mCourseId);
                                    app.sendMessage("PAY_COURSE_SUCCESS", null);
                                    finish();
                                } else {
                                    // Otherwise the server's amount, sn and title, together with
                                    // the target and mCourseId, go to PayWaySelectActivity. This
                                    // screen finishes so that Back does not return to the
                                    // submitted form.
                                    Intent intent = new Intent(mContext, PayWaySelectActivity.class);
                                    intent.putExtra("orderPrice", order.amount);
                                    intent.putExtra("orderId", order.sn);
                                    intent.putExtra("title", order.title);
                                    intent.putExtra("targetType", mOrderResult.targetType);
                                    intent.putExtra("targetId", mOrderResult.targetId);
                                    intent.putExtra("id", mCourseId);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void error(String url, AjaxStatus status) {
                            // Transport failures leave the form open, so the user can submit
                            // again.
                            longToast("由于未知原因，订单尚未创建成功");
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills the term path from the "course", "price", "id" and "title" extras. The price and id
     * default to 0 when absent.
     */
    private void setupTermView() {
        QuGridView gridView = (QuGridView) findViewById(R.id.combo_submit_gridview);
        RelativeLayout discountLayout = (RelativeLayout) findViewById(R.id.discount_info);

        Intent intent = getIntent();
        Course course = (Course) intent.getSerializableExtra("course");
        // The grid adapter takes a list, so the single course is wrapped in mCourseList.
        mCourseList.add(course);
        mPrice = intent.getDoubleExtra("price", 0);
        mCourseId = intent.getIntExtra("id", 0);
        mCourseName = intent.getStringExtra("title");
        mShouldPay = mPrice;
        mSaveNumView.setText("0");
        mShouldPayNumView.setText("￥"
                + StringUtil.stringByStripingTrailingDecimal(mPrice, 2));
        mCheckoutPayView.setText("￥"
                + StringUtil.stringByStripingTrailingDecimal(mPrice, 2));

        // Hiding the discount layout does not stop fillPreferentialViewData from binding the
        // preferentials afterwards.
        if (course.type.equals("experience")) {// 如果是体验课,则不显示优惠选项
            discountLayout.setVisibility(View.GONE);
        }

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                1, StaggeredGridLayoutManager.VERTICAL);

        gridView.setLayoutManager(layoutManager);
        OrderCourseGridAdapter adapter = new OrderCourseGridAdapter(mContext, mActivity,
                R.layout.pay_order_submit_course_item);
        gridView.setAdapter(adapter);
        gridView.pushData(mCourseList);

        // 重新计算高度
        gridView.getLayoutParams().height = gridView.getListHeight();

        setupProfileView();
        setTitle("提交订单");
    }

    /**
     * Opens a full-screen popup that lists the coupons of the preferential at
     * mPreferentialIndex.preferentialIndex. The chosen coupon is validated with the server only
     * when the popup is dismissed.
     */
    private void showCouponsMenu() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pay_order_coupon_menu, null);
        popupView.setFocusable(true);
        popupView.setFocusableInTouchMode(true);

        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                                                        ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popupWindow.setAnimationStyle(R.style.AnimBottom2);
        // 设置菜单的布局方式为输入法的布局方式，也就是说菜单会放在输入法上面，不挡住输入法
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        RecyclerView couponGrid = (RecyclerView) popupView.findViewById(R.id.coupon_list);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                1, StaggeredGridLayoutManager.VERTICAL);
        TextView exchangeBtn = (TextView) popupView.findViewById(R.id.select_code_btn);

        couponGrid.setLayoutManager(layoutManager);

        // The listener set preferentialIndex just before calling this method, so it points at the
        // coupons entry.
        final CouponListviewAdapter couponAdapter = new CouponListviewAdapter(this, mOrderResult.preferentials.get(mPreferentialIndex.preferentialIndex).items);
        couponGrid.setAdapter(couponAdapter);

        // Runs on every dismissal, from the button or otherwise, so closing the popup always
        // either checks the picked coupon or clears the grid selection.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
                // -1 means no coupon was picked, and the preferential grid's selection is then
                // reset to -1.
                int couponIndex = couponAdapter.getCurrentCouponIndex();
                if (couponIndex != -1) {
                    final Preferential selectedCoupon = mOrderResult.preferentials.get(mPreferentialIndex.preferentialIndex).items.get(couponIndex);
                    // Final copies are needed because the index and coupon are used inside the
                    // asynchronous callback.
                    final int index = couponIndex;
                    String selectedCode = selectedCoupon.code;
                    Log.d("couponAdapter--", "---selectedCoupon---" + selectedCode);
                    RequestUrl url = app.bindUrl("Order/couponCheck", true);
                    HashMap params = url.getParams();
                    params.put("code", selectedCode);
                    params.put("targetId", mOrderResult.targetId);
                    // The check is made against the list price mPrice, not the current mShouldPay.
                    params.put("amount", mPrice + "");
                    mActivity.ajaxPost(false, url, new ResultCallback() {

                        @Override
                        public void callback(String url, String json, AjaxStatus status) {
                            super.callback(url, json, status);
                            CouponStatus couponStatus = mActivity.parseJsonValue(json,
                                    new TypeToken<CouponStatus>() {
                                    });
                            // A null status or an empty useable field is reported as a network
                            // error. Double.parseDouble throws NumberFormatException if rate is
                            // not numeric.
                            if (couponStatus != null && !StringUtils.isEmpty(couponStatus.useable)) {
                                // When the coupon is "yes", it becomes the chosen item, and the
                                // server's type and rate are copied into it before recalculating.
                                // Example: type "minus" with rate "20" sets minus to 20, so mPrice
                                // 100 becomes 80 payable.
                                if (couponStatus.useable.equals("yes")) {
                                    mPreferentialIndex.itemIndex = index;
                                    selectedCoupon.calculate = couponStatus.type;
                                    if (couponStatus.type.equals("minus")) {
                                        selectedCoupon.minus = StringUtil
                                                .stripTrailingDecimal(Double.parseDouble(couponStatus.rate), 2);
                                    } else if (couponStatus.type.equals("discount")) {
                                        selectedCoupon.discount = StringUtil
                                                .stripTrailingDecimal(Double.parseDouble(couponStatus.rate), 2);
                                    }
                                    refreshCurrentPreferential();
                                } else {
                                    // A rejected coupon leaves itemIndex at -1, so submit sends no
                                    // code. The grid selection is cleared.
                                    mActivity.longToast(HINT_TYPES_MAP.get(INVALID_CODE));
                                    ((OrderPreferentialGridAdapter) mPreferentialGridView.getAdapter()).setCurrentIndex(-1);
                                }
                            } else {
                                mActivity.longToast("未知网络错误，请稍后再试!");
                            }
                        }

                        @Override
                        public void error(String url, AjaxStatus status) {
                            mActivity.longToast("未知网络错误，请稍后再试!");
                        }
                    });
                } else {
                    ((OrderPreferentialGridAdapter) mPreferentialGridView.getAdapter()).setCurrentIndex(-1);
                }
            }
        });

        // The button only dismisses the popup; the actual check happens in onDismiss.
        exchangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //这里设置显示PopuWindow之后在外布局中的位置
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Opens the profile plugin on its address tab for a result under SET_ADDRESS, with the action
     * bar titled "收货地址".
     */
    private void toProfileSetting() {
        app.mEngine.runNormalPluginForResult("ProfileActivity", mActivity, SET_ADDRESS,
                                             new PluginRunCallback() {

                                                 @Override
                                                 public void setIntentDate(Intent startIntent) {
                                                     startIntent.putExtra("tagId", "address");
                                                     startIntent.putExtra(
                                                             Const.ACTIONBAR_TITLE,
                                                                          "收货地址");
                                                 }

                                             });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with this request code, whatever its resultCode, reloads the address block
        // from app.loginUser.
        if (requestCode == SET_ADDRESS) {
            setupProfileView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every setup step looks up views with
        // findViewById.
        setContentView(R.layout.pay_order_create);
        initToolBar();
        setBackIcon(R.drawable.qkt_nav_back_icon);
        setInVisibleMenu();

        initView();
    }
}

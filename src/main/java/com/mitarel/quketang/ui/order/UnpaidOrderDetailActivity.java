/*
 * Shows an existing unpaid order passed in as a serialized OrderDetailResult, counts down to its
 * close time and lets the user pay it through WeChat. onCreate registers for messages and calls
 * initView, which fills the labels, starts a CountDownTimer that disables the submit button when
 * time runs out, and wires the agreement link and the submit button. Submitting with WeChat
 * checked posts the order number and amount to Order/wechatPrePay and hands the returned prepay
 * data to the WeChat SDK. A later WX_PAY_SUCCESS message stops the timer and marks the order paid
 * on screen. onDestroy unregisters the activity and cancels the timer.
 */
package com.mitarel.quketang.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.MessageEngine;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Notification.MessageType;
import com.mitarel.quketang.model.Purchase.OrderDetailResult;
import com.mitarel.quketang.model.Purchase.PayResult;
import com.mitarel.quketang.model.Purchase.WechatOrder;
import com.mitarel.quketang.model.WidgetMessage;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.util.AppUtil;
import com.mitarel.quketang.util.StringUtil;
import com.mitarel.quketang.view.dialog.LoadDialog;
import com.mitarel.quketang.wxapi.WXPayEntryActivity;

import java.util.HashMap;

public class UnpaidOrderDetailActivity extends ActionBarBaseActivity implements MessageEngine.MessageCallback {
    /**
     * Set from the "OrderDetailResult" extra in initView. Every later step reads from it, so a
     * missing extra makes initView fail at its first field access.
     */
    private OrderDetailResult mOrderDetailResult;
    /**
     * Reset to null after cancel so that invoke and onDestroy each cancel it at most once.
     */
    private CountDownTimer mTimer;

    private void initView(){
        mOrderDetailResult = (OrderDetailResult)getIntent().getSerializableExtra("OrderDetailResult");
        final TextView countdown = (TextView)findViewById(R.id.unpaid_order_submit_countdown);
        final TextView school = (TextView)findViewById(R.id.unpaid_order_submit_id_desc);
        final TextView course = (TextView)findViewById(R.id.unpaid_order_submit_name_desc);
        final TextView status = (TextView)findViewById(R.id.unpaid_order_submit_status_desc);
        final TextView price = (TextView)findViewById(R.id.unpaid_order_submit_price_desc);
        final TextView time = (TextView)findViewById(R.id.unpaid_order_submit_time_desc);
        final TextView protocol = (TextView)findViewById(R.id.unpaid_order_submit_order_agreement_label);
        final Button submit = (Button)findViewById(R.id.unpaid_order_submit_order_submit);
        final RadioButton wechat = (RadioButton)findViewById(R.id.unpaid_order_submit_order_payment_wechat);
        final RadioButton alipay = (RadioButton)findViewById(R.id.unpaid_order_submit_order_payment_alipay);

        //倒计时
        long duration = mOrderDetailResult.closeTime * 1000L - System.currentTimeMillis();
        // closeTime is in seconds, so it is scaled to milliseconds before now is subtracted. For
        // example, a closeTime of 1,000,000 with now at 999,940,000 ms leaves 60,000 ms, which
        // gives about sixty one-second ticks. A close time already past gives a duration of zero
        // or less, and CountDownTimer then goes straight to onFinish, which closes the order on
        // screen.
        mTimer = new CountDownTimer(duration,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdown.setText("订单将于" + AppUtil.getEndTime(millisUntilFinished) + "后关闭");
            }

            @Override
            public void onFinish() {
                countdown.setText("订单已关闭");
                submit.setEnabled(false);
            }
        };
        mTimer.start();

        // Appending "" turns sn into text whatever its numeric type.
        school.setText(mOrderDetailResult.sn + "");
        course.setText(mOrderDetailResult.title);
        status.setText("未支付");
        price.setText("￥" + StringUtil.stringByStripingTrailingDecimal(mOrderDetailResult.amount, 2));
        // createdTime is also in seconds and is scaled by 1000 before formatting.
        time.setText(AppUtil.formatTime(mOrderDetailResult.createdTime * 1000L, "yyyy年MM月dd日 HH:mm"));

        // Opens the payment agreement page, built from the school host, inside a web fragment with
        // a fixed title taken from resources.
        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String url = (app.schoolHost + "paymentProtocol");
                app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity,
                        new PluginRunCallback(){
                            @Override
                            public void setIntentDate(Intent startIntent) {
                                startIntent.putExtra("url", url);
                                startIntent.putExtra("fragment", "WebFragment");
                                startIntent.putExtra("fixedTitle", true);
                                startIntent.putExtra("title", getResources().getString(R.string.payment_term));
                            }
                        });
            }
        });

        // Only the WeChat option sends a request; if neither option is checked, the click does
        // nothing. The button is disabled once the countdown finishes.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(wechat.isChecked()){
                    wechatPrePay();
                }else if(alipay.isChecked()){
                }
            }
        });
    }

    /**
     * Same PayReq assembly as in PayWaySelectActivity: the app and partner ids come from
     * resources, the prepay fields come from the server's WechatOrder, and the order details ride
     * along as JSON extData.
     */
    private void invokeWeChat(WechatOrder payOrder, WXPayEntryActivity.PayExtData payExtData) {
        String appId = getResources().getString(R.string.app_id);
        String partnerId = getResources().getString(R.string.partner_id);
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, appId);
        api.registerApp(appId);

        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = payOrder.prepayId;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = payOrder.nonceStr;
        request.timeStamp = payOrder.timeStamp;
        request.sign = payOrder.sign;
        request.extData = new Gson().toJson(payExtData);
        api.sendReq(request);
    }

    private void wechatPrePay(){
        // The dialog is shown before the request and dismissed first thing in the callback, so it
        // closes whatever the reply is.
        final LoadDialog loadDialog = LoadDialog.create(mActivity);
        loadDialog.show();
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("sn",String.valueOf(mOrderDetailResult.sn));
        // amount is a double, so it is sent in String.valueOf form such as "12.5".
        params.put("amount",String.valueOf(mOrderDetailResult.amount));
        RequestUrl url = app.bindUrl("Order/wechatPrePay", true);
        url.setParams(params);
        ajaxPostByLoding(url, new ResultCallback() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                loadDialog.dismiss();
                PayResult result = parseJsonValue(json,new TypeToken<PayResult>(){});
                if(result == null){
                    longToast("购买课程失败！！");
                }else{
                    // With isJoin set, no payment is requested and the screen simply closes.
                    if(result.isJoin){
                        finish();
                    }else{
                        WXPayEntryActivity.PayExtData payExtData = new WXPayEntryActivity.PayExtData();
                        payExtData.price = result.price;
                        payExtData.orderId = result.orderId;
                        payExtData.title = mOrderDetailResult.title;
                        payExtData.targetId = mOrderDetailResult.targetId;
                        payExtData.targetType = mOrderDetailResult.targetType;
                        invokeWeChat(result.payOrder, payExtData);
                    }
                }
            }
        });
    }

    @Override
    public MessageType[] getMsgTypes() {
        // Only the success outcome is subscribed to, so a failed or cancelled payment leaves the
        // screen as it was.
        return new MessageType[]{new MessageType(MessageType.NONE, "WX_PAY_SUCCESS")};
    }

    @Override
    public void invoke(WidgetMessage msg) {
        // Success broadcasts PAY_COURSE_SUCCESS, stops the countdown so its ticks can't overwrite
        // the paid text, and disables submit so the order can't be paid a second time.
        switch(msg.type.type){
            case "WX_PAY_SUCCESS":
                app.sendMessage("PAY_COURSE_SUCCESS", null);
                final TextView countdown = (TextView)findViewById(R.id.unpaid_order_submit_countdown);
                final Button submit = (Button)findViewById(R.id.unpaid_order_submit_order_submit);
                final TextView status = (TextView)findViewById(R.id.unpaid_order_submit_status_desc);

                // The timer may already be gone if it was cancelled earlier.
                if(mTimer != null){
                    mTimer.cancel();
                    mTimer = null;
                }

                countdown.setText("支付成功");
                submit.setText("已支付");
                submit.setEnabled(false);
                status.setText("已支付");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unpaid_order_detail_layout);

        initToolBar();
        setBackIcon(R.drawable.qkt_nav_back_icon);
        setInVisibleMenu();
        // Registration happens before initView, so the submit button can't start a payment whose
        // reply would be missed.
        app.registMsgSource(this);

        initView();
    }

    @Override
    protected void onDestroy() {
        app.unRegistMsgSource(this);
        // Cancelling here keeps pending ticks from updating views after the activity is destroyed.
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }
}

/*
 * Shows an order's title, number and price taken from the launching Intent and lets the user start
 * a WeChat payment for it. onCreate registers the activity as a message source, then fillViewData
 * copies the Intent extras into fields before bindEvent wires the radio group and the pay button.
 * Pressing pay with the WeChat option checked posts the order number and amount to
 * Order/wechatPrePay. The reply either sends the user straight to the course page or is turned
 * into a PayReq handed to the WeChat SDK. The outcome comes back as a WX_PAY_* message through
 * invoke, and onDestroy unregisters the activity.
 */
package com.mitarel.quketang.ui.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Notification.MessageType;
import com.mitarel.quketang.model.Purchase.PayResult;
import com.mitarel.quketang.model.Purchase.WechatOrder;
import com.mitarel.quketang.model.WidgetMessage;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.util.StringUtil;
import com.mitarel.quketang.util.ViewUtils;
import com.mitarel.quketang.view.dialog.PopupDialog;
import com.mitarel.quketang.wxapi.WXPayEntryActivity;

import java.util.HashMap;

public class PayWaySelectActivity extends ActionBarBaseActivity implements
		MessageEngine.MessageCallback {

	/**
	 * Order number from the "orderId" extra; it is sent as sn to the prepay endpoint.
	 */
	private String mOrderId;
	private String mTitle;
	/**
	 * Read from the "id" extra with a default of 0, and passed on as courseId when the server
	 * reports isJoin.
	 */
	public int mCourseId;
	private String mTargetType;
	/**
	 * Kept as a string and only parsed with Integer.parseInt when the WeChat extra data is built,
	 * so a null or non-numeric extra throws at that point.
	 */
	private String mTargetId;
	private double mOrderPrice;
	boolean goBack = false;

	private void bindEvent() {
		final RadioButton alipayRadioButton = (RadioButton) findViewById(R.id.pay_alipay_ck);
		final RadioButton wechatRadioButton = (RadioButton) findViewById(R.id.pay_wechat_ck);
		final TextView payNowBtn = (TextView) findViewById(R.id.pay_now_btn);
		final RadioGroup payGroup = (RadioGroup) findViewById(R.id.pay_way_group);

		// Keeps the two options exclusive by unchecking the other one whenever one becomes
		// checked.
		payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(alipayRadioButton.getId() == checkedId){
					wechatRadioButton.setChecked(false);
				}

				if(wechatRadioButton.getId() == checkedId){
					alipayRadioButton.setChecked(false);
				}
			}
		});

		// Only the WeChat option sends a request here; if neither option is checked, a click does
		// nothing.
		payNowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wechatRadioButton.isChecked()){
					wechatPrePay();
				}else if(alipayRadioButton.isChecked()){
				}
			}
		});
	}

	private void fillViewData(){
		final TextView orderNameView = (TextView)findViewById(R.id.pay_order_name);
		final TextView orderSnView = (TextView)findViewById(R.id.pay_order_sn);
		final TextView priceView = (TextView)findViewById(R.id.pay_order_price);
		Intent intent = getIntent();
		mTitle = intent.getStringExtra("title");
		mCourseId = intent.getIntExtra("id",0);
		mOrderId = intent.getStringExtra("orderId");
		// Missing extras fall back to 0 for the price and the course id and to null for the
		// strings, and a null string shows as "null" in the labels below.
		mOrderPrice = intent.getDoubleExtra("orderPrice",0.0);

		mTargetType = intent.getStringExtra("targetType");
		mTargetId = intent.getStringExtra("targetId");

		orderSnView.setText("订单编号：" + mOrderId);
		orderNameView.setText("订单名称：" + mTitle);
		priceView.setText("订单金额：" + "￥" + StringUtil.stringByStripingTrailingDecimal(mOrderPrice,2));

		final String displayString = "订单金额：";
		// The prefix length is passed so the helper can tell the label from the amount, so it must
		// match the prefix used in the price text above.
		ViewUtils.setTextviewStyle(priceView, displayString.length(), 1.34f,
				Color.rgb(123, 102, 83), Color.rgb(226, 83, 72));

		setTitle("收银台");
	}

	private void initView() {
		fillViewData();
		bindEvent();
	}

	/**
	 * Builds a WeChat PayReq from the server's prepay data plus the app id and partner id from
	 * resources, and sends it through the SDK; the extra data is serialized to JSON so it travels
	 * with the request as one string.
	 */
	private void invokeWeChat(WechatOrder payOrder, WXPayEntryActivity.PayExtData payExtData) {
		String appId = getResources().getString(R.string.app_id);
		String partnerId = getResources().getString(R.string.partner_id);
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, appId);
		// The app id is registered with the SDK before sendReq is called.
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
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("sn",String.valueOf(mOrderId));
		// String.valueOf on a double gives forms such as "99.0" rather than "99".
		params.put("amount", String.valueOf(mOrderPrice));
		RequestUrl url = app.bindUrl("Order/wechatPrePay", true);
		url.setParams(params);
		ajaxPostByLoding(url,new ResultCallback(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				PayResult result = parseJsonValue(json,new TypeToken<PayResult>(){});
				// A null parse result is reported to the user as a failed purchase.
				if(result == null){
					longToast("购买课程失败！！");
				}else{
					// isJoin skips WeChat entirely: success is broadcast app-wide, the course page
					// is opened with clear-top and single-top flags, and this screen closes.
					if(result.isJoin){
						app.sendMessage("PAY_COURSE_SUCCESS", null);
						Bundle bundle = new Bundle();
						bundle.putInt("courseId",mCourseId);
						bundle.putInt("flag", Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mActivity.app.mEngine.runNormalPluginWithBundle("CoursePaperActivity",mActivity,bundle);
						finish();
					}else{
						WXPayEntryActivity.PayExtData payExtData = new WXPayEntryActivity.PayExtData();
						payExtData.price = result.price;
						payExtData.orderId = result.orderId;
						payExtData.title = mTitle;
						payExtData.targetType = mTargetType;
						payExtData.targetId = Integer.parseInt(mTargetId);
						invokeWeChat(result.payOrder, payExtData);
					}
				}
			}
		});
	}

	/**
	 * Subscribes to three WeChat outcomes, but invoke acts only on success.
	 */
	@Override
	public MessageType[] getMsgTypes() {
		return new MessageType[] { new MessageType("WX_PAY_CANCELLED"),
				new MessageType("WX_PAY_FAILED"),
				new MessageType("WX_PAY_SUCCESS") };
	}

	@Override
	public void invoke(WidgetMessage msg) {
		// On success PAY_COURSE_SUCCESS is sent before the screen closes; failure and cancel leave
		// it open so the user can pay again.
		switch (msg.type.type) {
			case "WX_PAY_SUCCESS":
				app.sendMessage("PAY_COURSE_SUCCESS", null);
				finish();
				break;
			case "WX_PAY_FAILED":
			case "WX_PAY_CANCELLED":
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_order_confirm_layout);

		initToolBar();
		setBackIcon(R.drawable.qkt_nav_back_icon);
		setInVisibleMenu();
		// Registering before any payment can start lets the WX_PAY_* reply reach invoke; onDestroy
		// undoes it.
		app.registMsgSource(this);

		initView();
	}

	@Override
	protected void onDestroy() {
		app.unRegistMsgSource(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar back arrow asks for confirmation first, and the dialog's listener closes the
		// screen only when it reports button 2.
		if (item.getItemId() == android.R.id.home){
			PopupDialog.createMuilt(mActivity,"温馨提示","课程名额有限，报满即止，确定放弃加入课程？",new PopupDialog.PopupClickListener(){
				@Override
				public void onClick(int which) {
					if(which == 2){
						finish();
						goBack = true;
					}
				}
			}).show();
			return goBack;
		}else{
			return super.onOptionsItemSelected(item);
		}
	}

}

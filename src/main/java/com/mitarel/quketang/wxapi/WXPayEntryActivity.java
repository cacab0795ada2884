/*
 * Shows the outcome of a WeChat Pay request. onCreate inflates the pay_result layout, sets up the
 * toolbar, and has a WeChat API client dispatch the launching intent back to onResp. onResp
 * decodes the JSON in extData into PayExtData. On success it fills the views, wires the two
 * navigation buttons, marks the user as vip and broadcasts a success message. Otherwise it
 * broadcasts cancel or failure and closes. Requests are ignored.
 */
package com.mitarel.quketang.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.ui.ActionBarBaseActivity;

/**
 * 微信支付回调Activity
 */
public class WXPayEntryActivity extends ActionBarBaseActivity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		initToolBar();
		setBackIcon(R.drawable.qkt_nav_back_icon);
		setInVisibleMenu();

		IWXAPI api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.app_id));
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "微信客户端回调:" + resp.getType() + ":" + resp.errCode);

		TextView orderIdText = (TextView) findViewById(R.id.pay_order_id);
		TextView orderNameText = (TextView) findViewById(R.id.pay_order_name);
		TextView orderPriceText = (TextView) findViewById(R.id.pay_order_price);
		Button viewCourseButton = (Button) findViewById(R.id.pay_view_course);
		Button chooseCourseButton = (Button) findViewById(R.id.pay_choose_course);
		TextView resultDescText = (TextView) findViewById(R.id.pay_result_desc);

		PayResp payResp = (PayResp) resp;
		// Gson maps extData's JSON keys onto PayExtData's public fields by name.
		PayExtData data = (new Gson()).fromJson(payResp.extData, PayExtData.class);
		// 5: 微信支付回调类型
		if (payResp.getType() == 5) {
			// 微信支付成功
			if (resp.errCode == 0) {
				setTitle("支付成功");
				orderIdText.setText("订单编号：" + data.orderId);
				// Any targetType other than "combo" takes the course branch, which leaves the view
				// button's text as set in the layout.
				if (data.targetType.equals("combo")){
					resultDescText.setText("恭喜您，已成功购买系列!");
					orderNameText.setText(data.title);
					viewCourseButton.setText("查看系列");
				}else{
					resultDescText.setText("恭喜您，已成功购买课程!");
					orderNameText.setText(data.title);
				}
				orderPriceText.setText("订单金额：¥" + data.price);
				viewCourseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//跳转到我的课程页面
						app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity, new PluginRunCallback() {
							@Override
							public void setIntentDate(Intent startIntent) {
								startIntent.putExtra("fragment", "MyCourseTabFragment");
								startIntent.putExtra("title", "我的课程");
								startIntent.putExtra("userId",app.loginUser.id);
							}
						});
						WXPayEntryActivity.this.finish();
					}
				});

				chooseCourseButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						//跳转到首页
						Bundle bundle = new Bundle();
						// CLEAR_TOP with SINGLE_TOP reuses an existing index activity and drops
						// the activities above it; fragment 0 selects the first tab.
						bundle.putInt("flag", Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						bundle.putInt("fragment", 0);
						mActivity.app.mEngine.runNormalPluginWithBundle("IndexTabActivity", mActivity, bundle);
					}
				});

				// The vip flag is set before broadcasting, so listeners of WX_PAY_SUCCESS see the
				// updated user.
				app.loginUser.vip = 1;
				app.sendMessage("WX_PAY_SUCCESS", null);
			} else if (resp.errCode == -2){
				//微信支付取消
				app.sendMessage("WX_PAY_CANCELLED", null);
				// Cancel (-2) and other failures close at once, without filling the result views.
				this.finish();
			} else {
				//微信支付失败
				app.sendMessage("WX_PAY_FAILED", null);
				this.finish();
			}
		}
	}

	/**
	 * Order details carried in the payment's extData; a targetType of "combo" marks a series
	 * purchase.
	 */
	public static class PayExtData{
		public String orderId;
		public String title;
		public int targetId;
		public String targetType;
		public double price;
	}
}

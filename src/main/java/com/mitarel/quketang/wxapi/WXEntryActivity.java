/*
 * Receives WeChat callbacks through Umeng's WXCallbackActivity. onCreate builds a WeChat API
 * client from the app_id resource, registers it, and passes it the launching intent. The client
 * then calls back onResp on this activity. onResp shows a long toast for the result code, sets a
 * fade transition, and then lets the superclass handle the response.
 */
package com.mitarel.quketang.wxapi;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.mitarel.quketang.R;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String appId = getResources().getString(R.string.app_id);
		api = WXAPIFactory.createWXAPI(this, appId, false);
		api.registerApp(appId);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "操作成功";
		// Codes not listed here keep the initial text, so a toast appears for every response.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "操作成功！";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "取消操作！";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "操作失败！";
			break;
		default:
			break;
		}
		if (!TextUtils.isEmpty(result)) {
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		}

		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		super.onResp(resp);
	}
}

/*
 * Lets a user who has just authorized through a third-party platform attach that login to a
 * phone-number account, either by binding an existing number or by registering a new one. onCreate
 * reads the platform credentials from the hosting activity's intent, and initView wires up the
 * buttons. Requesting an SMS code also asks the server whether the number needs registering; that
 * reply sets needRegister, shows the name and password rows and changes what the main button
 * submits. Either submission posts the code and the stored credentials, and when a token parses it
 * saves it, sets the logged-in user, sends USER_LOGIN and finishes the activity.
 */
package com.mitarel.quketang.ui.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.NewResultCallback;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.TokenResult;
import com.mitarel.quketang.model.User.OauthBindMobileSmsResult;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.widget.ButtonWidget;
import com.mitarel.quketang.util.StringUtil;
import com.mitarel.quketang.view.dialog.LoadDialog;

import java.util.HashMap;

public class OauthBindFragment extends BaseFragment {

	public final static String TAG = "OauthBindFragment";
	public final static int OK = 1;
	
	/**
	 * Intent extra keys. The launching activity must put these on its own intent, because onCreate
	 * reads them from getActivity().getIntent() rather than from fragment arguments; a missing
	 * extra leaves the matching field null.
	 */
	public final static String PLATFORM = "OauthBindFragment_PLATFORM";
	public final static String ACCESS_TOKEN = "OauthBindFragment_ACCESS_TOKEN";
	public final static String REFRESH_TOKEN = "OauthBindFragment_REFRESH_TOKEN";
	public final static String OPENID = "OauthBindFragment_OPENID";
	public final static String UNIONID = "OauthBindFragment_UNIONID";
	public final static String AUTH_TIME = "OauthBindFragment_AUTH_TIME";
	public final static String EXPIRES_TIME = "OauthBindFragment_EXPIRES_TIME";
	
	private EditText mUsernameEdt;
	private View mRegistInfoBtn;
	private EditText mMobileEdt;
	private EditText mPassEdt;
	private EditText mCodeEdt;
	private ButtonWidget mSmsBtn;
	private ButtonWidget mRegistBtn;
	private LinearLayout mUserNameLayout;
	private LinearLayout mPasswordLayout;
	
	/**
	 * A new timer is created on each SMS request but is only started once a response parses.
	 */
	private TimeCount time;
	/**
	 * False until an SMS reply reports that the number is unregistered. It is only ever assigned
	 * true, so once the register rows appear they stay for the life of the fragment.
	 */
	private boolean needRegister;
	
	private String platform;
	private String accessToken;
	private String refreshToken;
	private String openId;
	private String unionId;
	private String authTime;
	private String expiresTime;

	@Override
	public String getTitle() {
		return "绑定帐号";
	}

	@Override
	protected void initView(View view) {

		mActivity.initToolBarTakeView(view);
		//初始化toolbar
		mActivity.setBackIcon(R.drawable.qkt_nav_back_icon);
		mActivity.setInVisibleMenu();
		mActivity.setTitle(getResources().getString(R.string.reg_oauth_bind_title));

		
		mUsernameEdt = (EditText) view.findViewById(R.id.reg_username_edt);
		mUsernameEdt.requestFocus();
		mRegistInfoBtn = view.findViewById(R.id.regist_info_label);
		mMobileEdt = (EditText) view.findViewById(R.id.reg_mobile_edt);
		mPassEdt = (EditText) view.findViewById(R.id.reg_pass_edt);
		mCodeEdt = (EditText) view.findViewById(R.id.reg_verifycode_edt);
		mSmsBtn = (ButtonWidget) view.findViewById(R.id.reg_sms_btn);
		mRegistBtn = (ButtonWidget) view.findViewById(R.id.reg_mobile_btn);
		mUserNameLayout = (LinearLayout) view.findViewById(R.id.input_username_layout);
		mPasswordLayout = (LinearLayout) view.findViewById(R.id.input_pass_layout);
		
		mRegistInfoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The service-terms page is loaded from the school host and shown in a WebFragment
				// inside FragmentPageActivity with a fixed title.
				final String url = app.schoolHost + "serviceProtocol";
				app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity, new PluginRunCallback() {

					@Override
					public void setIntentDate(Intent startIntent) {
						startIntent.putExtra("url", url);
						startIntent.putExtra("fragment", "WebFragment");
						startIntent.putExtra("fixedTitle", true);
						startIntent.putExtra("title", getResources().getString(R.string.service_term));
					}
				});
			}
		});
		
		mRegistBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exactly one branch runs per click, chosen by needRegister. Each method shows a
				// toast and returns false when validation fails, and returns true once the request
				// is sent; the result is not used here.
				if(needRegister && doRegister()){
					
				}
				if(!needRegister && doOauthBind()){
					
				}
			}
		});

		mSmsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The number is checked locally before any network call, so an empty or malformed
				// number never disables the button or starts the countdown.
				String mobileString = mMobileEdt.getText().toString();
				if (TextUtils.isEmpty(mobileString)
						|| !StringUtil.isMobileNO(mobileString)) {
					mActivity.longToast("请输入正确的手机号码");
					return;
				}
				getSMSCode();
			}
		});
		
		//限制密码只能输入数字和字母
		mPassEdt.setKeyListener(new DigitsKeyListener(){

			@Override
			public int getInputType() {
				return InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}

			@Override
			protected char[] getAcceptedChars() {
				// The accepted characters come from a string resource, so editing that resource
				// changes which keystrokes the password field lets through.
				return getResources().getString(R.string.only_stringnum_input).toCharArray();
			}
			
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContainerView(R.layout.reg_oauth_bind_fragment);
		
		//获取传递进来的数据
		Intent dataIntent  = getActivity().getIntent();
		// Each of these is null if the launcher did not supply that extra.
		platform = dataIntent.getStringExtra(PLATFORM);
		accessToken = dataIntent.getStringExtra(ACCESS_TOKEN);
		refreshToken = dataIntent.getStringExtra(REFRESH_TOKEN);
		openId = dataIntent.getStringExtra(OPENID);
		unionId = dataIntent.getStringExtra(UNIONID);
		authTime = dataIntent.getStringExtra(AUTH_TIME);
		expiresTime = dataIntent.getStringExtra(EXPIRES_TIME);
	}

	
	/**
	 * Binds the third-party credentials to an already registered number. It checks the mobile
	 * number and then the code, stopping at the first failure so only one toast shows. The mobile
	 * number is sent trimmed by StringUtil.trimSpacer, while the code is sent as typed.
	 */
	private boolean doOauthBind(){
		//获取手机号码
		final String mobileString = mMobileEdt.getText().toString();
		if (TextUtils.isEmpty(mobileString)
				|| !StringUtil.isMobileNO(mobileString)) {
			mActivity.longToast("请输入正确的手机号码");
			return false;
		}

		final String codeString = mCodeEdt.getText().toString();
		if (TextUtils.isEmpty(codeString)) {
			mActivity.longToast("请输入短信验证码");
			return false;
		}

		RequestUrl url = app.bindUrl("Reg/oAuthBindMobile", false);
		HashMap<String, String> params = url.getParams();
		params.put("mobile", StringUtil.trimSpacer(mobileString));
		params.put("sms_code", codeString);
		params.put("accessToken", accessToken);
		params.put("refreshToken", refreshToken);
		params.put("openId", openId);
		params.put("platform", platform);
		params.put("unionId", unionId);
		// authTime and expiresTime are already Strings, so String.valueOf(Object) passes them
		// through unchanged, but a missing extra becomes the text "null" rather than a null value.
		params.put("authTime", String.valueOf(authTime));
		params.put("expiresTime", String.valueOf(expiresTime));

		params.put("type", "android");

		// The dialog is dismissed in the finally block of callback and again in error, so it
		// closes whether parsing succeeds, returns null or throws.
		final LoadDialog loading = LoadDialog.create(mActivity);
		loading.show();
		mActivity.ajaxPost(false, url, new ResultCallback() {

			@Override
			public void callback(String url, String result, AjaxStatus status) {
				try{
					super.callback(url, result, status);
					mRegistBtn.setActionMode(true);
					mActivity.setProgressBarIndeterminateVisibility(false);
					final TokenResult tokenResult = mActivity.parseJsonValue(result,
							new TypeToken<TokenResult>() {
							});

					// A null result means the body did not parse into a token; the user stays on
					// this screen and can retry.
					if (tokenResult != null){

						// The token and loginUser are set before USER_LOGIN is sent, so anything
						// that reacts to the message already sees the new login state.
						app.saveToken(tokenResult);
						app.loginUser = tokenResult.user;
						app.sendMessage("USER_LOGIN", null);
						mActivity.finish();
					}else{
						mActivity.longToast("绑定失败！请重新尝试！!");
					}
				}finally{
					if(loading != null && loading.isShowing()){
						loading.dismiss();
					}
				}
			}
			
			@Override
			public void error(String url, AjaxStatus status) {
				mRegistBtn.setActionMode(true);
				mActivity.setProgressBarIndeterminateVisibility(false);
				if(loading != null && loading.isShowing()){
					loading.dismiss();
				}
			}
			
			@Override
			public void update(String url, String result, AjaxStatus status) {
				super.update(url, result, status);
				mRegistBtn.setActionMode(true);
				mActivity.setProgressBarIndeterminateVisibility(false);
			}
		});

		return true;
		
	}
	
	/**
	 * Registers a new account and binds the credentials in the same request. It validates the
	 * name, mobile number, password and code in that order. The name must pass
	 * StringUtil.isValidStringLen with 3, and the password must pass it with 6, which the toast
	 * describes as six or more letters or digits. Success and failure handling match doOauthBind.
	 */
	private boolean doRegister() {
		// 获取孩子姓名
		final String username = mUsernameEdt.getText().toString();
		if (TextUtils.isEmpty(username)) {
			mActivity.longToast("请输入正确的孩子姓名");
			return false;
		}
		
		if(!StringUtil.isValidStringLen(username, 3)){
			mActivity.longToast("请输入正确的孩子姓名");
			return false;
		}

		// 获取手机号码
		final String mobileString = mMobileEdt.getText().toString();
		if (TextUtils.isEmpty(mobileString)
				|| !StringUtil.isMobileNO(mobileString)) {
			mActivity.longToast("请输入正确的手机号码");
			return false;
		}

		// 获取密码
		String pass = mPassEdt.getText().toString();
		if (TextUtils.isEmpty(pass)) {
			mActivity.longToast("请输入六位以上数字或字母的密码");
			return false;
		}
		
		if(!StringUtil.isValidStringLen(pass, 6)){
			mActivity.longToast("请输入六位以上数字或字母的密码");
			return false;
		}

		final String codeString = mCodeEdt.getText().toString();
		if (TextUtils.isEmpty(codeString)) {
			mActivity.longToast("请输入短信验证码");
			return false;
		}

		RequestUrl url = app.bindUrl("Reg/mobileRegister", false);
		HashMap<String, String> params = url.getParams();
		// The new-account fields go first, followed by the same credential set as the bind request
		// except unionId and authTime.
		params.put("truename", username);
		params.put("mobile", StringUtil.trimSpacer(mobileString));
		params.put("password", pass);
		params.put("type", "android");
		
		params.put("sms_code", codeString);
		params.put("accessToken", accessToken);
		params.put("refreshToken", refreshToken);
		params.put("openId", openId);
		params.put("platform", platform);
		params.put("expiresTime", String.valueOf(expiresTime));

		params.put("type", "android");
		

		final LoadDialog loading = LoadDialog.create(mActivity);
		loading.show();
		mActivity.ajaxPost(false, url, new ResultCallback() {

			@Override
			public void callback(String url, String result, AjaxStatus status) {
				try{
					super.callback(url, result, status);
					mRegistBtn.setActionMode(true);
					mActivity.setProgressBarIndeterminateVisibility(false);
					final TokenResult tokenResult = mActivity.parseJsonValue(result,
							new TypeToken<TokenResult>() {
							});

					if (tokenResult != null){
						

						app.saveToken(tokenResult);
						app.loginUser = tokenResult.user;
						app.sendMessage("USER_LOGIN", null);
						mActivity.finish();
						
						
					}else{
						mActivity.longToast("注册未完成！请重新尝试！!");
					}
				}finally{
					if(loading != null && loading.isShowing()){
						loading.dismiss();
					}
				}
			}
			
			@Override
			public void error(String url, AjaxStatus status) {
				mRegistBtn.setActionMode(true);
				mActivity.setProgressBarIndeterminateVisibility(false);
				if(loading != null && loading.isShowing()){
					loading.dismiss();
				}
			}
			
			@Override
			public void update(String url, String result, AjaxStatus status) {
				super.update(url, result, status);
				mRegistBtn.setActionMode(true);
				mActivity.setProgressBarIndeterminateVisibility(false);
			}
		});

		return true;
	}

	/**
	 * Makes the button unclickable before the request so that repeated taps cannot send several
	 * requests. The callbacks then either restore the button or start the countdown.
	 */
	private void getSMSCode() {// 获取短信验证码
		mSmsBtn.setText("获取中");
		mSmsBtn.setClickable(false); // 获取中就不能多次点击
		// 60000 ms in total with 1000 ms ticks gives a countdown of roughly sixty one-second
		// steps.
		time = new TimeCount(60000, 1000);
		RequestUrl url = app.bindUrl("Reg/oAuthBindMobileSendSms", true);
		HashMap<String, String> params = url.getParams();
		// Unlike the submissions, this sends the number exactly as typed, without trimSpacer.
		params.put("to", mMobileEdt.getText().toString());
		params.put("platform", platform);

		mActivity.ajaxPostNonBlock(url, new NewResultCallback(mActivity) {

			@Override
			public void callback(String url, String result, AjaxStatus status) {
				// The reply is parsed directly with app.gson rather than through
				// mActivity.parseJsonValue, so a null result here covers an empty body.
				final OauthBindMobileSmsResult smsResult = app.gson.fromJson(result, new TypeToken<OauthBindMobileSmsResult>(){}.getType());
				if(smsResult == null){
					mActivity.longToast("获取验证码出错，请稍候再试");
					mSmsBtn.setText("获取验证码");
					mSmsBtn.setClickable(true);
				}else{
					
					// The reply decides the mode. When it is true, the name and password rows are
					// shown and the button is relabelled for registration; when it is false, the
					// screen stays in bind mode.
					if(smsResult.needRegister){
						//表示手机没有注册
						needRegister = smsResult.needRegister;
						mActivity.longToast("手机号未注册，请填写注册信息");
						mRegistBtn.setText("注册并绑定");
						mUserNameLayout.setVisibility(View.VISIBLE);
						mPasswordLayout.setVisibility(View.VISIBLE);
					}else{
						mActivity.longToast("正在获取短信验证码，若长时间未收到短信，请再次点击获取!");
					}
					// The countdown starts only after a parsed response; a null parse or error
					// re-enables the button instead.
					time.start();
				}
			}
			
			@Override
			public void update(String url, String result, AjaxStatus status) {
				super.update(url, result, status);
			}
			
			@Override
			public void error(String url, AjaxStatus status) {
				// Restores the button so the user can retry immediately. A failed request has no
				// parsed error; its toast was already shown.
				if(getError() != null){
					mActivity.longToast(getError().message);
				}
				mRegistBtn.setActionMode(true);
				mSmsBtn.setText("获取验证码");
				mSmsBtn.setClickable(true);// 重新设置为可以点击
			}
		});
	}

	/**
	 * Runs the SMS button cooldown. Each tick keeps the button unclickable with the alternate
	 * background and shows the seconds left; onFinish restores the label, clickability and normal
	 * background.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mSmsBtn.setText("获取验证码");
			mSmsBtn.setClickable(true);// 重新设置为可以点击
			mSmsBtn.setBackgroundResource(R.drawable.qkt_btn_green_n);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mSmsBtn.setBackgroundResource(R.drawable.qkt_btn_green_x);
			mSmsBtn.setClickable(false);
			// Integer division drops the fraction, so 59400 ms remaining shows as "59s".
			mSmsBtn.setText(millisUntilFinished / 1000 + "s");
		}
	}
	
}

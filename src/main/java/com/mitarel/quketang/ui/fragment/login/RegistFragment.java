/*
 * Runs a phone sign-up form with four fields: child name, mobile number, password and SMS code.
 * The SMS button checks the number and posts "Reg/requestSms". Only when that reply carries no
 * error does a 60-second TimeCount start; it relabels the button every second and makes it
 * clickable again at the end. The register button checks the fields in order and posts
 * "Reg/mobileRegister". A reply that parses to a TokenResult is stored as the logged-in session,
 * and the host activity closes with result OK. The password field accepts only the characters
 * listed in a string resource.
 */
package com.mitarel.quketang.ui.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.NewResultCallback;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.TokenResult;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.widget.ButtonWidget;
import com.mitarel.quketang.util.StringUtil;

import java.util.HashMap;

/**
 * 新用户注册功能
 */
public class RegistFragment extends BaseFragment {

	/**
	 * Result code passed to setResult after a successful sign-up, so the activity that opened this
	 * screen can tell that registration finished.
	 */
	public static final int OK = 1;
	public static final String TAG = "RegistFragment";

	/**
	 * Views bound in initView; every handler below uses them, so initView must run before any
	 * click.
	 */
	private EditText mUsernameEdt;
	private View mRegistInfoBtn;
	private EditText mMobileEdt;
	private EditText mPassEdt;
	private EditText mCodeEdt;
	private ButtonWidget mRegistBtn;
	private ButtonWidget mSmsBtn;

	// 验证码倒计时60s
	private TimeCount time;

	/**
	 * Checks the fields in this order: name, mobile, password, SMS code. The first one that fails
	 * shows a toast, and the method returns false without sending anything. It returns true as
	 * soon as the request is queued, before any reply, so true means "sent", not "registered".
	 */
	private boolean doRegister() {
		boolean isLegal = false;
		String username = mUsernameEdt.getText().toString();
		if (TextUtils.isEmpty(username) || !StringUtil.isValidStringLen(username, 3)) {
			mActivity.longToast("请输入正确的孩子姓名");
		} else {
			String mobile = mMobileEdt.getText().toString();
			if (TextUtils.isEmpty(mobile) || !StringUtil.isMobileNO(mobile)) {
				mActivity.longToast("请输入正确的手机号码");
			} else {
				String pass = mPassEdt.getText().toString();

				if (TextUtils.isEmpty(pass) || !StringUtil.isValidStringLen(pass, 6)) {
					mActivity.longToast("请输入六位以上数字或字母的密码");
				} else {
					String sms_code = mCodeEdt.getText().toString();

					if (TextUtils.isEmpty(sms_code)) {
						mActivity.longToast("请输入短信验证码");
					} else {
						isLegal = true;
						RequestUrl url = app.bindUrl("Reg/mobileRegister", false);
						HashMap<String, String> params = url.getParams();
						params.put("truename", username);
						// Spaces are trimmed only for the request; the check above ran on the raw
						// text.
						params.put("mobile", StringUtil.trimSpacer(mobile));
						params.put("password", pass);
						params.put("type", "android");
						params.put("sms_code", sms_code);
						mActivity.ajaxPost(false, url, new ResultCallback() {
							@Override
							public void callback(String url, String result, AjaxStatus status) {
								super.callback(url, result, status);
								// The success, error and update paths each re-enable the register
								// button's action mode and hide the title-bar progress indicator.
								mRegistBtn.setActionMode(true);
								mActivity.setProgressBarIndeterminateVisibility(false);
								TokenResult tokenResult = mActivity.parseJsonValue(result,
										new TypeToken<TokenResult>() {
										});
								// A null parse means the reply could not be read as a TokenResult;
								// the form stays open so the user can retry.
								if (tokenResult == null) {
									mActivity.longToast("注册未完成！请重新尝试！!");
								} else {
									// The token and loginUser are set before USER_LOGIN is sent,
									// so any receiver that reads them sees the new session.
									app.saveToken(tokenResult);
									app.loginUser = tokenResult.user;
									app.sendMessage("USER_LOGIN", null);
									mActivity.longToast("注册成功，正在自动登录...");
									mActivity.setResult(OK);
									mActivity.finish();
								}
							}

							@Override
							public void error(String url, AjaxStatus status) {
								mRegistBtn.setActionMode(true);
								mActivity.setProgressBarIndeterminateVisibility(false);
							}

							@Override
							public void update(String url, String result, AjaxStatus status) {
								super.update(url, result, status);
								mRegistBtn.setActionMode(true);
								mActivity.setProgressBarIndeterminateVisibility(false);
							}
						});
					}
				}
			}
		}
		return isLegal;
	}

	/**
	 * The button is locked at once, before the request, so repeated taps cannot send more SMS
	 * requests. The countdown is built here but started only in the success callback.
	 */
	private void getSMSCode() {
		mSmsBtn.setText("获取中");
		mSmsBtn.setClickable(false);
		// 60000 ms in total with a 1000 ms tick, so the button counts down about once a second for
		// one minute.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象

		RequestUrl sms = app.bindUrl("Reg/requestSms", true);
		HashMap<String, String> params = sms.getParams();
		// The raw field text is sent here, untrimmed, unlike the mobile value in the registration
		// request.
		params.put("to", mMobileEdt.getText().toString());
		params.put("sms_type", "sms_registration");
		mActivity.ajaxPostNonBlock(sms, new NewResultCallback(mActivity) {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				super.callback(url, result, status);
				// getError() is null when NewResultCallback found no error in the reply; only then
				// is the countdown started.
				if (getError() == null) {
					mActivity.longToast("正在获取短信验证码，若长时间未收到短信，请再次获取!");
					time.start();
				}
			}

			@Override
			public void error(String url, AjaxStatus status) {
				// Restores the button's label and clickability so the user can ask for a code
				// again.
				mActivity.longToast(getError().message);
				mRegistBtn.setActionMode(true);
				mSmsBtn.setText("获取验证码");
				mSmsBtn.setClickable(true);
			}

			@Override
			public void update(String url, String result, AjaxStatus status) {
				super.update(url, result, status);
			}
		});
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mSmsBtn.setText("获取验证码");
			mSmsBtn.setClickable(true);
			mSmsBtn.setBackgroundResource(R.drawable.qkt_btn_green_n);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mSmsBtn.setBackgroundResource(R.drawable.qkt_btn_green_x);
			mSmsBtn.setClickable(false);
			// Integer division drops the remainder, so 59400 ms left shows "59s".
			mSmsBtn.setText(millisUntilFinished / 1000 + "s");
		}
	}

	@Override
	protected void initView(View view) {
		mActivity.initToolBarTakeView(view);
		mActivity.setBackIcon(R.drawable.qkt_nav_back_icon);
		mActivity.setInVisibleMenu();
		mActivity.setTitle(getResources().getString(R.string.reg_mobile_title)) ;
		
		mUsernameEdt = (EditText)view.findViewById(R.id.reg_username_edt);
		// Puts the cursor in the name field, the first field doRegister checks.
		mUsernameEdt.requestFocus();
		mRegistInfoBtn = view.findViewById(R.id.regist_info_label);
        mMobileEdt = (EditText)view.findViewById(R.id.reg_mobile_edt);
        mPassEdt = (EditText)view.findViewById(R.id.reg_pass_edt);
        mCodeEdt = (EditText)view.findViewById(R.id.reg_verifycode_edt);
        mSmsBtn = (ButtonWidget)view.findViewById(R.id.reg_sms_btn);
        mRegistBtn = (ButtonWidget)view.findViewById(R.id.reg_mobile_btn);
        
        mRegistInfoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The terms link opens FragmentPageActivity hosting WebFragment on schoolHost +
				// "serviceProtocol", with a fixed title taken from a string resource.
				final String url=app.schoolHost+"serviceProtocol";
				app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity, new PluginRunCallback() {
					
					@Override
					public void setIntentDate(Intent startIntent) {
						startIntent.putExtra("url",url);
			            startIntent.putExtra("fragment", "WebFragment");
			            startIntent.putExtra("fixedTitle", true);
			            startIntent.putExtra("title",getResources().getString(R.string.service_term));
					}
				});
				
			}
		});
        
        mRegistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is relabelled only when doRegister actually sent the request.
                if(doRegister()){
                    mRegistBtn.setText("注 册");
                }	
            }
        });
        
		mSmsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String mobile = mMobileEdt.getText().toString();
				// Same mobile check as doRegister, so no SMS is requested for a number that
				// registration would reject.
				if (TextUtils.isEmpty(mobile) || !StringUtil.isMobileNO(mobile)) {
					mActivity.longToast("请输入正确的手机号码");
				}
				else {
					getSMSCode();
				}
			}
		});
		
		mPassEdt.setKeyListener(new DigitsKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				// Each character of the only_stringnum_input string resource is an allowed key;
				// all other characters are dropped as they are typed.
				return getResources().getString(R.string.only_stringnum_input).toCharArray();
			}

			@Override
			public int getInputType() {
				// Marks the field as a password variation so the typed text is masked.
				return android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}
		});
	}

	@Override
	public String getTitle() {
		return "手机注册";
	}
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        // The layout is set here in onCreate; initView looks up its view ids in it.
        setContainerView(R.layout.reg_mobile_fragment);
	 } 
	 
}

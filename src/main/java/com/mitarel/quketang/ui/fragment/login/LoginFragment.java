/*
 * Runs the login screen, which offers password login and Sina Weibo, QQ and WeChat OAuth login,
 * and listens for USER_LOGIN messages. Password login posts "User/login". Each OAuth button runs
 * the social SDK's verify flow, gathers tokens and ids, and posts "User/oauthLogin" with a
 * platform name. A reply that needs registration hands the gathered values in a bundle to
 * OauthBindFragment. A reply with token and user saves the token, sets LOGIN_RESULT, broadcasts
 * USER_LOGIN and finishes. mController keeps the controller of the last OAuth attempt so
 * onActivityResult can forward SSO results, and the message registration made in initView is
 * removed in onDestroy.
 */
package com.mitarel.quketang.ui.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.c.a.SocialHelper;
import com.c.a.SocialSession;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.MessageEngine;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Notification.MessageType;
import com.mitarel.quketang.model.TokenResult;
import com.mitarel.quketang.model.User.OauthLoginResult;
import com.mitarel.quketang.model.WidgetMessage;
import com.mitarel.quketang.ui.common.LoginActivity;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.view.dialog.LoadDialog;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends BaseFragment implements MessageEngine.MessageCallback
{
    public static final String TAG = "LoginFragment";
    /**
     * Set on each social button click and stays null until one is pressed, so onActivityResult
     * forwards nothing before that.
     */
    private UMSocialService mController;

    @Override
    public MessageType[] getMsgTypes() {
        // Subscribes only to USER_LOGIN; invoke finishes the activity on it, so a login broadcast
        // from another screen, such as the password reset, also closes this one.
        return new MessageType[]{new MessageType("USER_LOGIN")};
    }

    private AQuery aq;
    @Override
    public String getTitle()
    {
        return "登录";
    }

    @Override
    protected void initView(View v) {
        // Registration here is paired with unRegistMsgSource in onDestroy; without that removal
        // the message source would keep a reference to this fragment.
        app.registMsgSource(this);
        aq = new AQuery(v);
        aq.id(R.id.forget_password).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens FragmentPageActivity through the plugin engine, naming the fragment to
                // show in the "fragment" intent extra.
                app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity, new PluginRunCallback() {
                    @Override
                    public void setIntentDate(Intent startIntent) {
                        startIntent.putExtra("fragment", "ForgetPasswordFragment");
                    }
                });
            }
        });

        aq.id(R.id.login_regist_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity, new PluginRunCallback() {
                    @Override
                    public void setIntentDate(Intent startIntent) {
                        startIntent.putExtra("fragment", "RegistFragment");
                    }
                });
            }
        });


        aq.id(R.id.login_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Username is checked before password and each empty field stops the click with
                // its own toast; TextUtils.isEmpty only tests for null or zero length, so text of
                // spaces alone passes.
                String strName = aq.id(R.id.login_email_edt).getText().toString();
                if(TextUtils.isEmpty(strName)){
					mActivity.longToast("请输入用户名");
					return;
				}
                String strPass = aq.id(R.id.login_pass_edt).getText().toString();
                if (TextUtils.isEmpty(strPass)) {
                    mActivity.longToast("请输入密码");
					return;
				}

                RequestUrl url = app.bindUrl("User/login",false);
                HashMap<String,String> params = url.getParams();
                params.put("_username",strName);
                params.put("_password",strPass);
                url.setParams(params);

                mActivity.ajaxPostByLoding(url,new ResultCallback() {
                    @Override
                    public void callback(String requestUrl, String jsonString, AjaxStatus ajaxStatus) {
                        // Any non-null parse is taken as a successful login; a null parse shows
                        // the failure toast.
                        TokenResult result = app.gson.fromJson(jsonString,new TypeToken<TokenResult>(){}.getType());
                        if(result != null){
                            // The token is saved before USER_LOGIN is sent; this fragment's own
                            // invoke also reacts to that message by calling finish.
                            app.saveToken(result);
                            mActivity.setResult(LoginActivity.LOGIN_RESULT);
                            app.sendMessage("USER_LOGIN",null);
                            mActivity.finish();

                        }else {
                            mActivity.longToast("用户名或密码错误！");
                        }
                    }
                });
            }
		});

		aq.id(R.id.weibo_login_image).clicked(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
                // The controller is stored in mController before authorization starts, so the SSO
                // result coming back through onActivityResult can reach its handler.
                SocialSession session = SocialHelper.getInstance(mActivity).getSession();
                mController = session.getController();
                // One dialog per click: shown in onStart and dismissed on error, on cancel, or in
                // the finally of onComplete.
                final LoadDialog loading = LoadDialog.create(mActivity);
                // Removes the stored Sina authorization before doOauthVerify is started; its
                // callbacks do nothing, and nothing waits for it to finish before the verify call.
                session.getController().deleteOauth(mActivity, SHARE_MEDIA.SINA, new SocializeListeners.SocializeClientListener() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onComplete(int status, SocializeEntity entity) {
                    }
                });
                session.getController().doOauthVerify(mActivity, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA media) {
                        loading.show();
                    }

                    @Override
                    public void onError(SocializeException e,SHARE_MEDIA media) {
                        loading.dismiss();
                        Toast.makeText(mActivity, "授权失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(Bundle bundle, final SHARE_MEDIA media) {
                        try {
                            // The uid serves as the union id; openid defaults to empty and falls
                            // back to uid, so a bundle with uid "123" and no openid sends "123"
                            // for both ids.
                            String strUnionId = bundle.getString("uid");
                            String strOpenId = bundle.getString("openid","");
                            if(strOpenId.equals("")){
                                strOpenId = strUnionId;
                            }
                            // An empty uid ends the flow with the failure toast and no request.
                            if((bundle != null) && !TextUtils.isEmpty(strUnionId)) {
                                RequestUrl url = app.bindUrl("User/oauthLogin",false);
                                final HashMap<String,String> params = url.getParams();
                                params.put("accessToken",bundle.getString("access_token"));
                                params.put("refreshToken",bundle.getString("refresh_token"));
                                params.put("openId",strOpenId);
                                params.put("unionId",strUnionId);
                                params.put("platform", "weibo");
                                params.put("expiresTime",bundle.getString("expires_in"));
                                url.setParams(params);

                                // Unlike the QQ and WeChat paths, this request goes through
                                // ajaxPost with false instead of ajaxPostByLoding.
                                mActivity.ajaxPost(false, url, new ResultCallback() {
                                    @Override
                                    public void callback(String requestUrl, String jsonString, AjaxStatus ajaxStatus) {
                                        OauthLoginResult result = app.gson.fromJson(jsonString, new TypeToken<OauthLoginResult>() {
                                        }.getType());
                                        // needRegister is tested first, so a reply that has it set
                                        // goes to binding even if it also carries a token. A reply
                                        // with neither needRegister nor both token and user does
                                        // nothing and shows no toast.
                                        if (result != null && result.needRegister) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("fragment", "OauthBindFragment");
                                            bundle.putString("OauthBindFragment_ACCESS_TOKEN", params.get("accessToken"));
                                            bundle.putString("OauthBindFragment_REFRESH_TOKEN", params.get("refreshToken"));
                                            bundle.putString("OauthBindFragment_OPENID", params.get("openId"));
                                            bundle.putString("OauthBindFragment_UNIONID", params.get("unionId"));
                                            bundle.putString("OauthBindFragment_PLATFORM", params.get("platform"));
                                            bundle.putString("OauthBindFragment_EXPIRES_TIME", params.get("expiresTime"));
                                            // Auth time is the current clock in whole seconds, not
                                            // a value from the SDK; for example 12345678 ms
                                            // becomes "12345".
                                            bundle.putString("OauthBindFragment_AUTH_TIME", String.valueOf(System.currentTimeMillis() / 1000L));
                                            app.mEngine.runNormalPluginWithBundle("FragmentPageActivity", mActivity, bundle);
                                        } else if (result != null && result.token != null && result.user != null) {
                                            app.saveToken(result);
                                            mActivity.setResult(LoginActivity.LOGIN_RESULT);
                                            app.sendMessage("USER_LOGIN", null);
                                            mActivity.finish();
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(mActivity, "授权失败", Toast.LENGTH_SHORT).show();
                            }
                        }finally {
							// The finally dismisses the SDK dialog on every exit from onComplete:
							// after the request is started, after the failure toast, or when an
							// exception is thrown.
							if(loading != null && loading.isShowing())
								loading.dismiss();
						}
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media) {
                        loading.dismiss();
                    }
                });
			}
		});

		aq.id(R.id.qq_login_image).clicked(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				SocialHelper helper = SocialHelper.getInstance(mActivity);
				final SocialSession session = helper.getSession();
                mController = session.getController();
                // Without the QQ client the click only toasts and no verify starts, although
                // mController has already been replaced.
                if (!helper.getQQHelper().isClientInstalled()) {
                    Toast.makeText(mActivity, "QQ还未安装!", Toast.LENGTH_SHORT).show();
                } else {
                	final LoadDialog loading = LoadDialog.create(mActivity);
                    session.getController().doOauthVerify(mActivity, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA media) {
                            loading.show();
                        }

                        @Override
                        public void onError(SocializeException e,SHARE_MEDIA media) {
                            loading.dismiss();
                            Toast.makeText(mActivity, "授权失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete(Bundle bundle, final SHARE_MEDIA media) {
							try {
	                            String strUnionId = bundle.getString("uid");
	                            String strOpenId = bundle.getString("openid","");
	                            if(strOpenId.equals("")){
	                                strOpenId = strUnionId;
	                            }
	                            if((bundle != null) && !TextUtils.isEmpty(strUnionId)) {
	                                RequestUrl url = app.bindUrl("User/oauthLogin",false);
	                                final HashMap<String,String> params = url.getParams();
	                                // Same id fallback and checks as the Weibo path, but QQ also
	                                // sends authTime from the bundle's auth_time; the bind bundle
	                                // below still computes its AUTH_TIME from the clock.
	                                params.put("refreshToken",bundle.getString("refresh_token"));
	                                params.put("openId",strOpenId);
	                                params.put("unionId",strUnionId);
	                                params.put("platform", "qq");
	                                params.put("expiresTime",bundle.getString("expires_in"));
	                                params.put("accessToken",bundle.getString("access_token"));
	                                params.put("authTime",bundle.getString("auth_time"));
	                                url.setParams(params);

	                                mActivity.ajaxPostByLoding(url,new ResultCallback() {
	                                    @Override
	                                    public void callback(String requestUrl, String jsonString, AjaxStatus ajaxStatus) {
	                                        OauthLoginResult result = app.gson.fromJson(jsonString, new TypeToken<OauthLoginResult>() {}.getType());

	                                        if(result != null && result.needRegister) {
	                                            Bundle bundle = new Bundle();
	                                            bundle.putString("fragment", "OauthBindFragment");
	                                            bundle.putString("OauthBindFragment_ACCESS_TOKEN", params.get("accessToken"));
	                                            bundle.putString("OauthBindFragment_REFRESH_TOKEN", params.get("refreshToken"));
	                                            bundle.putString("OauthBindFragment_OPENID", params.get("openId"));
	                                            bundle.putString("OauthBindFragment_UNIONID", params.get("unionId"));
	                                            bundle.putString("OauthBindFragment_PLATFORM", params.get("platform"));
	                                            bundle.putString("OauthBindFragment_EXPIRES_TIME", params.get("expiresTime"));
	                                            bundle.putString("OauthBindFragment_AUTH_TIME", String.valueOf(System.currentTimeMillis() / 1000L));
	                                            app.mEngine.runNormalPluginWithBundle("FragmentPageActivity", mActivity, bundle);
	                                        }else if(result != null && result.token != null && result.user != null){
	                                            app.saveToken(result);
	                                            mActivity.setResult(LoginActivity.LOGIN_RESULT);
	                                            app.sendMessage("USER_LOGIN",null);
	                                            mActivity.finish();
	                                        }
	                                    }
	                                });
	                            } else {
									Toast.makeText(mActivity, "授权失败", Toast.LENGTH_SHORT).show();
	                            }
							} finally {
								if(loading != null && loading.isShowing()) {
									loading.dismiss();
								}
							}
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA media) {
                        	loading.dismiss();
                        }
                    });
                }
			}
		});
		aq.id(R.id.wechat_login_image).clicked(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final SocialHelper helper = SocialHelper.getInstance(mActivity);
				final SocialSession session = helper.getSession();

                mController = session.getController();
                final LoadDialog loading = LoadDialog.create(mActivity);
                // WeChat needs two SDK calls. Tokens come from the verify bundle and are captured
                // as finals, and the ids come from the later getPlatformInfo call. The loading
                // dialog stays up across both calls until the inner finally.
                session.getController().doOauthVerify(mActivity, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA media) {
                        loading.show();
                    }

                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA media) {
                        loading.dismiss();
                        Toast.makeText(mActivity, "授权失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(Bundle bundle,final SHARE_MEDIA media) {
                        final String access_token = bundle.getString("access_token");
                        final String refresh_token = bundle.getString("refresh_token");
                        final String expires_in = bundle.getString("expires_in");
                        // The union and open ids come from the platform user info, not the auth bundle
                        session.getController().getPlatformInfo(mActivity, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
							@Override
							public void onStart() {}

							@Override
							public void onComplete(int code, Map<String, Object> info) {
								try {
									// A missing id, or no info at all, reads as empty, not as "null".
									String strUnionId = info == null || info.get("unionid") == null ? "" : String.valueOf(info.get("unionid"));
									String strOpenId = info == null || info.get("openid") == null ? "" : String.valueOf(info.get("openid"));
									// With no openid but unionid "u1", both ids are sent as "u1";
									// with no unionid the flow ends with the failure toast.
									if(strOpenId.equals("")){
										strOpenId = strUnionId;
									}
									if (!TextUtils.isEmpty(strUnionId)) {
										RequestUrl url = app.bindUrl("User/oauthLogin", false);
										final HashMap<String, String> params = url.getParams();
										params.put("accessToken", access_token);
										params.put("refreshToken", refresh_token);
										params.put("openId", strOpenId);
										params.put("unionId", strUnionId);
										// WeChat sends no authTime, unlike QQ; the bind bundle
										// gets its auth time from the clock as on the other paths.
										params.put("platform", "wechat");
										params.put("expiresTime", expires_in);
										url.setParams(params);
										
                                        mActivity.ajaxPostByLoding(url, new ResultCallback() {
											@Override
											public void callback(String requestUrl,
																 String jsonString, AjaxStatus ajaxStatus) {
												OauthLoginResult result = app.gson.fromJson(jsonString, new TypeToken<OauthLoginResult>() {
												}.getType());
												// The same reply handling as the other two OAuth
												// paths: binding first, then login only when both
												// token and user are present, otherwise nothing.
												if (result != null && result.needRegister) {
													Bundle bundle = new Bundle();
													bundle.putString("fragment", "OauthBindFragment");
													bundle.putString("OauthBindFragment_ACCESS_TOKEN", params.get("accessToken"));
													bundle.putString("OauthBindFragment_REFRESH_TOKEN", params.get("refreshToken"));
													bundle.putString("OauthBindFragment_OPENID", params.get("openId"));
													bundle.putString("OauthBindFragment_UNIONID", params.get("unionId"));
													bundle.putString("OauthBindFragment_PLATFORM", params.get("platform"));
													bundle.putString("OauthBindFragment_EXPIRES_TIME", params.get("expiresTime"));
													bundle.putString("OauthBindFragment_AUTH_TIME", String.valueOf(System.currentTimeMillis() / 1000L));
													app.mEngine.runNormalPluginWithBundle("FragmentPageActivity", mActivity, bundle);
												} else if (result != null && result.token != null && result.user != null) {
													app.saveToken(result);
													mActivity.setResult(LoginActivity.LOGIN_RESULT);
													app.sendMessage("USER_LOGIN", null);
													mActivity.finish();
												}
											}
										});
									} else {
										Toast.makeText(mActivity, "授权失败", Toast.LENGTH_SHORT).show();
									}
								} finally {
									if(loading != null && loading.isShowing()) {
										loading.dismiss();
									}
								}
							}
						});
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media) {
                        loading.dismiss();
                    }
                });
			}
		});
        
    }

	@Override
	public void invoke(WidgetMessage msg) {
		
		// Switches on the message type string; any type other than USER_LOGIN is ignored.
		switch(msg.type.type){
            case "USER_LOGIN":
                mActivity.finish();
                break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mController != null){
			// The SDK picks the SSO handler by request code; results that match no handler, or
			// that arrive before any social button was pressed, are dropped.
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);  
			if(ssoHandler != null){  
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}  
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout is given to the base class here, before it builds the view that initView
		// receives.
		setContainerView(R.layout.login_fragment);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		Log.d(null, "loginfragment->onCreateOptionsMenu");
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy, so no USER_LOGIN message reaches invoke after the
		// fragment is destroyed.
		app.unRegistMsgSource(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
        mActivity.setTitle("登录");
		// Focus goes to the username field on every resume, including the return from the reset,
		// register or bind screens.
		aq.id(R.id.login_email_edt).getView().requestFocus();
		Log.d(null, "LoginFragment->onResume");
	}
}

/*
 * Builds the password-reset screen, which has a phone field, an SMS code field and a new-password
 * field, and wires two buttons in initView. The code button checks the phone number and posts
 * "Reg/requestSms" with sms_type sms_forget_password, then toasts the server's message. The reset
 * button checks the phone and the password and posts "My/passwordReset" with the code, password
 * and mobile. On a parsed token it saves it, sets LOGIN_RESULT, finishes the activity and
 * broadcasts USER_LOGIN. The layout is set in onCreate, and onResume uses the aq that initView
 * creates.
 */
package com.mitarel.quketang.ui.fragment.login;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.BaseModel.HandlerResult;
import com.mitarel.quketang.model.TokenResult;
import com.mitarel.quketang.ui.common.LoginActivity;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.util.StringUtil;

import java.util.HashMap;

public class ForgetPasswordFragment extends BaseFragment
{
    public static final String TAG = "ForgetPasswordFragment";
    private TextView mCode;
    private TextView mPhone;
    private TextView mNewPassword;
    /**
     * Wraps the inflated view so that the button and field lookups by id go through one object,
     * and onResume reuses it to focus the phone field.
     */
    private AQuery aq;

    @Override
    public String getTitle()
    {
        return "登录";
    }

    @Override
    protected void initView(View view)
    {
        mPhone = (TextView) view.findViewById(R.id.forget_password_phone_edt);
        mCode = (TextView) view.findViewById(R.id.forget_password_code);
        mNewPassword = (TextView) view.findViewById(R.id.forget_password_new_password_edt);

        aq = new AQuery(view);
        aq.id(R.id.forget_password_code_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A number rejected here stops the click with a toast, so no SMS request is ever
                // sent for it.
                if(!StringUtil.isMobileNO(mPhone.getText().toString())){
                    mActivity.longToast("请输入正确的手机号码");
                }else {
                    RequestUrl url = app.bindUrl("Reg/requestSms",false);
                    // The map from getParams is filled and then set back with setParams, so the
                    // request carries "to" and "sms_type" together with whatever the map already
                    // held.
                    HashMap<String,String> params = url.getParams();
                    params.put("to", mPhone.getText().toString());
                    params.put("sms_type","sms_forget_password");
                    url.setParams(params);

                    mActivity.ajaxPostByLoding(url, new ResultCallback(){
                        @Override
                        public void callback(String requestUrl, String jsonString, AjaxStatus ajaxStatus) {
                            // An error message takes priority over a success message, and a reply
                            // with neither, or one that parses to null, shows nothing.
                            HandlerResult result = app.gson.fromJson(jsonString,new TypeToken<HandlerResult>(){}.getType());
                            if(result == null){
                                return;
                            }
                            if(result.error != null){
                                mActivity.longToast(result.error.message);
                            }else if(result.success != null){
                                mActivity.longToast(result.success.message);
                            }
                        }
                    });
                }
            }
        });

        aq.id(R.id.forget_password_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order (phone, then password), and only the first failure is
                // toasted; the SMS code is not checked locally, so an empty code is sent as is.
                if(!StringUtil.isMobileNO(mPhone.getText().toString())){
                    mActivity.longToast("请输入正确的手机号码");
                }else if(!StringUtil.isPassword(mNewPassword.getText().toString())){
                    mActivity.longToast("密码需要在6-20位之间");
                }else {
                    RequestUrl url = app.bindUrl("My/passwordReset",false);
                    HashMap<String,String> params = url.getParams();
                    params.put("sms_code",mCode.getText().toString());
                    // Password and mobile are trimmed only for sending; the checks above ran on
                    // the untrimmed text, and the code is sent untrimmed.
                    params.put("password",mNewPassword.getText().toString().trim());
                    params.put("mobile",mPhone.getText().toString().trim());
                    url.setParams(params);

                    mActivity.ajaxPostByLoding(url,new ResultCallback(){
                        @Override
                        public void callback(String requestUrl, String jsonString, AjaxStatus ajaxStatus) {
                            // Any reply that parses to a non-null TokenResult counts as success; a
                            // null parse shows the failure toast.
                            TokenResult result = app.gson.fromJson(jsonString,new TypeToken<TokenResult>(){}.getType());
                            if(result != null){
                                // The token is stored before USER_LOGIN is broadcast, and the
                                // toast goes through mActivity after finish() has been called.
                                app.saveToken(result);
                                mActivity.setResult(LoginActivity.LOGIN_RESULT);
                                mActivity.finish();
                                app.sendMessage("USER_LOGIN",null);
                                mActivity.longToast("密码修改成功,即将登录");
                            }else {
                                mActivity.longToast("用户名或密码错误！");
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.login_forget_password_fragment);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(null, "ForgetPasswordFragment->onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setTitle("忘记密码");
        aq.id(R.id.forget_password_phone_edt).getView().requestFocus();
        Log.d(null, "ForgetPasswordFragment->onResume");
    }
}

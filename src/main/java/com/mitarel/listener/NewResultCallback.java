/*
 * Routes a network response by its status code, then checks the response body for a server error.
 * update hands the response and this object to handleRequest, which decides where it goes.
 * callback parses the JSON as ErrorResult and keeps its error field for getError.
 */
package com.mitarel.listener;

import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.quketang.model.BaseModel.ErrorResult;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.util.Const;

public class NewResultCallback implements AjaxResultCallback {
    private ActionBarBaseActivity mActivity;
    private com.mitarel.quketang.model.BaseModel.Error error;
    public NewResultCallback(ActionBarBaseActivity activity){
        this.mActivity=activity;
    }
    /**
     * A cache code passes the response to cb.callback. With no network, or any code other than OK,
     * it shows a long toast and calls cb.error. Only a live OK response returns false and does
     * nothing more.
     */
    private boolean handleRequest(String url, String json, AjaxStatus status, AjaxResultCallback cb){
        boolean result = true;
        int code = status.getCode();
        // The cache check comes first, so cached data still reaches callback when the device is
        // offline.
        if(code == Const.CACHE_CODE){
           cb.callback(url, json, status);
        } else if(!mActivity.app.getNetIsConnect()){
            mActivity.longToast("\u5f53\u524d\u65e0\u7f51\u7edc\u8fde\u63a5,\u8bf7\u68c0\u67e5\u7f51\u7edc\u548c\u624b\u673a\u8bbe\u7f6e!");
           cb.error(url, status);
        }else if(code == Const.OK) {
            result = false;
        } else {
            mActivity.longToast("\u670d\u52a1\u5668\u8bbf\u95ee\u5f02\u5e38!");
            Log.d(null,"code->" + code);
           cb.error(url, status);
        }
        return result;
    }
    
    @Override
    public void callback(String url, String json, AjaxStatus status) {
        // A parse exception is swallowed and leaves error holding its previous value. A non-null
        // error field calls error with the same url and status.
        try{
            ErrorResult obj = mActivity.gson.fromJson(json,
                    new TypeToken<ErrorResult>(){}.getType());
             error=obj.error;
             if(error != null){
                 error(url,status);
             }
        }catch(Exception e){
        }

    }
    
    @Override
    public void update(String url, String json, AjaxStatus status) {
        if(handleRequest(url, json, status, this))
        return;
    }

	@Override
	public void error(String url, AjaxStatus status) {

	}

	public com.mitarel.quketang.model.BaseModel.Error getError() {
		return error;
	}
    
}

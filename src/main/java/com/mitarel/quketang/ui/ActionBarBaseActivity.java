/*
 * Base activity for the app's screens: onCreate stores the application, its Gson and the fragment
 * manager in public fields and registers the activity with the application until onDestroy. It can
 * install a toolbar from the layout as the action bar, which the title, menu and back-icon methods
 * then act on. All three posting methods build their request through post and the application's
 * query client; ajaxPost adds a reply check (status, then an error object in the body), toasts on
 * failure, and an optional file cache of good replies that is offered to the caller before the
 * network reply arrives.
 */
package com.mitarel.quketang.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.AjaxResultCallback;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.EdusohoApp;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.BaseModel.ErrorResult;
import com.mitarel.quketang.util.Const;
import com.mitarel.quketang.view.dialog.LoadDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class ActionBarBaseActivity extends AppCompatActivity {

    /**
     * A background service the screens can signal; none is bound in this build.
     */
    public interface Service {
        void sendMessage(int type, Object obj);
    }

    public EdusohoApp app;
    public Gson gson;
    public ActionBarBaseActivity mActivity;
    public Context mContext;
    public FragmentManager mFragmentManager;
    public Toolbar mToolbar;
    protected Service mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields are set before super.onCreate, so fragments restored during it already find
        // them filled.
        mActivity = this;
        mContext = this;
        app = (EdusohoApp) getApplication();
        gson = app.gson;
        mFragmentManager = getSupportFragmentManager();
        super.onCreate(savedInstanceState);
        // Paired with removeRunActivity in onDestroy, which runs before super.onDestroy.
        app.addRunActivity(this);
    }

    @Override
    protected void onDestroy() {
        app.removeRunActivity(this);
        super.onDestroy();
    }

    /**
     * Installs the layout's toolbar (id toolbar) as the action bar.
     */
    public void initToolBar() {
        setToolbar((Toolbar) findViewById(R.id.toolbar));
    }

    /**
     * Installs the toolbar of a fragment's layout as the action bar.
     */
    public void initToolBarTakeView(View view) {
        setToolbar((Toolbar) view.findViewById(R.id.toolbar));
    }

    private void setToolbar(Toolbar toolbar) {
        // Without a toolbar, mToolbar stays as it was and the toolbar methods below do nothing
        // while it is null.
        if (toolbar == null) {
            return;
        }
        mToolbar = toolbar;
        // The title is blanked so nothing shows until setTitle is called.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
    }

    /**
     * Shows the back icon in the toolbar; it closes the screen.
     */
    public void setBackIcon(int drawableRes) {
        // Needs a toolbar first, so initToolBar or initToolBarTakeView must run before this.
        if (mToolbar == null) {
            return;
        }
        mToolbar.setNavigationIcon(drawableRes);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setInVisibleMenu() {
        if (mToolbar != null) {
            mToolbar.getMenu().clear();
        }
    }

    public void setTitle(String title) {
        super.setTitle(title);
        if (mToolbar != null) {
            // Set on the toolbar as well, since setToolbar blanked its title.
            mToolbar.setTitle(title);
        }
    }

    /**
     * The title of a main tab; tag is the tab's plugin name.
     */
    public void setTitle(String title, String tag, boolean isSearch) {
        setTitle(title);
    }

    public void longToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public <T> T parseJsonValue(String json, TypeToken<T> typeToken) {
        try {
            // Any parse failure, including malformed JSON, yields null, so callers must check the
            // result.
            return gson.fromJson(json, typeToken.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Posts the request; with useCache the body of its last good reply first goes to
     * callback.update, then the new reply to callback.callback, or a failure to callback.error.
     */
    public void ajaxPost(boolean useCache, final RequestUrl requestUrl, final ResultCallback callback) {
        // The name hashes the url together with the params map's text, so the same url and params
        // reuse one file; a hash of -1, for example, gives "post_ffffffff".
        final File cacheFile = new File(AQUtility.getCacheDir(this),
                "post_" + Integer.toHexString((requestUrl.url + requestUrl.params).hashCode()));
        // The cached body reaches update synchronously, before the request is sent; readCache
        // gives null if the file cannot be read.
        if (useCache && cacheFile.exists()) {
            // The status code Const.CACHE_CODE lets update tell a cached body from a network
            // reply.
            AjaxStatus status = new AjaxStatus(Const.CACHE_CODE, "cache");
            callback.update(requestUrl.url, readCache(cacheFile), status);
        }
        post(requestUrl, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String body, AjaxStatus status) {
                // A non-OK status or a missing body counts as failure, with a generic toast.
                if (status.getCode() != Const.OK || body == null) {
                    longToast(Const.DATA_LOAD_FAIL);
                    callback.error(url, status);
                    return;
                }
                // A successful HTTP reply can still carry an error object; it is checked before
                // caching, so error replies are never cached.
                String errorMessage = getErrorMessage(body);
                if (errorMessage != null) {
                    longToast(errorMessage);
                    callback.error(url, status);
                    return;
                }
                if (useCache) {
                    // The cache is written before the caller's callback runs.
                    writeCache(cacheFile, body);
                }
                callback.callback(url, body, status);
            }
        });
    }

    /**
     * As ajaxPost, with a loading dialog until the reply.
     */
    public void ajaxPostByLoding(RequestUrl requestUrl, final ResultCallback callback) {
        final LoadDialog loadDialog = LoadDialog.create(this);
        loadDialog.show();
        // useCache is false, so the wrapper's update is never called; both paths dismiss the
        // dialog before forwarding.
        ajaxPost(false, requestUrl, new ResultCallback() {
            @Override
            public void callback(String url, String object, AjaxStatus ajaxStatus) {
                loadDialog.dismiss();
                callback.callback(url, object, ajaxStatus);
            }

            @Override
            public void error(String url, AjaxStatus ajaxStatus) {
                loadDialog.dismiss();
                callback.error(url, ajaxStatus);
            }
        });
    }

    /**
     * Posts without a dialog; the callback gets the status in update, then a good reply's body
     * in callback.
     */
    public void ajaxPostNonBlock(RequestUrl requestUrl, final AjaxResultCallback callback) {
        post(requestUrl, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String body, AjaxStatus status) {
                // update sees every reply, failures included; unlike ajaxPost there is no toast
                // and no error-object check.
                callback.update(url, body, status);
                if (status.getCode() == Const.OK) {
                    callback.callback(url, body, status);
                }
            }
        });
    }

    private void post(RequestUrl requestUrl, AjaxCallback<String> ajaxCallback) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(requestUrl.getParams());
        // File params go in after the form params, so a file key overrides a form param of the
        // same name.
        params.putAll(requestUrl.getFileParams());
        ajaxCallback.url(requestUrl.url).type(String.class).params(params);
        for (Map.Entry<String, String> head : requestUrl.getHeads().entrySet()) {
            // Each head, such as the login token, becomes a request header.
            ajaxCallback.header(head.getKey(), head.getValue());
        }
        app.query.ajax(ajaxCallback);
    }

    /**
     * The message of a reply such as {"error":{"name":..,"message":..}}, else null.
     */
    private String getErrorMessage(String body) {
        try {
            ErrorResult result = gson.fromJson(body, ErrorResult.class);
            if (result != null && result.error != null) {
                // If the error object has no message this returns null and the reply is treated as
                // good.
                return result.error.message;
            }
        } catch (Exception e) {
            // not an object: no error
        }
        return null;
    }

    private static String readCache(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized to the whole file so one read can fill it.
            byte[] data = new byte[(int) file.length()];
            int n = in.read(data);
            // n is -1 at end of stream; Math.max turns that into an empty string instead of an
            // exception.
            return new String(data, 0, Math.max(n, 0), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeCache(File file, String body) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // On failure nothing is cached; the next cached post simply finds no file, or an older
            // one.
            out.write(body.getBytes("UTF-8"));
        } catch (Exception e) {
            // no cache then
        }
    }
}

package com.mitarel.quketang;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.mitarel.BuildConfig;
import com.mitarel.quketang.core.MessageEngine;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.User.LoginResult;
import com.mitarel.quketang.model.User.User;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.util.Const;
import com.mitarel.quketang.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EdusohoApp extends Application {

    public static EdusohoApp app;
    public static int screenW;
    public static int screenH;
    private static final HashMap<String, Object> sCacheMap = new HashMap<>();

    /**
     * The setting that points the app at its server; unset, the app uses Const.ONLINE_HOST.
     */
    public static final String HOST_SETTING = "quketang.host";
    private static final String TOKEN = "token";
    private static final String LOGIN_USER = "loginUser";

    /**
     * The web site root, for links that are shared.
     */
    public String host;
    /**
     * The root of the school's pages (terms), ending in "/".
     */
    public String schoolHost;
    public String apiHost;
    public String token;
    public User loginUser;
    public Gson gson;
    public AQuery query;
    public MessageEngine mEngine;

    private final ArrayList<Activity> mRunActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        gson = new Gson();
        query = new AQuery(this);
        mEngine = new MessageEngine();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;

        host = System.getProperty(HOST_SETTING, Const.ONLINE_HOST);
        apiHost = host + Const.ONLINE_HOST_MOBILE_API.substring(Const.ONLINE_HOST.length());
        schoolHost = host + "/";

        SharedPreferences sp = getSharedPreferences(TOKEN, MODE_PRIVATE);
        token = sp.getString(TOKEN, null);
        loginUser = gson.fromJson(sp.getString(LOGIN_USER, null), User.class);

        ImageUtil.initImageLoader(this);
    }

    public static Map<String, Object> getCacheMap() {
        return sCacheMap;
    }

    /**
     * An API request for the path ("User/login"); with addToken the saved login token goes
     * with it, so the server knows the user.
     */
    public RequestUrl bindUrl(String path, boolean addToken) {
        RequestUrl requestUrl = new RequestUrl(apiHost + "/" + path);
        if (addToken && token != null) {
            requestUrl.heads.put(TOKEN, token);
        }
        return requestUrl;
    }

    /**
     * Keeps the token and the user of a login, also for the next start.
     */
    public void saveToken(LoginResult result) {
        token = result.token;
        loginUser = result.user;
        getSharedPreferences(TOKEN, MODE_PRIVATE).edit()
                .putString(TOKEN, token)
                .putString(LOGIN_USER, gson.toJson(loginUser))
                .apply();
    }

    public void removeToken() {
        token = null;
        loginUser = null;
        getSharedPreferences(TOKEN, MODE_PRIVATE).edit().clear().apply();
    }

    public boolean getNetIsConnect() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public Map<String, String> getPlatformInfo() {
        HashMap<String, String> info = new HashMap<>();
        info.put("platform", "Android " + Build.VERSION.RELEASE);
        info.put("device", Build.MODEL);
        info.put("version", getVersionName());
        return info;
    }

    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public void registMsgSource(MessageEngine.MessageCallback source) {
        mEngine.registMsgSource(source);
    }

    public void unRegistMsgSource(MessageEngine.MessageCallback source) {
        mEngine.unRegistMsgSource(source);
    }

    public void sendMessage(String type, Bundle data) {
        mEngine.sendMessage(type, data);
    }

    public void sendMsgToTarget(int code, Bundle data, Class<?> target) {
        mEngine.sendMsgToTarget(code, data, target);
    }

    /**
     * Opens the download page of a new version.
     */
    public void startUpdateWebView(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void removeNotify(String type) {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(type, 0);
    }

    /**
     * The local server (Const.CACHE_PROT) that plays downloaded lessons offline. This app has no
     * lesson downloads, so lessons play from their url and no server is started.
     */
    public void startPlayCacheServer(ActionBarBaseActivity activity) {
    }

    public void addRunActivity(Activity activity) {
        mRunActivities.add(activity);
    }

    public void removeRunActivity(Activity activity) {
        mRunActivities.remove(activity);
    }

    /**
     * Closes every screen of the app.
     */
    public void exit() {
        for (Activity activity : new ArrayList<>(mRunActivities)) {
            activity.finish();
        }
    }
}

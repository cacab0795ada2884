package com.mitarel.quketang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.TokenResult;
import com.mitarel.quketang.stub.ApiServer;
import com.mitarel.quketang.ui.ActionBarBaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the API stand-in, starting the app's launcher, and waiting until the
 * screen has its data.
 */
public class TestSupport {

    /** The stand-in with the data files as they are. */
    public static ApiServer freshServer() {
        return ApiServer.restart();
    }

    /** No server: the app's requests fail as with no network. */
    public static void stopServer() {
        ApiServer.stop();
    }

    /** Starts the launcher activity of the manifest, as a device does. */
    public static Activity startLauncher() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Logs in as LoginFragment does: posts User/login through the activity and saves the token
     * and user of the reply.
     */
    public static void login(ActionBarBaseActivity activity, String mobile, String password) {
        RequestUrl url = activity.app.bindUrl("User/login", false);
        url.setParams(new String[]{"_username", mobile, "_password", password});
        AtomicBoolean saved = new AtomicBoolean();
        activity.ajaxPost(false, url, new ResultCallback() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                activity.app.saveToken(activity.gson.fromJson(json, TokenResult.class));
                saved.set(true);
            }
        });
        waitUntil("the login of " + mobile, saved::get);
    }

    /** The texts of the shown text views under the view, in order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown text view under the view with exactly this text, or null. */
    public static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the shown text, or the nearest of its parents that takes clicks. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + visibleTexts(root));
        }
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static boolean screenShows(Activity activity, String text) {
        return visibleTexts(activity.getWindow().getDecorView()).contains(text);
    }
}

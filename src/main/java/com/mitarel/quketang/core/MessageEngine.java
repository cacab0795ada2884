package com.mitarel.quketang.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.mitarel.quketang.core.listener.PluginFragmentCallback;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.model.Notification.MessageType;
import com.mitarel.quketang.model.WidgetMessage;
import com.mitarel.quketang.ui.ActionBarBaseActivity;

import java.util.ArrayList;

/**
 * Starts a screen (plugin) by the simple name of its Activity or Fragment, and carries the
 * app's messages to the sources registered for them.
 */
public class MessageEngine {
    private static final String TAG = "MessageEngine";

    /**
     * The packages a plugin name is looked up in, in this order.
     */
    private static final String[] PLUGIN_PACKAGES = {
            "ui.course", "ui.order", "ui.work", "ui.user", "ui.microvideo", "ui.schedule", "ui.common",
            "ui.fragment", "ui.fragment.Base", "ui.fragment.course", "ui.fragment.combo", "ui.fragment.login",
            "ui.fragment.mine", "ui.fragment.mine.Order", "ui.fragment.mine.Coupon", "ui.fragment.mine.Course",
            "ui.fragment.mine.Favorite", "ui.fragment.mine.Schedule", "ui.fragment.Video", "ui.fragment.Work",
            "wxapi"};
    private static final String APP_PACKAGE = "com.mitarel.quketang.";

    private final ArrayList<MessageCallback> mSources = new ArrayList<>();

    public interface MessageCallback {
        MessageType[] getMsgTypes();

        void invoke(WidgetMessage message);
    }

    /**
     * The class of a plugin name, or null (and a log line) when no package holds it.
     */
    public Class<?> findPluginClass(String pluginName) {
        for (String pkg : PLUGIN_PACKAGES) {
            try {
                return Class.forName(APP_PACKAGE + pkg + "." + pluginName);
            } catch (ClassNotFoundException e) {
                // not in this package
            }
        }
        Log.w(TAG, "no plugin " + pluginName);
        return null;
    }

    private Intent pluginIntent(String pluginName, ActionBarBaseActivity activity) {
        Class<?> cls = findPluginClass(pluginName);
        return cls == null ? null : new Intent(activity, cls);
    }

    public void runNormalPlugin(String pluginName, ActionBarBaseActivity activity, PluginRunCallback callback) {
        Intent intent = pluginIntent(pluginName, activity);
        if (intent == null) {
            return;
        }
        if (callback != null) {
            callback.setIntentDate(intent);
        }
        activity.startActivity(intent);
    }

    /**
     * The bundle becomes the extras; an int under "flag" is added to the intent's flags.
     */
    public void runNormalPluginWithBundle(String pluginName, ActionBarBaseActivity activity, Bundle bundle) {
        Intent intent = pluginIntent(pluginName, activity);
        if (intent == null) {
            return;
        }
        if (bundle != null) {
            intent.putExtras(bundle);
            intent.addFlags(bundle.getInt("flag"));
        }
        activity.startActivity(intent);
    }

    public void runNormalPluginForResult(String pluginName, ActionBarBaseActivity activity, int requestCode,
                                         PluginRunCallback callback) {
        Intent intent = pluginIntent(pluginName, activity);
        if (intent == null) {
            return;
        }
        if (callback != null) {
            callback.setIntentDate(intent);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A new instance of the named fragment with the arguments the callback puts, or null when
     * the name is unknown.
     */
    public Fragment runPluginWithFragment(String fragmentName, ActionBarBaseActivity activity,
                                          PluginFragmentCallback callback) {
        Class<?> cls = findPluginClass(fragmentName);
        if (cls == null) {
            return null;
        }
        try {
            Fragment fragment = (Fragment) cls.newInstance();
            Bundle args = new Bundle();
            if (callback != null) {
                callback.setArguments(args);
            }
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            throw new RuntimeException("can't create " + fragmentName, e);
        }
    }

    public void registMsgSource(MessageCallback source) {
        if (!mSources.contains(source)) {
            mSources.add(source);
        }
    }

    public void unRegistMsgSource(MessageCallback source) {
        mSources.remove(source);
    }

    /**
     * Gives the message to every source whose getMsgTypes holds its type.
     */
    public void sendMessage(String type, Bundle data) {
        for (MessageCallback source : new ArrayList<>(mSources)) {
            MessageType[] types = source.getMsgTypes();
            if (types == null) {
                continue;
            }
            for (MessageType messageType : types) {
                if (type.equals(messageType.type)) {
                    source.invoke(new WidgetMessage(new MessageType(MessageType.NONE, type), data));
                    break;
                }
            }
        }
    }

    /**
     * Gives the message, with its code, to every registered source of the target class.
     */
    public void sendMsgToTarget(int code, Bundle data, Class<?> target) {
        for (MessageCallback source : new ArrayList<>(mSources)) {
            if (target.isInstance(source)) {
                source.invoke(new WidgetMessage(new MessageType(code, target.getSimpleName()), data));
            }
        }
    }
}

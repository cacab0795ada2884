/*
 * Gives fragments a shared base. onAttach takes the host as an ActionBarBaseActivity and keeps its
 * app. onCreateView inflates the layout id stored by setContainerView once, runs initView on it,
 * and returns that same view on later calls. Title, progress and plugin launches go to the host
 * activity or to app.mEngine, so they need onAttach to have run first.
 */
package com.mitarel.quketang.ui.fragment.Base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitarel.quketang.EdusohoApp;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.ui.ActionBarBaseActivity;

/**
 * A screen part: the layout given to setContainerView is inflated once into mContainerView and
 * handed to initView.
 */
public class BaseFragment extends Fragment {

    public EdusohoApp app;
    protected ActionBarBaseActivity mActivity;
    protected Context mContext;
    protected String mTitle;
    protected View mContainerView;
    private int mViewId;

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException when the host is any other kind of Context, so these
        // fragments can only live in an ActionBarBaseActivity.
        mActivity = (ActionBarBaseActivity) context;
        mContext = context;
        app = mActivity.app;
        super.onAttach(context);
    }

    public void setContainerView(int viewId) {
        mViewId = viewId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A subclass must call setContainerView before this, usually in onCreate. The kept view
        // outlives the fragment's view being destroyed, so a later call detaches it from its old
        // parent instead of inflating again, because a view that still has a parent can't be added
        // to a new container.
        if (mContainerView == null) {
            mContainerView = inflater.inflate(mViewId, container, false);
            initView(mContainerView);
        } else if (mContainerView.getParent() != null) {
            ((ViewGroup) mContainerView.getParent()).removeView(mContainerView);
        }
        return mContainerView;
    }

    protected void initView(View view) {
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
        mActivity.setTitle(title);
    }

    /**
     * Changes only the shown title and leaves the value getTitle returns as it was, unlike
     * setTitle.
     */
    public void changeTitle(String title) {
        mActivity.setTitle(title);
    }

    public void showProgress(boolean show) {
        mActivity.setProgressBarIndeterminateVisibility(show);
    }

    public void startActivity(String pluginName, PluginRunCallback callback) {
        app.mEngine.runNormalPlugin(pluginName, mActivity, callback);
    }

    public void startActivityWithBundle(String pluginName, Bundle bundle) {
        app.mEngine.runNormalPluginWithBundle(pluginName, mActivity, bundle);
    }

    /**
     * Starts the plugin with the bundle as extras; its result comes to this fragment's
     * onActivityResult.
     */
    public void startActivityWithBundleAndResult(String pluginName, int requestCode, Bundle bundle) {
        Class<?> cls = app.mEngine.findPluginClass(pluginName);
        // When no plugin class is found under the name, nothing is started and no result will come
        // back.
        if (cls != null) {
            startActivityForResult(new Intent(mContext, cls).putExtras(bundle), requestCode);
        }
    }
}

/*
 * Shows a web page loaded either from a URL or from an HTML string passed in the fragment
 * arguments. onAttach reads the arguments, and initView then sets up the toolbar, configures the
 * WebView and loads the content. The page title replaces the toolbar title unless a fixed title
 * was requested, and the back key steps through web history before leaving.
 */
package com.mitarel.quketang.ui.fragment.Base;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitarel.quketang.R;

public class WebFragment extends BaseFragment {

    /**
     * Argument keys; the initial title is read under the literal key "title".
     */
    public static final String TYPE = "type";
    public static final String URL = "url";
    public static final String CONTENT = "content";
    public static final String FIXED_TITLE = "fixedTitle";
    /**
     * Values for TYPE; loadContent treats any value other than FROM_URL as HTML content.
     */
    public static final int FROM_URL = 0x08;
    public static final int FROM_STR = 0x10;

    private String mUrl;
    private int mType;
    private String mTitle;
    private String mContent;
    private boolean mFixedTitle;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.about_fragment_layout);
    }

    private void initWebViewConfig(){
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The progress indicator is hidden once the page reports 100 percent.
                if(newProgress==100)
                    showProgress(false);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A fixed title keeps the one set from the arguments.
                if(!mFixedTitle)
                    changeTitle(title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links load inside this WebView, and returning true marks the navigation as
                // handled here.
                view.loadUrl(url);

                return true;
            }

        });

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On a back key press the WebView goes back if it has history; otherwise it
                // returns false and the event passes on.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                }

                return false;
            }
        });
    }

    private void loadContent(){
        if(mType == FROM_URL) {
            mWebView.loadUrl(mUrl);
        }else{
            // The string is loaded as UTF-8 HTML with no base URL.
            mWebView.loadDataWithBaseURL(null, mContent, "text/html" , "utf-8", null);
        }
    }

    @Override
    protected void initView(View fragmentView) {
        super.initView(fragmentView);
        mActivity.initToolBarTakeView(fragmentView);
        mActivity.setBackIcon(R.drawable.qkt_nav_back_icon);
        mActivity.setInVisibleMenu();
        mActivity.setTitle(mTitle);

        mWebView = (WebView)fragmentView.findViewById(R.id.about_content);
        mWebView.getSettings().setJavaScriptEnabled(true);// 设置支持javascript脚本
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");//设置字符编码
        // The clients are set before loadContent, so the first page's progress and title pass
        // through them.
        initWebViewConfig();
        loadContent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if(bundle!=null){
            mUrl = bundle.getString(URL);
            mTitle = bundle.getString("title");
            mContent = bundle.getString(CONTENT);
            // A missing type defaults to FROM_URL, and a missing fixedTitle reads as false. With
            // no arguments at all, mType stays 0, which loadContent treats as string content.
            mType = bundle.getInt(TYPE, FROM_URL);
            mFixedTitle = bundle.getBoolean(FIXED_TITLE);
        }
    }
}

package com.mitarel.quketang.ui.common;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitarel.quketang.R;
import com.mitarel.quketang.ui.ActionBarBaseActivity;

/**
 * Shows the web page of the "mediaUrl" extra (a live lesson, a replay, a video) under the
 * "title" extra.
 */
public class WebViewActivity extends ActionBarBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        initToolBar();
        setBackIcon(R.drawable.qkt_nav_back_icon);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("mediaUrl"));
    }
}

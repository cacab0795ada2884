/*
 * Shows a course introduction as HTML in a WebView. The HTML comes from the "contents" fragment
 * argument, gets a fixed enrollment notice appended, and passes through
 * ViewUtils.getWebviewAdaptableContent before it is loaded. onDestroy releases the WebView.
 */
package com.mitarel.quketang.ui.fragment.course;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.mitarel.quketang.R;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.util.ViewUtils;

public class CourseIntroductionFragment extends BaseFragment {

    public static final String CONTENTS = "contents";

    private WebView mWebView;


    @Override
    protected void initView(View view) {
        super.initView(view);
        mWebView = (WebView)view.findViewById(R.id.course_intro_webview);

        // JavaScript, DOM storage, database storage and the app cache are turned on so scripts in
        // the course HTML can run and keep their data.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode( android.webkit.WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // The fragment must have arguments. A missing "contents" key gives null, and the
        // concatenation below turns that into the text "null" in front of the notice.
        String contents = getArguments().getString(CONTENTS);
        String regard = "<br>报名须知：<br>课程购买后不设退款，未开课课程可免费更换同价值课程一次，已开课课程不设退换。<br><br> 全国咨询电话：<a href=\"tel:02055501234\" class=\"external\">020-55501234</a>";
        contents = ViewUtils.getWebviewAdaptableContent(contents + regard);
        // Loaded as it is, not as a data URL, so a "#" or "%" in the HTML is kept; the encoding
        // is given so the Chinese text decodes correctly.
        mWebView.loadDataWithBaseURL(null, contents, "text/html", "UTF-8", null);
        // Fully transparent, so the container background shows through.
        mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.course_introduction_layout);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onDestroy() {
        // The WebView is released before super.onDestroy, and the field is set to null so the
        // destroyed instance cannot be used again.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}

package com.mitarel.quketang.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * An HTML body that fits the width of a web view: images and tables shrink to it.
     */
    public static String getWebviewAdaptableContent(String html) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/>"
                + "<style>img,table,video,iframe{max-width:100% !important;height:auto !important;}"
                + "body{word-wrap:break-word;}</style></head><body>" + (html == null ? "" : html) + "</body></html>";
    }

    /**
     * Colours the text before start with colorBefore, and the rest with colorAfter at sizeScale
     * times the size.
     */
    public static void setTextviewStyle(TextView textView, int start, float sizeScale, int colorBefore, int colorAfter) {
        CharSequence text = textView.getText();
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(colorBefore), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(colorAfter), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(sizeScale), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }
}

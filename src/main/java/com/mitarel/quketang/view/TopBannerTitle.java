/*
 * Builds a 56dp-high banner strip in code, with a translucent background and one bold, single-line
 * title centred vertically with 8dp side margins. Only the constructor taking a title builds this
 * content; the context-only constructor leaves the layout empty.
 */
package com.mitarel.quketang.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitarel.quketang.R;
import com.mitarel.quketang.util.ViewUtils;

public class TopBannerTitle extends RelativeLayout {
    Context mContext;

    public TopBannerTitle(Context context) {
        super(context);
        mContext = context;
    }

    public TopBannerTitle(Context context, String title) {
        super(context);
        mContext = context;
        init(title);
    }

    private void init(String title) {
        setBackgroundColor(mContext.getResources().getColor(R.color.color_mask_40));
        // Bottom alignment only takes effect when the parent is a RelativeLayout.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dipToPx(mContext, 56));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(lp);

        TextView titleV = new TextView(mContext);
        titleV.setText(title);
        titleV.setTextColor(mContext.getResources().getColor(R.color.color_fffcf2));
        titleV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Long titles stay on one line instead of wrapping and growing past the fixed 56dp height.
        titleV.setSingleLine(true);
        // The variable is reassigned here, so the banner keeps its own params while the title gets
        // new wrap-content ones.
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(ViewUtils.dipToPx(mContext, 8), 0, ViewUtils.dipToPx(mContext, 8), 0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        titleV.setLayoutParams(lp);
        addView(titleV);


    }
}

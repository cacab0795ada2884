package com.mitarel.quketang.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list a page of a view pager hands out (ViewPagerBaseFragment.getListView).
 */
public class EduSohoListView extends ListView {

    public EduSohoListView(Context context) {
        super(context);
    }

    public EduSohoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

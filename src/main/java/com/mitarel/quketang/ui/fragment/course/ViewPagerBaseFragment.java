/*
 * Base for pager page fragments that must expose their EduSohoListView to callers.
 */
package com.mitarel.quketang.ui.fragment.course;

import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.widget.EduSohoListView;

public abstract class ViewPagerBaseFragment extends BaseFragment {
    public abstract EduSohoListView getListView();
}

/*
 * Shows a static about screen. It adds a toolbar with a back icon and no menu, titled by getTitle.
 * A label shows the app's version name and version code.
 */
package com.mitarel.quketang.ui.fragment.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mitarel.quketang.R;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;

public class AboutMeFragment extends BaseFragment {
    
	private TextView versionTextView;
	@Override
	public String getTitle() {
		return "关于我们";
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		mActivity.initToolBarTakeView(view);
		mActivity.setBackIcon(R.drawable.qkt_nav_back_icon);
		mActivity.setInVisibleMenu();
		mActivity.setTitle(getTitle()) ;
		
		versionTextView=(TextView)view.findViewById(R.id.about_version_code);
		// Version name, then code in brackets, e.g. name 1.2 and code 5 give "version1.2 (5)".
		versionTextView.setText("version"+app.getVersionName()+" ("+app.getVersionCode()+")");
	}
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContainerView(R.layout.about_me_layout);
	 }

}

/*
 * Runs a feedback form with content and contact fields. The submit button needs both fields to be
 * non-empty. It then disables itself and posts "About/feedback" with both values plus the app's
 * platform info. On success the screen thanks the user and closes. On error the button is enabled
 * again so the user can resubmit.
 */
package com.mitarel.quketang.ui.fragment.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.dd.processbutton.iml.SubmitProcessButton;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.ui.widget.QuEditText;

public class FeedbackFragment extends BaseFragment {
	
	private QuEditText mInfoEdt;
	private QuEditText mContactEdt;
	private SubmitProcessButton mSubmitBtn;
	private void sendSuggesion( String information, String contact) {
		// Progress 10 shows the send has begun; both callbacks jump it to 100.
		mSubmitBtn.setProgress(10);
		RequestUrl url = app.bindUrl("About/feedback", true);
		// Keys and values alternate in the array: content=information, contact=contact.
		url.setParams(new String[] { "content", information, "contact",
				contact});
		// Adds the entries from getPlatformInfo to the same parameter map.
		url.params.putAll(app.getPlatformInfo());
		mActivity.ajaxPost(false, url, new ResultCallback() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				mSubmitBtn.setProgress(100);
				mActivity.longToast("提交成功！感谢反馈!");
				mActivity.finish();
			}

			@Override
			public void error(String url, AjaxStatus status) {
				mSubmitBtn.setProgress(100);
				// Undoes the setEnabled(false) from the click handler so the user can submit
				// again.
				mSubmitBtn.setEnabled(true);
				mActivity.longToast("网络错误！请重新提交！");
			}
		});
	}

	@Override
	public String getTitle() {
		return "意见反馈";
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		mActivity.initToolBarTakeView(view);
		mActivity.setBackIcon(R.drawable.qkt_nav_back_icon);
		mActivity.setInVisibleMenu();
		mActivity.setTitle(getTitle()) ;
		
		mInfoEdt=(QuEditText)view.findViewById(R.id.feedback_suggestion_edit_text);
		mContactEdt=(QuEditText)view.findViewById(R.id.feedback_contact_edit_text);
		mSubmitBtn=(SubmitProcessButton)view.findViewById(R.id.feedback_submit);
		
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String info = mInfoEdt.getText().toString();
				String contact = mContactEdt.getText().toString();
				// The content field is checked before the contact field; only the first empty one
				// is reported.
				if (TextUtils.isEmpty(info)) {
					mActivity.longToast("请输入反馈内容!");
				}  else if ( TextUtils.isEmpty(contact)) {
						mActivity.longToast("请输入联系方式!");
				}else {
					// Disabled before sending, so a second tap cannot post the same feedback twice
					// while the request is pending.
					mSubmitBtn.setEnabled(false);
					sendSuggesion(info, contact);
				}
			}
		});
	}
	 @Override
	 public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContainerView(R.layout.feedback_fragment_layout);
	 }

}

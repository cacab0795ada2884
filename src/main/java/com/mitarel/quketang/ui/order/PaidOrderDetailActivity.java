/*
 * Shows a paid order's details in a sectioned list, first from the OrderDetailResult passed in the
 * intent and then from a fresh server copy. initView builds the adapter around the passed object.
 * loadCourse then covers the screen with a loading view and posts the order id to Order/getDetail;
 * on a successful parse it swaps the new result into the adapter and hides the overlay.
 */
package com.mitarel.quketang.ui.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.ResultCallback;
import com.mitarel.plugin.CHSectionListView.CHSectionListView;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.Order.PaidOrderDetailListAdapter;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Purchase.OrderDetailResult;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.util.ViewUtils;

import java.util.HashMap;

public class PaidOrderDetailActivity extends ActionBarBaseActivity{
	private OrderDetailResult mOrderDetailResult;
	private PaidOrderDetailListAdapter mOrderExpressGridAdapter;
	/**
	 * 初始化界面
	 */
	private void initView(){
		mOrderDetailResult = (OrderDetailResult)this.getIntent().getSerializableExtra("OrderDetailResult");
		CHSectionListView express_grid_view = (CHSectionListView)findViewById(R.id.paid_order_express_grid_view);
		mOrderExpressGridAdapter = new PaidOrderDetailListAdapter(mContext, mOrderDetailResult);
		express_grid_view.setAdapter(mOrderExpressGridAdapter);
		// Sections are spaced 8 dp apart, converted to pixels for the current screen density.
		mOrderExpressGridAdapter.setSectionSpacing(ViewUtils.dipToPx(mContext, 8));
		mOrderExpressGridAdapter.setShowSeparator(true);
	}
	
	
	private void loadCourse(){
		// Adds the loading overlay over the content root at full size, hiding the list until a
		// successful response hides the overlay.
		ViewGroup parent = (ViewGroup)findViewById(android.R.id.content);
		final View mLoadView = LayoutInflater.from(mContext).inflate(R.layout.page_loading_layout, null);
		parent.addView(mLoadView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		HashMap<String, String> map = new HashMap<String, String>();
		// Reads the id from the intent's copy, so initView must have run first; an id of 1024 is
		// sent as the string "1024".
		map.put("id", String.valueOf(mOrderDetailResult.id));
		RequestUrl url = app.bindUrl("Order/getDetail", true);
		url.setParams(map);
		mActivity.ajaxPost(false, url, new ResultCallback() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				mOrderDetailResult = mActivity.parseJsonValue(json, new TypeToken<OrderDetailResult>(){});
				// On a failed parse the field is left null, the toast is shown, and the overlay
				// stays visible, keeping the earlier data hidden.
				if(mOrderDetailResult==null){
					longToast("加载课程信息出现错误！请尝试重新打开课程！");
					return;
				}
				mOrderExpressGridAdapter.setOrderDetailResult(mOrderDetailResult);
				mLoadView.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paid_order_detail_layout);
		initToolBar();
		setBackIcon(R.drawable.qkt_nav_back_icon);
		setInVisibleMenu();
		initView();
		loadCourse();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

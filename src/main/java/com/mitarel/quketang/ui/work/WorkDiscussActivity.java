/*
 * Shows the discussion list for one work and posts new discussions to it. onCreate reads
 * homeworkId and discussionCount from the Intent, binds the views, then loadData builds a fresh
 * adapter and fetches up to 100 discussions. A submit posts the text with parentId, locks the
 * button for three seconds through TimeCount, and on a parsed reply updates the title, clears the
 * input, resets parentId and reloads the list.
 */
package com.mitarel.quketang.ui.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.Homework.HomeworkDiscussListAdapter;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Homework.HomeworkDiscuss;
import com.mitarel.quketang.model.Homework.HomeworkDiscussResult;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.view.ESTextView;

/**
 * 作品评论列表与评论提交
 */
public class WorkDiscussActivity extends ActionBarBaseActivity {

	private static final String TAG = "WorkDiscussActivity";
	
	private EditText mDiscussEdit;
	private ESTextView mDiscussSubmit; //评论提交
	private RecyclerView mDiscussListView; //评论列表
	
	private int mHomeworkId;
	private HomeworkDiscussListAdapter adapter;
	/**
	 * Zero marks a top-level post; only then does a successful submit raise discussionCount.
	 */
	private int parentId;
	
	/**
	 * Starts from the Intent extra and drives the title, e.g. 5 shows "5条评论" and becomes 6 after a
	 * top-level post.
	 */
	public int discussionCount; // 评议数量
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setInVisibleMenu();
		
		setContentView(R.layout.work_discuss_layout);
		
		this.initToolBar();
		
		this.setBackIcon(R.drawable.qkt_nav_back_icon);
		
		// Must run before initViews, which reads discussionCount for the title, and initViews must
		// run before loadData, which uses mDiscussListView.
		this.initIntentData();
		
		this.initViews();
		
		this.loadData();
	}
	
	private void initIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves both values at 0.
			mHomeworkId = intent.getIntExtra("homeworkId", 0);
			this.discussionCount = intent.getIntExtra("discussionCount",0);
		}
	}
	
	private void initViews() {
		mDiscussEdit = (EditText) findViewById(R.id.work_discuss_edit);
		mDiscussSubmit = (ESTextView) findViewById(R.id.work_discuss_submit);
		mDiscussListView = (RecyclerView) findViewById(R.id.work_discuss_list);
		
		this.setTitle(this.discussionCount + "条评论");
		
		mDiscussSubmit.setOnClickListener(this.onDiscussSubmitClickListener);
		
		Drawable etdrawable = mDiscussEdit.getBackground();
		// SRC_ATOP paints the color only where the background drawable already has pixels, so its
		// shape is kept.
		etdrawable.setColorFilter(getResources().getColor(R.color.color_4f331a), PorterDuff.Mode.SRC_ATOP);
	}
	
	/**
	 * 加载评论列表
	 */
	public void loadData(){
		// A new adapter on every call replaces the old one, so a reload after submitting shows
		// only the fresh result instead of appending to earlier items.
		adapter = new HomeworkDiscussListAdapter(mContext, R.layout.work_discuss_item);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		mDiscussListView.setLayoutManager(layoutManager);
		mDiscussListView.setAdapter(adapter);
		
		RequestUrl url = app.bindUrl("Homework/getDiscussion",true);
		// Flat key/value pairs; only the first 100 discussions from offset 0 are requested.
		url.setParams(new String[]{// 
				"homeworkId",""+mHomeworkId, //
				"start",String.valueOf(0),//
				"limit",String.valueOf(100),//
		});
		
		mActivity.ajaxPost(false, url, new ResultCallback() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				HomeworkDiscussResult homeworkDiscussResult = mActivity.gson.fromJson(json, new TypeToken<HomeworkDiscussResult>(){}.getType());
				// Gson yields null for an empty body, which lands here.
				if(homeworkDiscussResult == null){
					longToast("加载作品信息出现错误！请尝试重新打开！");
				}else{
					adapter.addItems(homeworkDiscussResult.discussData);
				}
			}
			
			@Override
			public void update(String url, String json, AjaxStatus status) {}
		});	
	}

	public void setParentId(int id){
		this.parentId = id;
	}
	
	/**
	 * 评论提交点击事件
	 */
	private View.OnClickListener onDiscussSubmitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String content = mDiscussEdit.getText().toString();
			// Only an empty string is rejected; whitespace-only text is still sent.
			if (content.length() == 0) {
				WorkDiscussActivity.this.longToast("请输入评论");
			}else{
				
				//3秒内禁止重复提交
				mDiscussSubmit.setClickable(false);
				// The lock is time-based: TimeCount re-enables the button after 3000 ms whether or
				// not the request has answered.
				new TimeCount(3000, 1000).start();
				
				RequestUrl url = app.bindUrl("Homework/discuss",true);
				url.setParams(new String[]{"workId",String.valueOf(mHomeworkId),"content",String.valueOf(content),"parentId",String.valueOf(parentId)});
				mActivity.ajaxPost(false, url, new ResultCallback() {
					
					@Override
					public void callback(String url, String json, AjaxStatus status) {
						HomeworkDiscuss discuss = mActivity.gson.fromJson(json, new TypeToken<HomeworkDiscuss>() {}.getType());
						if( discuss == null ) {
							longToast("加载作品信息出现错误！请尝试重新打开！");
						}else{
						
							// Replies, with a non-zero parentId, leave the count and title
							// unchanged.
							if( parentId == 0 ) {
								++ discussionCount;
								
								setTitle( discussionCount + "条评论");
							}
							
							mDiscussEdit.setText("");
							
							// Scrolls to the top before the list is rebuilt by loadData below.
							mDiscussListView.getLayoutManager().scrollToPosition(0);
							
							InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					        imm.hideSoftInputFromWindow(mDiscussEdit.getWindowToken(), 0);
					        WorkDiscussActivity.this.longToast("评论成功");
					        
							// Without this reset the next submit would still go out as a reply to
							// the same parent.
							WorkDiscussActivity.this.setParentId(0); // 评论成功后将parentId设置为0
							
							loadData();
						}
					}
					
					@Override
					public void update(String url, String json, AjaxStatus status) {}
				});
			}
		}
		
	};
	
	/**
	 * Inner class so it can reach mDiscussSubmit; ticks about every 1000 ms over 3000 ms.
	 */
	class TimeCount extends CountDownTimer {  
	      
	    public TimeCount(long millisInFuture, long countDownInterval) {  
	        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
	    }  
	  
	    @Override  
	    public void onFinish() {//计时完毕时触发  
	    	mDiscussSubmit.setClickable(true);
	    }  
	  
	    @Override  
	    public void onTick(long millisUntilFinished){//计时过程中保持不可点击  
	    	// Reasserts the disabled state on each tick until onFinish turns it back on.
	    	mDiscussSubmit.setClickable(false);
	    }  
	}  
}

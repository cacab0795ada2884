/*
 * Shows one micro video's detail page from values passed in the launching intent's extras, then
 * wires a share action and a play button. onCreate sets the layout and toolbar and then calls
 * initView, which reads the extras into fields, hides the comment and favorite bars, and fills the
 * title, HTML content, tags and cover only when each value passes the isBlank check. The share and
 * play click handlers read those fields later, so they rely on initView having run first.
 */
package com.mitarel.quketang.ui.microvideo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c.a.ShareBuilder;
import com.c.a.ShareHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMSocialService;
import com.mitarel.quketang.R;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.common.WebViewActivity;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.util.ViewUtils;

public class MicroVideoDetailActivity extends ActionBarBaseActivity {
	private int vid;
	private String title;
	private String cover;
	private String videoURL;
	private String content;
	private String tagsduration;
	private RelativeLayout mShareLayout;
	private RelativeLayout mFavoriteLayout;
	private RelativeLayout mDiscussLayout;
	
	/**
	 * Builds the share message from the title, a page link and the cover; for vid 42 the link is
	 * app.host followed by "/quketang/tv/42", and a missing vid gives 0.
	 */
	View.OnClickListener onShareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final ShareBuilder shareAction = ShareHelper.with(mActivity).getBuilder();
			mController = shareAction.getController();
			shareAction.share("示例课堂的趣味视频《" + title + "》，分享趣味知识",
					app.host + "/quketang/tv/" + vid,
					cover);
		}
	};
	
	private UMSocialService mController;
	
	/**
	 * The url and title are captured as final values at bind time, so a later change to the fields
	 * does not change what the click opens.
	 */
	private void bindPlayEvent(ImageView view, final String url, final String title) {
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("mediaUrl", url);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		});
	}
	
	private void initBottomBar(){
		mShareLayout = (RelativeLayout)findViewById(R.id.work_share);
		mShareLayout.setOnClickListener(onShareClickListener);
	}
	
	protected void initView(){
		View commentLayout = findViewById(R.id.work_comment);
		View collectionLayout = findViewById(R.id.work_favorite);
		// Only the share bar stays visible; the comment and favorite entries are hidden.
		commentLayout.setVisibility(View.GONE);
		collectionLayout.setVisibility(View.GONE);
		
		ImageView iv_micro_video_cover = (ImageView)findViewById(R.id.micro_video_cover);
		ImageView iv_micro_video_btn = (ImageView)findViewById(R.id.micro_video_start_video_btn);
		TextView tv_micro_video_title = (TextView)findViewById(R.id.micro_video_title);
		WebView wv_micro_video_content = (WebView)findViewById(R.id.micro_video_content);
		TextView tv_micro_video_tagsduration = (TextView)findViewById(R.id.micro_video_tag_duration);
		
		Bundle param = mActivity.getIntent().getExtras();
		vid = param.getInt("vid", 0);
		title = param.getString("title", "");
		cover = param.getString("cover", "");
		// The "#" default is non-empty, unlike the other string defaults here.
		videoURL = param.getString("tvLink", "#");
		content = param.getString("content", "");
		tagsduration = param.getString("tags", "");
		
		initBottomBar();
		
		if (!cn.a.a.a.a.StringUtils.isBlank(title)) {
			tv_micro_video_title.setText(title);
			setTitle(title);
		}
		if (!cn.a.a.a.a.StringUtils.isBlank(content)) {
			wv_micro_video_content.loadData(ViewUtils.getWebviewAdaptableContent(content), "text/html; charset=UTF-8", null);
			// Transparent, so the page background shows through the HTML content.
			wv_micro_video_content.setBackgroundColor(Color.TRANSPARENT);
		}
		
		if (!cn.a.a.a.a.StringUtils.isBlank(tagsduration)) {
			tv_micro_video_tagsduration.setText(tagsduration);
		}
		
		if (!cn.a.a.a.a.StringUtils.isBlank(videoURL)) {
			bindPlayEvent(iv_micro_video_btn, videoURL, title);
		}
		
		if (!cn.a.a.a.a.StringUtils.isBlank(cover)) {
			ImageLoader.getInstance().displayImage(cover, iv_micro_video_cover, ImageUtil.getCoverOptions());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which looks up its views; the title that
		// initView sets comes after the toolbar is initialized.
		setContentView(R.layout.micro_video_detail_layout);
		setInVisibleMenu();
		initToolBar();
		setBackIcon(R.drawable.qkt_nav_back_icon);
		initView();
	}
	
	
}

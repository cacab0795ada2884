/*
 * Shows a single homework item and lets the viewer favorite, share, discuss or edit it. onCreate
 * binds the views, reads the homework id from the launching intent and posts a request. The JSON
 * callback fills mHomeworkItem, and initHomework then fills in the title, author, cover, HTML
 * content, favorite icon and button visibility. When the logged-in user is the author and the item
 * has a teacher comment, showComment sends a second request and fills the teacher panel, the
 * rating, up to three tag rows and the comment HTML. Most click listeners read mHomeworkItem, so
 * they do nothing until the first response arrives. Returning from the edit screen with a success
 * code reloads the item, passes the new id and status back to the caller, and also routes results
 * to the share controller's SSO handler.
 */
package com.mitarel.quketang.ui.work;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.a.a.a.a.ToastUtil;

import com.androidquery.callback.AjaxStatus;
import com.c.a.ShareBuilder;
import com.c.a.ShareHelper;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Homework.HomeworkComment;
import com.mitarel.quketang.model.Homework.HomeworkCommentResult;
import com.mitarel.quketang.model.Homework.HomeworkItem;
import com.mitarel.quketang.model.Homework.HomeworkStatus;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.common.LoginActivity;
import com.mitarel.quketang.util.AppUtil;
import com.mitarel.quketang.util.Const;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.util.ViewUtils;
import com.mitarel.quketang.view.ESTextView;

/*
 * 作业详情页
 */
public class WorkPageActivity extends ActionBarBaseActivity {

	private static final String TAG = "WorkPageActivity";

	private RelativeLayout 	mRootView;				//布局根视图

	/**
	 * Read from the "homeworkId" extra before loadWorkInfo runs, and used as the request parameter
	 * for both the item and its comment; if the extra is missing it is 0 and the request is still
	 * sent with "0".
	 */
	private int 		     mWorkId;					//作业Id(必备)
	/**
	 * Copied from the server item in initHomework and cut to 10 characters plus "..."; only the
	 * edit screen receives it, because the on-screen label shows courseTitle instead.
	 */
	private String 	 		 challengeTitle;			//挑战标题
	private HomeworkItem 	 mHomeworkItem;				//作业信息
	private ImageView 		 mWorkCover;				//作业封面图片
	private ESTextView 		 mWorkInfoTitle;			//作业标题
	private ESTextView 		 mWorkInfoChallengeTitle;	//所属课程标题
	private TextView 		 mCommentShow;				//导师点评
	private ImageButton 	 mEditBtn;					//编辑作业
	private WebView 	 	 mWorkInfoContent;			//作业详情

	private RelativeLayout mAuthorLayout;			//作者信息布局
	private CircularImageView mWorkAuthorAvatar;	//作者头像
	private ESTextView 		mWorkAuthorName;		//作者昵称
	private ESTextView 		mWorkAuthorAge;			//作者年龄
	
	private RelativeLayout mWorkDiscussLayout;		//讨论区布局
	private ESTextView 		mWorkDiscussNum;		//讨论数量

	private RelativeLayout mWorkFavoriteLayout;		//收藏布局
	private RelativeLayout mWorkShareLayout;		//分享布局
	private ImageView 	   mWorkFavoriteImage;		//收藏按钮

	private CircularImageView mTeacherAvatar;		//老师头像
	private ESTextView 		mTeacherName;			//老师名称
	private ESTextView 		mTeacherTitle;			//老师的头衔
	private ESTextView 		mCommentTime;			//评论时间
	private WebView        mCommentContent;		//评论内容
	private ScrollView     mWorkScrollView;			//作品滚动视图

	private LinearLayout   mCommentTagLayout;		//评语分类布局
	private ESTextView      commentTagTitle1;		//评语1标题
	private ESTextView      commentTagContent1;		//评语1内容
	private ESTextView      commentTagTitle2;		//评语2标题
	private ESTextView      commentTagContent2;		//评语2内容
	private ESTextView      commentTagTitle3;		//评语3标题
	private ESTextView      commentTagContent3;		//评语3内容

	private int courseId;							//所属课程Id
	private int challengeId;						//作业所属挑战Id
	/**
	 * Comes from the server item or from the edit screen's result; the value "draft" hides the
	 * bottom action bar.
	 */
	private String workStatus;						//作业状态
	
	private RatingBar workRatingBar;
	private LinearLayout   mBottomBarLayout;		//底部按钮布局
	
	/**
	 * Filled by the comment request callback; only its first comment is ever displayed.
	 */
	private HomeworkCommentResult mHomeworkCommentResult;
	
	/**
	 * Relative endpoint paths that app.bindUrl turns into full request URLs.
	 */
	private String homeworkUrl = "Homework/getHomeworkById"; 
	private String commentUrl = "Homework/getHomeworkCommentById"; 
	
	/**
	 * Set only when the share button is tapped, so onActivityResult checks it for null before
	 * routing SSO callbacks.
	 */
	private UMSocialService mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Order matters: the layout must be set before initViews can find views, initViews must
		// run before loadWorkInfo because that adds the loading view to mRootView, and
		// initIntentData must run before loadWorkInfo because the request uses mWorkId.
		setInVisibleMenu();
		setContentView(R.layout.work_page_layout);
		initToolBar();
		setBackIcon(R.drawable.qkt_nav_back_icon);  //设置返回按钮图标
		initViews();
		initIntentData();
		loadWorkInfo();
	}

	//初始化界面视图
	private void initViews() {
	    mRootView = (RelativeLayout) findViewById(R.id.work_root_view);
		mWorkCover = (ImageView) findViewById(R.id.work_info_cover_left);
		mWorkInfoTitle = (ESTextView) findViewById(R.id.work_info_title);
		mWorkInfoChallengeTitle = (ESTextView) findViewById(R.id.work_info_challenge_title);
		mCommentShow = (TextView) findViewById(R.id.comment_show);
		mEditBtn = (ImageButton) findViewById(R.id.edit_work_btn);
		
		mAuthorLayout = (RelativeLayout) findViewById(R.id.work_author_layout);
		mWorkAuthorAvatar = (CircularImageView) findViewById(R.id.work_author_avatar);
		mWorkAuthorName = (ESTextView) findViewById(R.id.work_author_name);
		mWorkAuthorAge = (ESTextView) findViewById(R.id.work_author_age);
		mWorkInfoContent = (WebView) findViewById(R.id.work_info_content);
        mWorkScrollView = (ScrollView) findViewById(R.id.work_container_scrollview);
		mWorkFavoriteImage = (ImageView) findViewById(R.id.work_favorite_img);
		
		mTeacherAvatar = (CircularImageView) findViewById(R.id.teacher_avatar);
		mTeacherName = (ESTextView) findViewById(R.id.teacher_name);
		mTeacherTitle = (ESTextView) findViewById(R.id.teacher_title);
		mCommentTime = (ESTextView) findViewById(R.id.comment_time);
		mCommentContent = (WebView) findViewById(R.id.comment_content);
		workRatingBar = (RatingBar) findViewById(R.id.work_rating_bar);
		
		//评语点击事件
		mEditBtn.setVisibility(View.INVISIBLE);
		// Both entries stay hidden until initHomework decides from isComment and authorship
		// whether to show them.
		mCommentShow.setVisibility(View.INVISIBLE);
		mEditBtn.setOnClickListener(onEditClickListener);
		mCommentShow.setOnClickListener(onCommentClickListener);
		mWorkInfoChallengeTitle.setOnClickListener(onTitleClickListener); 
        
		mWorkFavoriteLayout = (RelativeLayout) findViewById(R.id.work_favorite);
		mWorkShareLayout = (RelativeLayout) findViewById(R.id.work_share);
		mWorkDiscussLayout = (RelativeLayout) findViewById(R.id.work_comment);
		mCommentTagLayout = (LinearLayout) findViewById(R.id.comment_tag_info);
		
		mBottomBarLayout = (LinearLayout) findViewById(R.id.course_bottom_bar);
		mWorkDiscussNum = (ESTextView) findViewById(R.id.work_comment_num);
		commentTagTitle1 = (ESTextView) findViewById(R.id.comment_tag_title1);
		commentTagContent1 = (ESTextView) findViewById(R.id.comment_tag_content1);
		commentTagTitle2 = (ESTextView) findViewById(R.id.comment_tag_title2);
		commentTagContent2 = (ESTextView) findViewById(R.id.comment_tag_content2);
		commentTagTitle3 = (ESTextView) findViewById(R.id.comment_tag_title3);
		commentTagContent3 = (ESTextView) findViewById(R.id.comment_tag_content3);
		
		//添加点击事件
		mAuthorLayout.setOnClickListener(onAuthorClickListener);
		mWorkAuthorAvatar.setOnClickListener(onAuthorClickListener);
		mWorkFavoriteLayout.setOnClickListener(onFavoriteClickListener);
		mWorkShareLayout.setOnClickListener(onShareClickListener);
		mWorkDiscussLayout.setOnClickListener(onDiscussClickListener);
	}

	private void initIntentData() {
		mWorkId = getIntent().getIntExtra("homeworkId", 0);
	}

	/**
	 * Called only from the loadWork callback after mHomeworkItem has been parsed as non-null; it
	 * dereferences author without a null check.
	 */
	private void initHomework() {
		
		//将作品所属课程Id,挑战Id和标题,状态等信息存下,便于下次提交时使用
		courseId = mHomeworkItem.courseId;
		challengeId = mHomeworkItem.challengeId;
		challengeTitle = mHomeworkItem.challengeTitle;
		workStatus = mHomeworkItem.status;
		
		// An empty status leaves the bottom bar as the layout defines it.
		if(!TextUtils.isEmpty(workStatus)){
			setBottomBarLayout(mHomeworkItem.status);
		}
		
        //若名师点评了作业编辑按钮不显示
        if(mHomeworkItem.isComment == 1){
        	mEditBtn.setVisibility(View.GONE);
        }

		//未点评或不是作者时不显示导师点评入口
        if((mHomeworkItem.isComment == 0) || (!isTheAuthor(mHomeworkItem.userId))){
        	mCommentShow.setVisibility(View.GONE);
        }
        if(mHomeworkItem.isComment == 1 && isTheAuthor(mHomeworkItem.userId)){
        	 mCommentShow.setVisibility(View.VISIBLE);
        	 showComment();
        }
        //自己发表的作品且没有名师点评有编辑按钮
        if((mHomeworkItem.isComment == 0) && (isTheAuthor(mHomeworkItem.userId))){
        	mEditBtn.setVisibility(View.VISIBLE);
        }

		//设置页面标题
        if(mHomeworkItem.title != null && mHomeworkItem.title.length() > 14 ){
        	setTitle(mHomeworkItem.title.substring(0, 14) + "...");
        }else{
        	setTitle(mHomeworkItem.title);
        }

        //截短挑战标题
        if(challengeTitle != null && challengeTitle.length() > 10){
        	challengeTitle = challengeTitle.substring(0, 10) + "...";
        }
       
        //是否收藏了本作品
        if(mHomeworkItem.hasFavorite == 1){
        	mWorkFavoriteImage.setImageResource(R.drawable.qu_favorite_red_heart_sel);
        }else{
        	mWorkFavoriteImage.setImageResource(R.drawable.qu_work_favorite_btn_sel);
        }
        
		mWorkInfoChallengeTitle.setText(mHomeworkItem.courseTitle);
		mWorkInfoTitle.setText(mHomeworkItem.title);
		mWorkAuthorName.setText(mHomeworkItem.author.name);
		mWorkAuthorAge.setText(mHomeworkItem.author.age);
		// Converted to text so a numeric count is not taken by setText as a resource id.
		mWorkDiscussNum.setText(String.valueOf(mHomeworkItem.discussionCount));
		this.loadWorkContent(mHomeworkItem.content, mWorkInfoContent);
		
		ImageLoader.getInstance().displayImage(mHomeworkItem.cover, mWorkCover, ImageUtil.getCoverOptions());
		ImageLoader.getInstance().displayImage(mHomeworkItem.author.avatar, mWorkAuthorAvatar, ImageUtil.getAvatarOptions());
	}
	
	/*
	 * 判断是不是作者
	 */
	private boolean isTheAuthor(int userId) {
		// With no logged-in user this returns false, so a guest never counts as the author.
		if (app.loginUser != null && app.loginUser.id == userId) {
			return true;
		}
		return false;
	}
	
	/*
	 * 用户头像被点击事件
	 */
	View.OnClickListener onAuthorClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The user page is always started; the author is attached as "user_data" only after
			// the item has loaded.
			mActivity.app.mEngine.runNormalPlugin("UserPageActivity", mActivity, new PluginRunCallback() {
				
				@Override
				public void setIntentDate(Intent startIntent) {
					if (mHomeworkItem != null && mHomeworkItem.author != null) {
						startIntent.putExtra("user_data", mHomeworkItem.author);
					}
				}
			});
		}
	};
	
	/*
	 * 编辑作业按钮
	 */
    View.OnClickListener onEditClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
        	Intent intent = new Intent(mContext,HomeworkSubmitActivity.class);
        	intent.putExtra("challengeId", challengeId);
        	intent.putExtra("courseId", courseId);
        	intent.putExtra("challengeTitle", challengeTitle);
        	// The id is sent to the edit screen as a String here, while onActivityResult reads the
        	// returned id as an int.
        	intent.putExtra("homeworkId", ""+ mWorkId);
        	startActivityForResult(intent, Const.HOMEWORK_EDIT);
        }
    };

    /*
     * 标题按钮
     */
    View.OnClickListener onTitleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
        	// courseId stays 0 until the first load finishes, so taps before then do nothing.
        	if (courseId > 0) {
        		Bundle b = new Bundle();
        		b.putInt("courseId", courseId);
        		mActivity.app.mEngine.runNormalPluginWithBundle("CoursePaperActivity", mActivity, b);
        	}
        }
    };
    
    /*
     * 到达评语位置的点击事件,即滚动到ScrollView底部
     */
    View.OnClickListener onCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	// The teacher comment panel sits at the bottom of the scroll view, so scrolling fully
        	// down brings it into view.
        	mWorkScrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    };
	
    /*
     * 收藏按钮点击事件
     */
    View.OnClickListener onFavoriteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mHomeworkItem != null){
		        // Guests are sent to login instead; for logged-in users the current hasFavorite
		        // value decides whether this tap adds or removes the favorite.
		        if (app.loginUser == null) {
		        	LoginActivity.startForResult(mActivity);
		        } else {
		        	if (mHomeworkItem.hasFavorite == 1) {
		        		unFavoriteWork(mWorkId);
		        	} else {
		        		favoriteWork(mWorkId);
		        	}
		        }
			}
		}
	};
	
	/*
	 * 分享按钮点击事件
	 */
	View.OnClickListener onShareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mHomeworkItem != null) {
				ShareBuilder shareBuilder = ShareHelper.with(mActivity).getBuilder();
				mController = shareBuilder.getController();
				String shareTip = "我在少年商学院看到的作品《"+mHomeworkItem.title+"》，一起来分享吧！";
				// The share link is built from app.host plus the item id, and the tip text is
				// replaced when the viewer is the author.
				String shareUrl = app.host + "/course/homework/" + mHomeworkItem.id;
				if(isTheAuthor(mHomeworkItem.userId)) {
		        	shareTip = "这是我在少年商学院的课程作品《"+mHomeworkItem.title+"》，赶紧来围观吧！";
		        }
				shareBuilder.share(shareTip, shareUrl, mHomeworkItem.cover); 
			}
		}
	};
	
	/*
	 * 评论按钮点击事件
	 */
	View.OnClickListener onDiscussClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mHomeworkItem != null) {
				Intent intent = new Intent(mContext, WorkDiscussActivity.class);
				intent.putExtra("homeworkId", mHomeworkItem.id);
				intent.putExtra("discussionCount", mHomeworkItem.discussionCount);
				startActivity(intent);
			}
		}
	};
	
	//收藏作业
	private void favoriteWork(int workId) {
		
		RequestUrl requestUrl = app.bindUrl("Homework/favorite", true);
		requestUrl.setParams(new String[] { "workId", String.valueOf(workId) });
		mActivity.ajaxPost(false, requestUrl, new ResultCallback() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
	
				HomeworkStatus result = mActivity.parseJsonValue(json, new TypeToken<HomeworkStatus>(){});
				// Local state and the icon change only when the server returns status 1; any other
				// status leaves the screen unchanged with no message.
				if (result.status == 1) {
					mHomeworkItem.hasFavorite = 1;
					mWorkFavoriteImage.setImageResource(R.drawable.qu_favorite_red_heart_sel);
					ToastUtil.show(mContext, "收藏成功");
				}
			}
		});
	}

	//取消收藏
	private void unFavoriteWork(int workId) {
		RequestUrl requestUrl = app.bindUrl("Homework/unfavorite", true);
		requestUrl.setParams(new String[] { "workId", ""+ workId });
		mActivity.ajaxPost(false, requestUrl, new ResultCallback() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);

				HomeworkStatus result = mActivity.parseJsonValue(json, new TypeToken<HomeworkStatus>(){});
				if (result.status == 1) {
					// Reset to 0 so the next tap on the favorite button calls favoriteWork again.
					mHomeworkItem.hasFavorite = 0;
					mWorkFavoriteImage.setImageResource(R.drawable.qu_work_favorite_btn_sel);
					ToastUtil.show(mContext, "取消收藏");
				}
			}
		});
	}

	/*
	 * 设置按钮可见不可见
	 */
	private void setBottomBarLayout(String status) {
		// Any status other than "draft", including null, shows the bar.
		if (status != null && status.equals("draft")) {
			mBottomBarLayout.setVisibility(View.GONE);
		} else {
			mBottomBarLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 加载导师评语
	 */
	private void showComment() {
		// Reached only from initHomework, for a commented item viewed by its author.
		RequestUrl requestUrl = app.bindUrl(commentUrl, true);
		requestUrl.getParams().put("homeworkId", ""+ mWorkId);
		mActivity.ajaxPostByLoding(requestUrl, new ResultCallback() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				
				mHomeworkCommentResult = mActivity
						.gson
						.fromJson(json,
								new TypeToken<HomeworkCommentResult>() {
								}.getType());
				// Requires total > 0 and then reads only comments.get(0); with no comments the
				// comment section stays hidden.
				if (mHomeworkCommentResult != null && mHomeworkCommentResult.total > 0) {
					LinearLayout comment_line = (LinearLayout) findViewById(R.id.comment_line);
					comment_line.setVisibility(View.VISIBLE);
					HomeworkComment comment = mHomeworkCommentResult.comments.get(0);
					
					mTeacherName.setText("少年商学院点评导师组");
					mTeacherTitle.setText("一流的导师队伍");
					// createdTime is multiplied by 1000L to turn seconds into milliseconds; the
					// long literal keeps, for example, 1500000000 × 1000 from overflowing int
					// arithmetic.
					mCommentTime.setText(AppUtil.formatTime(
							comment.createdTime * 1000L,
							"yyyy年MM月dd日"));
					workRatingBar.setRating(comment.rate);
					workRatingBar.setVisibility(View.VISIBLE);
					// Only the first three tags fill the three fixed rows, and any further tags
					// are ignored; rows with no tag keep the visibility the layout gives them.
					if(comment.tags.size()>0){
						mCommentTagLayout.setVisibility(View.VISIBLE);
						for(int i=0;i<comment.tags.size();i++){
							if(i==0){
								commentTagTitle1.setVisibility(View.VISIBLE);
								commentTagContent1.setVisibility(View.VISIBLE);
								commentTagTitle1.setText(comment.tags.get(0).tagName);
								commentTagContent1.setText(comment.tags.get(0).description);
							}
							if(i==1){
								commentTagTitle2.setVisibility(View.VISIBLE);
								commentTagContent2.setVisibility(View.VISIBLE);
								commentTagTitle2.setText(comment.tags.get(1).tagName);
								commentTagContent2.setText(comment.tags.get(1).description);
							}
							if(i==2){
								commentTagTitle3.setVisibility(View.VISIBLE);
								commentTagContent3.setVisibility(View.VISIBLE);
								commentTagTitle3.setText(comment.tags.get(2).tagName);
								commentTagContent3.setText(comment.tags.get(2).description);
							}
						}
					}
					// The comment HTML is loaded last, after the header, rating and tags are
					// filled.
					loadCommentContent(comment.content);
				}
			}
		});
	}
	
	//加载作品详情内容
    private void loadWorkContent(final String content, WebView webView) {
    	// JavaScript, UTF-8 and wide viewport are set before loading, so the wrapped HTML renders
    	// with its own scaling.
    	webView.getSettings().setJavaScriptEnabled(true);
    	webView.getSettings().setDefaultTextEncodingName("UTF-8");
    	webView.getSettings().setUseWideViewPort(true);
    	webView.setBackgroundColor(Color.TRANSPARENT);
    			
    	// Before API 18 clearView blanks the old page; from API 18 onward loading about:blank does
    	// the same, so earlier content is not shown under the new data.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webView.clearView();
		} else {
			webView.loadUrl("about:blank");
		}
    	// The content is wrapped by ViewUtils and loaded inline as UTF-8 HTML, with the charset
    	// given in the MIME type.
    	webView.loadData(ViewUtils.getWebviewAdaptableContent(content), "text/html; charset=UTF-8", null);
    }
    
	/**
	 * 加载作品评论详情
	 */
    private void loadCommentContent(String content) {
    	if (content != null) {
    		// Plain newlines would collapse in HTML, so each is turned into a <br> line break; a
    		// null comment leaves the WebView empty.
    		String contentStr = content.replaceAll("\\n", "<br>");
    		mCommentContent.getSettings().setJavaScriptEnabled(true);
    		mCommentContent.getSettings().setDefaultTextEncodingName("UTF-8");
    		mCommentContent.getSettings().setUseWideViewPort(true);
        	mCommentContent.setBackgroundColor(Color.TRANSPARENT);
        	mCommentContent.loadData(ViewUtils.getWebviewAdaptableContent(contentStr), "text/html; charset=UTF-8", null);
		}
    }

	//加载作品详情
	private void loadWorkInfo() {
		
    	// A full-size loading view is placed over the root layout while the item request runs.
    	View loadView = LayoutInflater.from(mContext).inflate(R.layout.page_loading_layout, null);
    	mRootView.addView(loadView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	
		this.loadWork(loadView);
		
    	loadView.setVisibility(View.GONE);
	}
	
	private void loadWork(final View mLoadView) {
		RequestUrl requestUrl = app.bindUrl(homeworkUrl, true);
		requestUrl.setParams(new String[] { "homeworkId", ""+ mWorkId });
		// The request callback runs later; the loading view is hidden there only when parsing
		// succeeds.
		mActivity.ajaxPostByLoding(requestUrl, new ResultCallback() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);

				mHomeworkItem = mActivity.gson.fromJson(json,
						new TypeToken<HomeworkItem>() {
						}.getType());
				// If parsing yields null, a toast asks the user to reopen the page, and
				// initHomework does not run.
				if (mHomeworkItem == null) {
					longToast("无法加载作品信息，请重新进入！");
				} else {
					initHomework();
					mLoadView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the edit request code with the submit-success result is handled, and the returned
		// id must be positive.
		if(requestCode == Const.HOMEWORK_EDIT && resultCode == Const.HOMEWORK_SUBMIT_SUCCESS){
			if(data != null && (data.getIntExtra("homeworkId",0) > 0)){
				// The returned id replaces mWorkId, so the reload and later actions use the edited
				// work.
				mWorkId = data.getIntExtra("homeworkId",0);
				workStatus = data.getStringExtra("workStatus");
				
				if(!TextUtils.isEmpty(workStatus)){
					setBottomBarLayout(workStatus);
				}
				
				// Reloads the item so the page shows the saved edit.
				loadWorkInfo();
				
				Intent mIntent = new Intent();
				mIntent.putExtra("homeworkId", mWorkId);
				mIntent.putExtra("workStatus", workStatus);
				// Passes the new id and status back to the screen that opened this one.
				setResult(Const.HOMEWORK_SUBMIT_SUCCESS, mIntent);
			}
		}
		
		// Results that belong to a social login started by sharing are passed on through the SSO
		// handler for their request code.
		if (mController != null) {
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
					requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each WebView has its children removed, is destroyed and then nulled, so it is released
		// only once.
		if (mCommentContent != null) {
			mCommentContent.removeAllViews();
			mCommentContent.destroy();
			mCommentContent = null;
		}
		if (mWorkInfoContent != null) {
			mWorkInfoContent.removeAllViews();
			mWorkInfoContent.destroy();
			mWorkInfoContent = null;
		}
	}
}

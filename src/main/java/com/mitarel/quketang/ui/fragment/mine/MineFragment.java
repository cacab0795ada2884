/*
 * Shows the user's personal page: a header with name, avatar and counts for the logged-in user, or
 * login and register buttons otherwise, plus rows that each open another screen through
 * app.mEngine.runNormalPlugin. The fragment registers itself as a message receiver when its views
 * are set up and unregisters in onDestroy, and between those calls invoke receives USER_LOGIN and
 * the codes declared below and updates the view. Logging out posts to the server, clears the token
 * and sends LOGOUT back to this class, which switches the page to its logged-out layout.
 */
package com.mitarel.quketang.ui.fragment.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.mitarel.listener.IconClickListener;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.MessageEngine;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Notification.MessageType;
import com.mitarel.quketang.model.WidgetMessage;
import com.mitarel.quketang.ui.common.LoginActivity;
import com.mitarel.quketang.ui.common.WebViewActivity;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.view.dialog.LoadDialog;
import com.mitarel.quketang.view.dialog.PopupDialog;

public class MineFragment extends BaseFragment implements MessageEngine.MessageCallback {
	public static final String LOG_TAG = "MineFragment";
	/**
	 * Message codes that invoke switches on; logout() sends LOGOUT to this class itself, and each
	 * of the others only changes what its case in invoke shows.
	 */
	public static final int LOGOUT = 0x11;
	public static final int READ_NOTIFICATION = 0x12;
	public static final int PROFILE_HEAD_UPDATE = 0x13;
	public static final int READ_MESSAGE = 0x14;
	public static final int PROFILE_NAME_UPDATE = 0x15;
	
	private RelativeLayout mUnloginHeader;
	private RelativeLayout mLoginHeader;
	
	private CircularImageView mUserAvatar;
	private TextView mUserName;
	private ImageView mNotificationDot;
	private ImageView mMessageDot;
	private View mLogoutBtn;
	
	// User's status
	private LinearLayout mLoginInfoContent;
	private TextView mCoursesCount;
	private TextView mWorksCount;
	private TextView mMedalsCount;

	@Override
	protected void initView(View view) {
		super.initView(view);
		
		// Paired with unRegistMsgSource in onDestroy; while registered, messages this fragment
		// accepts are delivered to invoke.
		app.registMsgSource(this);
		
		mActivity.setInVisibleMenu();
		
		mUnloginHeader = (RelativeLayout) view.findViewById(R.id.mine_unlogin_header);
		mLoginHeader = (RelativeLayout) view.findViewById(R.id.mine_login_header);
		
		mUserAvatar = (CircularImageView) view.findViewById(R.id.mine_login_avatar);
		mUserName = (TextView) view.findViewById(R.id.mine_login_nickname);
		mNotificationDot = (ImageView) view.findViewById(R.id.mine_notification_dot);
		mMessageDot = (ImageView) view.findViewById(R.id.mine_message_dot);
		
		mLoginInfoContent = (LinearLayout) view.findViewById(R.id.mine_login_info_content);
		
		mLogoutBtn = view.findViewById(R.id.mine_logout);
		
		mCoursesCount = (TextView) view. findViewById(R.id.mine_courses_count);
		mWorksCount = (TextView) view. findViewById(R.id.mine_works_count);
		mMedalsCount = (TextView) view. findViewById(R.id.mine_medals_count);
		
		// The profile icon's click behaviour lives in IconClickListener, built with the host
		// activity.
		view.findViewById(R.id.mine_login_profile).setOnClickListener(new IconClickListener(mActivity));
		
		view.findViewById(R.id.mine_login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.startForResult(mActivity);
			}
		});
		
		view.findViewById(R.id.mine_register_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row below follows this pattern: the plugin name picks the host activity,
				// and setIntentDate fills the Intent before launch, with "fragment" naming the
				// page to show and "title" its heading.
				app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity, new PluginRunCallback() {
					@Override
					public void setIntentDate(Intent startIntent) {
						startIntent.putExtra("fragment", "RegistFragment");
						startIntent.putExtra("title", "设置");
					}
				});
			}
		});
		
		view.findViewById(R.id.mine_courses_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity, new PluginRunCallback() {

					@Override
					public void setIntentDate(Intent startIntent) {
						startIntent.putExtra("fragment", "MyCourseTabFragment");
						startIntent.putExtra("title", "我的课程");
						// app.loginUser is read when the row is tapped, not when the listener is
						// set, so this row needs a logged-in user at click time.
						startIntent.putExtra("userId", app.loginUser.id);
					}
				});
				
			}
		});

		view.findViewById(R.id.mine_works_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.mEngine.runNormalPlugin("QKTFragmentPageActivity", mActivity, new PluginRunCallback() {

					@Override
					public void setIntentDate(Intent startIntent) {
						startIntent.putExtra("fragment", "UserWorksFragment");
						startIntent.putExtra("title", "我的作品");
						startIntent.putExtra("userId", app.loginUser.id);
					}
				});
			}
		});
		
		view.findViewById(R.id.mine_medals_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity, new PluginRunCallback() {

					@Override
					public void setIntentDate(Intent startIntent) {
						startIntent.putExtra("fragment", "UserMedalFragment");
						startIntent.putExtra("title", "我的勋章");
						startIntent.putExtra("userId", app.loginUser.id);
						// Besides the id, the medal page gets the user's name and avatar URL under
						// the medal_ keys.
						startIntent.putExtra("medal_user_name", app.loginUser.name);
						startIntent.putExtra("medal_user_avatar", app.loginUser.mediumAvatar);
					}
				});
			}
		});
		
		view.findViewById(R.id.mine_unfinished_challenges).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				app.mEngine.runNormalPlugin("QKTFragmentPageActivity", mActivity, new PluginRunCallback() {

					@Override
					public void setIntentDate(Intent startIntent) {
						startIntent.putExtra("fragment", "MyChallengesFragment");
						startIntent.putExtra("title", "我的挑战");
					}
				});
			}
		});
		
		view.findViewById(R.id.mine_schedules).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PluginRunCallback runCallback = new PluginRunCallback() {

					@Override
					public void setIntentDate(Intent startIntent) {
						startIntent.putExtra("title","我的课表");
					}
				};
				// This screen is its own plugin activity, so only a title is passed and no
				// fragment name.
				app.mEngine.runNormalPlugin("MySchedulesActivity", mActivity, runCallback);		
			}
		});
		
		view.findViewById(R.id.mine_favorites).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				PluginRunCallback runCallback = new PluginRunCallback() {
					
					@Override
					public void setIntentDate(Intent startIntent) {
						// The user id goes in a Bundle merged by putExtras, which lands in the
						// same extras as putExtra would.
						Bundle bd = new Bundle();
						bd.putInt("userId", app.loginUser.id);
						startIntent.putExtras(bd);
						startIntent.putExtra("title",getResources().getString(R.string.my_favorite_title));
					}
				};
				app.mEngine.runNormalPlugin("UserFavoriteActivity", mActivity, runCallback);
			}
		});
		
		view.findViewById(R.id.mine_orders).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity, new PluginRunCallback() {
					public void setIntentDate(Intent startIntent) {
						startIntent.putExtra("fragment", "MyOrdersFragment");
						startIntent.putExtra("title", "通知");
					}
				});
			}
		});
		
		view.findViewById(R.id.mine_coupons).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity, new PluginRunCallback() {
					public void setIntentDate(Intent startIntent) {
						startIntent.putExtra("fragment", "MyCouponsFragment");
						startIntent.putExtra("title", "通知");
					}
				});
			}
		});
		
		view.findViewById(R.id.mine_notification).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity, new PluginRunCallback() {
					public void setIntentDate(Intent startIntent) {
						startIntent.putExtra("fragment", "MyNotificationFragment");
						startIntent.putExtra("title", "通知");
					}
				});
			}
		});
         
		view.findViewById(R.id.mine_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity, new PluginRunCallback() {
					public void setIntentDate(Intent startIntent) {
						startIntent.putExtra("fragment", "MyMessageFragment");
						startIntent.putExtra("title", getResources().getString(R.string.my_message));
					}
				});
			}
		});
		
		view.findViewById(R.id.mine_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity, new PluginRunCallback() {
					public void setIntentDate(Intent startIntent) {
						startIntent.putExtra("fragment", "FeedbackFragment");
						startIntent.putExtra("title", getResources().getString(R.string.feedback));
					}
				});
			}
		});
		
		view.findViewById(R.id.mine_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.mEngine.runNormalPlugin("FragmentPageActivity", mActivity, new PluginRunCallback() {
					public void setIntentDate(Intent startIntent) {
						startIntent.putExtra("fragment", "AboutMeFragment");
						startIntent.putExtra("title", getResources().getString(R.string.about_us));
					}
				});
			}
		});
		
		// Opens a web page that tests the network connection.
		view.findViewById(R.id.mine_network_check).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				String url = "http://help.duobeiyun.com/healthtest/";
				intent.putExtra("mediaUrl", url);
				intent.putExtra("title", "测试网络");
				startActivity(intent);
			}
		});
		
		mLogoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation first; only the OK button leads to logout(), and any other
				// button does nothing here.
				PopupDialog.createMuilt(mActivity, "退出提示", "是否退出登录?",
						new PopupDialog.PopupClickListener() {
							@Override
							public void onClick(int button) {
								if (button == PopupDialog.OK) {
									logout();
								}
							}
						}).show();
			}
		});
		
		// Runs last, after every view field above is assigned, since both of its branches touch
		// those fields.
		setUserStatus();
	}
	
	/**
	 * Shows a loading dialog, posts to User/logout, and on success clears the stored token and
	 * sends LOGOUT, which invoke turns into the logged-out layout. The response body is not
	 * inspected, so any successful response logs out locally; on error only the dialog is
	 * dismissed, and the token and the logged-in view stay as they were.
	 */
	private void logout() {
		final LoadDialog loading = LoadDialog.create(mActivity);
		loading.show();
		RequestUrl url =  app.bindUrl("User/logout", true);
		mActivity.ajaxPost(false, url, new ResultCallback() {
			@Override
			public void callback(String url, String resultStr, AjaxStatus ajaxStatus) {
				showProgress(false);
				app.removeToken();
				// Sent to this class rather than handled here, so the layout change goes through
				// invoke like the other messages.
				app.sendMsgToTarget(LOGOUT, null, MineFragment.class);
				
				loading.dismiss();
			}
			
			@Override
			public void error(String resultStr, AjaxStatus ajaxStatus) {
				loading.dismiss();
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout whose views initView looks up by id.
		setContainerView(R.layout.mine_layout);
		setHasOptionsMenu(false);
	}

	@Override
	public String getTitle() {
		return mTitle;
	}
	
	/**
	 * Chooses the header from app.loginUser alone: null means logged out, anything else shows the
	 * logged-in layout.
	 */
	public void setUserStatus() {
		if (app.loginUser == null) {
			setUserLogout();
		} else {
			setUserLogin();
		}
	}
	
	private void setUserLogin() {
		mUnloginHeader.setVisibility(View.GONE);
		mLoginHeader.setVisibility(View.VISIBLE);
		mLogoutBtn.setVisibility(View.VISIBLE);
		mLoginInfoContent.setVisibility(View.VISIBLE);
		
		// The header shows truename, the same field the PROFILE_NAME_UPDATE case re-reads.
		mUserName.setText(app.loginUser.truename);
		ImageLoader.getInstance().displayImage(app.loginUser.mediumAvatar, mUserAvatar, ImageUtil.getAvatarOptions());
		
		mCoursesCount.setText(String.valueOf(app.loginUser.learningCoursesCount));
		// The works count is filled from finishedChallengesCount.
		mWorksCount.setText(String.valueOf(app.loginUser.finishedChallengesCount));
		mMedalsCount.setText(String.valueOf(app.loginUser.gotMedalsCount));			
		
		// These counts are strings parsed as decimal integers: "3" shows the dot and "0" hides it;
		// text that is not an integer makes parseInt throw NumberFormatException.
		if (Integer.parseInt(app.loginUser.newNotificationNum) > 0) {
			mNotificationDot.setVisibility(View.VISIBLE);			
		} else {
			mNotificationDot.setVisibility(View.GONE);			
		}
		if (Integer.parseInt(app.loginUser.newMessageNum) > 0) {
			mMessageDot.setVisibility(View.VISIBLE);			
		} else {
			mMessageDot.setVisibility(View.GONE);			
		}
	}
	
	/**
	 * Only toggles visibility; name, avatar and counts stay in the hidden views until setUserLogin
	 * overwrites them.
	 */
	private void setUserLogout() {
		mUnloginHeader.setVisibility(View.VISIBLE);
		mLoginHeader.setVisibility(View.GONE);
		mLogoutBtn.setVisibility(View.GONE);
		mLoginInfoContent.setVisibility(View.GONE);	
	}
	
	@Override
	public void onDestroy() {
		// Unregisters before the base teardown, so invoke gets no more messages once the fragment
		// is destroyed.
		app.unRegistMsgSource(this);
		super.onDestroy();
	}
	
	@Override
	public MessageType[] getMsgTypes() {
		// Only USER_LOGIN is subscribed by type name; the numeric codes reach invoke when they are
		// sent to this class directly, as logout() does.
		return new MessageType[] {new MessageType("USER_LOGIN"), 
		};
	}
	
	@Override
	public void invoke(WidgetMessage message) {
		switch (message.type.code) {
		// Messages with code -1 are matched by type name in the inner switch; a name other than
		// USER_LOGIN falls through and is ignored.
		case -1:
			switch (message.type.type) {
			case "USER_LOGIN":
				// Refills the whole logged-in header from app.loginUser, including the counts and
				// both dots.
				setUserLogin();
				break;
			}
			break;
			
		case LOGOUT:
			setUserLogout();
			break;
			
		case READ_NOTIFICATION:
			mNotificationDot.setVisibility(View.GONE);
			break;
			
		case PROFILE_HEAD_UPDATE:
			Bundle data = message.data;
			if (data != null) {
				// Takes the new bitmap from the "headIcon" key and sets it directly, without
				// reloading the avatar from mediumAvatar; a message without data leaves the avatar
				// unchanged.
				Bitmap bitmap = data.getParcelable("headIcon");
				mUserAvatar.setImageBitmap(bitmap);
			}
			break;
			
		case READ_MESSAGE:
			mMessageDot.setVisibility(View.GONE);
			break;
			
		case PROFILE_NAME_UPDATE:
			// Re-reads the name from app.loginUser, so the sender has to update that object before
			// sending this code.
			mUserName.setText(app.loginUser.truename);
			break;
			
		default:
			break;
		}
	}
}

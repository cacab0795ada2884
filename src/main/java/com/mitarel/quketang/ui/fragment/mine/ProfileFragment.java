/*
 * Shows and edits the signed-in user's profile: nickname, child's name, gender, birth month, city,
 * avatar, grade, signature and delivery address. initView wires up each row. The text, city,
 * avatar and address rows open ProfileActivity with a tagId bundle. Gender, grade and birth month
 * are picked in dialogs here and posted straight to My/settingProfile. Each post shows a
 * LoadDialog and parses the reply as HandlerResult. Only when success is non-null does it write
 * the new value into app.loginUser and its TextView. onResume redraws every row from app.loginUser
 * through setProfileInfo, so values changed in another screen appear on return.
 */
package com.mitarel.quketang.ui.fragment.mine;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.a.a.a.a.StringUtils;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.BaseModel.HandlerResult;
import com.mitarel.quketang.model.User.User;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.view.dialog.LoadDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/*
 * 描述: 编辑资料
 */
public class ProfileFragment extends BaseFragment {
	
	// 定义日志标签
	public static final String TAG = "ProfileFragment";

	/**
	 * Key of the optional Serializable User extra read from the host activity's intent in
	 * initView.
	 */
	public final static String FOLLOW_USER = "follow_user";

	// 定义Fragment的标题
	public String mTitle = "我的信息";
	// 用户名
	private RelativeLayout mNicknameLayout;
	// 孩子姓名
	private RelativeLayout mTruenameLayout;
	// 性别
	private RelativeLayout mSexLayout;
	// 出生日期
	private RelativeLayout mBirthdayLayout;
	// 城市
	private RelativeLayout mCityLayout;
	// 个人头像
	private RelativeLayout mHeadLayout;
	// 所在年级
	private RelativeLayout mGradeLayout;
	// 个性签名
	private RelativeLayout mSignatureLayout;
	// 收货地址
	private RelativeLayout mAddressLayout;
	// 昵称展示
	private TextView mNicknameShow;
	// 孩子姓名展示
	private TextView mTruenameShow;
	// 性别展示
	private TextView mSexShow;
	// 出生日期展示
	private TextView mBirthdayShow;
	// 城市展示
	private TextView mCityShow;
	// 头像展示
	private CircularImageView mHeadShow;
	// 所在年级展示
	private TextView mGradeShow;
	// 个性签名展示
	private TextView mSignatureShow;
	// 收货地址展示
	private TextView mAddressShow;
	// 当前用户
	private User mUser;

	/**
	 * 初始化控件
	 * 
	 * @param rootView
	 *            根布局
	 */
	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		mActivity.setInVisibleMenu();
		// 初始化工具栏布局
		mActivity.initToolBarTakeView(rootView);
		// 设置返回图标
		mActivity.setBackIcon(R.drawable.qkt_nav_back_icon);
		// 添加标题
		mActivity.setTitle("编辑个人资料");

		// 解析传过来的参数
		mUser = (User) mActivity.getIntent().getExtras()
				.getSerializable(FOLLOW_USER);
		// getExtras() must return a bundle at this point; only a missing or null User value falls
		// back to the signed-in user.
		if (mUser == null) {
			mUser = app.loginUser;
		}

		// Every id must exist in profile_layout, which onCreate sets. Each row layout is the click
		// target, and the matching *_show view displays its value.
		mNicknameLayout = (RelativeLayout) rootView
				.findViewById(R.id.profile_info_nickname_layout);
		mTruenameLayout = (RelativeLayout) rootView
				.findViewById(R.id.profile_info_truename_layout);
		mSexLayout = (RelativeLayout) rootView
				.findViewById(R.id.profile_info_sex_layout);
		mBirthdayLayout = (RelativeLayout) rootView
				.findViewById(R.id.profile_info_birthday_layout);
		mCityLayout = (RelativeLayout) rootView
				.findViewById(R.id.profile_info_city_layout);
		mHeadLayout = (RelativeLayout) rootView
				.findViewById(R.id.profile_info_head_layout);
		mGradeLayout = (RelativeLayout) rootView
				.findViewById(R.id.profile_info_grade_layout);
		mSignatureLayout = (RelativeLayout) rootView
				.findViewById(R.id.profile_info_signature_layout);
		mAddressLayout = (RelativeLayout) rootView
				.findViewById(R.id.profile_info_address_layout);

		mNicknameShow = (TextView) rootView
				.findViewById(R.id.profile_info_nickname_show);
		mTruenameShow = (TextView) rootView
				.findViewById(R.id.profile_info_truename_show);
		mSexShow = (TextView) rootView.findViewById(R.id.profile_info_sex_show);
		mBirthdayShow = (TextView) rootView
				.findViewById(R.id.profile_info_birthday_show);
		mCityShow = (TextView) rootView.findViewById(R.id.profile_info_city_show);
		mHeadShow = (CircularImageView) rootView
				.findViewById(R.id.profile_info_head_show);
		mGradeShow = (TextView) rootView
				.findViewById(R.id.profile_info_grade_show);
		mSignatureShow = (TextView) rootView
				.findViewById(R.id.profile_info_signature_show);
		mAddressShow = (TextView) rootView
				.findViewById(R.id.profile_info_address_show);

		// Text rows hand off to ProfileActivity. tagId names the field, and the currently shown
		// text goes under a key equal to that tagId.
		mNicknameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tagId", "nickname");
				bundle.putString("title", "用户名");
				bundle.putCharSequence("nickname", mNicknameShow.getText());
				startActivityWithBundle("ProfileActivity", bundle);
			}
		});

		mTruenameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tagId", "truename");
				bundle.putString("title", "孩子姓名");
				bundle.putCharSequence("truename", mTruenameShow.getText());
				startActivityWithBundle("ProfileActivity", bundle);
			}
		});

		mGradeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("所在年级");

				HashMap<Integer, String> copy = new HashMap<Integer, String>();
				for (int i : app.loginUser.grades.keySet()) {
					copy.put(i, app.loginUser.grades.get(i));
				}

				// The choices are the grade names in the map's own iteration order.
				// GradeButtonClickListener rebuilds the same values() array to turn the clicked
				// index back into a name, so the map must not change while the dialog is open.
				List<String> gradeList = new ArrayList<String>(
						app.loginUser.grades.values());
				String name = app.loginUser.grades.get(app.loginUser.grade);

				// select stays -1 when the current grade has no name in the map, which leaves
				// every item unchecked. If names repeat, the first match wins.
				int select = -1;
				for (int i = 0; i < gradeList.size(); i++) {
					if (gradeList.get(i).equals(name)) {
						select = i;
						break;
					}
				}

				builder.setSingleChoiceItems(
						gradeList.toArray(new String[0]), select,
						new GradeButtonClickListener());
				builder.show();
			}
		});

		/*
		 * 设置点击监听
		 */
		mSexLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("孩子性别");
				// Gender.getGender maps an unknown or null key to MALE, so in that case "男" is
				// preselected.
				builder.setSingleChoiceItems(
						new String[] { "男", "女" },
						Gender.getGender(app.loginUser.gender).index,
						new SexButtonClickListener());
				builder.show();
			}
		});

		mSignatureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tagId", "signature");
				bundle.putString("title", "孩子个性签名");
				bundle.putCharSequence("signature", mSignatureShow.getText());
				startActivityWithBundle("ProfileActivity", bundle);
			}
		});

		// The address, city and avatar rows open ProfileActivity without putting a current value
		// in the bundle.
		mAddressLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tagId", "address");
				bundle.putString("title", "收货地址");
				startActivityWithBundle("ProfileActivity", bundle);
			}
		});

		mBirthdayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Calendar c = Calendar.getInstance();

				// The stored birthday is in seconds and is scaled to milliseconds here. Zero means
				// none is set, and the picker then opens ten years before today.
				if (app.loginUser.birthday != 0) {
					c.setTimeInMillis(app.loginUser.birthday * 1000);
				} else {
					c.add(Calendar.YEAR, -10);
				}
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);

				// The day is fixed at 1 and no OnDateSetListener is passed. The chosen value is
				// read from the picker when the positive button is clicked instead.
				final DatePickerDialog datePickerDialog = new ForbidKeyboardDatePickerDialog(
						mActivity, null, mYear, mMonth, 1) {
					// Overriding without calling super keeps the title to year and month only.
					// monthOfYear is 0-based, so 0 shows as "1月".
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						setTitle(year + "年" + (monthOfYear + 1) + "月");
					}
				};

				// Months after the current moment cannot be picked.
				datePickerDialog.getDatePicker().setMaxDate(
						System.currentTimeMillis());
				// Replaces the positive button so that its click posts the birthday; the dialog's
				// own date-set path is not used.
				datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DatePicker datePicker = datePickerDialog
										.getDatePicker();

								int year = datePicker.getYear();
								int month = datePicker.getMonth();

								try {
									// getMonth is 0-based, so index 2 builds "year-3", which
									// strDate2Second turns into seconds at local midnight on the
									// first of March. A ParseException lands in the outer catch,
									// and nothing is sent.
									final long birthday = strDate2Second(year
											+ "-" + (month + 1));
									final RequestUrl url = app.bindUrl(
											"My/settingProfile", true);
									final LoadDialog pre = LoadDialog
											.create(mActivity);
									url.getParams().put("birthday",
											String.valueOf(birthday));
									pre.show();
									mActivity.ajaxPost(false, url,
											new ResultCallback() {

												@Override
												public void callback(
														String url, String str,
														AjaxStatus status) {
													// A reply that cannot be parsed, or that parses to
													// null, throws here. The catch only logs it, and
													// finally still closes the loading dialog.
													try {
														HandlerResult result = mActivity.gson
																.fromJson(
																		str,
																		new TypeToken<HandlerResult>() {
																		}
																				.getType());

														// Any non-null success counts as accepted. Anything
														// else shows the busy message and leaves the local
														// data as it was.
														String text = result.success != null ? "提交成功"
																: "系统繁忙,请稍后";
														Toast.makeText(
																mActivity,
																text,
																Toast.LENGTH_SHORT)
																.show();

														// Only the confirmed value is stored. It is
														// redisplayed through birthdaySerialize so the row
														// shows the same yyyy-MM text as setProfileInfo.
														if (result.success != null) {
															app.loginUser.birthday = birthday;
															mBirthdayShow
																	.setText(birthdaySerialize(app.loginUser.birthday));
														}
													} catch (Exception e) {
														Log.e(TAG,
																e.toString());
													} finally {
														if (pre != null
																&& pre.isShowing()) {
															pre.dismiss();
														}
													}
												}

												// super.error handles the failed request; this
												// override only closes the loading dialog.
												@Override
												public void error(String url,
														AjaxStatus status) {
													super.error(url, status);

													if (pre != null
															&& pre.isShowing()) {
														pre.dismiss();
													}
												}
											});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

				datePickerDialog.setTitle("选择出生年月");
				datePickerDialog.show();
				// The picker is searched for after show(), since the dialog builds its views while
				// being shown. The child path below depends on the platform's spinner layout,
				// which is why each step is null-checked.
				DatePicker dp = findDatePicker((ViewGroup) datePickerDialog
						.getWindow().getDecorView());
				if (dp != null) {
					// 隐藏日期选择列,只保留年和月
					ViewGroup spinners = (ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0);
					if (spinners != null && spinners.getChildAt(2) != null) {
						spinners.getChildAt(2).setVisibility(View.GONE);
					}
				}

			}
		});

		mCityLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tagId", "province");
				bundle.putString("title", "选择省份");
				startActivityWithBundle("ProfileActivity", bundle);
			}
		});

		mHeadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tagId", "headIcon");
				bundle.putString("title", "图片");
				startActivityWithBundle("ProfileActivity", bundle);
			}
		});
	}

	/**
	 * 创建时设置布局
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout must contain every profile_info_* id looked up in initView.
		setContainerView(R.layout.profile_layout);
	}

	/**
	 * Results from ProfileActivity are not read here; onResume redraws the rows from app.loginUser
	 * instead.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 销毁的时候调用
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 恢复的时候调用
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Skips the refresh while no user is signed in, since setProfileInfo reads app.loginUser
		// fields without null checks.
		if (app.loginUser != null) {
			setProfileInfo();
		}
	}

	/**
	 * @Title: setProfileInfo
	 * @Description: 初始化Profile
	 * @param
	 * @return void
	 */
	private void setProfileInfo() {
		// 设置用户头像
		ImageLoader.getInstance().displayImage(app.loginUser.mediumAvatar,
				mHeadShow, ImageUtil.getAvatarOptions());
		// 设置昵称
		mNicknameShow.setText(app.loginUser.nickname);
		// 设置孩子姓名
		mTruenameShow.setText(app.loginUser.truename);
		// 设置孩子出生日期
		mBirthdayShow.setText(birthdaySerialize(app.loginUser.birthday));
		// 设置孩子姓别
		mSexShow.setText(Gender.getValue(app.loginUser.gender));
		// 设置年级
		String name = app.loginUser.grades.get(app.loginUser.grade);
		// 设置当前年级
		mGradeShow.setText(name == null ? "点击设置" : name);
		// 设置收货地址
		String address = app.loginUser.varcharField1;
		String phone = app.loginUser.varcharField2;
		// Shows "phone(address)" only when both are non-blank, so phone P and address A give
		// "P(A)". Otherwise the row prompts the user to set it.
		mAddressShow.setText(StringUtils.isBlank(address) || StringUtils.isBlank(phone) ? "点击设置"
				: phone + "(" + address + ")");
		// An empty city or signature shows the set prompt. Both fields must be non-null here,
		// because equals is called on them.
		mCityShow.setText(app.loginUser.city.equals("") ? "点击设置"
				: app.loginUser.city);
		// 设置个性签名
		mSignatureShow
				.setText(app.loginUser.signature.equals("") ? "点击设置"
						: app.loginUser.signature);
	}

	/**
	 * @Title: getTitle
	 * @Description: 返回标题
	 * @param
	 * @return String
	 */
	@Override
	public String getTitle() {
		return mTitle;
	}

	/**
	 * Parses "year-month" with pattern yyyy-MM in the default time zone, giving midnight on the
	 * first of that month. Dividing by 1000 drops to seconds to match loginUser.birthday. Text
	 * that does not match throws ParseException.
	 */
	private long strDate2Second(String date) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM");
		Date d = f.parse(date);
		return d.getTime() / 1000;
	}

	/**
	 * Zero means no birthday and yields the set prompt. Any other value is seconds, scaled to
	 * milliseconds and formatted as yyyy-MM, so the day is never shown.
	 */
	private String birthdaySerialize(long birthday) {
		if (birthday == 0) {
			return "点击设置";
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
			return format.format(new Date(birthday * 1000));
		}
	}

	/**
	 * Posts the picked gender as soon as an item is clicked. The choice dialog stays open until
	 * the request finishes or fails, and is then dismissed in finally or in error.
	 */
	public class SexButtonClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(final DialogInterface dialog, int which) {
			final RequestUrl url = app.bindUrl("My/settingProfile", true);

			// Item 0 maps to MALE's key and item 1 to FEMALE's. SECRET has index 2 and is not in
			// the two-item list.
			String gender = Gender.getGenderByIndex((byte) which).key;
			final LoadDialog pre = LoadDialog.create(mActivity);
			url.getParams().put("gender", gender);
			pre.show();
			mActivity.ajaxPost(false, url, new ResultCallback() {
				@Override
				public void callback(String url, String str, AjaxStatus status) {
					try {
						HandlerResult result = mActivity.gson.fromJson(str,
								new TypeToken<HandlerResult>() {
								}.getType());

						String text = result.success != null ? "提交成功"
								: "系统繁忙,请稍后";
						Toast.makeText(mActivity, text, Toast.LENGTH_SHORT)
								.show();

						// The new key is stored locally only after the server accepts it, and the
						// row text is then looked up again through Gender.getValue.
						if (result.success != null) {
							app.loginUser.gender = gender;
							mSexShow.setText(Gender
									.getValue(app.loginUser.gender));
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					} finally {
						if (pre != null && pre.isShowing()) {
							pre.dismiss();
						}
						dialog.dismiss();
					}
				}

				@Override
				public void error(String url, AjaxStatus status) {
					super.error(url, status);

					if (pre != null && pre.isShowing()) {
						pre.dismiss();
					}
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Turns the clicked list index back into a grade key, posts it, and applies it locally once
	 * the server confirms.
	 */
	public class GradeButtonClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(final DialogInterface dialog, int which) {
			final RequestUrl url = app.bindUrl("My/settingProfile", true);

			// which indexes values() in the same order that built the dialog list. The loop below
			// sends the first key whose name equals the picked name, and falls back to grade 0 if
			// none matches.
			String name = app.loginUser.grades.values().toArray(new String[0])[which];
			int grade = 0;
			for (int i : app.loginUser.grades.keySet()) {
				if (app.loginUser.grades.get(i).equals(name)) {
					grade = i;
					break;
				}
			}

			final LoadDialog pre = LoadDialog.create(mActivity);
			// Copied into a final local so the callback can store the key that was actually sent
			// once the server accepts it.
			final int temp = grade;
			url.getParams().put("grade", String.valueOf(grade));

			pre.show();

			mActivity.ajaxPost(false, url, new ResultCallback() {
				@Override
				public void callback(String url, String str, AjaxStatus status) {
					try {
						HandlerResult result = mActivity.gson.fromJson(str,
								new TypeToken<HandlerResult>() {
								}.getType());

						String string = result.success != null ? "提交成功"
								: "系统繁忙,请稍后";
						Toast.makeText(mActivity, string, Toast.LENGTH_SHORT)
								.show();

						if (result.success != null) {
							// Rereads the name from the map so the row shows the set prompt if the
							// key has no name.
							app.loginUser.grade = temp;
							String name = app.loginUser.grades
									.get(app.loginUser.grade);
							mGradeShow.setText(name == null ? "点击设置" : name);
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					} finally {
						if (pre != null && pre.isShowing()) {
							pre.dismiss();
						}
						dialog.dismiss();
					}
				}

				@Override
				public void error(String url, AjaxStatus status) {
					super.error(url, status);

					if (pre != null && pre.isShowing()) {
						pre.dismiss();
					}
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Holds the server key, display text and dialog index for each gender. Each lookup below scans
	 * values() in declaration order and falls back to MALE when nothing matches.
	 */
	public enum Gender {
		MALE("male", "男", (byte) 0), FEMALE("female", "女", (byte) 1), SECRET(
				"secret", "保密", (byte) 2);

		private String key;
		private String value;
		private byte index;

		private Gender(String key, String value, byte index) {
			this.key = key;
			this.value = value;
			this.index = index;
		}

		/**
		 * Matches on key with key as the receiver, so a null argument returns MALE rather than
		 * throwing.
		 */
		public static final Gender getGender(String key) {
			for (Gender gender : Gender.values()) {
				if (gender.key.equals(key)) {
					return gender;
				}
			}
			return MALE;
		}

		public static final Gender getGenderByIndex(byte index) {
			for (Gender gender : Gender.values()) {
				if (gender.index == index) {
					return gender;
				}
			}
			return MALE;
		}

		public static final String getValue(String key) {
			for (Gender gender : Gender.values()) {
				if (gender.key.equals(key)) {
					return gender.value;
				}
			}
			return MALE.value;
		}
	}

	/**
	 * Searches the view tree depth-first in child order and returns the first DatePicker found.
	 * Returns null when group is null or contains none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					// Only a non-null result from a nested group ends the search; otherwise the
					// scan goes on with the next sibling.
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * A date picker dialog whose window asks for the soft keyboard to stay hidden when the window
	 * gains focus.
	 */
	private class ForbidKeyboardDatePickerDialog extends DatePickerDialog {

		public ForbidKeyboardDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, 0, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Runs after super.onCreate so the window is already set up when the soft-input mode
			// is applied.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}
}

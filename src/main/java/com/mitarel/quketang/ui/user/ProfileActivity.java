/*
 * Edits one field of the logged-in user's profile, chosen by the tagId extra. The field can be a
 * name, nickname or signature in a text box, a postal block of name, address and email, an avatar
 * picker grid, or a province or city list. Text and postal edits post to My/settingProfile; on
 * success they copy the values into app.loginUser, set result 200 and finish. For the avatar, a
 * TAKE_PHOTO result is sent to a crop activity, and the cropped image is decoded, saved to
 * external storage and uploaded to My/settingAvatarProfile, after which MineFragment gets the new
 * head icon.
 */
package com.mitarel.quketang.ui.user;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.profile.CityListAdapter;
import com.mitarel.quketang.adapter.profile.PhotoListAdapter;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.BaseModel.HandlerResult;
import com.mitarel.quketang.model.User.UserAvatarResult;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.ui.fragment.mine.MineFragment;
import com.mitarel.quketang.ui.widget.QuEditText;
import com.mitarel.quketang.util.StringUtil;
import com.mitarel.quketang.view.dialog.LoadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileActivity extends ActionBarBaseActivity{
	public static final String TAG = "ProfileActivity";
	// RequestCode
	public static final int TAKE_PHOTO = 2; // 相册或拍照
	public static final int CROP_PHOTO = 3; // 裁剪图片

	/**
	 * Set by getOutputMediaFile and read when the TAKE_PHOTO result arrives. It stays null until
	 * that method has run.
	 */
	private Uri imageUri;
	/**
	 * Used as the toolbar title and as the prefix of the empty-field message in
	 * onProfileSubmitListener.
	 */
	private String mTitle;

	/**
	 * Selects the layout in initView. For text fields it also names the parameter sent to the
	 * server.
	 */
	private String mTagId;

	/**
	 * Extra holding the area index that is handed to CityListAdapter for the province or city
	 * list.
	 */
	public static final String AREA_INDEX_KEY = "areaIndexKey";

	// Activity参数KEY
	public static final String TAG_ID = "tagId";
	public static final String TITLE = "title";
	/**
	 * The remaining keys are the values mTagId can take. For the three text fields, the same
	 * string also keys the extra holding the current value and names the parameter posted to
	 * My/settingProfile.
	 */
	public static final String HEAD_ICON = "headIcon";
	public static final String SIGNATURE = "signature";
	public static final String NICK_NAME = "nickname";
	public static final String TRUE_NAME = "truename";
	public static final String GRADE = "grade";
	public static final String GENDER = "gender";
	public static final String PROVINCE = "province";
	public static final String CITY = "city";
	public static final String BIRTHDAY = "birthday";
	public static final String ADDRESS = "address";

	/**
	 * 初始化View视图
	 */
	private void initView() {

		Intent intent = getIntent();
		if (intent != null) {
			// Falls back to the default title when no TITLE extra is passed.
			mTitle = intent.hasExtra(TITLE) ? intent.getStringExtra(TITLE) : "收件信息";
			mTagId = intent.getStringExtra(TAG_ID);

			// The TAG_ID extra is required, because mTagId is dereferenced here.
			if (mTagId.equals(TRUE_NAME) || mTagId.equals(NICK_NAME) || mTagId.equals(SIGNATURE)) {
				setContentView(R.layout.profile_info_textview);
				// The current value is read from an extra keyed by the tag itself, e.g. extra
				// "nickname" for tagId "nickname".
				CharSequence atvVal = intent.getCharSequenceExtra(mTagId);
				EditText atv = (EditText) findViewById(R.id.profile_info_textview_edit);

				Button button = (Button) findViewById(R.id.profile_info_textview_button);
				atv.setText(atvVal);
				button.setOnClickListener(new onProfileSubmitListener(button, mTagId, atv));
			} else if (mTagId.equals(ADDRESS)) {
				setContentView(R.layout.profile_info_post_layout);
				QuEditText profile_info_post_name = (QuEditText) mActivity.findViewById(R.id.profile_info_post_name);
				QuEditText profile_info_post_address = (QuEditText) mActivity
						.findViewById(R.id.profile_info_post_address);
				QuEditText profile_info_post_email = (QuEditText) mActivity.findViewById(R.id.profile_info_post_email);
				Button button = (Button) findViewById(R.id.profile_info_textview_button);
				// Prefills the form from varcharField1 to varcharField3, which
				// onProfilePostListener writes back after a successful save.
				profile_info_post_name.setText(app.loginUser.varcharField1);
				profile_info_post_address.setText(app.loginUser.varcharField2);
				profile_info_post_email.setText(app.loginUser.varcharField3);
				button.setOnClickListener(new onProfilePostListener(button, this));
			} else if (mTagId.equals(HEAD_ICON)) {
				setContentView(R.layout.profile_info_head_photo);
				GridView gv = (GridView) findViewById(R.id.profile_info_head_photo);
				gv.setAdapter(new PhotoListAdapter(mContext, R.layout.profile_info_head_photo_img, this));
			} else if (mTagId.equals(PROVINCE) || mTagId.equals(CITY)) {

				String index = intent.getStringExtra(AREA_INDEX_KEY);

				setContentView(R.layout.profile_info_city_province);
				ListView lv = (ListView) findViewById(R.id.profile_info_city_province);
				lv.setAdapter(new CityListAdapter(mContext, R.layout.profile_info_city_line, this, mTagId, index));
			}
			// Runs after the branch, so any layout chosen above is already set. A tagId matching
			// no branch, such as GRADE, GENDER or BIRTHDAY, reaches here without a content view.
			setToolBar(mTitle);
		}
	}

	/**
	 * 初始化ActionBar
	 * 
	 * @param title
	 *            ActionBar Title
	 */
	private void setToolBar(String title) {
		mActivity.initToolBar();
		mActivity.setBackIcon(R.drawable.qkt_nav_back_icon);
		mActivity.setInVisibleMenu();
		mActivity.setTitle(title);
	}

	/**
	 * 更换头像 裁剪图片
	 */
	public void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		// Returns quietly, with no crop started, when no activity handles the crop action.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
		if (list.size() == 0) {
			return;
		} else {
			intent.setData(uri);

			intent.putExtra("crop", "true");
			// Requests a square crop of at most 200x200 (android-crop's CropImageActivity, which
			// the manifest registers for this action), written to the "output" file that
			// onActivityResult reads.
			intent.putExtra("max_x", 200);
			intent.putExtra("max_y", 200);
			intent.putExtra("aspect_x", 1);
			intent.putExtra("aspect_y", 1);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getCacheDir(), "crop.jpg")));
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

			// The copy is pinned to the first matching activity, so no chooser appears when
			// several match.
			Intent i = new Intent(intent);
			ResolveInfo info = list.get(0);
			i.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
			startActivityForResult(i, CROP_PHOTO);
		}
	}

	/**
	 * 创建一个保存图片的文件路径
	 */
	public File getOutputMediaFile() {
		File mediaStorageDir = null;
		File mediaFile = null;

		try {
			// With no mounted card, getSDPath returns the separator alone, which gives "/MitaRel".
			mediaStorageDir = new File(getSDPath() + "MitaRel");
			Log.d(TAG, "Successfully created mediaStorageDir: " + mediaStorageDir);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Error in Creating mediaStorageDir: " + mediaStorageDir);
		}

		// 创建一个路径给上传文件用
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		// A millisecond timestamp keeps names distinct, as in IMG_<millis>.jpg.
		String timeStamp = String.valueOf(System.currentTimeMillis());
		mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		// Must run before the photo result returns, because the TAKE_PHOTO branch of
		// onActivityResult crops whatever imageUri holds.
		imageUri = Uri.fromFile(mediaFile);

		return mediaFile;
	}

	/**
	 * 获取SD卡路径
	 */
	public String getSDPath() {
		File sdDir = null;
		// When storage isn't mounted, this falls back to the root separator, so callers build
		// paths such as "/MitaRel".
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			return sdDir.toString() + File.separator;
		}
		return File.separator;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Crop results are handled only when they carry data, and uploaded only when their
		// picture could be read and saved. A TAKE_PHOTO result triggers cropping only when the
		// photo was taken.
		if (requestCode == CROP_PHOTO && data != null) {

			// Created up front but shown only once a file exists to upload.
			final LoadDialog loading = LoadDialog.create(mContext);

			Uri output = Crop.getOutput(data);
			// Each step depends on the one before: no output uri means no bitmap, and no bitmap
			// means no file, which skips the upload.
			final Bitmap bitmap = output == null ? null : BitmapFactory.decodeFile(output.getPath());
			File file = bitmap == null ? null : saveBitmap2file(bitmap);
			if (file != null) {
				loading.show();

				RequestUrl rurl = app.bindUrl("My/settingAvatarProfile", true);
				// The file-upload parameter map carries the saved image and an upload token
				// derived from the user id.
				Map params = rurl.getFileParams();

				params.put("file", file);
				params.put("token", StringUtil.genUploadToken(app.loginUser.id));

				ResultCallback cb = new ResultCallback() {
					@Override
					public void callback(String url, String json, AjaxStatus status) {
						try {
							if (loading != null && loading.isShowing()) {
								loading.dismiss();
							}

							// A response that fails to parse lands in the catch below and is only
							// logged, which leaves the screen open.
							UserAvatarResult uar = mActivity.gson.fromJson(json,
									new TypeToken<UserAvatarResult>() {
									}.getType());

							if (uar.error != null) {
								mActivity.longToast(uar.error.message);
							} else {
								// 更新个人中心页面的信息
								Bundle bundle = new Bundle();
								// The bitmap goes to MineFragment so it can show the new head icon
								// straight away.
								bundle.putParcelable("headIcon", bitmap);
								app.sendMsgToTarget(MineFragment.PROFILE_HEAD_UPDATE, bundle, MineFragment.class);

								// 更新全局user信息
								app.loginUser.mediumAvatar = uar.mediumAvatar;
								app.loginUser.largeAvatar = uar.largeAvatar;
								app.loginUser.smallAvatar = uar.smallAvatar;

								longToast("保存成功");
								setResult(200);
								finish();
							}

						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
					}

					@Override
					public void error(String url, AjaxStatus status) {
						loading.dismiss();
						mActivity.setProgressBarIndeterminateVisibility(false);
					}
				};

				mActivity.ajaxPost(false, rurl, cb);

			}
		} else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
			// Crops the file whose uri getOutputMediaFile stored.
			cropPhoto(imageUri);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * 保存图片文件
	 * 
	 * Returns null when the file cannot be opened for writing.
	 */
	public File saveBitmap2file(Bitmap bitmap) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		String path = getSDPath() + "MitaRel";
		FileOutputStream outputStream = null;
		try {
			// No separator is added between path and name, so with root "/sdcard/" the file is
			// "/sdcard/MitaRelMitaRel_Portrait.jpg".
			outputStream = new FileOutputStream(path + "MitaRel_Portrait.jpg");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Writes the bitmap as JPEG at quality 100, the highest, before returning a File for the
		// same path.
		bitmap.compress(format, 100, outputStream);
		return new File(path + "MitaRel_Portrait.jpg");
	}

	/**
	 * 个人详情 输入框 提交监听事件 PostListener - 监听
	 * 
	 * @param button
	 *            :button控件
	 * @param updateField
	 *            :要更新的字段
	 * @param updateEditText
	 *            要更新的EditText值
	 **/
	private class onProfileSubmitListener implements View.OnClickListener {

		private Button button;
		/**
		 * The profile field being edited; it is both the parameter name in the request and the
		 * switch key in the success branch.
		 */
		private String updateField;
		private EditText updateEditText;

		public onProfileSubmitListener(Button button, String updateField, EditText updateEditText) {
			this.button = button;
			this.updateField = updateField;
			this.updateEditText = updateEditText;
		}

		@Override
		public void onClick(View v) {

			// Trimmed first, so input made only of whitespace counts as empty.
			final String updateValue = updateEditText.getText().toString().trim();

			if(updateValue.equals("")){
				longToast(mTitle + "不能为空");
			}else{
				// Disabled to block double submits. The callback's error branch, its success
				// branch and error() each re-enable it.
				button.setEnabled(false);

				final LoadDialog loading = LoadDialog.create(mContext);
				loading.show();

				RequestUrl rurl = app.bindUrl("My/settingProfile", true);
				// The parameter is named by the field, e.g. nickname=<value>.
				rurl.getParams().put(updateField, updateValue);
				mActivity.ajaxPost(false, rurl, new ResultCallback() {
					@Override
					public void callback(String url, String json, AjaxStatus status) {
						try {
							if (loading != null && loading.isShowing()) {
								loading.dismiss();
							}

							HandlerResult hr = mActivity.gson.fromJson(json,
									new TypeToken<HandlerResult>() {
									}.getType());

							if (hr.error != null) {
								longToast(hr.error.message);
								button.setEnabled(true);
							} else {

								// Only TRUE_NAME also notifies MineFragment via
								// PROFILE_NAME_UPDATE; the nickname and signature are updated
								// silently.
								switch (updateField) {
									case NICK_NAME:
										app.loginUser.nickname = updateValue;
										break;
									case TRUE_NAME:
										app.loginUser.truename = updateValue;
										app.sendMsgToTarget(MineFragment.PROFILE_NAME_UPDATE, null, MineFragment.class);
										break;
									case SIGNATURE:
										app.loginUser.signature = updateValue;
										break;
									default:
										break;
								}

								button.setEnabled(true);

								longToast("保存成功");
								setResult(200);
								finish();
							}

						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
					}

					@Override
					public void error(String url, AjaxStatus status) {
						button.setEnabled(true);
						loading.dismiss();
						mActivity.setProgressBarIndeterminateVisibility(false);
						// The base handler runs after the local cleanup of the button and dialog.
						super.error(url, status);
					}
				});
			}
		}
	}

	/**
	 * 个人详情 输入框 提交监听事件 PostListener - 监听
	 * 
	 * @param button
	 *            :button控件
	 **/
	private class onProfilePostListener implements View.OnClickListener {
		private Button button;
		/**
		 * The findViewById and ajaxPost calls below use this field, not the outer activity's.
		 */
		private ActionBarBaseActivity mActivity;

		public onProfilePostListener(Button button, ActionBarBaseActivity mActivity) {
			this.button = button;
			this.mActivity = mActivity;
		}

		@Override
		public void onClick(View v) {

			final QuEditText mName = (QuEditText) mActivity.findViewById(R.id.profile_info_post_name);
			final QuEditText mAddress = (QuEditText) mActivity.findViewById(R.id.profile_info_post_address);
			final QuEditText mEmail = (QuEditText) mActivity.findViewById(R.id.profile_info_post_email);

			final String name = mName.getText().toString().trim();
			final String address = mAddress.getText().toString().trim();
			final String email = mEmail.getText().toString().trim();

			// Checks run in order: name, then address, then email format. Only the first failure
			// is shown.
			if (name.equals("")) {
				longToast("请填写收件人姓名");
			} else if (address.equals("")) {
				longToast("请填写收货地址");
			} else if (!StringUtil.isEmail(email)) {
				longToast("请输入正确格式的邮件地址");
			} else {
				button.setEnabled(false);

				final LoadDialog loading = LoadDialog.create(mContext);
				loading.show();

				RequestUrl rurl = app.bindUrl("My/settingProfile", true);
				Map<String, String> params = rurl.getParams();

				// Re-reads the views rather than using the trimmed locals above; both yield the
				// same values.
				params.put("varcharField1", mName.getText().toString().trim());
				params.put("varcharField2", mAddress.getText().toString().trim());
				params.put("varcharField3", mEmail.getText().toString().trim());

				mActivity.ajaxPost(false, rurl, new ResultCallback() {
					@Override
					public void callback(String url, String json, AjaxStatus status) {
						try {
							if (loading != null && loading.isShowing()) {
								loading.dismiss();
							}

							HandlerResult hr = mActivity.gson.fromJson(json,
									new TypeToken<HandlerResult>() {
									}.getType());

							if (hr.error != null) {
								longToast(hr.error.message);
								button.setEnabled(true);
							} else {

								// Copies the saved values into the global user, so reopening the
								// screen prefills them in initView.
								app.loginUser.varcharField1 = mName.getText().toString().trim();
								app.loginUser.varcharField2 = mAddress.getText().toString().trim();
								app.loginUser.varcharField3 = mEmail.getText().toString().trim();

								button.setEnabled(true);
								longToast("保存成功");
								setResult(200);
								finish();
							}

						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
					}

					@Override
					public void error(String url, AjaxStatus status) {
						// Restores the button and dismisses the dialog before the base error
						// handling runs.
						button.setEnabled(true);
						loading.dismiss();
						mActivity.setProgressBarIndeterminateVisibility(false);
						super.error(url, status);
					}
				});
			}
		}
	}
}

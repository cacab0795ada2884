/*
 * Decodes image files into Bitmaps, downsampling large ones; writes Bitmaps out as JPEG files,
 * stepping down quality to meet a size limit; and maps content, file and document Uris to
 * filesystem paths. getCompressFilePath and compressImageFromFile resolve paths through
 * getRealFilePath, while getRealPathFromUri picks a lookup by API level. getBitmap and
 * compressImageFromFile decode through decodeDescriptor. Each downsampling method first reads only
 * the image bounds, then decodes again with an inSampleSize. No fields are kept, so calls may come
 * in any order, and the two instance methods read no state.
 */
package com.mitarel.quketang.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.a.a.a.a.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFactory {
	/**
	 * Decodes at full size (inSampleSize 1) in RGB_565, which uses 2 bytes per pixel and drops
	 * alpha: a 1000x1000 image needs about 2 MB instead of 4 MB in ARGB_8888. Returns null when
	 * the file cannot be opened or decoded.
	 */
	public static Bitmap getBitmap(String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inDither = false;
		opts.inTempStorage = new byte[32 * 1024];
		opts.inSampleSize = 1;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return decodeDescriptor(filePath, opts);
	}

	/**
	 * The first decode only fills outWidth and outHeight and returns null; the second uses the
	 * sample size derived from them. For 4000x3000 with pixelW 1000, size is 4 and the result is
	 * 1000x750. Square images match neither branch and are never downsampled.
	 */
	public static Bitmap ratio(String imgPath, float pixelW, float pixelH) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opt);
		int w = opt.outWidth;
		int h = opt.outHeight;
		int size = 1;
		// The int cast truncates: 2500/1000 gives 2, so the result is 1250 wide, above pixelW. The
		// decoder also rounds inSampleSize down to a power of two, so 3 acts as 2.
		if (w > h && w > pixelW) {
			size = (int) (opt.outWidth / pixelW);
		} else if (w < h && h > pixelH) {
			size = (int) (opt.outHeight / pixelH);
		}
		// Keeps inSampleSize at least 1, since a negative pixelW or pixelH would give a negative
		// size.
		if (size <= 0)
			size = 1;
		opt.inSampleSize = size;
		opt.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(imgPath, opt);
		return bitmap;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirPath
	 */
	public static File createSDDir(String dirPath) throws IOException {
		// mkdir creates only the last path element, so the parent must already exist. The File is
		// returned whether or not the directory was made, and nothing is created while external
		// storage is not mounted.
		File dir = new File(dirPath);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dir.mkdir();
		}
		return dir;
	}

	/**
	 * 获取SDCard路径
	 * 
	 * @return sdcard路径字符串
	 */
	public static String getSDCardPath() {
		// Null when external storage is not mounted, so callers must check before building paths
		// from it.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		} else {
			return null;
		}
	}

	/**
	 * 清空拍照临时目录文件
	 * 
	 * @param picDir
	 */
	public static void initTempDir(String picDir) {
		// Deletes only regular files directly inside picDir; subdirectories and their contents
		// stay. When picDir is missing or not a directory, it tries to create it instead, and an
		// exception from that is printed, not thrown.
		File dir = new File(picDir);
		if (dir != null && dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		} else {
			try {
				ImageFactory.createSDDir(picDir);
			} catch (Exception e) {
				System.out.println("createSDDir Exception");
			}
		}
	}

	/**
	 * 依据资源ID获取本地资源URI
	 * 
	 * @param ctx
	 * @param resId
	 */
	public static Uri getResourceUri(Context ctx, int resId) {
		Uri uri = null;
		try {
			Context resContext = ctx.createPackageContext(ctx.getPackageName(),
					Context.CONTEXT_RESTRICTED);
			Resources res = resContext.getResources();
			String appName = resContext.getPackageName();
			String libName = res.getResourcePackageName(resId);
			String typeName = res.getResourceTypeName(resId);
			String idName = res.getResourceEntryName(resId);
			Uri.Builder builder = new Uri.Builder();
			builder.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE);
			builder.encodedAuthority(appName);
			builder.appendEncodedPath(typeName);
			// An entry from another package, such as a library, is written as lib:name, giving
			// .../drawable/lib:icon.
			if (!appName.equals(libName)) {
				builder.appendEncodedPath(libName + ":" + idName);
			} else {
				builder.appendEncodedPath(idName);
			}
			uri = builder.build();
		} catch (Exception e) {
			return null;
		}
		return uri;
	}

	public static void compressAndSaveBitmapToSDCard(Bitmap bmp,
			String rootPath) {
		// Deletes any existing file and creates an empty one for compressBmpToFile to fill. If
		// createNewFile fails, e.g. for a missing parent directory, the IOException is printed and
		// nothing is written.
		File file = new File(rootPath);
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			compressBmpToFile(bmp, file);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * @Description: 把bmp转为文件并进行质量压缩
	 * @param bmp
	 * @param file
	 */

	public static void compressBmpToFile(Bitmap bmp, File file) {
		// A null bitmap or file returns at once, so compressAndSaveBitmapToSDCard leaves its newly
		// created file empty.
		if (bmp == null || file == null) {
			return;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality starts at 80 and drops by 10 on each pass while the JPEG is over 512 KB,
		// stopping at 10, where the JPEG is kept whatever its size. The check uses whole KB:
		// 512*1024 + 1023 bytes gives 512, which is not over the limit.
		int options = 80;
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，把baos
																// 压缩
		// 循环判断如果压缩后图片是否大于512kb,大于继续压缩
		while ((baos.toByteArray().length / 1024) > 512 && options > 10) {
			baos.reset();// 重置baos清空baps
			// 每次都减少10
			if (options > 10) {
				options -= 10;
			}
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);// 
							// 压缩options%，把压缩后的数据存放到baos中
		}

		// Write errors are logged and swallowed, so the caller cannot tell whether the file holds
		// the image.
		try {
			FileOutputStream fs = new FileOutputStream(file);
			fs.write(baos.toByteArray());
			fs.flush();
			fs.close();
		} catch (Exception e) {
			Log.e("--compressBmpToFile--", "--图片压缩错误----");

		}
	}

	/**
	 * 根据系统根据uri获取文件路径
	 * 
	 * @param uri
	 */
	public static String getRealPathFromUri(Context context, Uri uri) {
		// Chooses the lookup by API level: a direct query below 11, a CursorLoader for 11 to 18,
		// and document ids from 19 on (other Uris through getRealFilePath).
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		if (sdkVersion < 11)
			return getRealPathFromUri_BelowApi11(context, uri);
		if (sdkVersion < 19)
			return getRealPathFromUri_Api11To18(context, uri);
		else
			return getRealPathFromUri_AboveApi19(context, uri);
	}

	/*
	 * 根据Uri获取图片文件的绝对路径
	 */
	private static String getRealPathFromUri_Api11To18(Context context,
			Uri uri) {
		// loadInBackground is called directly, so the query runs synchronously on the calling
		// thread. Null results when there is no row or no _data column.
		String filePath = null;
		String[] projection = { MediaStore.Images.Media.DATA };

		CursorLoader loader = new CursorLoader(context, uri, projection, null,
				null, null);
		Cursor cursor = loader.loadInBackground();

		if (cursor != null) {
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst() && index > -1) {
				filePath = cursor.getString(index);
			}
			cursor.close();
		}
		return filePath;
	}

	/**
	 * 获取文件绝对路径
	 * */
	private static String getRealPathFromUri_BelowApi11(Context context,
			Uri uri) {
		String filePath = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		// Same lookup as the API 11 to 18 variant, but queries the ContentResolver directly.
		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);
		if (cursor != null) {
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst() && index > -1) {
				filePath = cursor.getString(index);
			}
			cursor.close();
		}
		return filePath;
	}

	/**
	 * 根据Uri获取图片文件的绝对路径
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static String getRealPathFromUri_AboveApi19(Context context,
			Uri uri) {
		String filePath = null;
		// Expects a document id such as "image:42". The part after ':' ("42") is matched against
		// _ID in external images. A Uri that is not a document Uri (getDocumentId would throw),
		// such as a media content Uri, is looked up by getRealFilePath.
		if (!DocumentsContract.isDocumentUri(context, uri)) {
			return getRealFilePath(uri, context);
		}
		String wholeID = DocumentsContract.getDocumentId(uri);

		// 使用':'分割
		String id = wholeID.split(":")[1];

		String[] projection = { MediaStore.Images.Media.DATA };
		String selection = MediaStore.Images.Media._ID + "=?";
		// The id is bound to the ? placeholder in selection rather than concatenated into the SQL.
		String[] selectionArgs = { id };

		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				selection, selectionArgs, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(projection[0]);

			if (cursor.moveToFirst())
				filePath = cursor.getString(columnIndex);
			cursor.close();
		}
		return filePath;
	}

	public static String getCompressFilePath(Uri uri, Context ctx) {
		String oldPath = getRealFilePath(uri, ctx);
		String newFilePath = "";
		// Keeps the directory and gives the file a new name, so /sdcard/DCIM/a.png becomes
		// /sdcard/DCIM/<millis>.jpg. When the StringUtils.isBlank check on oldPath is true, an empty string is
		// returned.
		if (!StringUtils.isBlank(oldPath)) {
			// Takes the text after the last '/'; with no '/', lastIndexOf gives -1 and the whole
			// path is the name. Only a path string is built; no file is created.
			newFilePath = oldPath.substring(oldPath.lastIndexOf("/") + 1);
			newFilePath = oldPath.replace(newFilePath,
					System.currentTimeMillis() + ".jpg");
		}
		return newFilePath;

	}

	/**
	 * 传入文件uri，按不大于720x1280的尺寸解码图片
	 * 
	 * @param uri
	 * @param ctx
	 */
	public static Bitmap compressImageFromFile(Uri uri, Context ctx) {
		// Landscape images wider than 720 and portrait images taller than 1280 are downsampled.
		// For 1920x1080, 1920/720 = 2.67 truncates to 2, giving 960x540. For 1080x1920, 1920/1280
		// = 1.5 truncates to 1, so it stays full size. The default pixel config is kept, unlike in
		// getBitmap.
		int REQUIRED_SIZE = 720;
		String srcPath = getRealFilePath(uri, ctx);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 只是解析图片的大小信息,并不将图片装载到内存当中以方便我们压缩图片.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);

		options.inJustDecodeBounds = false;
		int w = options.outWidth;
		int h = options.outHeight;
		int size = 1;
		if (w > h && w > REQUIRED_SIZE) {
			size = (int) (options.outWidth / (float) REQUIRED_SIZE);
		} else if (w < h && h > 1280) {
			size = (int) (options.outHeight / 1280f);
		}
		if (size <= 0)
			size = 1;
		options.inSampleSize = size;
		return decodeDescriptor(srcPath, options);
	}

	/**
	 * 获取真实的文件路径
	 * 
	 * @param uri
	 * @param context
	 */
	public static String getRealFilePath(final Uri uri, final Context context) {
		if (null == uri) {
			return null;
		}

		// A Uri with no scheme or the file scheme yields its path directly; a content Uri yields
		// the _data column of the first row. Other schemes, an empty cursor or a missing column
		// give null.
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null,
					null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	public Bitmap ratio(Bitmap bitmap, float pixelW, float pixelH) {

		// Encodes to JPEG at quality 100, or at 50 when that exceeds 1024 KB, then decodes those
		// bytes with the same downsampling rule as the static ratio. The result has no alpha and
		// uses RGB_565.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

		// 压缩后图片大于1024kb时以50%质量重新压缩

		if (outputStream.toByteArray().length / 1024 > 1024) {
			outputStream.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
		}
		ByteArrayInputStream inputStream = new ByteArrayInputStream(
				outputStream.toByteArray());

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;// 只读边,不读内容
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeStream(inputStream, null, opt);
		int w = opt.outWidth;
		int h = opt.outHeight;
		int size = 1;
		if (w > h && w > pixelW) {// 如果宽度大的话根据宽度固定大小缩放
			size = (int) (opt.outWidth / pixelW);
		} else if (w < h && h > pixelH) {// 如果高度高的话根据高度固定大小缩放
			size = (int) (opt.outHeight / pixelH);
		}
		if (size <= 0)
			size = 1;
		opt.inSampleSize = size;// 设置缩放比例
		opt.inJustDecodeBounds = false;
		// A fresh stream is needed because the bounds-only decode has already consumed bytes from
		// the first one.
		bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(
				(outputStream.toByteArray())), null, opt);
		return bitmap;
	}

	public static void storeImage(Bitmap bitmap, String path)
			throws FileNotFoundException {
		// Writes at quality 100. The stream is closed in finally even if compress throws, and a
		// path that cannot be opened throws FileNotFoundException to the caller.
		FileOutputStream stream = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据bitmap文件生成指定大小的文件
	 * 
	 * @param bmp
	 * 
	 * @param filePath
	 * @param maxKb
	 * @throws IOException
	 */
	public void compressAndGenImage(Bitmap bmp, String filePath, int maxKb)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality steps down 100, 90, 80 and so on until the encoded size in whole KB is at most
		// maxKb, or quality 0 is reached.
		int options = 100;
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，把baos

		// Stops at quality 0 even if the data is still over maxKb, and that last encoding is
		// written anyway. A negative maxKb always steps down to 0.
		while ((baos.toByteArray().length / 1024) > maxKb && options > 0) {
			// 重置baos即清空baos
			baos.reset();
			// 每次都减少10
			options -= 10;
			// 这里压缩options%，把压缩后的数据存放到baos中
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}

		// Unlike in compressBmpToFile, I/O errors here propagate to the caller.
		FileOutputStream fos = new FileOutputStream(filePath);
		fos.write(baos.toByteArray());
		fos.flush();
		fos.close();
	}

	@Nullable
	private static Bitmap decodeDescriptor(String filePath, BitmapFactory.Options opts) {
		// Decodes from the descriptor of an opened stream and closes it in finally whether or not
		// decoding worked. A missing or unreadable file is logged and gives null.
		FileInputStream fs = null;
		Bitmap bmap = null;
		try {
			fs = new FileInputStream(filePath);
			bmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, opts);
		} catch (IOException e) {
			Log.e("--decodeDescriptor---", "Exception+="
					+ e.getStackTrace().toString());
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bmap;
	}

}

package com.belroria.download;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.belroria.core.base.request.BaseRequest;
import com.belroria.core.base.util.ImageUtils;
import com.belroria.core.base.util.LogUtils;
import com.belroria.core.net.PicDownloader;
import com.belroria.core.pic.PicRequest;
import com.belroria.widget.ImageViewExt;

import java.util.Stack;

/**
 * Asynchronous image loader helper with a simple queue. A single background
 * thread takes the most recently added request first.
 */
public class ImageLoader2 {

	/**
	 * Logging tag
	 */
	private static final String TAG = ImageLoader2.class.getSimpleName();

	/**
	 * Background thread that takes requests from the queue and loads them
	 */
	private static class LoaderThread extends Thread {
		/**
		 * Represent an image request item
		 */
		private class ImageTask {
			public BaseRequest request;
			public ImageView view;
			public Activity activity;
			public ImageCallback callback;
			/**
			 * loadId of an ImageViewExt when queued; stays 0 for a plain ImageView.
			 */
			public long requestId;
		}

		@Override
		public void run() {
			try {
				while (true) {
					// Get items from set or wait
					synchronized (queue) {
						// Checked under the lock that load() pushes and notifies under, so a
						// notify cannot come between the check and the wait.
						if (queue.size() == 0) {
							// Woken by notifyAll in load(); continue re-checks the size rather
							// than popping straight away.
							queue.wait();
							continue;
						}
					}
					ImageTask task;
					// Dispatch items in the queue
					synchronized (queue) {
						// Stack pop returns the most recently pushed task, so the newest request
						// is served first.
						task = queue.pop();
					}
					// Load image asynchronously
					loadImage(task);

				}
			} catch (Exception e) {
				// The loop only ends through an exception; loadImage catches its own.
				Log.e("TAG", "Something wrong with ImageLoader thread. "
						+ e.getMessage());
			}
		}
	}

	/**
	 * Image loading queue, every item holds a request, the target ImageView,
	 * the Activity and an optional callback.
	 */
	private static final Stack<LoaderThread.ImageTask> queue = new Stack<LoaderThread.ImageTask>();

	/**
	 * Loader thread, mainly run image loading procedure.
	 */
	private static LoaderThread loaderThread;

	static {
		// Created once for the class and started on the first load() call.
		loaderThread = new LoaderThread();
		loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
	}

	/**
	 * Asynchronously load image from a remote URL, and to assign it to the
	 * specified ImageView
	 *
	 * @param request
	 *            The request focus on
	 * @param view
	 *            The ImageView to be set
	 * @param activity
	 *            The current activity, the image callback will execute in this
	 *            activity
	 * @param cb
	 *            Please implement a callback and decide this parameter, if
	 *            callback is null, this method will automatically bind the
	 *            image to the ImageView
	 */
	public static void load(BaseRequest request, ImageView view,
			Activity activity, ImageCallback cb) {
		synchronized (queue) {
			LoaderThread.ImageTask item = loaderThread.new ImageTask();
			item.request = request;
			item.view = view;
			item.activity = activity;
			item.callback = cb;
			queue.push(item);
			queue.notifyAll();
		}
		// A thread can only be started from the NEW state; later calls skip start().
		if (loaderThread.getState() == Thread.State.NEW) {
			loaderThread.start();
		}
	}

	public interface ImageCallback {
		public void onImageLoaded(String url, ImageView view);
	}

	/**
	 * Asynchronously load image from a remote URL, and to assign it to the
	 * specified ImageView
	 * 
	 * @param request
	 *            The request focus on
	 * @param view
	 *            The ImageView to be set
	 * @param activity
	 *            The current activity, the image callback will execute in this
	 *            activity
	 * @param cb
	 *            Please implement a callback and decide this parameter, if
	 *            callback is null, this method will automatically bind the
	 *            image to the ImageView
	 */
	public static void load(BaseRequest request,
			final ImageViewExt view, Activity activity, ImageCallback cb) {
		synchronized (queue) {
			LoaderThread.ImageTask item = loaderThread.new ImageTask();
			item.request = request;
			item.view = view;
			item.activity = activity;
			item.callback = cb;
			// Snapshot of the view's loadId; loadImage skips or drops the result once the view's
			// id has changed.
			item.requestId = view.loadId;
			queue.push(item);
			queue.notifyAll();
		}
		if (loaderThread.getState() == Thread.State.NEW) {
			loaderThread.start();
		}

	}

	/**
	 * Start a synchronous image loading request, and the result will assign to
	 * the corresponding ImageView that provided by the image request.
	 *
	 * @param task
	 *            The image request
	 */
	private static void loadImage(final LoaderThread.ImageTask task) {
		// Skip before downloading when the view has since taken a newer loadId.
		if ((task.view instanceof ImageViewExt)
				&& task.requestId != ((ImageViewExt) task.view).loadId) {
			return;
		}
		String path = null;
		BaseRequest request = task.request;

		try {
			if (request != null) {

				// Every request is cast to PicRequest; other types throw ClassCastException, which
				// is caught and logged below.
				PicRequest picRequest = (PicRequest) request;
				LogUtils.log("download picUrl.getLocalPicPath():"
						+ picRequest.getLocalPicPath());

				path = new PicDownloader().download(
						picRequest.url, picRequest.getLocalPicPath());
			}

			// "N" from the downloader is treated like null: nothing is bound.
			if (path != null && !"N".equals(path)) {
				if (task.callback != null) {
					final String url = path;
					// The callback runs on the UI thread and gets the local file path as its url
					// argument.
					task.activity.runOnUiThread(new Runnable() {
						public void run() {
							task.callback.onImageLoaded(url, task.view);
						}
					});
				} else {
					// The view may have been bound to a newer request meanwhile
					if ((task.view instanceof ImageViewExt)
							&& task.requestId != ((ImageViewExt) task.view).loadId) {
						return;
					}

					{

						// Decoding runs on the loader thread; only binding runs on the UI thread.
						// The layout width can be negative (MATCH_PARENT or WRAP_CONTENT).
						final Bitmap bitmap = ImageUtils.loadBitmap(path,
								task.view.getLayoutParams().width);
						task.activity.runOnUiThread(new Runnable() {
							public void run() {
								if (task.view != null) {
									// Checked again because the view may be rebound between
									// posting and running.
									if ((task.view instanceof ImageViewExt)
											&& task.requestId != ((ImageViewExt) task.view).loadId) {
									} else {
										task.view.setImageBitmap(bitmap);
										task.view.setVisibility(View.VISIBLE);
									}
								}
							}
						});
					}
				}
			} else {
				Log.d(TAG, "Async image URL is Null!");
			}
		} catch (Exception e) {
			Log.e(TAG,
					"Async image load failed by " + e.getMessage(),
					e);
		}
	}

}

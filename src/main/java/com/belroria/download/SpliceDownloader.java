/*
 * Fetches the items of a SpliceSource one at a time, a page at a time, and records each local path
 * in playSpliceMap under the key "<source id>_<index>". reset installs a source, queues its first
 * page and starts a new worker thread, and loadPage queues later pages. The worker reads the head
 * of pendingQueue and starts its download. It then polls the ready flag until the request's
 * callback removes that head through finishHead, so one request runs at a time. Items that need no
 * download go straight into the map.
 */
package com.belroria.download;

import android.util.Log;

import com.belroria.core.base.util.HttpClientHolder;
import com.belroria.core.base.util.LogUtils;
import com.belroria.data.model.SpliceItem;
import com.belroria.data.model.SpliceSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpliceDownloader {

	private static final String TAG =SpliceDownloader.class.getSimpleName();
	private static SpliceSource source;
	private static final List<DownloadThread.DownloadTask> pendingQueue = new ArrayList<DownloadThread.DownloadTask>();
	private static DownloadThread downloadThread; // Download thread

	/**
	 * Number of items loadPages queues per call.
	 */
	private static int DEFAULT_PAGE_SIZE = 10; // 默认页大小
	
	/**
	 * pageStart and pageEnd bound the last queued slice, end exclusive.
	 */
	public static int pageStart = 0;
	public static int pageEnd = 0;
	public static boolean allLoaded = false; // 是否全部下载完毕
	
	/**
	 * False while a download is in flight; the worker polls it instead of waiting on a lock.
	 */
	public static boolean ready = true;

	public static Map<String, String> playSpliceMap = new HashMap<String, String>();

	public static com.lidroid.xutils.http.HttpHandler currentRequest = null;

	static {
		downloadThread = new DownloadThread(true);
		downloadThread.setPriority(Thread.NORM_PRIORITY - 1);
	}

	/**
	 * Asks the worker to stop at its next loop check; queued tasks stay in pendingQueue.
	 */
	public static void cancel() {
		if (currentRequest != null) {
			currentRequest.cancel();
		}
		if (downloadThread != null) {
			downloadThread.running = false;
			downloadThread = null;
		}

	}

	/**
	 * Everything up to queuing the first page runs under the queue lock. This keeps a late
	 * callback from the previous source from acting on the queue halfway through the reset.
	 */
	public static void reset(SpliceSource s) {

		synchronized (pendingQueue) {

			if (downloadThread != null) {
				downloadThread.running = false;
				downloadThread = null;
			}

			ready = true;

			currentRequest = null;
			pendingQueue.clear();

			// Must exist before loadPages, since each DownloadTask is created as an inner object
			// of this thread.
			downloadThread = new DownloadThread(true);

			playSpliceMap = new HashMap<String, String>();
			source = s;
			allLoaded = false;
			pageStart = 0;
			pageEnd = 0;
			loadPages(true);

			pendingQueue.notifyAll();
		}

		if (downloadThread.getState() == Thread.State.NEW) {
			downloadThread.start();
		}

	}

	public static void loadPages(boolean fromStart) {
		loadPage(fromStart, DEFAULT_PAGE_SIZE);
	}

	/**
	 * For 25 items and size 10, calls give 0..10, 10..20, then 20..25 with allLoaded set. For
	 * exactly 20 items, the second call still leaves allLoaded false, and a third queues nothing
	 * but sets it. An empty source changes nothing.
	 */
	public static void loadPage(boolean fromStart, int pageSize) {

		synchronized (pendingQueue) {
			if (allLoaded) {
				return;
			}
			int count = source.items.size();
			if (count > 0) {
				if (fromStart) {
					pageStart = 0;

				} else {
					pageStart = pageEnd;
				}

				if (pageStart + pageSize > count) {
					allLoaded = true;
					pageEnd = count;
				} else {
					pageEnd = pageStart + pageSize;
				}

				for (int i = pageStart; i < pageEnd; i++) {
					SpliceItem tp = source.items.get(i);
					if (!tp.needDownload) {
						playSpliceMap.put(source.id + "_" + i, tp.localPath);
					} else {
						DownloadThread.DownloadTask task = downloadThread.new DownloadTask();
						task.key = source.id + "_" + i;
						task.url = tp.url;
						task.localPath = tp.localPath;
						pendingQueue.add(task);
					}
				}

			}
		}

	}

	private static class DownloadThread extends Thread {

		public boolean running = true;

		public DownloadThread(boolean running) {
			this.running = running;
		}

		private class DownloadTask {
			public String key;
			public String url;
			public String localPath;

		}

		@Override
		public void run() {
			try {
				while (running) {

					// A request is in flight, so the head must not be started again.
					if (!ready) {
						Thread.sleep(50);
						continue;
					}

					// Every page has been queued and drained, so the worker ends.
					if (allLoaded && pendingQueue.size() == 0) {
						running = false;
						continue;
					}

					// More pages may still be added by loadPage, so the worker keeps polling.
					if (!allLoaded && pendingQueue.size() == 0) {
						Thread.sleep(100);
						continue;
					}

					DownloadTask task;
					// Dispatch items in the queue
					synchronized (pendingQueue) {
						// Reads the head without removing it; the request's callback removes it,
						// whether the download succeeded or failed.
						task = pendingQueue.get(0);
					}
					playSplice(task);
				}
			} catch (Exception e) {
				Log.e("TAG", "Something wrong with ImageLoader thread. " + e.getMessage());
			}
		}
	}

	private static void playSplice(final DownloadThread.DownloadTask task) {
		// Cleared before the request starts because the head stays in the queue until a callback
		// removes it.
		ready = false;
		currentRequest = HttpClientHolder.get().download(task.url,
				task.localPath, true, false,
				new com.lidroid.xutils.http.callback.RequestCallBack<File>() {
					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						LogUtils.log("getAvioPath",
								"onFailure action download end finish playSpliceMap: key:" + task.key + "holder.url:"
										+ task.url + " ; locationUrl:" + task.localPath+"error:"+error+";msg:"+msg);
						// A failed part is dropped, so the parts after it are still fetched.
						finishHead(task);
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> responseInfo) {
						// A task that is no longer the head, for example one from a source
						// replaced by reset, records nothing.
						synchronized (playSpliceMap) {
							if (!finishHead(task)) {
								return;
							}

							playSpliceMap.put(task.key, task.localPath);

							LogUtils.log("getAvioPath",
									" action download end finish playSpliceMap: key:" + task.key + "holder.url:"
											+ task.url + " ; locationUrl:" + task.localPath);

						}
					}

				});

	}

	/**
	 * Takes the task off the head of the queue and lets the next one go. A task no longer at the
	 * head (its source was reset) changes nothing, and false is returned.
	 */
	private static boolean finishHead(DownloadThread.DownloadTask task) {
		synchronized (pendingQueue) {
			// The check is by identity, so only the exact task at the head is removed.
			if (pendingQueue.size() == 0 || pendingQueue.get(0) != task) {
				return false;
			}
			pendingQueue.remove(0);
			ready = true;
			return true;
		}
	}

}

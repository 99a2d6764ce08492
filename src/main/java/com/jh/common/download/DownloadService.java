package com.jh.common.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 文件下载服务：最多同时执行5个任务，其余排队等待。
 * 回调都在主线程执行。
 */
public class DownloadService {

	private static final int MAX_TASK = 5;
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private static DownloadService instance;

	private final LinkedList<DownloadTask> waitingTasks = new LinkedList<DownloadTask>();
	private final List<DownloadTask> runningTasks = new ArrayList<DownloadTask>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private DownloadService() {
	}

	public static synchronized DownloadService getInstance() {
		if (instance == null) {
			instance = new DownloadService();
		}
		return instance;
	}

	/**
	 * 添加下载任务（排在等待队列末尾）
	 * 
	 * @param url 下载地址
	 * @param localPath 保存路径
	 * @param listener 回调
	 */
	public void executeDownloadTask(String url, String localPath, DownloadListener listener) {
		addTask(url, localPath, listener, false);
	}

	/**
	 * 添加优先的下载任务（排在等待队列最前面）
	 */
	public void executeAdvanceDownloadTask(String url, String localPath, DownloadListener listener) {
		addTask(url, localPath, listener, true);
	}

	/**
	 * 该地址是否有等待或正在下载的任务
	 */
	public synchronized boolean hasTask(String url) {
		return findTask(url) != null;
	}

	/**
	 * 正在下载的任务是否已达上限
	 */
	public synchronized boolean isTaskFull() {
		return runningTasks.size() >= MAX_TASK;
	}

	/**
	 * 停止该地址的下载任务，已下载的部分被删除，不再回调
	 */
	public synchronized void stopDownload(String url) {
		DownloadTask task = findTask(url);
		if (task == null) {
			return;
		}
		task.stopped = true;
		waitingTasks.remove(task);
		runningTasks.remove(task);
		schedule();
	}

	private synchronized void addTask(String url, String localPath, DownloadListener listener,
			boolean advance) {
		DownloadTask task = findTask(url);
		if (task != null) {
			if (task.localPath.equals(localPath)) {
				// 同一文件已在下载，共用这个任务
				if (listener != null) {
					task.listeners.add(listener);
				}
			} else {
				postFailed(listener, url, new DownloadException(DownloadException.TASK_EXIST_ERROR));
			}
			return;
		}
		task = new DownloadTask(url, localPath);
		if (listener != null) {
			task.listeners.add(listener);
		}
		if (advance) {
			waitingTasks.addFirst(task);
		} else {
			waitingTasks.addLast(task);
		}
		schedule();
	}

	private DownloadTask findTask(String url) {
		for (DownloadTask task : runningTasks) {
			if (task.url.equals(url)) {
				return task;
			}
		}
		for (DownloadTask task : waitingTasks) {
			if (task.url.equals(url)) {
				return task;
			}
		}
		return null;
	}

	// 有空闲时启动等待中的任务
	private synchronized void schedule() {
		while (runningTasks.size() < MAX_TASK && !waitingTasks.isEmpty()) {
			final DownloadTask task = waitingTasks.removeFirst();
			runningTasks.add(task);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					download(task);
				}
			}, "download");
			thread.start();
		}
	}

	// 任务结束，移出列表并返回当时的回调列表；已停止的任务返回 null
	private synchronized List<DownloadListener> finish(DownloadTask task) {
		if (task.stopped) {
			return null;
		}
		runningTasks.remove(task);
		schedule();
		return new ArrayList<DownloadListener>(task.listeners);
	}

	private synchronized List<DownloadListener> listenersOf(DownloadTask task) {
		return new ArrayList<DownloadListener>(task.listeners);
	}

	private void download(DownloadTask task) {
		File target = new File(task.localPath);
		// 每个任务用自己的临时文件，已停止的旧任务不会影响新任务
		File temp = new File(task.localPath + "." + System.nanoTime() + ".download");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		Exception error = null;
		try {
			File parent = target.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			conn = (HttpURLConnection) new URL(task.url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Accept-Encoding", "identity");
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new DownloadException(code);
			}
			long total = conn.getContentLength();
			if (total > 0) {
				postAllSize(task, total);
			}
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			long done = 0;
			long lastPercent = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				if (task.stopped) {
					break;
				}
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					long percent = done * 100 / total;
					if (percent != lastPercent) {
						lastPercent = percent;
						postDownloadedSize(task, done);
					}
				}
			}
			out.close();
			out = null;
			if (!task.stopped) {
				if (target.exists()) {
					target.delete();
				}
				if (!temp.renameTo(target)) {
					throw new IOException("can not save " + task.localPath);
				}
			}
		} catch (Exception e) {
			error = e;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
			if (temp.exists()) {
				temp.delete();
			}
		}
		List<DownloadListener> listeners = finish(task);
		if (listeners == null) {
			return;
		}
		if (error == null) {
			postSuccess(listeners, task);
		} else {
			error.printStackTrace();
			DownloadException exception = error instanceof DownloadException ? (DownloadException) error
					: new DownloadException(error);
			postFailed(listeners, task, exception);
		}
	}

	private void postAllSize(final DownloadTask task, final long total) {
		final List<DownloadListener> listeners = listenersOf(task);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (task.stopped) {
					return;
				}
				for (DownloadListener listener : listeners) {
					listener.setDownAllSize(total);
				}
			}
		});
	}

	private void postDownloadedSize(final DownloadTask task, final long size) {
		final List<DownloadListener> listeners = listenersOf(task);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (task.stopped) {
					return;
				}
				for (DownloadListener listener : listeners) {
					listener.setDownloadedSize(size);
				}
			}
		});
	}

	private void postSuccess(final List<DownloadListener> listeners, final DownloadTask task) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener listener : listeners) {
					listener.success(task.url, task.localPath);
				}
			}
		});
	}

	private void postFailed(final List<DownloadListener> listeners, final DownloadTask task,
			final Exception e) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener listener : listeners) {
					listener.failed(task.url, e);
				}
			}
		});
	}

	private void postFailed(final DownloadListener listener, final String url, final Exception e) {
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.failed(url, e);
			}
		});
	}

	private void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 一个下载任务
	 */
	private static class DownloadTask {
		final String url;
		final String localPath;
		final List<DownloadListener> listeners = new ArrayList<DownloadListener>();
		volatile boolean stopped;

		DownloadTask(String url, String localPath) {
			this.url = url;
			this.localPath = localPath;
		}
	}
}

package com.jh.common.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 上传服务：在后台线程中逐个执行 UpLoadService 队列中的上传任务
 * 队列空闲一段时间后服务自行停止，有新任务时由 UpLoadService 再启动
 */
public class UploadAndroidService extends Service {

	private static final String TAG = "UploadAndroidService";
	// 队列空闲多久后停止服务，单位秒
	private static final int IDLE_SECONDS = 60;

	private Thread worker;
	private volatile boolean stopped = false;
	private volatile int lastStartId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		synchronized (this) {
			if (worker == null || !worker.isAlive()) {
				worker = new Thread(new UploadWorker(), TAG);
				worker.start();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopped = true;
		synchronized (this) {
			if (worker != null) {
				worker.interrupt();
				worker = null;
			}
		}
		super.onDestroy();
	}

	/**
	 * 取出队列中的任务依次执行
	 */
	class UploadWorker implements Runnable {

		@Override
		public void run() {
			BlockingQueue<Runnable> queue = UpLoadService.getInstance().getTaskQueue();
			while (!stopped) {
				Runnable task;
				int startId = lastStartId;
				try {
					task = queue.poll(IDLE_SECONDS, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					return;
				}
				if (task != null) {
					try {
						task.run();
					} catch (RuntimeException e) {
						Log.e(TAG, "upload task failed", e);
					}
				} else if (stopSelfResult(startId)) {
					// 空闲且之后没有新的启动请求，停止服务
					return;
				}
			}
		}
	}
}

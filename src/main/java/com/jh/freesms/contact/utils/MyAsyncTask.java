package com.jh.freesms.contact.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 与 AsyncTask 用法相同的异步任务：doInBackground 在线程池中执行，
 * onPreExecute、onPostExecute 在主线程执行。
 * 任务之间并行执行，不会像 AsyncTask 那样排队等待前面的任务结束。
 */
public abstract class MyAsyncTask<Params, Progress, Result> {

	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private static Handler mainHandler;

	private boolean executed;

	protected abstract Result doInBackground(Params... params);

	/** 在主线程、后台任务开始前调用，子类覆盖时做准备工作 */
	protected void onPreExecute() {
	}

	/** 在主线程、后台任务结束后调用，子类覆盖时处理结果 */
	protected void onPostExecute(Result result) {
	}

	public final MyAsyncTask<Params, Progress, Result> execute(final Params... params) {
		synchronized (this) {
			if (executed) {
				throw new IllegalStateException("任务只能执行一次");
			}
			executed = true;
		}
		onPreExecute();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
		return this;
	}

	private static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}

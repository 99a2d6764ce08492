/*
 * Singleton that watches the call log and tells registered session listeners when it changes. The
 * content observer is registered when the listener count goes from zero to one and unregistered
 * when it returns to zero, and its callbacks run on the main thread.
 */
package com.jh.freesms.message.local.call;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;

import com.jh.freesms.message.local.SessionMessage;
import com.jh.freesms.message.local.sms.ISessionListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 监听整个电话库
 */
public class CallObserver {

	private static CallObserver instance = new CallObserver();
	private Context appContext;
	private List<ISessionListener> listeners = new LinkedList<ISessionListener>();
	private static final Uri uri = CallLog.Calls.CONTENT_URI;
	private ThreadObserver observer;

	{
		observer = new ThreadObserver();
	}

	public Context getAppContext() {
		return appContext;
	}

	public void setAppContext(Context appContext) {
		this.appContext = appContext;
	}

	/**
	 * Each call replaces the stored context with the application context, so getInstance must run
	 * before addListener can reach the content resolver.
	 */
	public static CallObserver getInstance(Context context) {
		instance.setAppContext(context.getApplicationContext());
		return instance;
	}

	public synchronized void addListener(ISessionListener listener) {
		listeners.add(listener);
		// Duplicates are stored separately, so adding one listener twice needs two removals before
		// the observer is unregistered.
		if (listeners.size() == 1) {
			appContext.getContentResolver().registerContentObserver(uri, false,
					observer);
		}
	}

	public synchronized void removeListener(ISessionListener Listener) {
		listeners.remove(Listener);
		if (listeners.size() == 0) {
			appContext.getContentResolver().unregisterContentObserver(observer);
		}
	}

	private Map<String, SessionMessage> getMessageMap() {
		return CallManager.getInstance(appContext).getLastCallInfo();
	}

	private class ThreadObserver extends ContentObserver {


		public ThreadObserver() {
			// A main-looper handler delivers onChange on the main thread.
			super(new Handler(Looper.getMainLooper()));
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Every listener gets the same call with no detail about what changed.
			for (ISessionListener listener : listeners) {
				listener.changeMass();
			}
		}
	}
}

package com.jh.freesms.message.local.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.jh.freesms.message.local.SessionMessage;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SMSSessionObserver {

	private List<ISessionListener> listeners = new LinkedList<ISessionListener>();
	private ThreadObserver observer = new ThreadObserver();
	private Executor executor = Executors.newSingleThreadExecutor();
	private Context appContext;
	private static SMSSessionObserver instance;
	private final static Uri uri = Uri.parse("content://mms-sms/threadID");

	/**
	 * Creates the shared instance lazily and, on every call, swaps in the application context of
	 * the context given.
	 */
	public static SMSSessionObserver getInstance(Context context){
		if(instance == null){
			instance = new SMSSessionObserver();
		}
		instance.setAppContext(context.getApplicationContext());
		return instance;
	}
	
	private SMSSessionObserver(){
	}
	
	
	/**
	 * Only the first listener registers the observer with the resolver; later ones just join the
	 * list.
	 */
	public synchronized void addListener(ISessionListener listener){
		if (listeners.size() == 0){
			listeners.add(listener);
			appContext.getContentResolver().registerContentObserver(uri, false, observer);
		} else {
			listeners.add(listener);
		}
	}
	
	/**
	 * Unregisters the observer once the list becomes empty.
	 */
	public synchronized void removeListener(ISessionListener listener){
		listeners.remove(listener);
		if(listeners.size() == 0){
			appContext.getContentResolver().unregisterContentObserver(observer);
		}
	}
	
	private Runnable getMessageMap = new Runnable() {
		
		@Override
		public void run() {
			// Copying under the lock lets listeners be added or removed while the loop below calls
			// out.
			List<ISessionListener> snapshot;
			synchronized (SMSSessionObserver.this) {
				snapshot = new LinkedList<ISessionListener>(listeners);
			}
			for(ISessionListener listener: snapshot){
				listener.changeMass();
			}
		}
	};

	private class ThreadObserver extends ContentObserver{

		public ThreadObserver() {
			super(new Handler(Looper.getMainLooper()));
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			executor.execute(getMessageMap);
			
		}
		
	}
	private Map<String, SessionMessage> getMessageMap(){
		Map<String, SessionMessage> messageMap = SMSManager.getInstance(appContext).getLastSMSInfo();
		return messageMap;
	}

	public Context getAppContext() {
		return appContext;
	}

	public void setAppContext(Context appContext) {
		this.appContext = appContext;
	}
	
}

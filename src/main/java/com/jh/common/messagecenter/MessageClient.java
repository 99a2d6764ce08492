/*
 * Keeps one shared client that links app-side message handlers to a message-center service.
 * Registering a handler sends a registration intent to the service. It also wraps the handler in a
 * local broadcast receiver filtered by this app's MIME type, which passes each incoming packet to
 * MessageHandleCenter. The first registration starts a three-minute repeating alarm broadcast and
 * a confirm receiver. On each tick the registration is sent again if no confirmation naming this
 * app arrived in the last six minutes. Removing the last handler, or calling stopMessage, cancels
 * the alarm and unregisters both receivers.
 */
package com.jh.common.messagecenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageClient {
	
	public static final String TAG = "MessageClient";
	
	private static MessageClient instance;
	
	/**
	 * Maps each handler to the receiver that wraps it, so a handler gets at most one receiver and
	 * that receiver can be unregistered later. When the map becomes empty in unregeditHandler, the
	 * timer stops.
	 */
	private Map<IMessageHandler, BroadcastReceiver> handlerMap = new ConcurrentHashMap<IMessageHandler, BroadcastReceiver>(1);
	
	private static final String START_SERVICE = "com.jh.startmessage";

	LocalBroadcastManager mLocalBroadcastManager;

	ArrayList<RegeditMessageInfo> tempRegeditMessageList;

	/**
	 * 定时器
	 */
	private PendingIntent loopIntent;

	/**
	 * 是否启动了
	 */
	private boolean hasStart = false;

	// 注册消息
	private RegeditMessageInfo regeditMessageInfo;

	// 定时器接收
	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			LogUtil.println("timeReceiver");

			// 360000 ms is six minutes, twice the 180000 ms alarm period. Registration is
			// therefore re-sent only after about two ticks pass without a confirmation. Because
			// confirmTime starts at 0, the first tick always re-sends.
			if (System.currentTimeMillis() - confirmTime > 360000L) {
				startService(context);
			}
		}

	};

	private long confirmTime = 0;

	// 服务确认接收
	private BroadcastReceiver confirmReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			LogUtil.println("confirmReceiver");
			String appInfo = intent.getStringExtra("APPINFO");
			// Only a confirmation whose APPINFO contains this app's id followed by a comma
			// refreshes confirmTime. A missing extra is ignored.
			if (appInfo != null && appInfo.contains(AppSystem.getInstance().getAppId() + ",")) {
				confirmTime = System.currentTimeMillis();
			}
		}

	};

	private MessageClient() {

	}

	public static synchronized MessageClient getInstance() {
		if (instance == null) {
			instance = new MessageClient();

		}
		return instance;
	}
	
	private void initPendingIntent(Context context){
		
		if(loopIntent == null) {
			Intent intetn = new Intent();
			intetn.setAction(START_SERVICE);
			// The fixed request code 1001 with FLAG_UPDATE_CURRENT yields the same PendingIntent
			// each time, so stopTimer's cancel targets the alarm that setRepeating scheduled.
			loopIntent = PendingIntent.getBroadcast(context, 1001, intetn, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
	}

	private synchronized void startTimer(Context context) {
		// The hasStart check stops repeat calls from registering the time and confirm receivers a
		// second time.
		if (!hasStart) {

			IntentFilter filter = new IntentFilter();
			filter.addAction(START_SERVICE);
			context.registerReceiver(timeReceiver, filter);

			long fristIime = SystemClock.elapsedRealtime();
			// AlarmManager重复调度，每三分钟发送一次广播
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			initPendingIntent(context);

			// The first broadcast is due at once, then one follows every 180000 ms (three
			// minutes), each handled by timeReceiver.
			am.setRepeating(AlarmManager.RTC, fristIime, 180000L, loopIntent);
			IntentFilter confirmfilter = new IntentFilter();
			confirmfilter.addAction("com.jh.contact.action.service.confirm");
			context.registerReceiver(confirmReceiver, confirmfilter);

		}
		hasStart = true;
	}

	private void stopTimer(Context context) {

		if (!hasStart) {
			return;
		}
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(loopIntent);
		context.unregisterReceiver(timeReceiver);
		context.unregisterReceiver(confirmReceiver);
		hasStart = false;
	}

	public boolean hasHandler(IMessageHandler handler) {
		return handlerMap.containsKey(handler);
	}

	public void regeditHandler(final Context context, final IMessageHandler handler) {

		IntentFilter filter = new IntentFilter();
		filter.addAction(IMessageHandler.MSG_BUSI_RECEIVER);
		try {
			// Only broadcasts typed vnd/app_<appId> reach this handler's receiver. If the type is
			// malformed, the error is logged and the filter keeps only its action.
			filter.addDataType("vnd/app_" + AppSystem.getInstance().getAppId());
		} catch (IntentFilter.MalformedMimeTypeException e) {
			Log.d(TAG, e.getMessage());
		}

		RegeditMessageInfo regeditMessageInfo = setMessageInfo(context, AppSystem.getInstance().getAppId());
		// Registration is sent on every call, even for a handler already present. The stored info
		// and intent are later reused by the timer's startService.
		msgServiceHandle(context, 0, regeditMessageInfo);
		this.regeditMessageInfo = regeditMessageInfo;

		// A duplicate handler returns here, after the registration has been re-sent but before a
		// second receiver is created.
		if (hasHandler(handler)) {
			return;
		}
		BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				Log.i("message", "onReceive==" + handlerMap.size());
				
				MessagePacket msg = (MessagePacket) intent
						.getSerializableExtra(IMessageHandler.MESSAGE);
				
				if (msg != null) {
					
					MessageHandleCenter.getInstance().handleMessage(msg,
							handler);
				}

			}

		};
		handlerMap.put(handler, receiver);
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

		// The application context is used so that stopTimer, which unregisters through the
		// application context, matches the same registrations.
		startTimer(context.getApplicationContext());

	}

	public void stopMessage(Context context) {
		Iterator<BroadcastReceiver> itaretor = handlerMap.values().iterator();
		try {
			while (itaretor.hasNext()) {
				BroadcastReceiver receiver = itaretor.next();
				LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
			}
			handlerMap.clear();
		} catch (IllegalArgumentException e) {

		}

		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(loopIntent);
		stopTimer(context.getApplicationContext());
	}

	public void unregeditHandler(Context context, IMessageHandler handler) {

		RegeditMessageInfo regeditMessageInfo = setMessageInfo(context, AppSystem
				.getInstance().getAppId());
		// Cancellation is sent to the service before the handler is looked up, so it goes out even
		// for an unknown handler.
		msgServiceHandle(context, 1, regeditMessageInfo);
		BroadcastReceiver receiver = handlerMap.remove(handler);
		if (receiver != null) {
			try {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {

				e.printStackTrace();
			}
		}

		if (handlerMap.isEmpty()) {
			stopTimer(context.getApplicationContext());
		}
	}

	private String getUserId() {

		String jhId = null;
		// Returns null when ContextDTO has not been initialised.
		if (ContextDTO.contextInit()) {
			jhId = ContextDTO.getUserId();
		}
		return jhId;

	}

	/**
	 * 设置注册消息对象
	 * 
	 * @param context
	 * @param appId
	 * @return
	 */
	private RegeditMessageInfo setMessageInfo(Context context, String appId) {
		RegeditMessageInfo msgInfo = new RegeditMessageInfo();
		msgInfo.setAppId(appId);
		msgInfo.setPacketName(AppSystem.getInstance().getPackageName());
		msgInfo.setUserId(getUserId());
		Log.i("appId", "" + appId);
		Log.i("userId", "" + msgInfo.getUserId());
		return msgInfo;
	}

	Intent regeditIntent;

	private void startService(Context context) {

		// The user id is refreshed on each resend. This needs regeditIntent and
		// regeditMessageInfo, which are first set by regeditHandler.
		regeditMessageInfo.setUserId(getUserId());
		regeditIntent.putExtra("msg_obj", regeditMessageInfo);
		context.startService(regeditIntent);

	}

	/**
	 * 注册、取消注册服务
	 * 
	 * @param context
	 * @param flg
	 *            0 注册，1 ,取消注册
	 * @param regeditMessageInfo
	 */
	private void msgServiceHandle(Context context, int flg, RegeditMessageInfo regeditMessageInfo) {
		// setPackage limits the service intent to this app's own package.
		Intent intent = new Intent("com.jh.contact.messagecenter.ACTION_MESSAGECENTER").setPackage(context.getPackageName());
		String msgType;
		if (flg == 0) {
			msgType = IMessageHandler.MSG_REG_RECEIVER;
			// Only the registration intent is kept, because startService re-sends it on timer
			// ticks.
			regeditIntent = intent;
		} else {
			msgType = IMessageHandler.MSG_CANCEL_RECEIVER;
		}
		intent.putExtra("msg_type", msgType);
		intent.putExtra("msg_obj", regeditMessageInfo);
		context.startService(intent);
	}

}

package com.jh.freesms.message.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;

import com.jh.freesms.message.controller.SMSSender;
import com.jh.freesms.message.db.SysMsgDbHelper;
import com.jh.freesms.message.service.FreeMessageService;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.Constants;
import com.jh.freesms.message.utils.MsgSmsThreadPool;

/**
 * 发送广播的接收者：
 * 个信的发送（SEND_MESSAGE、QUNFA_GEXIN）交给 FreeMessageService，服务处理完前保持唤醒；
 * 系统短信队列的发送（com.android.mms.transaction.SEND_MESSAGE）逐条发出 content://sms/queued 中的短信
 */
public class SmsReceiver extends BroadcastReceiver {

	private static final String TAG = "SmsReceiver";

	/** 发送系统短信队列 */
	public static final String ACTION_SEND_QUEUED_SMS = "com.android.mms.transaction.SEND_MESSAGE";

	private static final Uri ALL_SMS_URI = Uri.parse(SysMsgDbHelper.SYS_SMS_ALL_URI);
	private static final Uri QUEUED_SMS_URI = Uri.parse(SysMsgDbHelper.SYS_SMS_QUEUED_URI);

	private static final Object startingServiceSync = new Object();
	// 启动服务到服务处理完之间的唤醒锁
	private static PowerManager.WakeLock startingService;

	private static final Object queueSync = new Object();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppLog.d(TAG, "action=" + action);
		if (FreeMessageService.ACTION_SEND_MESSAGE.equals(action)
				|| FreeMessageService.ACTION_SEND_QUNFAGEXIN.equals(action)) {
			Intent serviceIntent = new Intent(intent);
			serviceIntent.setClass(context, FreeMessageService.class);
			beginStartingService(context, serviceIntent);
		} else if (ACTION_SEND_QUEUED_SMS.equals(action)) {
			sendQueuedMessages(context.getApplicationContext());
		}
	}

	/**
	 * 持有唤醒锁启动服务，服务处理完后调用 finishStartingService
	 */
	public static void beginStartingService(Context context, Intent intent) {
		synchronized (startingServiceSync) {
			if (startingService == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				startingService = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + ".StartingService");
				startingService.setReferenceCounted(false);
			}
			startingService.acquire();
			if (context.startService(intent) == null) {
				AppLog.e(TAG, "can not start service " + intent.getComponent());
				startingService.release();
			}
		}
	}

	/**
	 * 服务处理完一次启动：这是最后一次启动时停止服务并释放唤醒锁
	 */
	public static void finishStartingService(Service service, int startId) {
		synchronized (startingServiceSync) {
			if (service.stopSelfResult(startId) && startingService != null && startingService.isHeld()) {
				startingService.release();
			}
		}
	}

	// 在后台逐条发出队列中的短信，发出的移到已发送，失败的移到发送失败
	private void sendQueuedMessages(final Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + ".SendQueued");
		wakeLock.acquire();
		MsgSmsThreadPool.getSendSmsThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (queueSync) {
						sendQueued(context);
					}
				} finally {
					wakeLock.release();
				}
			}
		});
	}

	private static void sendQueued(Context context) {
		Cursor cursor = context.getContentResolver().query(QUEUED_SMS_URI,
				new String[] { Constants.SMS_DB_ID, Constants.SMS_DB_ADDRESS, Constants.SMS_DB_BODY }, null, null,
				Constants.SMS_DB_DATE + " ASC");
		if (cursor == null) {
			return;
		}
		SysMsgDbHelper helper = SysMsgDbHelper.getInstance(context);
		try {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				String address = cursor.getString(1);
				String body = cursor.getString(2);
				int folder = Constants.SMS_DB_TYPE_SENT;
				try {
					SMSSender.sendSMS(context, address, body);
				} catch (RuntimeException e) {
					AppLog.e(TAG, "send sms to " + address + " failed: " + e);
					folder = Constants.SMS_DB_TYPE_FAILED;
				}
				helper.moveMessageToFolder(context, ContentUris.withAppendedId(ALL_SMS_URI, id), folder);
			}
		} finally {
			cursor.close();
		}
	}
}

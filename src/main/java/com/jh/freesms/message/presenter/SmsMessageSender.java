/*
 * Queues outgoing SMS into the system SMS provider and triggers sending: the sendMessage overloads
 * resolve a conversation thread ID from the recipients, then sendMessageThread writes one queued
 * row per address on a pool thread, looks the thread ID up again, posts it to a handler and
 * broadcasts a send intent to SmsReceiver. The handler passes the addresses and thread ID to the
 * insert listener held by SessionManager. createUImHandler must run, on a thread with a Looper,
 * before any send's background task reaches the handler. One process-wide instance keeps the
 * Context it was first created with.
 */
package com.jh.freesms.message.presenter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.message.db.SysMsgDbHelper;
import com.jh.freesms.message.framework.SessionManager;
import com.jh.freesms.message.listener.OnInsertMessageListener;
import com.jh.freesms.message.receiver.SmsReceiver;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.MsgSmsThreadPool;

import java.util.ArrayList;
import java.util.List;

public class SmsMessageSender {
	private static final String TAG = SmsMessageSender.class.getSimpleName();
	private static final boolean DEFAULT_DELIVERY_REPORT_MODE = false;
	private final static String ADDRES_LIST_STR = "addresList";
	private static SmsMessageSender mSmsMessageSender = null;
	private Context mContext = null;
	private static final Uri THREAD_ID_CONTENT_URI = Uri
			.parse("content://mms-sms/threadID");

	private static final String[] ID_PROJECTION = { BaseColumns._ID };

	private SmsMessageSender(Context context) {
		mContext = context;
	}

	/**
	 * Not synchronized; once an instance exists, later context arguments are ignored.
	 */
	public static SmsMessageSender getInstance(Context context) {
		if (mSmsMessageSender == null) {
			mSmsMessageSender = new SmsMessageSender(context);
		}
		return mSmsMessageSender;
	}

	/**
	 * Static, so one handler serves every send; stays null until createUImHandler runs.
	 */
	private static Handler mHandler = null;

	public void createUImHandler() {
		// new Handler() binds to the calling thread's Looper, so this must run on the thread meant
		// to receive insert callbacks, normally the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 1 is the only message posted, from sendMessageThread; a missing threadId
				// reads as -1.
				if (msg.what == 1) {
					OnInsertMessageListener onInsertMessageListener = SessionManager
							.getInstance().getOnInsertMessageListener();
					Bundle b = msg.getData();
					ArrayList<String> addresList = b
							.getStringArrayList(ADDRES_LIST_STR);
					long threadId = b.getLong("threadId", -1);
					if (onInsertMessageListener != null) {
						onInsertMessageListener.OnInsertEnd(addresList,
								threadId);
					}
				}
			}
		};
	}

	/**
	 * Throws on a date below 1 or a null address or body; otherwise returns true at once, before
	 * any row is written, since the work runs on the send thread pool.
	 */
	private synchronized boolean sendMessageThread(final String[] address,
			final String body, final long date, final long threadId,
			final int protcal) {
		if (date < 1 || address == null || body == null) {
			AppLog.e(TAG, "Null message body or dest.");
			throw new RuntimeException();
		}

		// Delivery reports follow the user preference and default to off.
		final boolean requestDeliveryReport = PreferenceManager
				.getDefaultSharedPreferences(mContext).getBoolean(
						"pref_key_sms_delivery_reports",
						DEFAULT_DELIVERY_REPORT_MODE);

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				ArrayList<String> addresList = new ArrayList<String>();

				// One queued row per address, all sharing body, date, the passed-in threadId and
				// protcal.
				for (int i = 0; i < address.length; i++) {
					String dest = address[i];
					addresList.add(dest);

					Uri newUri = SysMsgDbHelper.getInstance(mContext)
							.addMessageToQueuedUri(Uri.parse("content://sms/queued"),
							dest, body, null, date, true, requestDeliveryReport,
							threadId, protcal);
					AppLog.d(TAG,"date=" + date + "   newUri=" + newUri.toString());
				}
				// This local shadows the threadId parameter: it is looked up again for the queued
				// addresses and used only in the handler message.
				long threadId = getOrCreateThreadId(
						FreeSMSApplication.getInstance(), addresList);
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putStringArrayList(ADDRES_LIST_STR, addresList);
				b.putLong("threadId", threadId);
				msg.what = 1;
				msg.setData(b);
				mHandler.sendMessage(msg);
				// Explicit broadcast to SmsReceiver with the SEND_MESSAGE action, sent after the
				// rows are queued and the handler message is posted.
				mContext.sendBroadcast(new Intent(
						"com.android.mms.transaction.SEND_MESSAGE", null,
						mContext, SmsReceiver.class));
			}
		};

		MsgSmsThreadPool.getSendSmsThreadPool().execute(runnable);

		return true;
	}

	/**
	 * Sends a non-multipart sms message
	 * 
	 * @param address
	 *            the destination address
	 * @param body
	 *            the message body
	 * @param date
	 *            the date for the messages (for ordering)
	 */
	public boolean sendMessage(String address, String body, long date,
			int protcal) {
		List<String> addresso = new ArrayList<String>();
		addresso.add(address);
		// Wraps the single address in an array and delegates to the array overload.
		String str[] = new String[] { address };
		return sendMessage(str, body, date, protcal);
	}

	/**
	 * Sends a non-multipart sms message
	 * 
	 * @param address
	 *            the destination addresses
	 * @param body
	 *            the message body
	 * @param date
	 *            the date for the messages (for ordering)
	 */
	public boolean sendMessage(String[] address, String body, long date,
			int protcal) {
		// Resolves one thread ID for the whole group before anything is queued; an empty lookup
		// result throws from getThreadId.
		List<String> dests = new ArrayList<String>();
		for (int i = 0; i < address.length; i++) {
			String str = address[i];
			dests.add(str);
		}
		long threadId = getOrCreateThreadId(mContext, dests);

		boolean sendOK = sendMessageThread(address, body, date, threadId,
				protcal);

		return sendOK;
	}

	/**
	 * Sends a non-multipart sms message to each address with its own body
	 * 
	 * @param address
	 *            the destination addresses
	 * @param bodys
	 *            the message bodies
	 * @param date
	 *            the date for the messages (for ordering)
	 */
	public boolean sendMessage(String[] address, String[] bodys, long date,
			int protcal) {
		List<String> dests = new ArrayList<String>();
		for (int i = 0; i < address.length; i++) {
			String str = address[i];
			dests.add(str);
		}
		long threadId = getOrCreateThreadId(mContext, dests);
		// Each address gets its own sendMessageThread call and background task with bodys[i], so
		// bodys must be at least as long as address; the return is true regardless.
		for (int i = 0; i < address.length; i++) {
			String phone = address[i];
			sendMessageThread(new String[] { phone }, bodys[i], date, threadId,
					protcal);
		}
		return true;
	}

	/**
	 * Returns the thread ID that is associated with the given recipient.
	 */
	public static synchronized long getOrCreateThreadId(Context context,
			String recipient) {
		// Builds the threadID query with a single recipient parameter.
		Uri.Builder uriBuilder = THREAD_ID_CONTENT_URI.buildUpon();
		
		try {
			uriBuilder.appendQueryParameter("recipient", recipient);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return getThreadId(context, uriBuilder);
	}
	
	private static long getThreadId(Context context, Uri.Builder uriBuilder) {
		// Returns the _ID of the first row; a null cursor or an empty result ends in
		// IllegalArgumentException, so callers never get -1 from here.
		Uri uri = uriBuilder.build();

		long threadId = -1;
		Cursor cursor = context.getContentResolver().query(uri,
				ID_PROJECTION, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					threadId = cursor.getLong(0);
					AppLog.d(TAG, "ThreadId=" + threadId);
					return threadId;
				}
			} finally {
				// Runs on both the return path and the no-row path, so the cursor is always
				// closed.
				cursor.close();
			}
		}
		throw new IllegalArgumentException(
				"Unable to find or allocate a thread ID.");
	}

	/**
	 * 根据号码拿到对应的threadId（会话ide）
	 */
	public static synchronized long getOrCreateThreadId(Context context,List<String> recipients) {
		Uri.Builder uriBuilder = THREAD_ID_CONTENT_URI.buildUpon();
		long threadId = -1;
		try {
			// One recipient parameter per non-empty address, e.g. ["123", "", "456"] gives
			// ?recipient=123&recipient=456; if every address is empty the query carries no
			// recipient.
			for (String recipient : recipients) {
				if (!TextUtils.isEmpty(recipient))
					uriBuilder.appendQueryParameter("recipient", recipient);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		threadId =  getThreadId(context,uriBuilder);
		return threadId;
	}
}

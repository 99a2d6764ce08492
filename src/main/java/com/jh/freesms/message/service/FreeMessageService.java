/*
 * Sends outgoing messages for a thread to a remote HTTP endpoint from a background service, and
 * reports each outcome to the session's send listener. onStartCommand queues each start intent
 * onto a background HandlerThread, where ServiceHandler picks a path: messages carried in the
 * intent go through handleSendMessage2 and sendMessage2, queued rows read from the SMS provider go
 * through sendFirstQueuedMessage and sendMessage, and the group action goes through
 * handleSendGexinMessage. Each send path serializes one MessageInfoDTO to JSON and posts it up to
 * three times. It then either records success or stores or moves the rows with folder value 5.
 * Results travel as android.os.Message objects to mProgressHandler, which calls the
 * OnSendSmsListener on the thread that created the service.
 */
package com.jh.freesms.message.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.message.db.SysMsgDbHelper;
import com.jh.freesms.message.dto.DictionaryMap;
import com.jh.freesms.message.dto.KeyValuePair;
import com.jh.freesms.message.dto.MessageContentTypeEnum;
import com.jh.freesms.message.dto.MessageContentTypeEnumSerializer;
import com.jh.freesms.message.dto.MessageInfoDTO;
import com.jh.freesms.message.dto.MessageInfoDTOSerializer;
import com.jh.freesms.message.dto.MessageListCache;
import com.jh.freesms.message.dto.MessageTypeEnum;
import com.jh.freesms.message.dto.MessageTypeEnumSerializer;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.framework.MessageDTO;
import com.jh.freesms.message.framework.SessionManager;
import com.jh.freesms.message.listener.OnSendSmsListener;
import com.jh.freesms.message.net.HttpClientHelper;
import com.jh.freesms.message.presenter.MsgLoginPresenter;
import com.jh.freesms.message.receiver.SmsReceiver;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.MsgSmsThreadPool;
import com.jh.freesms.message.utils.NetWorkUtils;
import com.jh.freesms.message.utils.NumberUtil;
import com.jh.util.GsonUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FreeMessageService extends Service {
	/**
	 * Server replies are compared as whole strings: only an exact "100" counts as success, and
	 * "102" on the last attempt turns the failure flag into 2.
	 */
	private static final String SEND_MSG_SUCCESS_FLAG = "100";
	private static final String SEND_MSG_NO_GOLD_FLAG = "102";

	/**
	 * Base provider URI; row ids are appended to it with ContentUris to move single messages
	 * between folders.
	 */
	public static final Uri ALL_SMS_URI = Uri.parse("content://sms");
	/**
	 * Queried by sendFirstQueuedMessage together with a thread_id and date filter.
	 */
	public static final Uri QUEUED_SMS_URI = Uri.parse("content://sms/queued");

	private static final String TAG = "FreeMessageService";
	/**
	 * Handled by ServiceHandler: with a list_Message extra it sends the carried messages, and
	 * without one it reads queued rows for the thread_id and date extras.
	 */
	public static final String ACTION_SEND_MESSAGE = "com.android.freesms.SEND_MESSAGE";
	/**
	 * Failure value put in arg1 of progress messages; the listener receives it as the flag when
	 * the network is down or all three attempts fail without the 102 reply.
	 */
	private static final int DEFULT_INTENT_VALUE = -1;

	/**
	 * Intent action whose MessageDTO extra is sent through handleSendGexinMessage.
	 */
	public static final String ACTION_SEND_QUNFAGEXIN = "com.android.freesms.QUNFA_GEXIN";

	private final int kilo = 1024;

	/**
	 * Looper of the background HandlerThread made in onCreate; ServiceHandler runs every start
	 * intent on it, one after another.
	 */
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;
	private final String utf8 = "utf-8";
	private InetSocketAddress isa = null;

	private String message = "";
	/**
	 * Returned from onBind, so clients in the same process can reach this instance through
	 * LocalBinder.getService.
	 */
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Created in onCreate without a looper argument, so it is bound to the thread running
	 * onCreate, and listener callbacks do not run on the send thread.
	 */
	private Handler mProgressHandler;

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("----- onBind---------");
		return mBinder;
	}

	public class LocalBinder extends Binder {
		public FreeMessageService getService() {
			return FreeMessageService.this;
		}
	}

	@Override
	public void onCreate() {
		System.out.println("----- onCreate---------");
		super.onCreate();
		HandlerThread thread = new HandlerThread(TAG,
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		// Only what == 0 is handled, and obtainMessage() leaves what at 0, so every message posted
		// by this class reaches the listener. arg1 is the flag (1 success, 2 after the 102 reply,
		// -1 other failure), arg2 the protocol, obj the address list and the bundle entry "body"
		// the text.
		mProgressHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				List<String> numbers = (List<String>) msg.obj;
				int flag = msg.arg1;
				int protocol = msg.arg2;
				int wt = msg.what;
				String body = msg.getData().getString("body");
				if (wt == 0) {
					OnSendSmsListener listener = SessionManager.getInstance()
							.getOnSendSmsListener();
					if (listener != null) {
						// Only success messages set arg2, so a failed protocol-32 send arrives
						// with arg2 0 and goes to onSendSmsResult; a successful protocol-32 send
						// calls onSendTimingSmsResult with the body and flag 1.
						if (protocol == 32) {
							listener.onSendTimingSmsResult(
									numbers.toArray(new String[numbers.size()]),
									body, flag);
						} else {
							// Both overloads are called, the first without the body and the second
							// with it.
							listener.onSendSmsResult(
									numbers.toArray(new String[numbers.size()]),
									flag);
							listener.onSendSmsResult(
									numbers.toArray(new String[numbers.size()]),
									body, flag);
						}
						AppLog.d(TAG, "listener.onSendSmsResult() is ok");
					} else {
						AppLog.e(TAG,
								"OnSendSmsListener is null: numbers=" + numbers);
					}
				}
			}
		};
	}

	/**
	 * Sends messages carried in the start intent; the first message supplies body and protocol for
	 * every recipient, so the list must hold at least one element.
	 */
	private void handleSendMessage2(final long threadId, final long date,
			final ArrayList<Message> messageList) {

		List<String> addresss = new ArrayList<String>();
		for (int i = 0; i < messageList.size(); i++) {
			Message msg = messageList.get(i);
			addresss.add(msg.getAddress());
		}

		// Offline, nothing is sent: the failure flag is posted at once, while a pool task later
		// writes each message to the provider with folder value 5.
		if (NetWorkUtils.checkNetworkAvailable()) {
			try {
				sendMessage2(getApplicationContext(), addresss, messageList.get(0).getBody(),
						date, threadId, messageList.get(0).getProtocol(), null,
						messageList);
			} catch (RuntimeException e) {
				AppLog.e(TAG,
						"sendFirstQueuedMessage: failed to send message , caught= "
								+ e.toString());
			}

		} else {
			AppLog.e(TAG, "the net is bad /");
			android.os.Message message = mProgressHandler.obtainMessage();
			message.arg1 = DEFULT_INTENT_VALUE;

			// The pool task waits about one second, drops the thread's cached entry for this date,
			// then inserts one row per message, all with the intent's date and thread id.
			MsgSmsThreadPool.getSendMsgThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MessageListCache.getInstance().removeMessageFromCacheById(
							"" + threadId, date);
					for (int i = 0; i < messageList.size(); i++) {
						SysMsgDbHelper
								.getInstance(FreeSMSApplication.getInstance())
								.addMessageToQueuedUri2(
										Uri.parse("content://sms/"),
										messageList.get(i).getAddress(),
										messageList.get(i).getBody(), date,
										true,
										5,
										threadId,
										messageList.get(i).getProtocol());
					}
				}

			});
			AppLog.d(TAG, "存库操作3");

			Bundle bundle = new Bundle();
			bundle.putString("body", messageList.get(0).getBody());
			message.setData(bundle);
			message.obj = addresss;
			mProgressHandler.sendMessage(message);
		}
	}

	/**
	 * Path used when the send intent has no message list; the messages must already be queued in
	 * the provider under this thread and date.
	 */
	private void handleSendMessage(final long threadId, final long date) {
		sendFirstQueuedMessage(threadId, date);
	}

	/**
	 * 发送群发个信
	 * 
	 * @param intent
	 */
	private void handleSendGexinMessage(Intent intent) {
		// Only a MessageDTO extra starts a send; instanceof also rejects null, so a missing extra
		// does nothing. The optional list_Message extra is passed on for timing codes and storing
		// results.
		Serializable serializable = intent.getSerializableExtra("MessageDTO");
		ArrayList<Message> messageList = (ArrayList<Message>) intent
				.getSerializableExtra("list_Message");
		if (serializable != null && serializable instanceof MessageDTO) {
			MessageDTO dto = (MessageDTO) serializable;
			DictionaryMap<String, List<KeyValuePair<String, String>>> list = dto
					.getPlaceholderList();

			// The DTO's address array becomes the recipient list and its placeholder map is
			// attached to the request.
			sendMessage2(this, Arrays.asList(dto.getAddress()), dto.getBody(),
					dto.getDate(), dto.getThreadId(), dto.getProtocol(), list,
					messageList);
		}
	}

	/**
	 * Reads all queued rows for the thread and date, ordered by date. Addresses and ids come from
	 * every row, but body, date and protocol come from the last row read, so rows in one batch are
	 * expected to share them.
	 */
	private synchronized void sendFirstQueuedMessage(final long theThreadId,
			final long theDate) {
		String denghao = " = '";

		// Values are quoted into the selection string; with threadId 7 and date 1000 the filter
		// reads thread_id = '7' AND date = '1000'.
		String where = " thread_id" + denghao + theThreadId + "'" + " AND date"
				+ denghao + theDate + "' ";
		AppLog.d(TAG, "where=" + where);
		Cursor c = getContentResolver().query(QUEUED_SMS_URI, null, where,
				null, " date ASC");
		List<String> addresss = new ArrayList<String>();
		List<Long> ids = new ArrayList<Long>();
		if (c != null) {
			try {
				if (c.getCount() >= 1) {
					String msgText = null;
					// Defaults apply only if no row is read; protocol is stored as text and parsed
					// with Integer.parseInt, so a non-numeric value throws out of the loop before
					// anything is sent.
					int protocal = 21;
					long date = System.currentTimeMillis();
					while (c.moveToNext()) {
						msgText = c.getString(c.getColumnIndex("body"));
						String address = c.getString(c
								.getColumnIndex("address"));
						date = c.getLong(c.getColumnIndex("date"));
						protocal = Integer.parseInt(c.getString(c
								.getColumnIndex("protocol")));
						int msgId = c.getInt(c.getColumnIndex("_id"));
						// Addresses are normalized by NumberUtil.getRealNumber before they go into
						// the request and the result message.
						addresss.add(NumberUtil.getRealNumber(address));
						ids.add((long) msgId);
						AppLog.d(TAG, "address=" + address);
					}
					// Online, rows are marked as outbox before sending; offline, every row is
					// moved to folder value 5 and the failure flag is posted with the last body.
					if (NetWorkUtils.checkNetworkAvailable()) {
						if (ids != null) {
							SysMsgDbHelper.getInstance(getApplicationContext())
									.addMessageToOutBoxUri(ids);
						}
						try {
							AppLog.d(TAG, "protocal=" + protocal + " date="
									+ date + " address=" + addresss.get(0));
							// RuntimeExceptions are logged here; other exceptions are caught
							// inside sendMessage.
							sendMessage(getApplicationContext(), addresss, msgText, date,
									theThreadId, ids, protocal, null);
						} catch (RuntimeException e) {
							AppLog.e(TAG,
									"sendFirstQueuedMessage: failed to send message , caught ");
						}

					} else {
						AppLog.e(TAG, "the net is bad /");
						android.os.Message message = mProgressHandler.obtainMessage();
						message.arg1 = DEFULT_INTENT_VALUE;
						if (ids != null) {
							for (long id : ids) {
								SysMsgDbHelper.getInstance(
										getApplicationContext()).moveMessageToFolder(
										this,
										ContentUris
												.withAppendedId(ALL_SMS_URI, id),
										5);
							}
						}
						Bundle bundle = new Bundle();
						bundle.putString("body", msgText);
						message.setData(bundle);
						message.obj = addresss;
						mProgressHandler.sendMessage(message);
					}

				}
			} finally {
				// Closed in finally so the cursor is released even when parsing or sending throws.
				c.close();
			}
		}
	}

	/**
	 * Builds one request for all recipients and posts it up to three times. On success it updates
	 * rows through operateSendSuccessData; otherwise it moves each id to folder value 5 and posts
	 * the failure flag.
	 */
	private synchronized void sendMessage(Context context,
			List<String> addresss, String body, long date, long theThreadId,
			List<Long> ids, int protocal,
			DictionaryMap<String, List<KeyValuePair<String, String>>> list) {
		MessageInfoDTOSerializer req = new MessageInfoDTOSerializer();
		MessageInfoDTO infoDTO = new MessageInfoDTO();
		infoDTO.setContent(body);
		infoDTO.setToUsers(addresss);
		// Protocols 21 to 29 go as MessageType Message and everything else as SMS. In the first
		// range only 21, 22, 23, 24, 26 and 27 set a content type; 25, 28 and 29 leave it unset.
		if (protocal > 20 && protocal < 30) {
			infoDTO.setMessageType(MessageTypeEnum.Message);
			if (protocal == 21 || protocal == 27 || protocal == 26) {
				infoDTO.setContentType(MessageContentTypeEnum.Text);
			} else if (protocal == 23) {
				infoDTO.setContentType(MessageContentTypeEnum.Picture);
			} else if (protocal == 24) {
				infoDTO.setContentType(MessageContentTypeEnum.Audio);
			} else if (protocal == 22) {
				infoDTO.setContentType(MessageContentTypeEnum.BusinessCard);
			}
			AppLog.d(TAG, "底层以消息方式发送 protocal=" + protocal);
		} else {
			infoDTO.setMessageType(MessageTypeEnum.SMS);
			if (protocal == 32) {
				infoDTO.setContentType(MessageContentTypeEnum.Text);
				// Protocol 32 adds one timing code per row id, computed by
				// NumberUtil.getMessageCode from a Message that has only its id set; ids must not
				// be null here.
				List<String> lists = new ArrayList<String>();
				for (long idid : ids) {
					Message msg = new Message();
					msg.setId(idid);
					lists.add(NumberUtil.getMessageCode(msg));
				}
				infoDTO.setTimingCode(lists);
			} else if (protocal == 33) {
				infoDTO.setContentType(MessageContentTypeEnum.Picture);
			} else if (protocal == 34) {
				infoDTO.setContentType(MessageContentTypeEnum.Audio);
			} else if (protocal == 35) {
				infoDTO.setContentType(MessageContentTypeEnum.BusinessCard);
			} else {
				infoDTO.setContentType(MessageContentTypeEnum.Text);
			}
			AppLog.d(TAG, "底层以个信方式发送 protocal:" + protocal);
		}

		if (list != null) {
			infoDTO.setPlaceholderList(list);
		}
		// Unlike sendMessage2, the timing date is set for every protocol, not only 32.
		Date date2 = new Date();
		date2.setTime(date);
		infoDTO.setTiming(date2);

		List<MessageInfoDTO> sendList = new ArrayList<MessageInfoDTO>();
		sendList.add(infoDTO);

		// Passed to GsonUtil.format so these serializers are used for the two enum types in the
		// JSON.
		HashMap<Type, Object> map = new HashMap<Type, Object>();
		map.put(MessageTypeEnum.class, new MessageTypeEnumSerializer());
		map.put(MessageContentTypeEnum.class,
				new MessageContentTypeEnumSerializer());
		try {
			req.setUserId(MsgLoginPresenter.getUserId());
			req.setMs(sendList);
			String allJson = GsonUtil.format(req, map);
			AppLog.d("HttpClientHelper", "allJson=" + allJson);
			// Outbox marking happens before the first request, so rows are in that state while the
			// requests are in flight.
			if (ids != null) {
				SysMsgDbHelper.getInstance(getApplicationContext())
						.addMessageToOutBoxUri(ids);
			} else {
				AppLog.e(TAG, "uris is null");
			}
			String url = "http://messaging.example/Contact.BP.UserMessageBP.svc/SendMessages";
			String returnMes1 = HttpClientHelper.request(url, allJson, null);
			AppLog.d(TAG, "returnMes1 =  " + returnMes1);
			AppLog.e("sendtestok", "returnMes1=" + returnMes1 + "   body="
					+ body);
			// Up to three identical requests, and the first reply equal to "100" stops the chain.
			// Replies "", "500", "102" give no success and arg1 = 2; replies "", "100" give
			// success on the second try.
			if (!TextUtils.isEmpty(returnMes1)
					&& returnMes1.equals(SEND_MSG_SUCCESS_FLAG)) {
				operateSendSuccessData(addresss, ids, body, date, theThreadId,
						protocal);
			} else {
				String returnMes2 = HttpClientHelper
						.request(url, allJson, null);
				if (!TextUtils.isEmpty(returnMes2)
						&& returnMes2.equals(SEND_MSG_SUCCESS_FLAG)) {
					operateSendSuccessData(addresss, ids, body, date,
							theThreadId, protocal);
				} else {
					String returnMes3 = HttpClientHelper.request(url, allJson,
							null);
					if (!TextUtils.isEmpty(returnMes3)
							&& returnMes3.equals(SEND_MSG_SUCCESS_FLAG)) {
						operateSendSuccessData(addresss, ids, body, date,
								theThreadId, protocal);
					} else {
						android.os.Message message = mProgressHandler
								.obtainMessage();
						// Only the third reply is checked for the 102 flag; a 102 on the first two
						// attempts just leads to another request.
						if (!TextUtils.isEmpty(returnMes3)
								&& returnMes3.equals(SEND_MSG_NO_GOLD_FLAG)) {
							message.arg1 = 2;
						} else {
							message.arg1 = DEFULT_INTENT_VALUE;
						}
						if (ids != null) {
							for (long id : ids) {
								SysMsgDbHelper.getInstance(
										getApplicationContext()).moveMessageToFolder(
										this,
										ContentUris
												.withAppendedId(ALL_SMS_URI, id),
										5);
							}
						}

						Bundle bundle = new Bundle();
						bundle.putString("body", body);
						message.setData(bundle);
						message.obj = addresss;
						mProgressHandler.sendMessage(message);
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including one from HttpClientHelper, is only printed, so no failure
			// message is posted and the rows are not moved to folder value 5.
			e.printStackTrace();
		}
	}

	// 发送短信
	private synchronized void sendMessage2(Context context,
			final List<String> addresss, final String body, final long date,
			final long theThreadId, final int protocal,
			DictionaryMap<String, List<KeyValuePair<String, String>>> list,
			final ArrayList<Message> messageList) {
		MessageInfoDTOSerializer req = new MessageInfoDTOSerializer();
		MessageInfoDTO infoDTO = new MessageInfoDTO();
		infoDTO.setContent(body);
		infoDTO.setToUsers(addresss);
		if (protocal > 20 && protocal < 30) {
			infoDTO.setMessageType(MessageTypeEnum.Message);
			if (protocal == 21 || protocal == 27 || protocal == 26) {
				infoDTO.setContentType(MessageContentTypeEnum.Text);
			} else if (protocal == 23) {
				infoDTO.setContentType(MessageContentTypeEnum.Picture);
			} else if (protocal == 24) {
				infoDTO.setContentType(MessageContentTypeEnum.Audio);
			} else if (protocal == 22) {
				infoDTO.setContentType(MessageContentTypeEnum.BusinessCard);
			}
			AppLog.d(TAG, "底层以消息方式发送 protocal=" + protocal);
		} else {
			infoDTO.setMessageType(MessageTypeEnum.SMS);
			if (protocal == 32) {
				infoDTO.setContentType(MessageContentTypeEnum.Text);
				List<String> lists = new ArrayList<String>();
				// Timing codes come from the full Message objects, so messageList must not be null
				// for protocol 32; the timing date is set only in this branch.
				for (Message idid : messageList) {
					lists.add(NumberUtil.getMessageCode(idid));
				}
				Date date2 = new Date();
				date2.setTime(date);
				infoDTO.setTiming(date2);
				infoDTO.setTimingCode(lists);
			} else if (protocal == 33) {
				infoDTO.setContentType(MessageContentTypeEnum.Picture);
			} else if (protocal == 34) {
				infoDTO.setContentType(MessageContentTypeEnum.Audio);
			} else if (protocal == 35) {
				infoDTO.setContentType(MessageContentTypeEnum.BusinessCard);
			} else {
				infoDTO.setContentType(MessageContentTypeEnum.Text);
			}
			AppLog.d(TAG, "底层以个信方式发送 protocal:" + protocal);
		}

		if (list != null) {
			infoDTO.setPlaceholderList(list);
		}

		List<MessageInfoDTO> sendList = new ArrayList<MessageInfoDTO>();
		sendList.add(infoDTO);

		HashMap<Type, Object> map = new HashMap<Type, Object>();
		map.put(MessageTypeEnum.class, new MessageTypeEnumSerializer());
		map.put(MessageContentTypeEnum.class,
				new MessageContentTypeEnumSerializer());
		try {
			req.setUserId(MsgLoginPresenter.getUserId());
			req.setMs(sendList);
			String allJson = GsonUtil.format(req, map);
			AppLog.d("HttpClientHelper", "allJson=" + allJson);
			String url = "http://messaging.example/Contact.BP.UserMessageBP.svc/SendMessages";
			String returnMes1 = HttpClientHelper.request(url, allJson, null);
			AppLog.d(TAG, "returnMes1 =  " + returnMes1);
			AppLog.e("sendtestok", "returnMes1=" + returnMes1 + "   body="
					+ body);
			if (!TextUtils.isEmpty(returnMes1)
					&& returnMes1.equals(SEND_MSG_SUCCESS_FLAG)) {
				operateSendSuccessData2(addresss, body, date, theThreadId,
						protocal, messageList);
			} else {
				String returnMes2 = HttpClientHelper
						.request(url, allJson, null);
				if (!TextUtils.isEmpty(returnMes2)
						&& returnMes2.equals(SEND_MSG_SUCCESS_FLAG)) {
					operateSendSuccessData2(addresss, body, date, theThreadId,
							protocal, messageList);
				} else {
					String returnMes3 = HttpClientHelper.request(url, allJson,
							null);
					if (!TextUtils.isEmpty(returnMes3)
							&& returnMes3.equals(SEND_MSG_SUCCESS_FLAG)) {
						operateSendSuccessData2(addresss, body, date,
								theThreadId, protocal, messageList);
					} else {
						android.os.Message message = mProgressHandler
								.obtainMessage();
						if (!TextUtils.isEmpty(returnMes3)
								&& returnMes3.equals(SEND_MSG_NO_GOLD_FLAG)) {
							message.arg1 = 2;
						} else {
							message.arg1 = DEFULT_INTENT_VALUE;
						}
						// For each message the pool task waits about one second, removes the cache
						// entry (the whole thread for a single recipient, otherwise just this
						// date), and inserts a row with folder value 5. The failure flag is posted
						// without waiting for this task.
						MsgSmsThreadPool.getSendMsgThreadPool().execute(
								new Runnable() {

									@Override
									public void run() {
										for (int i = 0; i < messageList.size(); i++) {
											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											if (addresss.size() == 1) {
												MessageListCache.getInstance()
														.removeMessageFromCache(
																"" + theThreadId);
											} else {
												MessageListCache
														.getInstance()
														.removeMessageFromCacheById(
																"" + theThreadId,
																date);
											}
											SysMsgDbHelper
													.getInstance(
															FreeSMSApplication
																	.getInstance())
													.addMessageToQueuedUri2(
															Uri.parse("content://sms/"),
															messageList.get(i)
																	.getAddress(),
															messageList.get(i)
																	.getBody(),
															date,
															true,
															5,
															theThreadId,
															messageList.get(i)
																	.getProtocol());
										}
									}

								});
						AppLog.d(TAG, "存库操作1");

						Bundle bundle = new Bundle();
						bundle.putString("body", body);
						message.setData(bundle);
						message.obj = addresss;
						mProgressHandler.sendMessage(message);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks a successful send in the provider, then posts flag 1 with the protocol in arg2, which
	 * selects the timing callback for protocol 32.
	 */
	public void operateSendSuccessData(List<String> addresss, List<Long> ids,
			String body, long date, final long theThreadId, int protocal) {
		// 发送成功修改数据库
		if (ids != null) {
			if (protocal != 32) { // 定时短信保持数据不改变
				for (long id : ids) {
					SysMsgDbHelper.getInstance(getApplicationContext()).moveMessageToFolder(
							this,
							ContentUris.withAppendedId(ALL_SMS_URI, id),
							2);
				}
			}
		} else {
			// Without ids, rows are selected by a where clause on address and protocol text rather
			// than by id.
			for (String address : addresss) {
				String where = "address = '" + address + "' AND protocol = '"
						+ protocal + "'";
				SysMsgDbHelper.getInstance(getApplicationContext()).moveMessageToFolder(this,
						where, 2);
			}
		}
		android.os.Message message = mProgressHandler.obtainMessage();
		message.arg1 = 1;
		message.arg2 = protocal;
		message.obj = addresss;
		mProgressHandler.sendMessage(message);
	}

	/**
	 * Posts success to the listener first, then stores the sent messages on the pool, so the
	 * listener may run before the rows exist.
	 */
	public void operateSendSuccessData2(final List<String> addresss,
			final String body, final long date, final long theThreadId,
			final int protocal, final ArrayList<Message> messageList) {
		AppLog.d(TAG, "存库操作2");
		android.os.Message message = mProgressHandler.obtainMessage();
		message.arg1 = 1;
		message.arg2 = protocal;
		message.obj = addresss;
		mProgressHandler.sendMessage(message);
		// 发送成功修改数据库
		MsgSmsThreadPool.getSendMsgThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A single recipient clears the whole thread entry from the cache; several
				// recipients clear only the entry for this date.
				if (addresss.size() == 1) {
					MessageListCache.getInstance().removeMessageFromCache(
							"" + theThreadId);
				} else {
					MessageListCache.getInstance().removeMessageFromCacheById(
							"" + theThreadId, date);
				}
				for (int i = 0; i < messageList.size(); i++) {
					// Protocol 32 rows are written with folder value 4, all others with 2.
					int i1 = protocal == 32 ? 4 : 2;
					SysMsgDbHelper
							.getInstance(FreeSMSApplication.getInstance())
							.addMessageToQueuedUri2(Uri.parse("content://sms/"),
									messageList.get(i).getAddress(),
									messageList.get(i).getBody(), date, true,
									i1, theThreadId,
									messageList.get(i).getProtocol());
				}
			}

		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start is queued on the background handler with its startId, so start requests are
		// handled one at a time in arrival order.
		android.os.Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
		// With START_NOT_STICKY the system does not restart the service to redeliver these intents
		// if the process is killed.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("----- onStart---------");
		super.onStart(intent, startId);
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// A null intent skips the work but still reaches finishStartingService with its start
			// id.
			int serviceId = msg.arg1;
			Intent intent = (Intent) msg.obj;
			if (intent != null) {
				String action = intent.getAction();
				long threadId = intent.getLongExtra("thread_id", -1);
				long date = intent.getLongExtra("date", -1);
				ArrayList<Message> messageList = (ArrayList<Message>) intent
						.getSerializableExtra("list_Message");
				AppLog.d(TAG, "action=" + action);
				intent.getIntExtra("errorCode", 0);
				// The send action is compared with endsWith on the constant, the group action with
				// equals.
				if (ACTION_SEND_MESSAGE.endsWith(action)) {
					if (messageList != null) {
						handleSendMessage2(threadId, date, messageList);
					} else {
						handleSendMessage(threadId, date);
					}
				} else if (ACTION_SEND_QUNFAGEXIN.equals(action)) {
					handleSendGexinMessage(intent);
				}
			}
			// Called after every message whatever the action, handing this start id to
			// SmsReceiver.finishStartingService.
			SmsReceiver.finishStartingService(FreeMessageService.this, serviceId);
		}
	}

	/**
	 * Posts a status-bar notification with the given text; with the fixed id 0 each call replaces
	 * the previous notification.
	 */
	private void showNotification(final String tab) {
		System.out.println("shownotification=====" + tab);
		@SuppressWarnings("deprecation")
		Notification msg = new Notification(
				android.R.drawable.stat_notify_chat, "A Message Coming!",
				System.currentTimeMillis());

		NotificationManager barmanager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);

		// 添加点击消息通知指向
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, FreeMessageService.class),
				PendingIntent.FLAG_ONE_SHOT);
		msg.setLatestEventInfo(this, "Message", "Message:" + tab, contentIntent);
		barmanager.notify(0, msg);
	}

	/**
	 * Broadcasts the text under the extra key "msg" with this class's own action string, for any
	 * registered receiver.
	 */
	private void sendMsg(String msg) {
		Intent intent = new Intent("com.archfree.demo.msg");
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
	}

}

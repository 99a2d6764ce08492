/*
 * Queues outgoing messages on a shared send thread pool, then reports them to the rest of the app
 * through an in-memory cache, a UI-thread Handler and app broadcasts. A single instance is shared,
 * and createUImHandler must run before any path that posts to mHandler. Plain sends go through
 * sendMessageThread or sendMessageThread2. Signed or placeholder sends go through the
 * five-argument sendMessage, which hands protocols 26 and 28 to sendMessage2. The Handler then
 * starts attachment uploads (what 0) or notifies the registered insert listener (what 1).
 */
package com.jh.freesms.message.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.message.db.SysMsgDbHelper;
import com.jh.freesms.message.dto.AttachMessageContact;
import com.jh.freesms.message.dto.AttachMessageDTO;
import com.jh.freesms.message.dto.DictionaryMap;
import com.jh.freesms.message.dto.KeyValuePair;
import com.jh.freesms.message.dto.KeyValuePairMap;
import com.jh.freesms.message.dto.MessageListCache;
import com.jh.freesms.message.dto.MessageListSerializable;
import com.jh.freesms.message.framework.MessageDTO;
import com.jh.freesms.message.framework.SessionManager;
import com.jh.freesms.message.listener.OnInsertMessageListener;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.AttachMessageUtil;
import com.jh.freesms.message.utils.Constants;
import com.jh.freesms.message.utils.DownAndUpServerFile;
import com.jh.freesms.message.utils.MsgSmsThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信发送者
 */
public class MsgMessageSender {
	private static final String TAG = "MsgMessageSender";
	/**
	 * Context taken from the first getInstance call; it is used for preferences, the thread-id
	 * lookup, the database helper and every broadcast.
	 */
	private Context mContext;
	private static MsgMessageSender mMsgMessageSender;
	/**
	 * Preference key for delivery reports; it is read with a default of false.
	 */
	private final static String PREF_KEY = "pref_key_sms_delivery_reports";;
	/**
	 * Bundle keys shared by the background tasks and the Handler; ADDRES_LIST carries a recipient
	 * list for what 1 and a placeholder map for what 0.
	 */
	private static final String FILE_PATH = "filePath";
	private static final String FILE_NAME = "fileName";
	private static final String ADDRES_LIST = "addresList";
	/**
	 * Null until createUImHandler runs; each background task that posts to it would throw
	 * NullPointerException before then.
	 */
	private Handler mHandler = null;

	private MsgMessageSender(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * The no-argument Handler binds to the Looper of the calling thread, so call this on a thread
	 * with a Looper, normally the main thread, before sending; handleMessage and the listener
	 * callback run there, and a second call replaces the handler.
	 */
	public  void createUImHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 0 starts the upload of an attachment file saved by sendMessage2; what 1
				// tells the insert listener that messages for a thread are now in the cache.
				if (msg.what == 0) {
					Bundle bundle = msg.getData();
					String filePath = bundle.getString(FILE_PATH);
					String fileName = bundle.getString(FILE_NAME);
					// Unchecked cast of the placeholder map that sendMessage2 stored with
					// putSerializable.
					DictionaryMap<String, List<KeyValuePair<String, String>>> placeholderList = (DictionaryMap<String, List<KeyValuePair<String, String>>>) bundle
							.getSerializable(ADDRES_LIST);
					DownAndUpServerFile.getInstance().executeUpFileAttachSend(
							filePath, fileName, placeholderList);
				} else if (msg.what == 1)

				{
					OnInsertMessageListener listener=SessionManager.getInstance()
							.getOnInsertMessageListener();
					Bundle bundle = msg.getData();
					// The literal "addresList" equals ADDRES_LIST, so lists stored under either
					// name are found here.
					ArrayList<String> addresList = bundle
							.getStringArrayList("addresList");
					long threadId=bundle
									.getLong("threadId",-1);
					// With no listener registered in SessionManager the notification is dropped
					// without any error.
					if (listener != null) {						
						listener.OnInsertEnd(addresList,threadId);
						AppLog.e(TAG, "数据存内存完毕。");
					}
				}
			}

		};
	}

	/**
	 * Lazy and unsynchronized: only the context from the first call is kept, and later arguments
	 * are ignored.
	 */
	public static MsgMessageSender getInstance(Context mContext) {
		if (mMsgMessageSender == null) {
			mMsgMessageSender = new MsgMessageSender(mContext);
		}
		return mMsgMessageSender;
	}

	/**
	 * Validates on the caller's thread, then builds one Message per address on the pool, caches
	 * them, posts what 1 and broadcasts SEND_MESSAGE; a true result only means the work was
	 * queued.
	 */
	private synchronized boolean sendMessageThread(final List<String> address,
			final String body, final long date, final long threadId,
			final int protocol) {

		if (address == null) {
			AppLog.e(TAG,
					"Null message body or dest.   (address  == null) || (body == null)||date<1");
			return false;
		}

		// A date below 1 is rejected the same way as a null body, so the caller gets false and
		// nothing is queued.
		if ((body == null) || (date < 1)) {
			AppLog.e(TAG, "message body is null.  or message  date <1.");
			return false;
		}
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		boolean requestDeliveryReport = prefs.getBoolean(PREF_KEY, false);

		// The synchronized lock is released on return, so it serializes only validation and
		// submission, not the queued work.
		MsgSmsThreadPool.getSendMsgThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				long fromId = 0;
				// For protocol 32 the ids continue from the newest stored database id; the query
				// runs once before the loop.
				if (protocol == 32) {
					fromId = SysMsgDbHelper.getInstance(mContext)
							.getLastestedId();
				}
				MessageListSerializable<com.jh.freesms.message.framework.Message> listMessage = new MessageListSerializable<com.jh.freesms.message.framework.Message>();
				for (int i = 0; i < address.size(); i++) {
					String addr = address.get(i);
					com.jh.freesms.message.framework.Message msg = new com.jh.freesms.message.framework.Message();
					msg.setAddress(addr);
					msg.setBody(body);
					msg.setDate(date);
					msg.setProtocol(protocol);
					msg.setThreadId(threadId);

					listMessage.add(msg);
					// system messages get consecutive ids after the latest stored one
					if (protocol == 32) {
						msg.setType(6);
						// Consecutive ids, e.g. with fromId 100 and three addresses this gives
						// 101, 102 and 103, each with type 6.
						msg.setId(fromId + 1 + i);
					}

				}

				// The cache key is the decimal string of the threadId parameter, since the local
				// declared below is not yet in scope here.
				MessageListCache.getInstance().putMessageList(threadId + "",
						listMessage);

				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				// The cast needs an ArrayList; the public sendMessage overloads build one.
				bundle.putStringArrayList("addresList", (ArrayList<String>) address);
				// This local shadows the parameter, so the bundle and the broadcast use the value
				// looked up again here, while the cache key and each message's thread id above
				// used the parameter.
				long threadId=SmsMessageSender.getOrCreateThreadId(FreeSMSApplication.getInstance(), address);					
				bundle.putLong("threadId", threadId);
				msg.what = 1;
				msg.setData(bundle);
				mHandler.sendMessage(msg);

				// Receivers of this action get the thread id, the date and the serializable
				// message list.
				Intent intent = new Intent(
						"com.android.freesms.SEND_MESSAGE");
				intent.putExtra("thread_id", threadId);
				intent.putExtra("date", date);
				intent.putExtra("list_Message", listMessage);
				AppLog.d(TAG,"mContext.sendBroadcas t threadId="+threadId+" date= "+date);
				mContext.sendBroadcast(intent);

			}

		});
		return true;
	}

	/**
	 * Like sendMessageThread, but the messages get no thread id or type, nothing is cached, no
	 * Handler message is posted, and only the broadcast is sent.
	 */
	private synchronized boolean sendMessageThread2(final List<String> address,
			final String body, final long date, final long threadId,
			final int protocol) {
		if (address == null) {
			AppLog.e(
					TAG,
					"Null message body or  dest.   (address == null) || (body == null)||date<1");
			return false;
		}
		if ((body == null) || (date < 1)) {
			AppLog.e(TAG, "message body is null.  or   message  date<1.");
			return false;
		}

		for (String number : address) {
			AppLog.e(TAG, "body =" + body + "    number = " + number+"   threadId"+threadId);
		}
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		boolean requestDeliveryReport = prefs.getBoolean(PREF_KEY, false);

		MsgSmsThreadPool.getSendMsgThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				MessageListSerializable<com.jh.freesms.message.framework.Message> listMessage = new MessageListSerializable<com.jh.freesms.message.framework.Message>();
				for (int i = 0; i < address.size(); i++) {
					String addr = address.get(i);
					com.jh.freesms.message.framework.Message msg = new com.jh.freesms.message.framework.Message();
					msg.setAddress(addr);
					msg.setBody(body);
					msg.setDate(date);
					msg.setProtocol(protocol);
					listMessage.add(msg);
				}

				Intent intent = new Intent(
						"com.android.freesms.SEND_MESSAGE");
				intent.putExtra("thread_id", threadId);
				intent.putExtra("date", date);
				intent.putExtra("list_Message", listMessage);
				AppLog.d(TAG,"mContext.sendBroadcas t threadId="+threadId+" date= "+date);
				mContext.sendBroadcast(intent);

			}

		});
		return true;
	}

	/**
	 * Wraps a single address into a one-element array.
	 */
	public boolean sendMessage(String address, String body, long date,
			int protocol) {
		return sendMessage(new String[] { address }, body, date, protocol);

	}

	/**
	 * address must hold at least one entry, because address[0] is read for the log line.
	 */
	public boolean sendMessage(String[] address, String body, long date,
			int protocol) {

		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < address.length; i++) {
			numbers.add(address[i]);
		}
		// The thread id is looked up for the full recipient list before validation, so it is
		// computed even when the send is later rejected.
		long threadId = SmsMessageSender.getOrCreateThreadId(mContext, numbers);
		AppLog.d(TAG,
				" create new threadId=" + threadId + "address size="
						+ address.length + "   address is:" + address[0]);
		boolean sendOK = sendMessageThread(numbers, body, date, threadId,
				protocol);
		return sendOK;
	}

	/**
	 * Same as the array overload, but it goes through sendMessageThread2, so only the broadcast
	 * happens.
	 */
	public boolean sendMessage2(String[] address, String body, long date,
			int protocol) {
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < address.length; i++) {
			numbers.add(address[i]);
		}
		long threadId = SmsMessageSender.getOrCreateThreadId(mContext, numbers);
		boolean sendOK = false;

		AppLog.d(TAG,
				"create new threadId=" + threadId + "address.size="
						+ address.length + "address is:" + address[0]);
		sendOK = sendMessageThread2(numbers, body, date, threadId, protocol);
		return sendOK;
	}

	/**
	 * Protocols 26 and 28 go to sendMessage2 and return its result; other protocols fill
	 * placeholders per recipient on the pool, so placeholderList must not be null on this path.
	 */
	public synchronized boolean sendMessage(final String[] address,
			final String body, final long date, final int protocol,
			final DictionaryMap<String, List<KeyValuePair<String, String>>> placeholderList) {

		AppLog.d(TAG, "发送署名的 protocol=" + protocol + " body= " + body);
		if (protocol == 26 || protocol == 28) {
			AppLog.d(TAG,
					"sendMessage2 发送署名的 protocol=" + protocol + " body  ="
							+ body);
			boolean sendOK2 = sendMessage2(address, body, date, protocol,
					placeholderList);
			return sendOK2;
		}
	
		MsgSmsThreadPool.getSendMsgThreadPool().execute(new Runnable() {
			public void run() {
				String body2 = body;
				if (protocol == 26) {

					AttachMessageDTO dto = new AttachMessageDTO();
					List<AttachMessageContact> amcl = new ArrayList<AttachMessageContact>();
					for (int i = 0; i < address.length; i++) {
						AttachMessageContact amc = new AttachMessageContact();
						amc.setNumber(address[i]);
						amcl.add(amc);
					}
					dto.setListContact(amcl);						
					String fileName = AttachMessageUtil.saveAttchMessage(dto);
					String filePath = Constants.JH_GEXIN_APP_FILES_PATH
							+ fileName;
					body2 += filePath;
				}

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				boolean requestDeliveryReport = prefs.getBoolean(PREF_KEY,
						false);
				List<String> recipients = new ArrayList<String>();
				for (int i = 0; i < address.length; i++) {
					recipients.add(address[i]);
				}

				// The thread id is looked up again on the pool thread from a fresh list of all
				// recipients.
				long threadId = SmsMessageSender.getOrCreateThreadId(mContext,
						recipients);

				List<com.jh.freesms.message.framework.Message> messages = new ArrayList<com.jh.freesms.message.framework.Message>();
				for (int i = 0; i < address.length; i++) {
					String textBody = body2;
					com.jh.freesms.message.framework.Message msg = new com.jh.freesms.message.framework.Message();
					// fill in the salutation and signature placeholders for this recipient
					for (int j = 0; j < placeholderList.size(); j++) {
						KeyValuePairMap kvpm = placeholderList.get(j);
						String key = kvpm.getKey();
						if (key != null && key.equals(address[i])) {
							List<KeyValuePair> kvpList = kvpm.getValue();
							for (int k = 0; k < kvpList.size(); k++) {
								KeyValuePair kvp = kvpList.get(k);
								String kvpKey = kvp.getKey();
								// Keys other than these two tokens are ignored, and recipients
								// with no matching entry keep the body unchanged.
								if (kvpKey.equals("[chengwei]")) {
									if (TextUtils.isEmpty(kvp.getValue())) {
										textBody = textBody.replaceAll(
												"\\[chengwei\\]", "");
									} else {
										textBody = textBody.replaceAll(
												"\\[chengwei\\]", kvp.getValue());
									}
								} else if (kvpKey.equals("[shuming]")) {
									if (TextUtils.isEmpty(kvp.getValue())) {
										textBody = textBody.replaceAll(
												"\\[shuming\\]", "");
									} else {
										textBody = textBody.replaceAll(
												"\\[shuming\\]", kvp.getValue());
									}
								}
							}
						}
					}
					msg.setAddress(address[i]);
					msg.setBody(textBody);
					msg.setDate(date);
					msg.setThreadId(threadId);
					msg.setProtocol(protocol);
					messages.add(msg);
				}
				
			
				// The substituted per-recipient messages are cached under the thread id before the
				// UI is notified.
				MessageListCache.getInstance().putMessageList(threadId + "",
						messages);
				AppLog.d(TAG,"添加到内存 MythreadId="+threadId);
				
				// The original body is mapped to the thread id; for protocol 27 it is first turned
				// into the attachment path or URL.
				String contentfilePath=body;
				if(protocol==27)
					contentfilePath=AttachMessageUtil.getAttachMessagePathOrUrl(contentfilePath);
				MessageListCache.getInstance().putPathToThreadId(
						contentfilePath, threadId + "");
				// Unlike list_Message, which holds the substituted bodies, the DTO carries the
				// unsubstituted body together with the placeholder map.
				MessageDTO messageDTO = new MessageDTO();
				messageDTO.setAddress(address);
				messageDTO.setBody(body);
				messageDTO.setDate(date);
				messageDTO.setPlaceholderList(placeholderList);
				messageDTO.setThreadId(threadId);
				messageDTO.setProtocol(protocol);
				
				AppLog.d(TAG, "刷新UI");
				// what 1 makes the Handler call the insert listener with the recipients and thread
				// id on its own thread.
				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList(ADDRES_LIST, (ArrayList<String>) recipients);		
				bundle.putLong("threadId", threadId);
				msg.what = 1;
				msg.setData(bundle);
				mHandler.sendMessage(msg);

				Intent intent = new Intent(
						"com.android.freesms.QUNFA_GEXIN");
				MessageListSerializable<com.jh.freesms.message.framework.Message> listMessage = new MessageListSerializable<com.jh.freesms.message.framework.Message>();
				listMessage.addAll(messages);
				intent.putExtra("MessageDTO", messageDTO);
				intent.putExtra("list_Message", listMessage);
				mContext.sendBroadcast(intent);

			}
		});

		return true;
	}

	/**
	 * Saves an attachment file when needed, appends its path to the body, caches identical type-6
	 * messages, then posts an upload request and a listener notification; no broadcast is sent
	 * here.
	 */
	public synchronized boolean sendMessage2(final String[] address,
			final String body, final long date, final int protocol,
			final DictionaryMap<String, List<KeyValuePair<String, String>>> placeholderList) {
		
		AppLog.d(TAG, "发送署名的 body=" + body);
		
		MsgSmsThreadPool.getSendMsgThreadPool().execute(new Runnable() {

			@Override
			public void run() {

				String body2 = body;
				String filePath = null;
				String fileName = null;
				// Protocol 26 builds a contact list from the addresses and saves it, and the saved
				// file's full path is appended to the body.
				if (protocol == 26) {

					AttachMessageDTO dto = new AttachMessageDTO();
					List<AttachMessageContact> amcl = new ArrayList<AttachMessageContact>();
					for (int i = 0; i < address.length; i++) {
						AttachMessageContact amc = new AttachMessageContact();
						amc.setNumber(address[i]);
						amcl.add(amc);
					}
					dto.setListContact(amcl);						
					fileName = AttachMessageUtil.saveAttchMessage(dto);									
					filePath = Constants.JH_GEXIN_APP_FILES_PATH+ fileName;						
					body2 += filePath;
				}else if(protocol==28&&Constants.dTO!=null){
					fileName=AttachMessageUtil.saveAttchMessage(Constants.dTO);
					filePath=Constants.JH_GEXIN_APP_FILES_PATH+fileName;
					body2+=filePath;	
					Constants.dTO=null;
				}

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				boolean requestDeliveryReport = prefs.getBoolean(PREF_KEY,
						false);
				List<String> recipients = new ArrayList<String>();
				for (int i = 0; i < address.length; i++) {
					recipients.add(address[i]);
				}

				long threadId = SmsMessageSender.getOrCreateThreadId(mContext,
						recipients);

				List<com.jh.freesms.message.framework.Message> listMessage = new ArrayList<com.jh.freesms.message.framework.Message>();
				// Every recipient gets the same body2; no placeholder substitution happens on this
				// path.
				for (int i = 0; i < address.length; i++) {
					com.jh.freesms.message.framework.Message msg = new com.jh.freesms.message.framework.Message();
					msg.setAddress(address[i]);
					msg.setType(6);
					msg.setThreadId(threadId);
					msg.setBody(body2);
					msg.setDate(date);
					msg.setProtocol(protocol);
					listMessage.add(msg);
				}
				

				MessageListCache.getInstance().putMessageList(threadId + "",
						listMessage);
				// filePath is null when neither attachment branch ran, and that null is still
				// passed as the path key.
				String contentfilePath=filePath;
				if(protocol==27)
					contentfilePath=AttachMessageUtil.getAttachMessagePathOrUrl(contentfilePath);
				MessageListCache.getInstance().putPathToThreadId(
						contentfilePath, threadId + "");	

				// upload the attachment file
				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString(FILE_PATH, filePath);
				bundle.putString(FILE_NAME, fileName);
				// The whole placeholder map travels as a Serializable for the upload call.
				bundle.putSerializable(ADDRES_LIST, placeholderList);
				msg.what = 0;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				
				AppLog.d(TAG, "刷新UI");
				msg = mHandler.obtainMessage();
				bundle = new Bundle();
				bundle.putStringArrayList(ADDRES_LIST, (ArrayList<String>) recipients);		
				bundle.putLong("threadId", threadId);
				msg.what = 1;
				msg.setData(bundle);
				mHandler.sendMessage(msg);

			}
		});
		return true;
	}

	/**
	 * Extracts the message id from an sms content uri.
	 * 
	 * @param uri
	 * @return
	 */
	public long getIdBySmsUri(Uri uri) {
		Pattern pat = Pattern.compile("content://sms/(.*)");
		Matcher mat = pat.matcher(uri.toString());
		String str = null;
		if (mat.find()) {
			str = mat.group(1);
		}
		return Long.parseLong(str);
	}
}

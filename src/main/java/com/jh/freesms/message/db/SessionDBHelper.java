/*
 * Loads the phone's SMS conversation list from the mms-sms content provider and turns each thread
 * row into a Session, either synchronously in pages or asynchronously through an AsyncQueryHandler
 * that reports to an OnOperatorSessionsListener. getPlentifulSessions then adds unread and draft
 * flags, call-log dates, scheduled markers and contact names to those sessions. Thread deletion
 * goes through the same handler. The handler's listener is one shared field, so each new query or
 * delete replaces the listener of any earlier call. A static Handler relays attachment uploads and
 * message-insert results to other components.
 */
package com.jh.freesms.message.db;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.message.dto.CallLogSession;
import com.jh.freesms.message.dto.ContactSession;
import com.jh.freesms.message.dto.DictionaryMap;
import com.jh.freesms.message.dto.KeyValuePair;
import com.jh.freesms.message.framework.Session;
import com.jh.freesms.message.framework.SessionManager;
import com.jh.freesms.message.listener.OnInsertMessageListener;
import com.jh.freesms.message.listener.OnOperatorSessionsListener;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.Constants;
import com.jh.freesms.message.utils.DownAndUpServerFile;
import com.jh.freesms.message.utils.MessageObjectPool;
import com.jh.freesms.message.utils.NumberUtil;
import com.jh.freesms.message.utils.SessionObjectPool;
import com.jh.freesms.message.utils.TranCharsetUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SessionDBHelper {

	/** Thread list query token */
	private static final int THREAD_LIST_QUERY_TOKEN = 1701;

	/** Thread list delete token */
	private static final int THREAD_LIST_DELETE_TOKEN = 1702;

	private static final Uri MMSSMS_CONTENT_URI = Uri
			.parse("content://mms-sms/");

	private static final Uri CONTENT_URI = Uri.withAppendedPath(
			MMSSMS_CONTENT_URI, "conversations");

	private static final Uri ALL_THREADS_URI = CONTENT_URI.buildUpon()
			.appendQueryParameter("simple", "true").build();

	/**
	 * Set only by the Context constructor; the instance built by the no-argument getInstance()
	 * leaves it null.
	 */
	private ThreadListQueryHandler mQueryHandler;
	private static final String TAG = "SessionDBHelper";

	/**
	 * Loading flag shared by all instances; it is cleared after enrichment finishes and on failed
	 * async loads that have a listener.
	 */
	private static boolean isLoadingSessions = false;
	private static SessionDBHelper mSessionDBHelper = null;
	/**
	 * Separate singleton built without a Context, and therefore without a query handler; it does
	 * not share state with mSessionDBHelper.
	 */
	private static SessionDBHelper mSessionDBHelper2 =null;
	private static Handler mHandler = null;
	private static Object objectLock = new Object();

	/**
	 * Creation is guarded by objectLock, so concurrent first calls build one instance; the Context
	 * is used only by that first call, and later calls ignore it.
	 */
	public static SessionDBHelper getInstance(Context context) {
		synchronized (objectLock) {
			if (mSessionDBHelper == null) {
				mSessionDBHelper = new SessionDBHelper(context);
			}
		}
		return mSessionDBHelper;
	}
	public static void createUImHandler(){
		// The no-argument Handler binds to the Looper of the calling thread, so this must be
		// called on a thread that has one, normally the UI thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 0 hands the bundled file path, file name and placeholder map to
				// DownAndUpServerFile for upload.
				if (msg.what == 0) {
					
					Bundle bundle = msg.getData();
					String filePath = bundle.getString("filePath");
					String fileName = bundle.getString("fileName");
					DictionaryMap<String, List<KeyValuePair<String, String>>> placeholderList = (DictionaryMap<String, List<KeyValuePair<String, String>>>)bundle.getSerializable("placeholderList");
					
					DownAndUpServerFile.getInstance().executeUpFileAttachSend(filePath,fileName,placeholderList);

				} else if (msg.what == 1) {//发送成功
					OnInsertMessageListener listener = SessionManager.getInstance().getOnInsertMessageListener();
					Bundle bundle = msg.getData();
					ArrayList<String> addresList = bundle
							.getStringArrayList("addresList");
					// A missing threadId arrives as -1 and is passed to the listener unchanged.
					long threadId = bundle.getLong("threadId", -1);
					if (listener != null) {
						listener.OnInsertEnd(addresList, threadId);
					}

				}

			}
		};

	}

	public static void onCreateHandler() {
	}
	
	public static SessionDBHelper getInstance() {
		if(mSessionDBHelper2 ==null){
			mSessionDBHelper2 = new SessionDBHelper();
		}
		return mSessionDBHelper2;
	}

	private SessionDBHelper(Context context) {
		mQueryHandler = new ThreadListQueryHandler(context.getContentResolver());
	}
    private SessionDBHelper() {
		
	}
	public Uri getSessionsUri() {
		return ALL_THREADS_URI;
	}

	/**
	 * Results arrive later on the handler's thread through listener.onGetSessions; only an
	 * SQLiteException thrown while starting the query is caught, and it is logged.
	 */
	public void startAsyncQuerySessions(OnOperatorSessionsListener listener) {
		try {
			startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN, listener);
		} catch (SQLiteException e) {
			AppLog.e(TAG, e.toString());

		}
	}
	
	
	   public void deleteAsyncSession(String []sessionID, OnOperatorSessionsListener listener){
		   try {
			   deleteSession(mQueryHandler,sessionID, THREAD_LIST_DELETE_TOKEN, listener);
			} catch (SQLiteException e) {
				AppLog.e(TAG, e.toString());
			}
	   }

	/**
	 * Synchronous, paged form of the async thread-list load, with the same row filtering. Limit
	 * and offset are appended to the sort clause; for example, limit 20 and offset 40 give "date
	 * DESC Limit 20 Offset 40".
	 */
	public List<Session> queryBaseSessions(int limit, int offset) {
		Session currentSmsSession;
		ContentResolver mContentResolver = FreeSMSApplication.getInstance().getContentResolver();
		
	
		Cursor cursor = mContentResolver.query(ALL_THREADS_URI,
				null, null, null, "date DESC "
				+ "Limit " + limit + " " + "Offset " + offset);

		List<Session> listSessions = new ArrayList<Session>();

		// The recipient-id cache must be initialised before getAddresses turns the space-separated
		// recipient_ids into phone numbers.
		RecipientIdCache.init(mContentResolver);
		try {

			while (cursor.moveToNext()) {
				String strIds = cursor.getString(cursor
						.getColumnIndex("recipient_ids"));
				if (TextUtils.isEmpty(strIds))
					continue;

				// Rows at positions 0 to 2 get fresh Session objects. Later rows reuse the
				// SessionObjectPool object for that cursor position, so a skipped row may leave a
				// pooled object partly changed.
				if (cursor.getPosition() > 2) {
					currentSmsSession = SessionObjectPool.getInstance()
							.getSessionObjectFromCache(cursor.getPosition());
				} else {
					currentSmsSession = new Session();
				}
				List<String> numberList = RecipientIdCache.getAddresses(strIds);
				if (numberList == null || numberList.size() <= 0) {
					continue;
				}
				// Only a single-recipient list is passed through NumberUtil.getDeletePlus86trim;
				// group threads keep their numbers as returned.
				if (numberList.size() == 1) {
					String no86Number = NumberUtil
							.getDeletePlus86trim(numberList.get(0));
					numberList.clear();
					numberList.add(no86Number);
				}
				currentSmsSession.setNumberList(numberList);
				// A thread holding exactly one message that has an attachment is left out of the
				// list.
				if ((cursor.getInt(cursor
						.getColumnIndex("has_attachment")) == 1)
						&& cursor.getInt(cursor.getColumnIndex("message_count")) == 1) {
					continue;
				}
				currentSmsSession.setSessionID(cursor.getString(cursor
						.getColumnIndex("_id")));
				int messageCount = cursor.getInt(cursor
						.getColumnIndex("message_count"));
				currentSmsSession.setMessageSum(messageCount);
				// Feeds each thread's message count to MessageObjectPool, which records the
				// largest one.
				MessageObjectPool.getInstance().compareSetMaxValue(messageCount);
				cursor.getInt(cursor
						.getColumnIndex("snippet_cs"));
				currentSmsSession
						.setRead(cursor.getInt(cursor.getColumnIndex("read")));
				String body = cursor.getString(cursor
						.getColumnIndex("snippet"));
			
				String codeType = "";
				if (!TextUtils.isEmpty(body)) {
					codeType = TranCharsetUtil.getEncoding(body);
				}
				// When TranCharsetUtil reports ISO-8859-1, the snippet's bytes are read again as
				// UTF-8. An empty snippet keeps codeType empty and skips this step.
				if (codeType.equals("ISO-8859-1")) {
					body = new String(body.getBytes(codeType), "UTF-8");
				}

				// A thread is dropped only when it has zero messages and also no snippet text.
				if (messageCount == 0 && TextUtils.isEmpty(body)) {
					continue;
				}
				currentSmsSession.setSessionBody(body);
				// Every session starts as read and not a draft; getPlentifulSessions corrects
				// these flags later from the message table.
				currentSmsSession.setDraft(false);
				currentSmsSession.setReaded(true);

				long smsDate = cursor.getLong(cursor
						.getColumnIndex("date"));
				currentSmsSession.setDate(smsDate);
				currentSmsSession.setSmsSession(true);
				listSessions.add(currentSmsSession);
			}

		} catch (SQLiteAbortException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			// Runs after every pass, successful or not, once the cursor is closed.
			MessageObjectPool.getInstance().initMessageList();
		}

		return listSessions;
	}

	/**
	 * AsyncQueryHandler whose callbacks turn thread rows into Sessions and report query and delete
	 * completion to the stored listener.
	 */
	private final class ThreadListQueryHandler extends AsyncQueryHandler {
		private OnOperatorSessionsListener mListener;
		private ContentResolver mContentResolver;

		public ThreadListQueryHandler(ContentResolver contentResolver) {
			super(contentResolver);
			mContentResolver = contentResolver;
			
		}

		public OnOperatorSessionsListener getListener() {
			return mListener;
		}

		public void setOnListener(OnOperatorSessionsListener listener) {
			this.mListener = listener;
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			Session currentSmsSession;
			switch (token) {
			case THREAD_LIST_QUERY_TOKEN:

				List<Session> listSessions = new ArrayList<Session>();

				RecipientIdCache.init(mContentResolver);
				try {

					if (cursor == null) {
						if (mListener != null) {
							mListener.onGetSessions(listSessions, -1);
							isLoadingSessions = false;
						}

						break;
					}

					while (cursor.moveToNext()) {
						String strIds = cursor.getString(cursor
								.getColumnIndex("recipient_ids"));
						if (TextUtils.isEmpty(strIds))
							continue;

						// Unlike queryBaseSessions, every row here takes its Session from the
						// pool, indexed by cursor position.
						currentSmsSession = SessionObjectPool.getInstance().getSessionObjectFromCache(cursor.getPosition());
								
						List<String> numberList = RecipientIdCache
								.getAddresses(strIds);
						if (numberList == null || numberList.size() <= 0) {
							continue;
						}

						if (numberList.size() == 1) {
							String no86Number = NumberUtil
									.getDeletePlus86trim(numberList.get(0));
							numberList.clear();
							numberList.add(no86Number);
						}
						currentSmsSession.setNumberList(numberList);

						if ((cursor.getInt(cursor
								.getColumnIndex("has_attachment")) == 1)
								&& cursor.getInt(cursor.getColumnIndex("message_count")) == 1) {
							continue;
						}
						

						currentSmsSession.setSessionID(cursor.getString(cursor
								.getColumnIndex("_id")));
						int messageCount = cursor.getInt(cursor
								.getColumnIndex("message_count"));
						currentSmsSession.setMessageSum(messageCount);
						MessageObjectPool.getInstance().compareSetMaxValue(
								messageCount);
						cursor.getInt(cursor
								.getColumnIndex("snippet_cs"));
						currentSmsSession.setRead(cursor.getInt(cursor
								.getColumnIndex("read")));
						String body = cursor.getString(cursor
								.getColumnIndex("snippet"));

						String codeType = "";
						if (!TextUtils.isEmpty(body)) {
							codeType = TranCharsetUtil.getEncoding(body);
						}
						if (codeType.equals("ISO-8859-1")) {
							
							body = new String(body.getBytes(codeType), "UTF-8");
						}

						if (messageCount == 0 && TextUtils.isEmpty(body)) {
							continue;
						}
						currentSmsSession.setSessionBody(body);
						currentSmsSession.setDraft(false);
						currentSmsSession.setReaded(true);

						long smsDate = cursor.getLong(cursor
								.getColumnIndex("date"));
						currentSmsSession.setDate(smsDate);
						
						currentSmsSession.setSmsSession(true);
			
						listSessions.add(currentSmsSession);
					}

					if (mListener != null) {
						AppLog.e(TAG, "回调，获取sessions成功。时间："+System.currentTimeMillis());
						mListener.onGetSessions(listSessions, 1);
					}

				} catch (SQLiteAbortException e) {
					if (mListener != null) {
						mListener.onGetSessions(listSessions, -1);
						isLoadingSessions = false;
					}
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} finally {

					// The finally block also runs after the null-cursor break, where the cursor
					// check prevents a close on null.
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
					
					MessageObjectPool.getInstance().initMessageList();
				}

				break;
			}
		}

		/**
		 * Reports 1 to the listener whatever row count the provider returned.
		 */
		protected void onDeleteComplete(int token, Object cookie, int result) {
			switch (token) {
			case THREAD_LIST_DELETE_TOKEN:
				AppLog.d(TAG, "onDeleteComplete");
				if (mListener != null) {
					mListener.onDeleteSession(1);
				}
				break;

			}

		}

	}

	/**
	 * Cancelling any pending query with the same token means only the newest request delivers a
	 * result. The SmsDBMonator change flag is reset before the query starts, so a change that
	 * arrives during the load sets it again.
	 */
	private void startQueryForAll(ThreadListQueryHandler handler, int token,
			OnOperatorSessionsListener listener) {
		handler.setOnListener(listener);
		handler.cancelOperation(token);
		SmsDBMonator.getInstance(FreeSMSApplication.getInstance());
		SmsDBMonator.setSessionsChange(false);//首页数据变化标志

		AppLog.e(TAG, "执行获取sessions 时间："+System.currentTimeMillis());
		handler.startQuery(token, null, ALL_THREADS_URI, null, null, null,
				"date DESC");
	}
	
	
    /**
     * Deletes every SMS row whose thread_id matches one of the ids. Three ids produce "thread_id =
     * ? or thread_id = ? or thread_id = ?", with the array supplying the bound values in order.
     */
    private void deleteSession(ThreadListQueryHandler handler, String[] sessionID,int token, OnOperatorSessionsListener listener){

    	handler.cancelOperation(token);
    	handler.setOnListener(listener);
    	
    	StringBuffer sb = new StringBuffer();
    	
    	for(int i=0;i<sessionID.length; i++){
    		sb.append("thread_id = ?");
    		if(i+1 < sessionID.length){
    			sb.append(" or ");
    		}
    		
    	}
    	
    	handler.startDelete(token, null, Uri.parse("content://sms"), sb.toString(), sessionID);
    	
    } 

	/**
	 * Returns null when no thread has that id or when its recipient_ids is empty; otherwise it
	 * returns the resolved numbers without the +86 normalisation.
	 */
	public List<String> getNumbersByThreadId(String threadId){
		List<String> numbers = null;
		
		ContentResolver mContentResolver = FreeSMSApplication.getInstance().getContentResolver();
		
		Cursor cursor = mContentResolver.query(ALL_THREADS_URI, null, "_id = ?", new String[] { String.valueOf(threadId) }, null);
		
		try {
			if(cursor.moveToFirst()) {
				String strIds = cursor.getString(cursor.getColumnIndex("recipient_ids"));
				if(!TextUtils.isEmpty(strIds)){
					numbers = RecipientIdCache.getAddresses(strIds);
				}
			}
		} finally {
			cursor.close();
		}
		
		return numbers;
	}
	
	
	/**
	 * 通过sessions获取数据更丰富的sessions
	 * 
	 * @param sessions
	 * @return
	 */
	public List<Session> getPlentifulSessions(List<Session> sessions) {
		
		// Runs four passes over the same list, in order: unread and draft flags, call-log
		// overrides, scheduled markers, and names. The scheduled pass reads dates that the
		// call-log pass may already have replaced.
		AppLog.e(TAG, "通过sessions获取数据更丰富的sessions");
		List<com.jh.freesms.message.framework.Message> messages;
		com.jh.freesms.message.framework.Message message;
		Session session;
		long time1 = System.currentTimeMillis();
		messages = SysMsgDbHelper.getInstance(FreeSMSApplication.getInstance())
				.getMessageByTypeRead(3L,
						Constants.SMS_DB_READ_UNREAD.intValue());

		ContactBook contactBookTemp = ContactBook.getInstance();
		AppLog.d(TAG, "messages size="+messages.size());
		AppLog.d(TAG, "sessions size="+sessions.size());
		for (int i = 0; i < messages.size(); i++) {
			message = messages.get(i);
			long read = message.getRead();
			message.getType();
			String id = String.valueOf(message.getThreadId());
			for (int t = 0; t < sessions.size(); t++) {
				session = sessions.get(t);
				// Only sessions still marked read and not draft are checked. The first matching
				// message therefore decides: an unread message clears the read flag, and any other
				// read value marks the session as a draft.
				if(session.isReaded() && !session.isDraft()){
					if(read==Constants.SMS_DB_READ_UNREAD.intValue()){
						if(session.getSessionID().equals(id)) {
							session.setReaded(false);
						}
					} else {
						if(session.getSessionID().equals(id)) {
							session.setDraft(true);
						}
					} 
					
				}
			}
		}
		
     
		long time2 = System.currentTimeMillis();

		// 设置“有通话记录的”和的session通话时间和通话类型为电话session
		for (Iterator<Session> iterator = sessions.iterator(); iterator.hasNext();) {
			
			session = iterator.next();
			
			// Call-log lookup and the extra message count apply only to single-number threads.
			if (session.getNumberList().size() == 1) {
				CallLogSession cls = CallLogDbHelper.getBeforeCallLog(
						session.getNumberList().get(0), session.getDate());
				// When CallLogDbHelper finds a call log for that number relative to the session
				// date, the call date and type replace the SMS ones, and the session stops
				// counting as an SMS session.
				if (cls != null) {
					session.setDate(cls.getCallLogDate());
					session.setCallType(cls.getCallLogType());
					session.setSmsSession(false);
				}
				
				//mul message
				int mulCount = SysMsgDbHelper.getInstance(FreeSMSApplication.getInstance())
						.getMulMessagesCountByNumber(session.getNumberList().get(0),session.getSessionID());
				session.setMessageSum(session.getMessageSum()+mulCount);
				
			}

		}

		// 根据几个条件判断是否是定时

		long time3 = System.currentTimeMillis();
		for (Iterator<Session> iterator = sessions.iterator(); iterator.hasNext();) {
			
			session = iterator.next();
			AppLog.d(TAG, "定时判断+id="+session.getSessionID());
			// Only sessions dated after the start of this pass are checked. When the message
			// stored at that date reports protocol 32, the body gains the bracketed prefix once,
			// and a body that already contains it is left as is.
			if(time3 < session.getDate()) {
				int protical = SysMsgDbHelper.getInstance(FreeSMSApplication.getInstance())
						.getMessageProticalByDate(session.getDate());
				AppLog.d(TAG, "protical="+protical);
				if(protical == 32) {
					String sessionBody =session.getSessionBody();
					 if(!sessionBody.contains("[定时]")) {
						 session.setSessionBody("[定时]"+sessionBody);
					 }
				}
			}
		}

		// 设置session的“姓名字符串”，“电话集合”，“联系人id集合”

		List<String> contactId;

		for (Iterator<Session> iterator = sessions.iterator(); iterator.hasNext();) {
			
			session = iterator.next();
			contactId = new ArrayList<String>();
			// A null number list gives a null contact-id list, and an empty one gives an empty
			// list; both skip the name building.
			if (null == session.getNumberList()) {
				session.setContactId(null);
				continue;
			} else if (session.getNumberList().size() == 0) {
				session.setContactId(contactId);
				continue;
			}

			int size = session.getNumberList().size();
			int length = 0;
			// At most 11 recipients are named. The comma check compares against the full list
			// size, so with 15 numbers the eleventh entry is also followed by a comma.
			if (size >= 11) {
				length = 11;
			} else {
				length = size;
			}
			ContactShowEntity contactShow;
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < length; i++) {

				if (contactBookTemp.getContactByPhone(session.getNumberList()
						.get(i)) != null) {
					contactShow = contactBookTemp.getContactByPhone(session
							.getNumberList().get(i));
					buffer.append(contactShow.getName());
					if (i != session.getNumberList().size() - 1) {
						buffer.append(",");
					}
					// Unknown numbers add an empty string, so contactId stays index-aligned with
					// the number list.
					contactId.add(contactShow.getContactId());
				} else {
					buffer.append(session.getNumberList().get(i));
					if (i != session.getNumberList().size() - 1) {
						buffer.append(",");
					}
					contactId.add("");
				}

			}

			session.setSessionName(buffer.toString());
			session.setContactId(contactId);
			// After the name is built, the body is passed through NumberUtil.checkUrlAmdGetType
			// and the result is stored in its place.
			session.setSessionBody(NumberUtil.checkUrlAmdGetType(session
					.getSessionBody()));
		}
		
		long time4 = System.currentTimeMillis();
		isLoadingSessions = false;
		
		AppLog.e(TAG, "获取丰富信息成功。用时="+(time2-time1)+":"+(time3-time2)+":"+(time4-time3));
		
		return sessions;
	}

	/**
	 * Returns an empty string when ContactBook has no entry for the number.
	 */
	public String getContactNameByNumber(String number) {
		
		String contactName ="";
		
		ContactBook contactBookTemp = ContactBook.getInstance();
		ContactShowEntity contactShow = contactBookTemp.getContactByPhone(number);
		
		if (contactShow != null) {
			contactName = contactShow.getName();
		}
		
		return contactName;
	}
	
	
	/**
	 * Returns null for a null or empty address and when no phone row matches. Otherwise only the
	 * first match's display name and contact id fill the object from ContactSession.getInstance().
	 */
	public ContactSession getContactIdNameFromPerson(String address) {
		ContactSession cs = null;
		
		if(address!= null && !address.isEmpty()){
			String strPeopleName = null;
			String strContactId = null;
			String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER, 
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID
				};

			// The phone filter URI lets the contacts provider match the address against stored
			// numbers, rather than requiring an exact string match.
			Uri uri_Person = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, address);

			Cursor cursor = FreeSMSApplication.getInstance().getContentResolver().query(uri_Person, projection, null, null, null);
			if (cursor.moveToFirst()) {
				cs = ContactSession.getInstance();
				int index_PeopleName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				int index_contactid = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
				strPeopleName = cursor.getString(index_PeopleName);
				strContactId = cursor.getString(index_contactid);
				cs.setName(strPeopleName);
				cs.setContactId(strContactId);
			}
			cursor.close();

		}
		
		
		return cs;
	}

}

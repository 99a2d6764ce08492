package com.jh.freesms.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.Constants;
import com.jh.freesms.message.utils.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-instance state; the context and the single instance both live in static fields.
 */
public class SysMsgDbHelper {

	public static final String TAG = "SysMsgDbHelper";
		
	public static final String SMS_REPORT_MODE = "pref_key_sms_delivery_reports";

	/**
	 * Values for the status column: -1 is written by moveMessageToFolder(Context, Uri, int) on
	 * every accepted move, and 64 by addMessageToQueuedUri when a delivery report is requested.
	 */
	public static final int STATUS_RECEIVED = -1;
	public static final int STATUS_PENDING = 64;

	private static final boolean DEFAULT_DELIVERY_REPORT_MODE = false;

	/** 短信数据库所有短信 */
	public static final String SYS_SMS_ALL_URI = "content://sms";
	/** 待发送数据库 */
	public static final String SYS_SMS_QUEUED_URI = "content://sms/queued";
	/** 发送中的短信 */
	public static final String SYS_SMS_SENDING_URI = "content://sms/outbox";

	/**
	 * Set only by the private constructor, which getInstance runs once, so the first caller's
	 * Context is kept for the life of the process.
	 */
	private static Context mContext;
	/**
	 * Created on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static SysMsgDbHelper mMsgDbHelper;
	
	/**
	 * Sort clause passed as the sortOrder of queries that want oldest first, so moveToLast then
	 * yields the newest-dated row.
	 */
	private final static String DATE_ASC = " date ASC ";
	private final static String DATE_DESC = " date DESC ";
	/**
	 * Initial capacity handed to ContentValues in the insert, update and move methods; it only
	 * sizes the map and does not limit how many columns can be put.
	 */
	public final static int VALUE_NUM = 7;
	
	private SysMsgDbHelper(Context context) {
		mContext = context;
	}
	
	/**
	 * 获取单例
	 * @param context
	 * @return
	 */
	public static SysMsgDbHelper getInstance(Context context) {
		// Example: getInstance(a) then getInstance(b) return the same object, and every later
		// query still runs against context a.
		if(mMsgDbHelper == null) {
			mMsgDbHelper = new SysMsgDbHelper(context);
		}
		return mMsgDbHelper;
	}
	
	 /** 通过uri查询短信对象 */
	public Message getMessageByUri(Uri uri){
		// Never returns null: when the cursor is null or has no rows, the freshly built Message
		// comes back with no fields set. Otherwise rows are sorted oldest first and moveToLast
		// takes the newest-dated row the URI matches.
		Message msg = new Message();
		Cursor c = mContext.getContentResolver().query(uri, null, null, null, DATE_ASC);
		if(c != null) {
			try{
				if(c.moveToLast()) {
					msg.setId(c.getLong(c.getColumnIndex("_id")));
					msg.setAddress(c.getString(c.getColumnIndex("address")));
					msg.setBody(c.getString(c.getColumnIndex("body")));
					msg.setDate(c.getLong(c.getColumnIndex("date")));
					msg.setLocked(c.getInt(c.getColumnIndex("locked")));
					msg.setPerson(c.getString(c.getColumnIndex("person")));
                    int protocol = c.getInt(c.getColumnIndex("protocol"));
                    // Protocol is copied only when positive; a zero or negative column leaves the
                    // Message's own default in place, with no fallback to 11 as in other readers.
                    if (protocol > 0) {
                    	msg.setProtocol(protocol);
                    }
					msg.setRead(c.getInt(c.getColumnIndex("read")));
					msg.setReplyPathPresent(c.getString(c.getColumnIndex("reply_path_present")));
					msg.setServiceCenter(c.getString(c.getColumnIndex("service_center")));
					msg.setStatus(c.getInt(c.getColumnIndex("status")));
					msg.setSubject(c.getInt(c.getColumnIndex("subject")));
					msg.setThreadId(c.getInt(c.getColumnIndex("thread_id")));
					msg.setType(c.getInt(c.getColumnIndex("type")));
				}
			} catch(SQLiteException e){
				AppLog.e(TAG, e.toString());
			} finally{
				c.close();
			}
		}
		return msg;
	} 
	
	/**
	 * 查询会话的短信List（不含草稿）
	 * 只有一个号码时，同时按时间顺序合并该号码的通话记录
	 * @param threadId
	 * @param numbers
	 * @return
	 */
	public List<Message> getMessageByThreadId(String threadId, List<String> numbers){
		// numbers must be non-empty, because get(0) is read here for logging and later for the
		// address and call-log filters.
		AppLog.d(TAG, "通过thread id查询List" + "   threadId=" + threadId + "  number=" + numbers.get(0));
		List<Message> listMsgs = new ArrayList<Message>();		
		
		Cursor cursor;
		// Several numbers means a group conversation, so only thread_id is matched. With one
		// number, rows from another thread whose address equals NumberUtil.getRealNumber of that
		// number are also pulled in. Drafts (type 3) are left out in both cases.
		if(numbers.size() > 1) {
			AppLog.d(TAG, "numbers size()>1");
			cursor = mContext.getContentResolver().query(Uri.parse(SYS_SMS_ALL_URI), null, 
					"thread_id = '" + escapeSql(threadId) + "' and type != '3'",
					null, DATE_ASC);
		} else {
			AppLog.d(TAG, "numbers size()=1");
			cursor = mContext.getContentResolver().query(Uri.parse(SYS_SMS_ALL_URI), null, 
					"(thread_id = '" + escapeSql(threadId) + " ' OR address = '" + escapeSql(NumberUtil.getRealNumber(numbers.get(0))) + 
					"') AND type != '3'", 
					null, DATE_ASC);			
		}
		
		boolean isSystemMsg;
		// A conversation whose first number is the literal "System" gets protocol 11 on every row,
		// whatever the column holds.
		if(numbers.get(0).equals("System")) {
			isSystemMsg = true;
		} else {
			isSystemMsg = false;
		}
		
		
		Cursor callAppLogCursor = null;		
		
		// When the SMS query returns no rows, the empty list is returned and the call log is never
		// queried, so a contact with calls but no messages yields nothing.
		if(cursor != null && cursor.getCount()>0) {
			try{
				Message callMessage = null;
				if(numbers.size() == 1) {
					// Call-log rows are matched on the raw number, not on getRealNumber, and
					// sorted oldest first so they can be merged with the SMS rows, which are also
					// oldest first.
					callAppLogCursor = FreeSMSApplication.getInstance().
					getContentResolver().query(CallLog.Calls.CONTENT_URI, null, 
							CallLog.Calls.NUMBER + " = '" + escapeSql(numbers.get(0)) + "'", null, DATE_ASC);
				}				
				
				// Merge of two date-sorted streams: callMessage holds one call already read from
				// the call-log cursor that is not older than the previous SMS and so still waits
				// for its place. Example with SMS at 10 and 30 and calls at 5, 20 and 40 gives 5,
				// 10, 20, 30, 40.
				while(cursor.moveToNext()){   
					Message msg = new Message();
					msg.setId(cursor.getLong(cursor.getColumnIndex("_id")));
					msg.setAddress(cursor.getString(cursor.getColumnIndex("address")));
					msg.setBody(cursor.getString(cursor.getColumnIndex("body")));

					long smsDate = cursor.getLong(cursor.getColumnIndex("date"));						
					msg.setDate(smsDate);
					msg.setLocked(cursor.getInt(cursor.getColumnIndex("locked")));
					msg.setPerson(cursor.getString(cursor.getColumnIndex("person")));
					int protocol = cursor.getInt(cursor.getColumnIndex("protocol"));
					if (isSystemMsg) {
						msg.setProtocol(11);
					} else if (protocol > 0) {
						msg.setProtocol(protocol);
					} else {
						msg.setProtocol(11);
					}

					msg.setRead(cursor.getInt(cursor.getColumnIndex("read")));
					msg.setReplyPathPresent(cursor.getString(cursor.getColumnIndex("reply_path_present")));
					msg.setServiceCenter(cursor.getString(cursor.getColumnIndex("service_center")));
					msg.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					msg.setSubject(cursor.getInt(cursor.getColumnIndex("subject")));
					msg.setThreadId(cursor.getInt(cursor.getColumnIndex("thread_id")));
					msg.setType(cursor.getInt(cursor.getColumnIndex("type")));

					msg.setSmsMessage(true);

					// Group conversations take SMS rows only; the call-log cursor was never opened
					// for them.
					if (numbers.size() > 1) {
						listMsgs.add(msg);
						continue;
					}
					
					// In the example, at SMS 30 the held call 20 is older, so it is added before
					// SMS 30 and the call cursor is read further. If the held call were newer,
					// only the SMS is added and the call stays held for a later row.
					if(callMessage != null) {			    	
						if(callMessage.getDate() < smsDate){
							listMsgs.add(callMessage);
							callMessage = null;
						} else {
							listMsgs.add(msg);
							continue;	
						}
					}	
					
					// 此处查出来的记录肯定是numbers.size=1，对应单个联系人

					if(callAppLogCursor != null && callAppLogCursor.getCount()>0) {							
						// Adds each call older than the current SMS. The first call with an equal
						// or newer date stays in callMessage and the loop breaks, leaving the
						// cursor on that row so reading resumes after it.
						while(callAppLogCursor.moveToNext()){
							callMessage = new Message();
							String name = callAppLogCursor.getString(
									callAppLogCursor.getColumnIndex(CallLog.Calls.CACHED_NAME)); 
							String number = callAppLogCursor.getString(
									callAppLogCursor.getColumnIndex(CallLog.Calls.NUMBER)); 								
							long date = callAppLogCursor.getLong(
                                    callAppLogCursor.getColumnIndex(CallLog.Calls.DATE)); 
							long callId = callAppLogCursor.getLong(
									callAppLogCursor.getColumnIndex(CallLog.Calls._ID));
							long duration = callAppLogCursor.getLong(
									callAppLogCursor.getColumnIndex(CallLog.Calls.DURATION));
							int callType = callAppLogCursor.getInt(
									callAppLogCursor.getColumnIndex(CallLog.Calls.TYPE));

							callMessage.setId(callId);
							callMessage.setDate(date);
							callMessage.setDuration(duration);
							callMessage.setAddress(number);
							callMessage.setSmsMessage(false);
							callMessage.setCallType(callType);

							// With equal dates the call is held, so the SMS is placed before the
							// call.
							if(callMessage.getDate()<smsDate){
								listMsgs.add(callMessage);
								callMessage = null;
							} else {
								break;
							}
						}						
					}
					
					listMsgs.add(msg);
				}
				
				// 上面while把所有短信记录加入集合。
				// 此处临时变量callMessage是最新一条电话记录
				if(callMessage != null) {
					// In the example this is call 40, which was held after SMS 30 because it is
					// newer than every SMS.
					listMsgs.add(callMessage);
					callMessage = null;
				}
				
				// 把callAppLogCursor剩余所有记录加入集合。
				if(callAppLogCursor != null && callAppLogCursor.getCount()>0 && numbers.size() == 1) {							
					while(callAppLogCursor.moveToNext()){
						callMessage = new Message();

						String name = callAppLogCursor.getString(
								callAppLogCursor.getColumnIndex(CallLog.Calls.CACHED_NAME)); 
						String number = callAppLogCursor.getString(
								callAppLogCursor.getColumnIndex(CallLog.Calls.NUMBER)); 								
						long date = callAppLogCursor.getLong(
                                callAppLogCursor.getColumnIndex(CallLog.Calls.DATE)); 
						long callId = callAppLogCursor.getLong(
								callAppLogCursor.getColumnIndex(CallLog.Calls._ID));
						long duration = callAppLogCursor.getLong(
								callAppLogCursor.getColumnIndex(CallLog.Calls.DURATION));
						int callType = callAppLogCursor.getInt(
								callAppLogCursor.getColumnIndex(CallLog.Calls.TYPE));

						callMessage.setId(callId);
						callMessage.setDuration(duration);
						callMessage.setAddress(number);
						callMessage.setSmsMessage(false);
						callMessage.setCallType(callType);

						callMessage.setDate(date);					
						listMsgs.add(callMessage);							
					}						
				}
			} catch(SQLiteException e){
				AppLog.e(TAG, e.toString());
			} finally{
				// cursor is known to be non-null here, but callAppLogCursor stays null for group
				// conversations, so both closes are guarded.
				if(cursor != null){
					cursor.close();
				}
				if(callAppLogCursor != null){
					callAppLogCursor.close();
				}
			}
		}
		
		return listMsgs;
	}
	
	/**
	 * 获取带有+86的短信
	 * @return
	 */
	public List<Message> getPlus86Messages() {
		// Stays null when the cursor is null or nothing matches; callers get a list only when at
		// least one row exists.
		List<Message> listMsgs = null;
		// Matches addresses that start with the literal "+86"; no sort order is given, so rows
		// come in provider order. Only _id, address and thread_id are filled in.
		Cursor cursor = mContext.getContentResolver().query(Uri.parse(SYS_SMS_ALL_URI), null, 
				"address LIKE '+86%'" , null, null);		
		if(cursor != null && cursor.getCount()>0) {
			listMsgs = new ArrayList<Message>();
			try{
				while(cursor.moveToNext()){
					Message msg = new Message();
					msg.setId(cursor.getLong(cursor.getColumnIndex("_id")));
					msg.setAddress(cursor.getString(cursor.getColumnIndex("address")));
					msg.setThreadId(cursor.getInt(cursor.getColumnIndex("thread_id")));
					listMsgs.add(msg);
				}
			} catch(SQLiteException e){
				AppLog.e(TAG, e.toString());
			} finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		return listMsgs;
	}
	
	/**
	 * 把短信的号码和线程id更新到短信数据库
	 * @param listMessage
	 */
	public void updateNoplus86ThreadIdMessageList(List<Message> listMessage) {
		// Issues one update per message, matched on its numeric _id, writing back the address and
		// thread_id the Message now holds; a change to any other field is not saved.
		for(int i=0;i<listMessage.size();i++) {
			Message msg = listMessage.get(i);
			ContentValues values = new ContentValues();
			String where = "_id = '"+msg.getId()+"'";
			values.put("address", msg.getAddress()); 
			values.put("thread_id", msg.getThreadId());
			mContext.getContentResolver().update(Uri.parse(SysMsgDbHelper.SYS_SMS_ALL_URI), 
					values, where, null);
			System.out.println("------+86-------");
		}
	}
	
	/**
	 * 获取线程id
	 * @param number
	 * @return
	 */
	public long getThreadIdByNumber(String number) {
		// Returns -1 when no row has exactly this address or the cursor is null. Otherwise it
		// returns the thread_id of the first row in provider order, read as an int and widened to
		// long.
		long threadId = -1;
		Cursor cursor = mContext.getContentResolver().query(Uri.parse(SysMsgDbHelper.SYS_SMS_ALL_URI), 
				null, "address = '"+escapeSql(number)+"'" , null, null);
		try{
			if(cursor != null) {
				if(cursor.moveToFirst()){
					threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return threadId;
	}
	
	/**
	 * 获取短信中最后一条记录的id
	 * @return
	 */
	
	public long getLastestedId() {
		// Sorting by _id ascending and taking the last row gives the highest _id; -1 when the
		// table is empty or the cursor is null.
		long LastestedId = -1;
		Cursor cursor = mContext.getContentResolver().query(Uri.parse(SysMsgDbHelper.SYS_SMS_ALL_URI), 
				null, null, null, " _id ASC ");
		try{
			if(cursor != null) {
				if(cursor.moveToLast()){
					LastestedId = cursor.getInt(cursor.getColumnIndex("_id"));
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return LastestedId;
	}
	
	
	/**
	 * 通过线程id，获取草稿
	 * 
	 * @param threadId
	 * @return
	 */
	public Message getDraftByThreadId(String threadId){	

		// Drafts are rows of type 3. With oldest-first order, moveToNext on a fresh cursor picks
		// the earliest-dated draft of the thread.
		Cursor c = mContext.getContentResolver().query(Uri.parse(SYS_SMS_ALL_URI), null, 
				"thread_id = '" + escapeSql(threadId) + "' and type = '3'", 
				null, DATE_ASC);	
		// Unlike getMessageByUri and getMessageById, null is returned when the thread has no
		// draft.
		Message msg =null;
		if(c != null) {
			try{
				if(c.moveToNext()) {
					msg = new Message();
					msg.setId(c.getLong(c.getColumnIndex("_id")));
					msg.setAddress(c.getString(c.getColumnIndex("address")));
					msg.setBody(c.getString(c.getColumnIndex("body")));
					msg.setDate(c.getLong(c.getColumnIndex("date")));
					msg.setLocked(c.getInt(c.getColumnIndex("locked")));
					msg.setPerson(c.getString(c.getColumnIndex("person")));

					int protocol = c.getInt(c.getColumnIndex("protocol"));
					// A protocol of zero or less is read as 11, as in most other readers in this
					// class.
					if (protocol > 0) {
						msg.setProtocol(protocol);
					} else {
						msg.setProtocol(11);
					}
					msg.setRead(c.getInt(c.getColumnIndex("read")));
					msg.setReplyPathPresent(c.getString(c.getColumnIndex("reply_path_present")));
					msg.setServiceCenter(c.getString(c.getColumnIndex("service_center")));
					msg.setStatus(c.getInt(c.getColumnIndex("status")));
					msg.setSubject(c.getInt(c.getColumnIndex("subject")));
					msg.setThreadId(c.getInt(c.getColumnIndex("thread_id")));
					msg.setType(c.getInt(c.getColumnIndex("type")));
				}
			} catch(SQLiteException e){
				AppLog.e(TAG, e.toString());
			} finally{
				c.close();
			}
		}
		return msg;

	}

	
	/** 通过标签查询短信  */
	public List<Message> getMessageByTags(String[] tags, int limit, int offset){
		List<Message> listMsgs = null;
		// Null or empty tags return null, while any real query returns a list, possibly empty.
		if(tags == null || tags.length==0){
			return listMsgs; 
		}
		
		StringBuffer sb = new StringBuffer();
		// Builds ORed substring matches; tags {"a","b"} give: body LIKE '%a%' OR body LIKE '%b%'.
		// escapeSql only doubles quotes, so % or _ inside a tag still act as LIKE wildcards.
		for(int i = 0;i<tags.length;i++) {
			String str = tags[i];
			sb.append("body LIKE ");
			sb.append("'" + "%"+escapeSql(str)+"%" + "'");
			if(i+1<tags.length) {
				sb.append(" OR ");
			}
		}
		listMsgs = new ArrayList<Message>();
		Cursor c = mContext.getContentResolver().query(Uri.parse(SYS_SMS_ALL_URI), null, 
				sb.toString() , null, "date DESC Limit "+limit+" Offset "+offset);	
		if(c != null) {
			try{
				while(c.moveToNext()){
					Message msg = new Message();
					msg.setId(c.getLong(c.getColumnIndex("_id")));
					msg.setAddress(c.getString(c.getColumnIndex("address")));
					msg.setBody(c.getString(c.getColumnIndex("body")));
					msg.setDate(c.getLong(c.getColumnIndex("date")));
					msg.setLocked(c.getInt(c.getColumnIndex("locked")));
					msg.setPerson(c.getString(c.getColumnIndex("person")));
					int protocol = c.getInt(c.getColumnIndex("protocol"));
					if (protocol > 0) {
						msg.setProtocol(protocol);
					} else {
						msg.setProtocol(11);
					}
					msg.setRead(c.getInt(c.getColumnIndex("read")));
					msg.setReplyPathPresent(c.getString(c.getColumnIndex("reply_path_present")));
					msg.setServiceCenter(c.getString(c.getColumnIndex("service_center")));
					msg.setStatus(c.getInt(c.getColumnIndex("status")));
					msg.setSubject(c.getInt(c.getColumnIndex("subject")));
					msg.setThreadId(c.getInt(c.getColumnIndex("thread_id")));
					msg.setType(c.getInt(c.getColumnIndex("type")));

					listMsgs.add(msg);
				}
			} catch(SQLiteException e){
				AppLog.e(TAG, e.toString());
			} finally{
				c.close();
			}
		}
		return listMsgs;
	}
	
	/**
	 * 获取按给定的类型，获取符合条件的短信集合
	 * @param type 类型
	 * @param read 已读，未读
	 * @return
	 */
	public List<Message> getMessageByTypeRead(long type, long read) {
		List<Message> listMsgs = new ArrayList<Message>();
		// SQL gives AND higher precedence than OR, so this reads type = T OR (read = R AND type =
		// '1'). Example: type 2 and read 0 select every type-2 row plus every unread type-1 row.
		String where = "type = " + "'" + type + "'" + " OR " + "read = " + "'" + read + "'" + " AND type = '1'";
		// Only these four columns are fetched, so the returned Messages have just id, read,
		// thread_id and type set.
		String[] projection = { "_id", "type", "read", "thread_id"}; 
		Cursor c = mContext.getContentResolver().query(Uri.parse(SysMsgDbHelper.SYS_SMS_ALL_URI), 
				projection, where, null, null);
		if(c != null) {
			try{
				while(c.moveToNext()){
					Message msg = new Message();
					msg.setId(c.getLong(c.getColumnIndex("_id")));
					msg.setRead(c.getInt(c.getColumnIndex("read")));
					msg.setThreadId(c.getInt(c.getColumnIndex("thread_id")));
					msg.setType(c.getInt(c.getColumnIndex("type")));
					listMsgs.add(msg);
				}
			} catch(SQLiteException e){
				AppLog.e(TAG, e.toString());
			} finally{
				c.close();
			}
		}
		return listMsgs;
	}

	public int getMessageProticalByDate(long date) {
		int protical = -1;
		// Matches the exact date value and returns the raw protocol of the first such row, 0
		// included. Returns -1 when no row has that date.
		String where = "date = " + "'" + date + "'" + " ";
		Cursor c = mContext.getContentResolver().query(Uri.parse(SysMsgDbHelper.SYS_SMS_ALL_URI), 
				null, where, null, null);
		if(c != null) {
			try{
				if(c.moveToFirst()){
					protical = c.getInt(c.getColumnIndex("protocol"));
				}
			} catch(SQLiteException e){
				AppLog.e(TAG, e.toString());
			} finally{
				c.close();
			}
		}
		return protical;
	}
	
	/** 通过标签查询本地短信个数  */
	public int getMessageCountByTags(String[] tags){
		int count = 0;
		if(tags == null || tags.length==0){
			return count; 
		}
		
		// Builds the same ORed LIKE clause as getMessageByTags but counts every match, with no
		// limit or offset; 0 for null or empty tags.
		StringBuffer sb = new StringBuffer();
		for(int i = 0;i<tags.length;i++) {
			String str = tags[i];
			sb.append("body LIKE ");
			sb.append("'" + "%"+escapeSql(str)+"%" + "'");
			if(i+1<tags.length) {
				sb.append(" OR ");
			}
		}

		Cursor c = mContext.getContentResolver().query(Uri.parse(SYS_SMS_ALL_URI), null, 
				sb.toString() , null, DATE_ASC);	
		if(c != null) {
			try{
				count = c.getCount();
			} catch(SQLiteException e){
				AppLog.e(TAG, e.toString());
			} finally{
				c.close();
			}
		}
		return count;
	}
	
	/**
	 * 获取同一号码在其他会话中的短信条目数，
	 * 可能会同时收到多条新短信
	 * @param number
	 * @param threadId
	 * @return
	 */
	public int getMulMessagesCountByNumber(String number, String threadId) {
		int count = 0;
		// Counts rows with exactly this address that lie outside the given thread, for example
		// messages from the same number filed under another thread_id. The address is not
		// normalized.
		String where = "thread_id != " + "'" + escapeSql(threadId) + "'" + " AND " + "address = '" + escapeSql(number) + "'";
		Cursor c = mContext.getContentResolver().query(Uri.parse(SysMsgDbHelper.SYS_SMS_ALL_URI), 
				null, where, null, null);
		if(c != null) {
			try{
				count = c.getCount();
			} catch(SQLiteException e){
				AppLog.e(TAG, e.toString());
			} finally{
				c.close();
			}
		}
		return count;
	}
	
	/**
	 * 获取短信数据库中最新一条记录
	 * @param threadId
	 * @return
	 */
	public Message getLastedMessageByThreadId(String threadId){	
		// A Message with no fields set is returned when the table is empty or the cursor is null.
		Message msg = new Message();
		
		// Queries the whole SMS table with no selection and takes the row with the highest _id.
		Cursor c = mContext.getContentResolver().query(Uri.parse(SYS_SMS_ALL_URI), 
				null, null, 
				null, "_id ASC");	
		if(c != null) {
			try{
				if(c.moveToLast()) {
					msg.setId(c.getLong(c.getColumnIndex("_id")));
					String address = c.getString(c.getColumnIndex("address"));
					msg.setAddress(address); 
					msg.setBody(c.getString(c.getColumnIndex("body")));
					msg.setDate(c.getLong(c.getColumnIndex("date")));
					msg.setLocked(c.getInt(c.getColumnIndex("locked")));
					msg.setPerson(c.getString(c.getColumnIndex("person")));
					int protocol = c.getInt(c.getColumnIndex("protocol"));
					
					boolean isSystemMsg;
					// TextUtils guards a null or empty address. Only the exact address "System"
					// forces protocol 11, and other rows fall back to 11 when their protocol is
					// not positive.
					if(!TextUtils.isEmpty(address)) {
						if(address.equals("System")) {
							isSystemMsg = true;
						} else {
							isSystemMsg = false;
						}
					} else {
						isSystemMsg = false;
					}
					if (isSystemMsg) {
						msg.setProtocol(11);
					} else if (protocol > 0) {
						msg.setProtocol(protocol);
					} else {
						msg.setProtocol(11);
					}
					msg.setRead(c.getInt(c.getColumnIndex("read")));
					msg.setReplyPathPresent(c.getString(c.getColumnIndex("reply_path_present")));
					msg.setServiceCenter(c.getString(c.getColumnIndex("service_center")));
					msg.setStatus(c.getInt(c.getColumnIndex("status")));
					msg.setSubject(c.getInt(c.getColumnIndex("subject")));
					msg.setThreadId(c.getInt(c.getColumnIndex("thread_id")));
					msg.setType(c.getInt(c.getColumnIndex("type")));
				}
			} catch(SQLiteException e){
				AppLog.e(TAG, e.toString());
			} finally{
				c.close();
			}
		}
		return msg;
	}
	
	/**
	 * 通过短信id，查询短信对象
	 * @param Id
	 * @return
	 */
	
	public Message getMessageById(String Id){	
		// Returns a Message with no fields set, not null, when no row has this _id.
		Message msg = new Message();
		Cursor c = mContext.getContentResolver().query(Uri.parse(SysMsgDbHelper.SYS_SMS_ALL_URI), 
				null, "_id = '" + escapeSql(Id) + "'", 
				null, null);	
		if(c != null) {
			try{
				if(c.moveToFirst()) {
					msg.setId(c.getLong(c.getColumnIndex("_id")));
					msg.setAddress(c.getString(c.getColumnIndex("address"))); 
					msg.setBody(c.getString(c.getColumnIndex("body")));
					msg.setDate(c.getLong(c.getColumnIndex("date")));
					msg.setLocked(c.getInt(c.getColumnIndex("locked")));
					msg.setPerson(c.getString(c.getColumnIndex("person")));
					int protocol = c.getInt(c.getColumnIndex("protocol"));
					if (protocol > 0) {
						msg.setProtocol(protocol);
					} else {
						msg.setProtocol(11);
					}
					msg.setRead(c.getInt(c.getColumnIndex("read")));
					msg.setReplyPathPresent(c.getString(c.getColumnIndex("reply_path_present")));
					msg.setServiceCenter(c.getString(c.getColumnIndex("service_center")));
					msg.setStatus(c.getInt(c.getColumnIndex("status")));
					msg.setSubject(c.getInt(c.getColumnIndex("subject")));
					msg.setThreadId(c.getInt(c.getColumnIndex("thread_id")));
					msg.setType(c.getInt(c.getColumnIndex("type")));
				}
			} catch(SQLiteException e){
				AppLog.e(TAG, e.toString());
			} finally{
				c.close();
			}
		}
		return msg;
	}

	// 根据id查询已发送的短信
	public List<Message> getSendMessageByIds(List<String> ids) {
		// Each id adds one equality term; ids {"4","9"} give: _id = '4' OR  _id = '9'. These are
		// wrapped in parentheses below so the type = 2 filter applies to every id and not just the
		// last.
		StringBuffer sb = new StringBuffer();
		for(int i = 0;i<ids.size();i++) {
			sb.append(" _id = '"+escapeSql(ids.get(i))+"'");
			if(i+1<ids.size()) {
				sb.append(" OR ");
				}
		}
		
		// Null only when the provider returns no cursor; otherwise a list holding the matching
		// sent rows, which may be empty.
		List<Message>  list = null;
		Cursor s = mContext.getContentResolver().query(Uri.parse(SYS_SMS_ALL_URI), null, 
				"(" + sb.toString()+") AND type = 2", null, null);	
		if(s != null) {
			list = new ArrayList<Message>();
			try {
				while (s.moveToNext()) {
					Message msg = new Message();
					msg.setId(s.getLong(s.getColumnIndex("_id")));
					msg.setAddress(s.getString(s.getColumnIndex("address")));
					msg.setBody(s.getString(s.getColumnIndex("body")));
					msg.setDate(s.getLong(s.getColumnIndex("date")));
					msg.setLocked(s.getInt(s.getColumnIndex("locked")));
					msg.setPerson(s.getString(s.getColumnIndex("person")));
					int protocol = s.getInt(s.getColumnIndex("protocol"));
					if (protocol > 0) {
						msg.setProtocol(protocol);
					} else {
						msg.setProtocol(11);
					}
					msg.setRead(s.getInt(s.getColumnIndex("read")));
					msg.setReplyPathPresent(s.getString(s.getColumnIndex("reply_path_present")));
					msg.setServiceCenter(s.getString(s.getColumnIndex("service_center")));
					msg.setStatus(s.getInt(s.getColumnIndex("status")));
					msg.setSubject(s.getInt(s.getColumnIndex("subject")));
					msg.setThreadId(s.getInt(s.getColumnIndex("thread_id")));
					msg.setType(s.getInt(s.getColumnIndex("type")));

					list.add(msg);
				}
			} catch (SQLiteException e) {
				AppLog.e(TAG, e.toString());
			} finally {
				s.close();
			}
		}
		return list;
	}
	
	/**
	 * 根据线程id，获取该会话的条目数
	 * @param threadId
	 * @return
	 */
	public int getMessagesCountByThreadId(String threadId) {
		int count = 0;
		// Counts every row of the thread, drafts included, unlike getMessageByThreadId, which
		// skips type 3.
		Cursor c = mContext.getContentResolver().query(Uri.parse(SYS_SMS_ALL_URI), null, 
				"thread_id = '" + escapeSql(threadId) + "'", null, null);	
		if(c != null) {
			try{
				count = c.getCount();
			} catch(SQLiteException e){
				AppLog.e(TAG, e.toString());
			} finally{
				c.close();
			}
		}
		return count;
	}
	

	
	
	/**
	 * 根据短信id，删除短信
	 * @param ids
	 */
	public void deleteMessageById(List<String> ids) {
		if (ids == null || ids.size() == 0) {
			return;
		}
		if (ids.size() == 1) {
			Uri uri = Uri.withAppendedPath(Uri.parse(SYS_SMS_ALL_URI),ids.get(0));
			mContext.getContentResolver().delete(uri, null, null);
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ids.size(); i++) {
				sb.append(" _id = '" + escapeSql(ids.get(i)) + "'");
				if (i + 1 < ids.size()) {
					sb.append(" OR ");
				}
			}
			AppLog.d(TAG, "以短信id删除多条短信" + " " + " where ="
					+ sb.toString());
			mContext.getContentResolver().delete(Uri.parse(SYS_SMS_ALL_URI),
					sb.toString(), null);
		}
	}
	
	/**
	 * 根据短信id，删除短信
	 * @param ids
	 */
	public void deleteMessageById(String[] ids) {
		// Same behaviour as the List overload: a no-op on null or empty input, a delete by row URI
		// for one id, and one ORed delete for several.
		if(ids == null || ids.length == 0) {
			return;
		}
		if(ids.length == 1) {
			Uri uri = Uri.withAppendedPath(Uri.parse(SYS_SMS_ALL_URI), ids[0]);
			mContext.getContentResolver().delete(uri, null, null);
		} else {
			StringBuffer sb = new StringBuffer();
			for(int i = 0;i<ids.length;i++) {
				sb.append(" _id = '"+escapeSql(ids[i])+"'");
				if(i+1<ids.length) {
					sb.append(" OR ");
				}
			}
			AppLog.d(TAG, "以短信id删除多条短信" + " where="
					+ sb.toString());
			mContext.getContentResolver().delete(Uri.parse(SYS_SMS_ALL_URI), sb.toString(), null);
		}
	}
	
	/**
	 * 根据id，删除对应的通话记录
	 * @param ids
	 */
	public void deleteCallLogByIds(List<String> ids) {
		if (ids == null || ids.size() == 0) {
			return;
		} else {
			// Unlike the SMS deletes, a where clause is built even for a single id, and rows are
			// removed from the system call log, not the SMS store.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ids.size(); i++) {
				sb.append(" _id = '" + escapeSql(ids.get(i)) + "'");
				if (i + 1 < ids.size()) {
					sb.append(" OR ");
				}
			}
			AppLog.d(TAG, "以短信id删除多条call AppLog" + " where="
					+ sb.toString());
			mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
					sb.toString(), null);
		}
	}
	
	/**
	 * 将该会话中的未读短信修改为已读
	 * @param threadId
	 */
	public void updateSmsDBsetSmsReadedByThreadId(String threadId) {
		System.out.println("----更改的会话的threadid----" + threadId);
		ContentValues values = new ContentValues(); 
		// Only rows that are in the thread and still carry the unread value from Constants are
		// changed to the read value; rows already read are not touched.
		String where = "thread_id = '" + escapeSql(threadId) + "'" + " AND " + "read = '" + Constants.SMS_DB_READ_UNREAD + "'"; 
		values.put("read", Constants.SMS_DB_READ_READED); 
		mContext.getContentResolver().update(Uri.parse(SYS_SMS_ALL_URI), 
				values, where, null);

	}
	
	/**
	 * 查看短信会话是否存在草稿
	 */
	public boolean hasDraftMessage(String threadId) {
		boolean isDraft = false;
		// True as soon as the thread has at least one type-3 row; the cursor is closed right after
		// counting.
		Cursor c = mContext.getContentResolver().query(Uri.parse(SYS_SMS_ALL_URI), null, 
				"thread_id = '" + escapeSql(threadId) + "'" + " AND " + "type = '3'", null, null);	
		if(c != null) {
			isDraft = c.getCount()>0;
			c.close();
		}
		return isDraft;
	}
	
	/**
	 * 将短信存到待 发数据库
	 * @param uri
	 * @param address
	 * @param body
	 * @param subject
	 * @param date
	 * @param read 是否已读
	 * @param deliveryReport
	 * @param threadId
	 * @param protocol
	 */
	public Uri addMessageToQueuedUri(Uri uri, String address, String body, String subject, Long date,
			boolean read, boolean deliveryReport, long threadId, int protocol) {
		// Address, body and target uri are required and a null throws RuntimeException before
		// anything is written; subject may be null.
		if (address == null || body == null || uri == null) {
			throw new RuntimeException("Null message body or dest.");
		}
		ContentValues values = new ContentValues(VALUE_NUM);
		values.put("address", address);
		// Optional values are left out of the row instead of written as placeholders: date when
		// null, status unless a report is requested, thread_id when -1, protocol when not
		// positive.
		if (date != null) {
			values.put("date", date);
		}
		values.put("read", read ? 1 : 0);
		values.put("subject", subject);
		values.put("body", body);
		if (deliveryReport) {
			values.put("status", STATUS_PENDING);
		}
		if (threadId != -1L) {
			values.put("thread_id", threadId);
		}
		if (protocol > 0) {
			values.put("protocol", protocol);
		}
		return mContext.getContentResolver().insert(uri, values);
	}
	
	/**
	 * 新增短信 到待 发数据库
	 * @param uri
	 * @param address
	 * @param body
	 * @param date
	 * @param read 是否已读
	 * @param type
	 * @param threadId
	 * @param protocol
	 */
	public Uri addMessageToQueuedUri2(Uri uri, String address, String body, Long date,
			boolean read, int type, long threadId, int protocol) {
		// Logs at error level on every call. Unlike addMessageToQueuedUri it writes type
		// explicitly and never writes subject or status.
		AppLog.e(TAG, "insert message to db");
		if (address == null || body == null || uri == null) {
			throw new RuntimeException("Null message body or dest.");
		}
		ContentValues values = new ContentValues(VALUE_NUM);
		values.put("address", address);
		if (date != null) {
			values.put("date", date);
		}
		values.put("read", read ? 1 : 0);
		values.put("body", body);

		if (threadId != -1L) {
			values.put("thread_id", threadId);
		}
		values.put("type", type);
		if (protocol > 0) {
			values.put("protocol", protocol);
		}
		return mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * 添加短信到 待 送数据库
	 * @param address
	 * @param body
	 * @param subject
	 * @param date
	 * @param read
	 * @param threadId
	 * @return
	 */	
	public Uri addMessageToSendUri(String address, String body, String subject, long date,
			boolean read, long threadId, int sendMethod) {
		// date and sendMethod use -1 as "not given", so a sendMethod of 0 is still written as
		// protocol. The row always goes to the outbox URI.
		if (address == null || body == null) {
			throw new RuntimeException("Null message body or dest.");
		}
		ContentValues values = new ContentValues(VALUE_NUM);
		values.put("address", address);
		if (date != -1L) {
			values.put("date", date);
		}
		values.put("read", read ? 1 : 0);
		values.put("subject", subject);
		values.put("body", body);
		AppLog.d(TAG, "insert  threadId="+threadId);
		if (threadId != -1L) {
			values.put("thread_id", threadId);
		}
		if (sendMethod != -1) {
			values.put("protocol", sendMethod);
		}
		return mContext.getContentResolver().insert(Uri.parse(SYS_SMS_SENDING_URI), values);
	}

	/**
	 *  待 发数据库移到发送短信数据库
	 */
	public synchronized boolean addMessageToOutBoxUri(long[] ids) {
		// An empty array throws RuntimeException. synchronized on the shared instance, so two
		// callers of either overload never run these updates at the same time.
		if (ids.length == 0) {
			throw new RuntimeException("Null message uri");
		}

		StringBuilder where = new StringBuilder(); 
		// ids {3, 8} give: _id = '3'  OR _id = '8' , so every listed row is matched in one update.
		for (int i = 0; i < ids.length; i++) {
			long id = ids[i];
			where.append("_id = '");
			where.append(id + "' ");
			if (i != ids.length - 1) {
				where.append(" OR ");
			}
		}

		ContentValues values = new ContentValues(VALUE_NUM);
		values.put("type", 4);
		// Sets type 4 on all matched rows. The update count is compared only with -1, so true also
		// comes back when no row matched.
		return -1 != mContext.getContentResolver().update(Uri.parse(SYS_SMS_ALL_URI), 
				values, where.toString(), null);

	}
	
	/**
	 *  待 发数据库移到发送短信数据库
	 */
	public synchronized boolean addMessageToOutBoxUri(List<Long> ids) {
		// Same as the array overload; a null element in the list throws NullPointerException on
		// unboxing.
		if (ids.size() == 0) {
			throw new RuntimeException("Null message uri");
		}

		StringBuilder where = new StringBuilder(); 
		for (int i = 0; i < ids.size(); i++) {
			long id = ids.get(i);
			where.append("_id = '");
			where.append(id + "' ");
			if (i != ids.size() - 1) {
				where.append(" OR ");
			}
		}

		ContentValues values = new ContentValues(VALUE_NUM);
		values.put("type", 4);
		return -1 != mContext.getContentResolver().update(Uri.parse(SYS_SMS_ALL_URI), 
				values, where.toString(), null);

	}

	/**
	 * Moves a message to the specified folder.
	 */
	public boolean moveMessageToFolder(Context context, Uri uri, int folder) {
		// A null uri returns false without touching the store.
		if (uri == null) {
			return false;
		}

		boolean markAsUnread = false;
		boolean markAsRead = false;
		// 只允许移入 2、4（标记已读）和 5（标记未读）
		switch (folder) {
		case 2:
		case 4:
			markAsRead = true;
			break;

		case 5:
			markAsUnread = true;
			break;

		default:
			return false;
		}

		ContentValues values = new ContentValues(VALUE_NUM);

		// Type is set to the target folder, read to 1 or 0 as the folder requires, and status to
		// -1.
		values.put("type", folder);
		if (markAsUnread) {
			values.put("read", 0);
		} else if (markAsRead) {
			values.put("read", 1);
		}
		values.put("status", STATUS_RECEIVED);
		// True only when exactly one row changed; a uri matching several rows still updates them
		// all but reports false.
		return 1 == context.getContentResolver().update(uri, values, null, null);
	}

	/**
	 * Moves a message to the specified folder.
	 */
	public boolean moveMessageToFolder(Context context, String where, int folder) {
		// Writes only the type column, with no folder check and no read or status change. The
		// where string is passed on unescaped, and true comes back only when exactly one row
		// matched.
		ContentValues values = new ContentValues(VALUE_NUM);

		values.put("type", folder);
		return 1 == context.getContentResolver().update(Uri.parse(SYS_SMS_ALL_URI), 
				values, where, null);
	}
	
	/**
	 * 批量插入短信到短信数据库
	 * @param msgList
	 */
	public void insertMessagesToDb(List<Message> msgList) {
		// One insert per message with no transaction, so a failure partway leaves the earlier rows
		// in the store.
		for(Message msg : msgList) {
			insertMessageToDb(msg);
		}
	}
	
	/**
	 * 向短信数据库，插入短信
	 * @param msg
	 */
	public void insertMessageToDb(Message msg) {
		AppLog.d(TAG, "新消息存库：number="+msg.getAddress()+" theadid="+msg.getThreadId()+" body="+msg.getBody()+" type="+msg.getType());
		// Writes seven columns taken from the Message; _id is not written, so the provider assigns
		// it, and the Message keeps its old id.
		ContentValues values = new ContentValues();
		values.put("address", msg.getAddress());
		values.put("thread_id", msg.getThreadId());
		values.put("body", msg.getBody());
		values.put("date", msg.getDate());
		values.put("read", msg.getRead());
		values.put("protocol", msg.getProtocol());
		values.put("type", msg.getType());
		AppLog.d(TAG, "new msg insert:number="+msg.getAddress());
		mContext.getContentResolver().insert(
				Uri.parse(SysMsgDbHelper.SYS_SMS_ALL_URI), values);
	}
	
	/**
	 * 在插入文件后会话中，更新文件的存储路径
	 * @param newMsgBody
	 * @param date
	 * @param proticol
	 */
	public void updateMessagePathToUrl(String newMsgBody, long date, int proticol) {
		// Every row sharing both the date and the protocol gets the new body, not only the first
		// one.
		ContentValues values = new ContentValues();
		values.put("body", newMsgBody);
		mContext.getContentResolver().update(Uri.parse(SysMsgDbHelper.SYS_SMS_ALL_URI), 
				values, "date = '" + date + "' AND protocol = '" + proticol+ "'", null);
	}
	
	/**
	 * 根据短信内容查询对应的号码
	 * @return
	 */
	public String[] getAddressByBody(String body) {
		// Exact body match, oldest first. Returns null when nothing matches, otherwise one address
		// per row, in date order and including duplicates.
		Cursor cursor = mContext.getContentResolver().query(Uri.parse(SysMsgDbHelper.SYS_SMS_ALL_URI), 
				null, "body = '" + escapeSql(body) + "'", null, DATE_ASC);
		String[] addres = null;
		if(cursor != null && cursor.getCount()>0) {
			addres = new String[cursor.getCount()];
			int i =0;
			while(cursor.moveToNext()){
				addres[i]=cursor.getString(cursor.getColumnIndex("address"));
				i++;
			}
			cursor.close();
		}
		return addres;
	}
	
	/**
	 * 根据短信内容更改短信类型
	 * @param type
	 * @param msgBody
	 */
	public void updateMessageType(int type, String msgBody) {
		// Every row whose body is identical to msgBody takes the new type, across all threads.
		ContentValues values = new ContentValues(); 

		values.put("type", type); 
		
		mContext.getContentResolver().update(Uri.parse(SysMsgDbHelper.SYS_SMS_ALL_URI), 
				values, "body = '" + escapeSql(msgBody) + "'", null);
	}
	
	/**
	 * 查询短信是否在数据库存在
	 * 查询条件：type, body, date
	 * @param msgBody 待比较的消息
	 * @return 是否存在数据库
	 */
	public boolean findMessage(Message msgBody) {
		boolean isHas = false;
		// A row counts as existing only when type, body and date all match exactly; a message with
		// the same text at another time is treated as new.
		String where = "type = '" + msgBody.getType() + "' AND body = '" + escapeSql(msgBody.getBody())
				+ "' AND date = '" + msgBody.getDate() + "'";
		Cursor c = mContext.getContentResolver().query(Uri.parse(SysMsgDbHelper.SYS_SMS_ALL_URI), 
				null, where, null, null);
		if(c != null && c.moveToFirst()) {
			isHas = true;
		}
		if(c != null) {
			c.close();
		}
		return isHas;
	}
	
	
	/**
	 * 根据protocol和date更改短信类型
	 * @param type
	 */
	public void updateMessageType(int type, String msgBody, int protocol, long date) {
		ContentValues values = new ContentValues(); 
		values.put("type", type); 
		// Rows are matched on protocol and date only; every row sharing both gets the new type.
		String where = "protocol = '" + protocol + "' AND date = '" + date + "'";
		mContext.getContentResolver().update(Uri.parse(SYS_SMS_ALL_URI), values, where, null);
	}
	
	/**
	 * 更改短信时间，并标记为已发送
	 * @param
	 */
	public void updateMessageDate(String id, long date) {
		// Sets the new date and type 2 together on the row with this _id.
		ContentValues values = new ContentValues(); 
		values.put("date", date);
		values.put("type", 2);
		String where = "_id = '" + escapeSql(id) + "'";
		mContext.getContentResolver().update(Uri.parse(SYS_SMS_ALL_URI), values, where, null);
	}
	
	/**
	 * 按短信id更新短信数据库中的短信
	 * @param msg
	 */
	public void updateMessageToDb(Message msg) {
		// Overwrites seven columns of the row whose _id equals msg.getId() with the values the
		// Message holds, including the Message's defaults for any field never set.
		ContentValues values = new ContentValues();
		values.put("address", msg.getAddress());
		values.put("body", msg.getBody());
		values.put("thread_id", msg.getThreadId());
		values.put("date", msg.getDate());
		values.put("read", msg.getRead());
		values.put("protocol", msg.getProtocol());
		values.put("type", msg.getType());
		mContext.getContentResolver().update(
				Uri.parse(SysMsgDbHelper.SYS_SMS_ALL_URI),
				values, "_id= '" + msg.getId() + "'", null);
	}
	
	/**
	 * 查询以某字符串结束的短信
	 * @param body
	 */
	public List<Message> getMessageByBody(String body, int type) {
		List<Message> msgs = new ArrayList<Message>();
		// The single leading % makes this a suffix match: "abc" matches "xabc" but not "abcx".
		// Rows are also limited to the given type and come oldest first.
		Cursor c = mContext.getContentResolver().query(Uri.parse(SYS_SMS_ALL_URI), null, 
				"body LIKE " + "'%" + escapeSql(body) + "' and type = '" + type + "'" , null, "date ASC");	
		if(c != null) {
			try{
				while(c.getCount() > 0 && c.moveToNext()){
					Message msg = new Message();
					msg.setId(c.getLong(c.getColumnIndex("_id")));
					msg.setAddress(c.getString(c.getColumnIndex("address")));
					msg.setBody(c.getString(c.getColumnIndex("body")));
					msg.setDate(c.getLong(c.getColumnIndex("date")));
					msg.setLocked(c.getInt(c.getColumnIndex("locked")));
					msg.setPerson(c.getString(c.getColumnIndex("person")));
					int protocol = c.getInt(c.getColumnIndex("protocol"));
					// Protocol is copied only when positive, with no fallback to 11.
					if (protocol > 0) {
						msg.setProtocol(protocol);
					}
					msg.setRead(c.getInt(c.getColumnIndex("read")));
					msg.setReplyPathPresent(c.getString(c.getColumnIndex("reply_path_present")));
					msg.setServiceCenter(c.getString(c.getColumnIndex("service_center")));
					msg.setStatus(c.getInt(c.getColumnIndex("status")));
					msg.setSubject(c.getInt(c.getColumnIndex("subject")));
					msg.setThreadId(c.getInt(c.getColumnIndex("thread_id")));
					msg.setType(c.getInt(c.getColumnIndex("type")));
					msgs.add(msg);
				}
			} catch(SQLiteException e){
				AppLog.e(TAG, e.toString());
			} finally{
				c.close();
			}
		}
		return msgs;
	}
	
	public Map<String, Message> getLocateSMS() {
		new HashMap<String, Message>();
		Cursor cursor = mContext.getContentResolver().query(Uri.parse(SYS_SMS_ALL_URI), 
				null, "type != '3'", null, DATE_ASC);
		while(cursor.moveToNext()){   

		}
		return null;
	}
	
	public Message getLastMessage() {
		return null;
	}
	
	/** 转义SQL字符串中的单引号，null按"null"处理 */
	private static String escapeSql(String value) {
		// Doubles single quotes so a value can sit inside '...' in a selection: O'Neil becomes
		// O''Neil.
		return String.valueOf(value).replace("'", "''");
	}
}

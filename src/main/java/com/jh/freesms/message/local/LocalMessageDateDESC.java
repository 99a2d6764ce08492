/*
 * Builds the merged local view of text messages and call log entries through one shared instance.
 * For one contact it reads the SMS rows of the thread resolved from the numbers and adds that
 * contact's calls, then sorts them oldest first. For the list of all conversations it gathers the
 * latest SMS and call sessions, merges sessions with the same number string, and sorts them newest
 * first. Deleting a conversation removes its SMS thread and the matching call log entries
 * together.
 */
package com.jh.freesms.message.local;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.framework.Session;
import com.jh.freesms.message.local.call.CallManager;
import com.jh.freesms.message.local.sms.SMSManager;
import com.jh.freesms.message.presenter.SmsMessageSender;
import com.jh.freesms.message.utils.Constants;
import com.jh.freesms.message.utils.ListUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 本地消息类
 * 功能：合并本地短信与通话记录，并按日期排序
 */
public class LocalMessageDateDESC {

	private static LocalMessageDateDESC locateMessage;

	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private LocalMessageDateDESC(Context context) {
		this.context = context;
	}

	/**
	 * Lazily creates the single instance with double-checked locking on the SMSManager class and
	 * keeps the application context. Once the instance exists, the context argument of later calls
	 * is ignored.
	 */
	public static LocalMessageDateDESC getInstance(Context context) {
		if (locateMessage == null) {
			synchronized (SMSManager.class) {
				if (locateMessage == null) {
					locateMessage = new LocalMessageDateDESC(
							context.getApplicationContext());
				}
			}
		}
		return locateMessage;
	}

	public void deleteLocalMessage(String phone, String threadId) {
		SMSManager.getInstance(context).deleteSMSByThreadId(threadId);
		CallManager.getInstance(context).deleteCallsByPhone(phone);
	}

	/**
	 * phone is split on commas to resolve the thread id, while the call log is queried with the
	 * whole string as given.
	 */
	public List<Message> getLocalMessage(String phone) {

		List<String> numbers = ListUtil.strToList(phone, ",");

		/** ThreadId可以根据电话获取 */
		long threadId = SmsMessageSender.getOrCreateThreadId(context, numbers);
		
		List<Message> smss = getSMSsByThreadId(threadId);
		
		List<Message> calls = CallManager.getInstance(context).getCalls(phone);

		// Calls are appended after the SMS rows, so only the sort below interleaves them, giving
		// one list in ascending date order.
		smss.addAll(calls);
		Comparator<Message> comparator = new ComparatorMessage();
		Collections.sort(smss, comparator);
		System.out.println(smss.size());
		for (Message message : smss) {
			//number(通话)，人(短信)  ThreaId(短信)，number(电话)。
			System.out.println(message.getBody()+"----"+"点击进入会话详细"+"---"+message.getAddress());
		}
		return smss;
	}

	
	/**
	 * Reads every row of the thread newest first into Message objects, skipping rows with an empty
	 * address. The list is empty, never null, when the query returns no cursor.
	 */
	public List<Message> getSMSsByThreadId(long threadId) {
		List<Message> smss = new ArrayList<Message>();
		Cursor c = context.getContentResolver().query(
				Uri.parse("content://sms"), null,
				" thread_id =" + threadId, null, "date desc");

		if (c != null) {

			while (c.moveToNext()) {
				String phone = c.getString(c.getColumnIndex("address"));
				if (TextUtils.isEmpty(phone)) {
					System.out.println("草稿。。出现了");
					continue;
				}
				// 系统消息
				boolean isSystemMsg;
				if (phone != null && phone.equals("System")) {
					isSystemMsg = true;

				} else {
					isSystemMsg = false;
				}
				Message msg = new Message();
				msg.setId(c.getLong(c.getColumnIndex("_id")));
				msg.setBody(c.getString(c.getColumnIndex("body")));
				long smsDate = c.getLong(c.getColumnIndex("date"));
				msg.setDate(smsDate);
				msg.setAddress(phone);
				msg.setLocked(c.getInt(c.getColumnIndex("locked")));
				msg.setPerson(c.getString(c.getColumnIndex("person")));

				// Protocol 11 is stored for system messages and whenever the stored protocol is
				// zero or negative; positive values are kept as read.
				int protocol = c.getInt(c.getColumnIndex("protocol"));
				// 是系统短信
				if (isSystemMsg)
					msg.setProtocol(11);
				else if (protocol > 0) {
					msg.setProtocol(protocol);
				} else {
					msg.setProtocol(11);
				}

				msg.setRead(c.getInt(c.getColumnIndex("read")));
				msg.setReplyPathPresent(c.getString(c
						.getColumnIndex("reply_path_present")));
				msg.setServiceCenter(c.getString(c
						.getColumnIndex("service_center")));
				msg.setStatus(c.getInt(c.getColumnIndex("status")));
				msg.setSubject(c.getInt(c.getColumnIndex("subject")));
				msg.setThreadId(threadId);
				msg.setType(c.getInt(c.getColumnIndex("type")));
				msg.setSmsMessage(true);
				smss.add(msg);
			}
			c.close();
		}
		return smss;
	}

	/**
	 * Every SMS and every call as a Message, sorted oldest first, with no merging by number.
	 */
	public List<Message> getAllSysMessageShort() {
		List<Message> smss = SMSManager.getInstance(context).getAllSysMessage();
		List<Message> calls = CallManager.getInstance(context)
				.getAllSysCallMessage();
		smss.addAll(calls);
		Comparator<Message> comparator = new ComparatorMessage();
		Collections.sort(smss, comparator);
		return smss;
	}
	
	
	public List<Session> getLocalMessage() {
		// 所有短信的最新name、短信内容、短信时间、联系人
		List<Session> msgs = new ArrayList<Session>();
		List<Session> smsMsg = SMSManager.getInstance(context)
				.getLastSMSSession();
		List<Session> callMsg = CallManager.getInstance(context)
				.getLastCallSession();
		msgs.addAll(smsMsg);
		msgs.addAll(callMsg);
		// 根据时间先排序
		Comparator<Session> comparator = new ComparatorUser();
		Collections.sort(msgs, comparator);

		/**
		 * 注释逻辑 ：
		 * 
		 * Key重复不行， msgs里面有大量重复的Key，需要进行分组，个数累加。
		 * 
		 */
		HashMap<String, Session> temp_hashMap = new HashMap<String, Session>();
		// msgs is sorted newest first, so the first session seen for a number string is the newest
		// and becomes the kept entry. Each later one adds its message count, and an unread
		// duplicate marks the kept one unread. Example: an SMS session with sum 3 followed by a
		// call session with sum 2 for the same numbers leave one session with sum 5.
		for (Iterator<Session> iterator = msgs.iterator(); iterator.hasNext();) {
			Session session = iterator.next();
			List<String> num = session.getNumberList();
			String phone = ListUtil.list2String(num);
			if (!temp_hashMap.containsKey(phone)) {
				temp_hashMap.put(phone, session);
			} else {
				int read = session.getRead();
				if (Constants.SMS_DB_READ_UNREAD == read) {
					temp_hashMap.get(phone).setRead(
							Constants.SMS_DB_READ_UNREAD);
				}
				temp_hashMap.get(phone).setMessageSum(
						session.getMessageSum()
								+ temp_hashMap.get(phone).getMessageSum());
				iterator.remove();
			}
		}
		List<Session> msgs1 = new ArrayList<Session>();
		Collection<Session> c = temp_hashMap.values();
		Iterator<Session> it = c.iterator();
		for (; it.hasNext();) {
			Session msg =  it.next();
			msgs1.add(msg);
		}

		// HashMap values have no defined order, so the merged sessions must be sorted again newest
		// first.
		Collections.sort(msgs1, comparator);
		return msgs1;

	}

}

/*
 * Reads and deletes entries of the system call log through the content resolver, turning rows into
 * Message or Session objects. One shared instance holds the application context. Most queries sort
 * by date descending, so code that keeps the first row per number keeps the newest call. Session
 * building counts the remaining rows per number and names each session from ContactBook, falling
 * back to the number. Deletion works by row id, or by numbers matched as a suffix with LIKE.
 */
package com.jh.freesms.message.local.call;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import com.jh.common.app.util.CommonUtils;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.message.entity.ContactTouchTimeWithPhoe;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.framework.Session;
import com.jh.freesms.message.local.SessionMessage;
import com.jh.freesms.message.local.sms.SMSManager;
import com.jh.freesms.message.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CallManager {

	private static CallManager manager;

	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private CallManager(Context context) {
		this.context = context;
	}

	/**
	 * Double-checked lazy creation that locks on the same SMSManager class lock as the other local
	 * managers; the context of later calls is ignored.
	 */
	public static CallManager getInstance(Context context) {
		if (manager == null) {
			synchronized (SMSManager.class) {
				if (manager == null) {
					manager = new CallManager(context.getApplicationContext());
				}
			}
		}
		return manager;
	}

	public void deleteCall(String callId) {
		List<String> callIds = new ArrayList<String>();
		callIds.add(callId);
		deleteCalls(callIds);

	}

	/**
	 * One id uses a single bound placeholder. Several ids build one "_id = ?" term per id joined
	 * by OR, each with its own argument; three ids give three terms and two ORs. A null list
	 * deletes nothing.
	 */
	public void deleteCalls(List<String> callIds) {
		if (callIds != null) {
			if (callIds.size() == 1) {
				String callId = callIds.get(0);
				context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
						" _id=? ", new String[] { String.valueOf(callId) });
			} else {
				StringBuffer sb = new StringBuffer();
				String[] args = new String[callIds.size()];
				for (int i = 0; i < callIds.size(); i++) {
					sb.append(" _id = ?");
					args[i] = String.valueOf(callIds.get(i));
					if (i + 1 < callIds.size()) {
						sb.append(" OR ");
					}
				}
				context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
						sb.toString(), args);
			}
		}
	}

	/**
	 * Only a single number is handled; null or a comma-separated string deletes nothing. A leading
	 * +86 is dropped and the rest matched as a suffix, so "+86123" deletes rows whose number ends
	 * in "123".
	 */
	public void deleteCallsByPhone(String phone) {
		if (phone != null && !phone.contains(",")) {
			if (phone.startsWith("+86")) {
				phone = phone.substring(3);
			}
			context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
					" number like ? ", new String[] { "%" + phone });
		}

	}

	/**
	 * Deletes in batches of up to 200 OR-joined suffix conditions. lentht is size/200+1, so 450
	 * numbers give batches of 200, 200 and 50. For 400 numbers the third batch has size 0 and the
	 * loop stops there. isCancel is fixed at call time, so true skips every batch.
	 */
	public void deleteCallsByPhone(final List<String> phones,
			final boolean isCancel) {
		if (phones != null && phones.size() > 0) {
			// 每批最多删除200个号码
			final int lentht = phones.size() / 200 + 1;
			
			for (int i = 0; i < lentht && !isCancel; i++) {
				int size = 200;
				if (i == lentht - 1) {
					size = phones.size() - (lentht - 1) * 200;
				}
				// 空条件会删除全部通话记录
				if (size == 0) {
					break;
				}
				StringBuffer buffer = new StringBuffer();
				String[] args = new String[size];

				for (int j = 0; j < size; j++) {
					buffer.append("number like ? ");
					args[j] = "%" + phones.get(i * 200 + j);
					if (j != size - 1) {
						buffer.append(" or ");
					}
				}
				// A failing batch is only logged and the next batch still runs.
				try {
					context.getContentResolver().delete(
							CallLog.Calls.CONTENT_URI, buffer.toString(), args);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Calls whose number ends with the normalized form of phone, newest first. Each message gets
	 * the normalized number as its address rather than the stored one, and its type is set to the
	 * call type.
	 */
	public List<Message> getCalls(String phone) {

		String contactPhoneNumber = CommonUtils.getContactPhoneNumber(phone);
		phone = contactPhoneNumber;

		List<Message> calls = new ArrayList<Message>();

		Cursor c = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, null, "number like ? ",
				new String[] { "%" + phone }, "date desc");

		if (c != null) {
			while (c.moveToNext()) {

				Message msg = new Message();
				long callDate = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
				long id = c.getLong(c.getColumnIndex(CallLog.Calls._ID));
				long duration = c.getLong(c
						.getColumnIndex(CallLog.Calls.DURATION));
				int callType = c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));

				msg.setId(id);
				msg.setDuration(duration);
				msg.setAddress(phone);
				msg.setSmsMessage(false);
				msg.setCallType(callType);
				msg.setType(callType);
				msg.setDate(callDate);

				calls.add(msg);
			}
			c.close();
		}
		
		return calls;
	}

	/**
	 * All calls newest first, with each run of consecutive calls from the same number collapsed to
	 * its first, newest entry.
	 */
	public List<Message> getLastCallMessage() {

		List<Message> msgs = new ArrayList<Message>();

		Cursor c = context.getContentResolver().query(
				Uri.parse("content://call_log/calls"), null, null, null,
				"date desc");

		if (c != null) {
			while (c.moveToNext()) {

				Message msg = new Message();
				long callDate = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
				long id = c.getLong(c.getColumnIndex(CallLog.Calls._ID));
				long duration = c.getLong(c
						.getColumnIndex(CallLog.Calls.DURATION));
				int callType = c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));
				String number = c.getString(c
						.getColumnIndex(CallLog.Calls.NUMBER));

				msg.setId(id);
				msg.setDuration(duration);
				msg.setAddress(number);
				msg.setSmsMessage(false);
				msg.setCallType(callType);
				msg.setDate(callDate);

				msgs.add(msg);
			}
			c.close();

			if (msgs != null && msgs.size() > 0) {
				// 去除相邻的相同号码
				for (int i = 0; i < msgs.size(); i++) {

					// When the next entry has the same address it is removed and i is stepped
					// back, so the same entry is compared with its new neighbour. Example:
					// addresses A, A, A, B, A become A, B, A.
					if ((i + 1)<= (msgs.size()-1)) {
						Message item1 = msgs.get(i);
						Message item2 =  msgs.get(i+1);
						if (item1.getAddress().equals(item2.getAddress())) {

							msgs.remove(item2);
							 i--;							
						}
					}
				}
			}

		}

		return msgs;
	}

	/**
	 * Creates one Session per call row and looks up the contact name row by row. Sessions are then
	 * merged by phone string, counting the calls per number. Rows are newest first, so the session
	 * kept for each number holds its newest call. Duplicates are removed from msgs itself, so the
	 * result keeps newest-first order of first appearance.
	 */
	public List<Session> getLastCallSessionOld() {

		List<Session> msgs = new ArrayList<Session>();

		ContactBook instance = ContactBook.getInstance();
		Cursor c = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, null, null, null, "date desc");
		if (c != null) {
			while (c.moveToNext()) {

				Message msg = new Message();

				Session session = new Session();
				List<String> contactId = new ArrayList<String>();

				long callDate = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
				long id = c.getLong(c.getColumnIndex(CallLog.Calls._ID));
				long duration = c.getLong(c
						.getColumnIndex(CallLog.Calls.DURATION));
				int callType = c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));
				String number = c.getString(c
						.getColumnIndex(CallLog.Calls.NUMBER));

				msg.setId(id);
				msg.setDuration(duration);
				msg.setAddress(number);
				msg.setSmsMessage(false);
				msg.setCallType(callType);
				msg.setDate(callDate);

				ContactShowEntity contactShowEntity = instance
						.getContactByPhone(number);
				if (contactShowEntity != null) {
					contactId.add(contactShowEntity.getContactId());
					session.setSessionName(contactShowEntity.getName());
				} else {
					session.setSessionName(number);
				}

				List<String> list = new ArrayList<String>();
				list.add(number);
				session.setNumberList(list);
				session.setContactId(contactId);
				session.setNewestMessage(msg);
				session.setDate(callDate);

				msgs.add(session);

			}
			c.close();

			// 按号码合并，累加通话次数
			HashMap<String, Session> temp_hashMap = new HashMap<String, Session>();
			for (Iterator<Session> iterator = msgs.iterator(); iterator
					.hasNext();) {
				Session session = iterator.next();
				String phone = session.getPhoneString();
				if (!temp_hashMap.containsKey(phone)) {
					temp_hashMap.put(phone, session);
					// The count starts at 1 for the first row of a number; each later row adds one
					// and is removed from the list.
					temp_hashMap.get(phone).setMessageSum(1);
				} else {
					temp_hashMap.get(phone).setMessageSum(
							temp_hashMap.get(phone).getMessageSum() + 1);
					iterator.remove();
				}
			}

			// 调试输出
			for (Session smsSession : msgs) {
				System.out.println(smsSession.getPhoneString()
						+ "---查询出来的电话号码----" + smsSession.getSessionName());
			}

		}
		// 最终需要查询出最新的一条Message，得到Date、段落内容
		// 首先查询数据库所有内容，然后筛选出重复，添加num，然后实体迭代，
		return msgs;
	}

	/**
	 * Latest call time per normalized number. Rows arrive newest first, so the first row kept for
	 * a number carries its latest date and the result is ordered newest first. Empty numbers and
	 * dates below 1000 are skipped.
	 */
	public List<ContactTouchTimeWithPhoe> getLatestCallTime() {

		HashMap<String, Long> hashMap = new HashMap<String, Long>();
		List<ContactTouchTimeWithPhoe> phone2time = new ArrayList<ContactTouchTimeWithPhoe>();

		Cursor c = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, null, null, null, "date desc");
		if (c != null) {
			while (c.moveToNext()) {
				String number = c.getString(c
						.getColumnIndex(CallLog.Calls.NUMBER));
				number = CommonUtils.getContactPhoneNumber(number);
				if (!TextUtils.isEmpty(number)) {
					long callDate = c.getLong(c
							.getColumnIndex(CallLog.Calls.DATE));
					if (callDate < 1000) {
						continue;
					}
					ContactTouchTimeWithPhoe contactTouchTimeWithPhoe = new ContactTouchTimeWithPhoe();
					contactTouchTimeWithPhoe.setPhone(number);
					contactTouchTimeWithPhoe.setDate(callDate);
					// The map serves only as a set of numbers already seen; its stored dates are
					// not read back.
					if (!hashMap.containsKey(number)) {
						hashMap.put(number, callDate);
						phone2time.add(contactTouchTimeWithPhoe);
					}
				}
			}
		}
		if (c != null) {
			c.close();
		}
		System.out.println("电话时间数：" + phone2time.size());
		return phone2time;
	}

	/**
	 * One pass over the call log, newest first. The first row of each normalized number creates a
	 * Session with that call as its newest message and a count of 1; later rows only raise the
	 * count. Example: calls from X, Y, X give X with count 2, then Y with count 1. All sessions
	 * are marked read.
	 */
	public List<Session> getLastCallSession() {

		List<Session> msgs = new ArrayList<Session>();
		HashMap<String, Session> temp_hashMap = new HashMap<String, Session>();
		List<String> phones = new ArrayList<String>();

		Cursor c = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, null, null, null, "date desc");
		if (c != null) {
			while (c.moveToNext()) {
				String number = c.getString(c
						.getColumnIndex(CallLog.Calls.NUMBER));
				number = CommonUtils.getContactPhoneNumber(number);

				if (!temp_hashMap.containsKey(number)) {

					Message msg = new Message();

					Session session = new Session();
					long callDate = c.getLong(c
							.getColumnIndex(CallLog.Calls.DATE));
					long id = c.getLong(c.getColumnIndex(CallLog.Calls._ID));
					long duration = c.getLong(c
							.getColumnIndex(CallLog.Calls.DURATION));
					int callType = c
							.getInt(c.getColumnIndex(CallLog.Calls.TYPE));

					msg.setId(id);
					msg.setDuration(duration);
					msg.setAddress(number);
					msg.setBody(number);
					msg.setSmsMessage(false);
					msg.setCallType(callType);
					msg.setDate(callDate);

					phones.add(number);

					List<String> list = new ArrayList<String>();
					list.add(number);
					session.setNumberList(list);
					session.setNewestMessage(msg);
					session.setDate(callDate);
					session.setMessageSum(1);
					session.setCallType(callType);
					session.setRead(Constants.SMS_DB_READ_READED);// 电话未读状态不好处理。
					msgs.add(session);

					temp_hashMap.put(number, session);

				} else {
					temp_hashMap.get(number).setMessageSum(
							temp_hashMap.get(number).getMessageSum() + 1);
				}

			}
			c.close();

			// Contact names are looked up in one batch for all numbers. When a number has no
			// match, or the lookup returns nothing, the number itself becomes the session name.
			if (phones != null && phones.size() > 0) {

				// 获取所有 contact实体
				HashMap<String, ContactShowEntity> entities = ContactBook
						.getInstance().getContactByPhones(phones);

				if (entities != null && entities.size() > 0) {

					for (Session smsSession : msgs) {	
						List<String> contactId = new ArrayList<String>();

						String phoeString = smsSession.getPhoneString();
						ContactShowEntity contactShowEntity = entities
								.get(phoeString);
						if (contactShowEntity != null) {
							contactId.add(contactShowEntity
									.getContactId());
							smsSession.setSessionName(contactShowEntity
									.getName());
						} else {
							smsSession.setSessionName(phoeString);
						}
						// The contact id list is empty when the number has no contact. In the
						// fallback branch below, contact ids are not set at all.
						smsSession.setContactId(contactId);
					}

				} else {

					// 有可能未知联系人
					for (Session smsSession : msgs) {

						smsSession
								.setSessionName(smsSession.getPhoneString());
					}

				}

			}
		}
		// 最终需要查询出最新的一条Message，得到Date、段落内容
		// 首先查询数据库所有内容，然后筛选出重复，添加num，然后实体迭代，
		return msgs;
	}

	/**
	 * Returns a map with one entry keyed by the number of the newest call. Its SessionMessage
	 * holds that call and the total row count of the whole call log, not the count for that
	 * number. With an empty log, the key is null, the message is null and the count is 0.
	 */
	public Map<String, SessionMessage> getLastCallInfo() {
		Map<String, SessionMessage> map = new HashMap<String, SessionMessage>();
		SessionMessage session = new SessionMessage();

		Cursor c = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, null, null, null,
				"date desc");

		Message msg = null;
		String number = null;
		int CallCount = 0;
		if (c != null && c.moveToFirst()) {

			msg = new Message();
			long callDate = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
			long id = c.getLong(c.getColumnIndex(CallLog.Calls._ID));
			long duration = c.getLong(c.getColumnIndex(CallLog.Calls.DURATION));
			int callType = c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));
			number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));

			msg.setId(id);
			msg.setDuration(duration);
			msg.setAddress(number);
			msg.setSmsMessage(false);
			msg.setCallType(callType);
			msg.setDate(callDate);

		}

		// The first cursor is closed before being replaced by an unsorted query used only for its
		// row count. The close below handles whichever cursor is current.
		if (msg != null && number != null) {
			c.close();
			c = context.getContentResolver().query(
					CallLog.Calls.CONTENT_URI, null, null, null, null);
			if (c != null) {
				CallCount = c.getCount();
			}
		}

		if (c != null) {
			c.close();
		}

		session.setCount(CallCount);
		session.setLastMessage(msg);

		map.put(number, session);

		return map;
	}

	/**
	 * Every call as a Message, newest first, addressed with the number as stored and with no
	 * merging.
	 */
	public List<Message> getAllSysCallMessage() {

		List<Message> calls = new ArrayList<Message>();

		Cursor c = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, null, null, null, "date desc");

		if (c != null) {
			while (c.moveToNext()) {

				Message msg = new Message();
				long callDate = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
				long id = c.getLong(c.getColumnIndex(CallLog.Calls._ID));
				long duration = c.getLong(c
						.getColumnIndex(CallLog.Calls.DURATION));
				int callType = c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));
				String number = c.getString(c
						.getColumnIndex(CallLog.Calls.NUMBER));

				msg.setId(id);
				msg.setDuration(duration);
				msg.setAddress(number);
				msg.setSmsMessage(false);
				msg.setCallType(callType);
				msg.setDate(callDate);

				calls.add(msg);
			}
			c.close();
		}
		return calls;
	}

}

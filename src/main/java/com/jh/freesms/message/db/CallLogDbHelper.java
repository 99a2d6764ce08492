/*
 * Reads the platform call log through the application's content resolver. getCallsEachPhone builds
 * a map from each number to a Message holding the date and type of that number's latest call.
 * getBeforeCallLog finds the newest call with a given number placed after an SMS timestamp and
 * stores its date and type on the object returned by CallLogSession.getInstance().
 */
package com.jh.freesms.message.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.CallLog;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.message.dto.CallLogSession;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.utils.AppLog;

import java.util.HashMap;

public class CallLogDbHelper {
	private static final String TAG = "CallLogDbHelper";

	/**
	 * Sorting by number ascending, then date descending, puts each number's newest call first. For
	 * example, a number called at times 300 and 100 maps to the call at 300. An empty log gives an
	 * empty map.
	 */
	public static HashMap<String, Message> getCallsEachPhone() {
		Cursor c = FreeSMSApplication.getInstance().getContentResolver()
				.query(android.provider.CallLog.Calls.CONTENT_URI, null, null,
						null, "number,date  DESC");

		HashMap<String, Message> calls = new HashMap<String, Message>();
		int dateIdx = c
				.getColumnIndex(android.provider.CallLog.Calls.DATE);
		int numberIdx = c
				.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
		int typeIdx = c.getColumnIndex(android.provider.CallLog.Calls.TYPE);

		while (c.moveToNext()) {
			long date = c.getLong(dateIdx);
			String phone = c.getString(numberIdx);
			int type = c.getInt(typeIdx);

			// rows are sorted by date descending per number, so keep only the latest call
			if (calls.containsKey(phone)) {
				continue;
			}

			Message message = new Message();
			message.setAddress(phone);
			message.setDate(date);
			message.setType(type);
			calls.put(phone, message);
		}

		c.close();
		return calls;
	}

	/**
	 * Returns null when no call with exactly this number is later than smsDate.
	 */
	public static CallLogSession getBeforeCallLog(String phoneNumber, long smsDate) {
		Cursor c = FreeSMSApplication.getInstance().getContentResolver()
				.query(android.provider.CallLog.Calls.CONTENT_URI, null,
						"number = ? AND date > ?",
						new String[] { String.valueOf(phoneNumber), String.valueOf(smsDate) },
						" date DESC");

		CallLogSession cls = null;
		// A SQLiteException is printed and swallowed, and whatever cls holds by then is returned.
		try{
			// With date DESC, the first row is the most recent qualifying call.
			if(c.moveToFirst()){
				cls = CallLogSession.getInstance();
				long value = c.getLong(c.getColumnIndex(android.provider.CallLog.Calls.DATE));
				int type = c.getInt(c.getColumnIndex(android.provider.CallLog.Calls.TYPE));

				cls.setCallLogDate(value);
				cls.setCallLogType(type);
				AppLog.d(TAG, "短信时间=" + smsDate + " 电话时间=" + value);
			}
		}catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			//关闭相关对象,释放相应资源,则每次查询时就不会有任何影响
			c.close();
		}
		return cls;
	}
}

package com.jh.freesms.message.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.message.utils.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话收件人 id 到号码的缓存。
 * 会话表的 recipient_ids 是以空格分隔的 canonical_addresses 表 id
 */
public class RecipientIdCache {

	private static final String TAG = "RecipientIdCache";

	private static final Uri ALL_CANONICAL_URI = Uri.parse("content://mms-sms/canonical-addresses");
	private static final Uri SINGLE_CANONICAL_URI = Uri.parse("content://mms-sms/canonical-address");

	// id -> 号码
	private static final Map<String, String> cache = new HashMap<String, String>();

	private static ContentResolver contentResolver;

	/**
	 * 重新读入全部收件人
	 */
	public static synchronized void init(ContentResolver resolver) {
		contentResolver = resolver;
		cache.clear();
		Cursor cursor = null;
		try {
			cursor = resolver.query(ALL_CANONICAL_URI, null, null, null, null);
			if (cursor == null) {
				return;
			}
			int idIndex = cursor.getColumnIndex("_id");
			int addressIndex = cursor.getColumnIndex("address");
			while (cursor.moveToNext()) {
				cache.put(String.valueOf(cursor.getLong(idIndex)), cursor.getString(addressIndex));
			}
		} catch (RuntimeException e) {
			AppLog.e(TAG, "query canonical addresses failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * @param recipientIds 空格分隔的收件人 id
	 * @return 号码列表（可修改），找不到的 id 不在其中
	 */
	public static synchronized List<String> getAddresses(String recipientIds) {
		List<String> numbers = new ArrayList<String>();
		if (TextUtils.isEmpty(recipientIds)) {
			return numbers;
		}
		for (String id : recipientIds.trim().split("\\s+")) {
			if (id.length() == 0) {
				continue;
			}
			String address = cache.get(id);
			if (address == null) {
				address = queryAddress(id);
				if (address != null) {
					cache.put(id, address);
				}
			}
			if (!TextUtils.isEmpty(address)) {
				numbers.add(address);
			}
		}
		return numbers;
	}

	// 缓存中没有时（init 之后新加的收件人）单独查询
	private static String queryAddress(String id) {
		if (contentResolver == null) {
			contentResolver = FreeSMSApplication.getInstance().getContentResolver();
		}
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(Uri.withAppendedPath(SINGLE_CANONICAL_URI, id),
					null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndex("address"));
			}
		} catch (RuntimeException e) {
			AppLog.e(TAG, "query canonical address " + id + " failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}

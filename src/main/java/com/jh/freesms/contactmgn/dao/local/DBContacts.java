/*
 * Reads and writes the local contact tables through one shared instance. Contacts is keyed by
 * LocalContactId and holds the collected flag, sign name, audio URLs, relation, home town,
 * create_Time and isUseSms. PhoneTemp holds phone numbers tagged "1" when added or "2" when
 * deleted, servicePhone pairs numbers with a ServiceUserId, and phoneNumberIsUse lists numbers
 * known to use the service. Most Contacts writes update the row for an id first and insert one
 * only when no row matched. Some writes run straight on the executor's writable database, some go
 * through TranctionTask objects passed to excute, and several copy values into entities held in
 * the ContactBook maps.
 */
package com.jh.freesms.contactmgn.dao.local;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.jh.common.app.util.CommonUtils;
import com.jh.freesms.contact.model.AddContactStatus;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactEntity;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.ContactStatusEnum;
import com.jh.freesms.contact.model.SignAndNickEntity;
import com.jh.freesms.contact.model.UseFreesmsEnum;
import com.jh.persistence.db.DBExcutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系人数据库操纵类
 * 
 */
public class DBContacts {

	/**
	 * Created lazily by getInstance and then reused for the life of the process.
	 */
	private static DBContacts instance;

	/**
	 * Executor obtained once from ContactDBManager; most reads use query and most writes use
	 * getDbwriter or excute.
	 */
	private DBExcutor contactExcutor;

	/**
	 * The Context from the first getInstance call, used to send the collect broadcast and to fetch
	 * executors in some methods.
	 */
	private Context context;

	/**
	 * Private, so instances only come from getInstance.
	 */
	private DBContacts(Context context) {
		this.context = context;
		contactExcutor = ContactDBManager.getExcutor(context);
	}

	/**
	 * Double-checked creation, so only the first caller's context is stored and contexts passed
	 * later are ignored.
	 */
	public static DBContacts getInstance(Context context) {
		if (instance == null) {
			synchronized (DBContacts.class) {
				if (instance == null) {
					instance = new DBContacts(context);
				}
			}
		}
		return instance;
	}

	// 获取联系人信息

	public String getUserContactAudioPathById(String contactId,
			String auidoFeild) {
		// The column to read is named by the caller. Returns that column from the first row
		// matching contactId, or null when there is no row or the query throws.
		Cursor cursor = null;
		String path = null;
		try {
			cursor = contactExcutor.query("Contacts",
					new String[] { auidoFeild }, "LocalContactId=?",
					new String[] { contactId }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Update only: if no Contacts row has this id, nothing is written and no row is created,
	 * unlike the update-then-insert methods below.
	 */
	public void setContactAudioUrl(String contactId, String auidoFeild,
			String audioPath) {
		ContentValues values = new ContentValues();
		values.clear();
		values.put(auidoFeild, audioPath);
		contactExcutor
				.update("Contacts", values,
						"LocalContactId=?", new String[] { contactId });
	}

	/**
	 * Inserts without checking for an existing row. The new row starts with the current time as
	 * create_Time and isUseSms 0.
	 */
	public void insertContact(String contactId) {
		SQLiteDatabase sqlitDDatabase = contactExcutor.getDbwriter();
		ContentValues values = new ContentValues();
		values.clear();
		values.put("LocalContactId", contactId);
		values.put("create_Time", System.currentTimeMillis());
		values.put("isUseSms", 0);
		sqlitDDatabase.insert("Contacts", null, values);
	}

	/**
	 * Resets create_Time to now and isUseSms to 0 on the matching row. Returns the number of
	 * updated rows, which is 0 when the id is absent.
	 */
	public int updateContact(String contactId) {
		SQLiteDatabase sqlitDDatabase = contactExcutor.getDbwriter();
		ContentValues values = new ContentValues();
		values.clear();
		values.put("LocalContactId", contactId);
		values.put("create_Time", System.currentTimeMillis());
		values.put("isUseSms", 0);
		int update = sqlitDDatabase.update("Contacts",
				values, "LocalContactId=?",
				new String[] { contactId });
		return update;
	}

	/**
	 * 将联系人加入或者移除收藏
	 * 
	 * @param contactId
	 * @param isCollect
	 */
	public void setCollect(final String contactId, final boolean isCollect) {
		// The ContactBook flag is set before the task is handed to excute, so it is raised even if
		// the write later fails.
		ContactBook.getInstance().changeFlag = true;
		contactExcutor.excute(contactExcutor.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase writeDb) throws Exception {
				// The broadcast carries the id under "contatcCollectId" and a status of 1 for
				// added or 2 for removed; it is sent only after the write step inside the task.
				Intent intent = new Intent("com.jh.freesms.activity.contact.collect");
				intent.putExtra("contatcCollectId", contactId);
				if (isCollect) {// 添加收藏
					addCollect(contactId, writeDb);// 添加收藏
					intent.putExtra("contactCollectStatus", 1);
				} else {
					removeCollect(contactId, writeDb);// 移除收藏
					intent.putExtra("contactCollectStatus", 2);
				}
				context.sendBroadcast(intent);// 发送广播通知联系人收藏数据改变
			}

		});
	}

	/**
	 * 将联系人加入为收藏
	 * 
	 * @param contactId
	 * @param writeDb
	 */
	private void addCollect(String contactId, SQLiteDatabase writeDb) {
		// 收藏操作，本质就是更改Contacts表中该联系人记录的Collected字段的值，记录不存在时插入
		Cursor query = writeDb.query("Contacts", null,
				"LocalContactId=?", new String[] { contactId },
				null, null, null);
		// The existence check uses the same writeDb handed in by the task. An inserted row then
		// holds only LocalContactId and Collected.
		ContentValues values = new ContentValues();
		values.clear();
		values.put("Collected", 1);
		if (query.moveToFirst()) {
			writeDb.update("Contacts", values,
					"LocalContactId=?", new String[] { contactId });
		} else {
			values.put("LocalContactId", contactId);
			writeDb.insert("Contacts", null, values);
		}
		query.close();
	}

	/**
	 * 移除收藏
	 * 
	 * @param contactId
	 * @param writeDb
	 */
	private void removeCollect(String contactId, SQLiteDatabase writeDb) {
		// Update only: removing the flag from an id with no row changes nothing.
		ContentValues values = new ContentValues();
		values.put("Collected", 0);
		writeDb.update("Contacts", values,
				"LocalContactId=? ", new String[] { contactId });
	}

	/**
	 * 增加联系人签名信息，就是个性化短信签名
	 * 
	 * @param contactId
	 *            联系人Id
	 * @param signName
	 *            签名
	 */
	public void addContactSignName(final String contactId, final String signName) {
		// Update-then-insert: when the update touches 0 rows, a row is inserted with just the id
		// and SignName, without create_Time or isUseSms.
		contactExcutor.excute(contactExcutor.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase writeDb) throws Exception {
				ContentValues values = new ContentValues();
				values.clear();
				values.put("SignName", signName);
				int count = writeDb.update("Contacts",
						values, "LocalContactId=? ",
						new String[] { contactId });
				if (count <= 0) {
					values.put("SignName", signName);
					values.put("LocalContactId", contactId);
					writeDb.insert("Contacts", null,
							values);
				}
			}

		});
	}

	/**
	 * 增加个性化短信签名
	 * 
	 * @param contactEntity
	 */
	public void addContactSignNameForEntity(ContactShowEntity contactEntity) {
		// Skips the write when either the id or the sign name is null. An empty sign name is still
		// saved.
		String contactId = contactEntity.getContactId();
		String signName = contactEntity.getSignName();
		if (contactId != null && signName != null) {
			addContactSignName(contactId, signName);
		}
	}

	/**
	 * 获取所有签名信息,剔除其中重复值
	 * 
	 * @return
	 */
	public List<String> getSignNamesForContacts() {
		// The HashSet removes duplicates while the list keeps first-seen order. For example, rows
		// "a", null, "b", "a" give ["a","b"]; null and empty values are dropped by
		// TextUtils.isEmpty.
		Cursor cursor = null;
		Set<String> set = new HashSet<String>();
		List<String> signNameLists = new ArrayList<String>();
		try {
			cursor = contactExcutor.query(
					"Contacts",
					new String[] { "SignName" },
					null, null, null, null, null);
			String signName = null;
			while (cursor.moveToNext()) {
				signName = cursor.getString(0);
				if ((!TextUtils.isEmpty(signName)) && set.add(signName)) {
					signNameLists.add(signName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The set is only a dedupe helper and is cleared whether or not the query succeeded.
			set.clear();
		}
		return signNameLists;
	}

	/**
	 * 获取本地联系人信息：收藏状态、创建时间、家乡、昵称音频、关系、签名及签名音频
	 * 
	 * @param contactId
	 * @param entity
	 */
	public void getLocationContactInfos(String contactId, ContactEntity entity) {
		// The query runs outside the try, so a failure there propagates to the caller with no
		// cursor to close.
		Cursor cursor = contactExcutor.query(
				"Contacts",
				new String[] { "Collected", "create_Time", "homeTown",
						"NickNameAudioUrl", "relation", "SignName",
						"SignNameAudioUrl" },
				"LocalContactId=?", new String[] { contactId },
				null, null, null);
		try {
			// When no row exists the entity is left unchanged. The getter indexes 0 to 6 follow
			// the projection order above.
			if (cursor.moveToFirst()) {
				int realValue = cursor
						.getInt(0);
				// Only a stored 1 counts as collected; any other value gives false.
				if (realValue == 1) {
					entity.setCollected(true);
				} else {
					entity.setCollected(false);
				}
				entity.setCreateTime(cursor
						.getLong(1));
				entity.setHomeTown(cursor
						.getString(2));
				entity.setNickNameAudioUrl(cursor
						.getString(3));
				entity.setRelation(cursor
						.getString(4));
				entity.setSignName(cursor
						.getString(5));
				entity.setSignNameAudioUrl(cursor
						.getString(6));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 获取本地数据库表原有联系人的相关属性
	 * 
	 * @param map
	 */
	public void getlocalDbCloumnData(Map<String, ContactEntity> map) {
		// Loads every Contacts row and copies its values onto the matching entity. create_Time is
		// not read here, unlike getLocationContactInfos.
		Cursor cursor = contactExcutor.query(
				"Contacts",
				new String[] { "LocalContactId", "Collected", "homeTown",
						"NickNameAudioUrl", "relation", "SignName",
						"SignNameAudioUrl" }, null, null, null,
				null, null);
		try {
			while (cursor.moveToNext()) {// 将本地数据库中信息填充到map中对应的联系人
				String contactId = cursor.getString(0);
				ContactEntity entity = map.get(contactId);
				// Rows whose id is not in the map are skipped, and map entries with no row keep
				// their current values.
				if (entity != null) {
					int isCollected = cursor.getInt(1);
					entity.setCollected((isCollected == 1));
					entity.setHomeTown(cursor.getString(2));
					entity.setNickNameAudioUrl(cursor.getString(3));
					entity.setRelation(cursor.getString(4));
					entity.setSignName(cursor.getString(5));
					entity.setSignNameAudioUrl(cursor.getString(6));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 从本地数据库加载联系人签名信息，并加入联系人搜索内容
	 */
	public void getContactSignNameByLocalDB() {
		// Depends on ContactBook already holding the deferred contact map; ids missing from it get
		// nothing.
		ContactBook book = ContactBook.getInstance();
		final Map<String, ContactShowEntity> maps = book
				.getDeferContactMaps();
		final Set<String> contactSearchContent = book
				.getContactSearchContent();
		Log.i("getContactSignNameByLocalDB", "begin");
		Cursor cursor = contactExcutor.query(
				"Contacts", new String[] {
						"LocalContactId",
						"SignName" }, null, null,
				null, null, null);
		try {
			while (cursor.moveToNext()) {
				String contactId = cursor.getString(0);
				ContactShowEntity showEntity = maps
						.get(contactId);
				String signName = cursor.getString(1);
				// The stored sign name, even when null, replaces the entity's value, and whatever
				// getSignName then returns is added to the search-content set.
				if (showEntity != null) {
					showEntity.setSignName(signName);
					contactSearchContent.add(showEntity.getSignName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.i("getContactSignNameByLocalDB", "finish");
	}

	/**
	 * 批量保存联系人的充信使用状态，并更新联系人在线状态
	 * 
	 * @param contacts
	 * @param isUseSms
	 * @param isOnline
	 */
	public void saveBatchContactUseFreesmsStatusForService(
			Collection<ContactShowEntity> contacts, UseFreesmsEnum isUseSms,
			boolean isOnline) {
		// All inserts and updates share one transaction. If any call throws,
		// setTransactionSuccessful is skipped and endTransaction rolls the whole batch back.
		SQLiteDatabase sqliteBase = contactExcutor.getDbwriter();
		try {
			sqliteBase.beginTransaction();
			if (contacts != null) {
				Iterator<ContactShowEntity> ither = contacts.iterator();
				while (ither.hasNext()) {
					ContactShowEntity contact = ither.next();
					insertUseFreesms(sqliteBase, isUseSms, contact, isOnline);
				}
				// Reached only for a non-null collection. With null, the empty transaction ends
				// without being marked successful.
				sqliteBase.setTransactionSuccessful();
			}
		} finally {
			sqliteBase.endTransaction();
		}
	}

	/**
	 * 保存单个联系人的充信使用状态，并更新联系人在线状态
	 * 
	 * @param contact
	 * @param isUseSms
	 * @param isOnline
	 */
	public void saveContactUseFreesmsStatusForService(ContactShowEntity contact,
			UseFreesmsEnum isUseSms, boolean isOnline) {
		// Runs without an explicit transaction on the executor's writer, and also sets the
		// entity's in-memory status.
		SQLiteDatabase sqliteBase = contactExcutor.getDbwriter();
		insertUseFreesms(sqliteBase, isUseSms, contact, isOnline);
	}

	/**
	 * 服务器联系人数据保存到本地数据库
	 * 
	 * @param contactId
	 *            联系人id
	 * @param isUseSms
	 *            表明联系人状态属性
	 */
	public void saveContactUseFreesmsStatusForService(
			final String contactId, final UseFreesmsEnum isUseSms) {
		// Updates only the stored flag, with no entity status change.
		SQLiteDatabase sqliteBase = contactExcutor.getDbwriter();
		insertUseFreesms(sqliteBase, isUseSms, contactId);
	}

	/**
	 * 更新服务器中联系人信息更新到本地数据库
	 * 
	 * @param sqliteBase
	 * @param isUseSms
	 * @param contact
	 * @param isLine
	 */
	private void insertUseFreesms(SQLiteDatabase sqliteBase,
			UseFreesmsEnum isUseSms, ContactShowEntity contact,
			boolean isLine) {
		// Sets the in-memory status and the stored flag together. USESMS gives isUseSms 1 with
		// ONLINE or OFFLINE chosen by isLine; any other value gives 0 and UNREGISTER.
		ContentValues values = new ContentValues();
		values.clear();
		if (isUseSms == UseFreesmsEnum.USESMS) {
			values.put("isUseSms", 1);
			if (isLine) {
				contact.setStatus(ContactStatusEnum.ONLINE);
			} else {
				contact.setStatus(ContactStatusEnum.OFFLINE);
			}
		} else {
			values.put("isUseSms", 0);
			contact.setStatus(ContactStatusEnum.UNREGISTER);
		}
		// Update-then-insert keyed by the entity's contact id. An inserted row carries only
		// LocalContactId and isUseSms.
		int updateIndex = sqliteBase.update(
				"Contacts", values,
				"LocalContactId=?",
				new String[] { contact.getContactId() });
		if (updateIndex < 1) {
			values.put("LocalContactId", contact.getContactId());
			sqliteBase.insert("Contacts", null, values);
		}
	}

	/**
	 * 更新服务器中联系人信息更新到本地数据库
	 * 
	 * @param sqliteBase
	 * @param isUseSms
	 * @param contactId
	 */
	private void insertUseFreesms(SQLiteDatabase sqliteBase,
			UseFreesmsEnum isUseSms, String contactId) {
		// Same update-then-insert as the entity overload, but it touches only the database.
		ContentValues values = new ContentValues();
		values.clear();
		if (isUseSms == UseFreesmsEnum.USESMS) {
			values.put("isUseSms", 1);
		} else {
			values.put("isUseSms", 0);
		}
		int updateIndex = sqliteBase.update(
				"Contacts", values,
				"LocalContactId=?", new String[] { contactId });
		if (updateIndex < 1) {
			values.put("LocalContactId", contactId);
			sqliteBase.insert("Contacts", null, values);
		}
	}

	/**
	 * 获取本地标记为充信用户的联系人Id
	 * 
	 * @return
	 */
	public List<String> getContactIsUseServiceSmsForLocal() {
		Cursor cursor = null;
		List<String> useFreeSmsContactList = new ArrayList<String>();
		try {
			// Grouping by LocalContactId returns each id once, even if several rows share it.
			cursor = contactExcutor.query(
					"Contacts",
					new String[] { "LocalContactId" },
					"isUseSms=1", null,
					"LocalContactId", null, null);
			while (cursor.moveToNext()) {
				String locationContactId = cursor.getString(0);
				useFreeSmsContactList.add(locationContactId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return useFreeSmsContactList;
	}

	/**
	 * 将修改的电话号码保存到本地临时表
	 */
	public void saveModifiedPhones(final List<String> modifiedDeletePhones,
			final List<String> modifiedAddPhones) {
		// Rows are appended without checking for existing ones, so saving the same number twice
		// stores two PhoneTemp rows. The type "2" marks deleted numbers and "1" added ones.
		contactExcutor.excute(contactExcutor.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase writeDb) throws Exception {
				ContentValues values = new ContentValues();
				if (modifiedDeletePhones != null) {
					for (int i = 0; i < modifiedDeletePhones.size(); i++) {
						values.clear();
						values.put("phoneNumber",
								modifiedDeletePhones.get(i));
						values.put("saveModifiedType",
								"2");
						writeDb.insert("PhoneTemp", null, values);
					}
				}
				if (modifiedAddPhones != null) {
					for (int i = 0; i < modifiedAddPhones.size(); i++) {
						values.clear();
						values.put("phoneNumber",
								modifiedAddPhones.get(i));
						values.put("saveModifiedType",
								"1");
						writeDb.insert("PhoneTemp", null, values);
					}
				}
			}
		});
	}

	/**
	 * delete modifided phone numbers
	 * 
	 * @param modifiedDeletePhones
	 */
	public void deletModifePhoneNumbers(final List<String> modifiedDeletePhones) {
		contactExcutor.excute(contactExcutor.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase writeDb) throws Exception {
				try {
					// Deletes every PhoneTemp row for each number whatever its saveModifiedType.
					// An exception skips setTransactionSuccessful, so the deletes roll back.
					writeDb.beginTransaction();
					if (modifiedDeletePhones != null) {
						for (int i = 0; i < modifiedDeletePhones.size(); i++) {
							writeDb.delete(
									"PhoneTemp",
									"phoneNumber=?",
									new String[] { modifiedDeletePhones.get(i) });
						}
					}
					writeDb.setTransactionSuccessful();
				} finally {
					writeDb.endTransaction();
				}
			}
		});
	}

	/**
	 * add and delete user servicephone numbers
	 * 
	 * @param userId
	 * @param deletePhones
	 * @param phones
	 */
	public void saveModifiedServicePhones(final String userId,
			final List<String> deletePhones, final List<String> phones) {
		// Deletions for this userId run before insertions, so a number in both lists ends up
		// stored once more.
		contactExcutor.excute(contactExcutor.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase writeDb) throws Exception {
				final ContentValues values = new ContentValues();
				try {
					writeDb.beginTransaction();
					if (deletePhones != null) {
						for (int i = 0; i < deletePhones.size(); i++) {
							writeDb.delete(
									"servicePhone",
									"addPhoneNumber=? AND ServiceUserId=?",
									new String[] {
											deletePhones.get(i), userId });
						}
					}
					// Each phone is stored as given, paired with userId. Nothing stops an existing
					// pair from being inserted again.
					if (phones != null) {
						for (int i = 0; i < phones.size(); i++) {
							values.clear();
							values.put("addPhoneNumber",
									phones.get(i));
							values.put("ServiceUserId",
									userId);
							writeDb.insert(
									"servicePhone",
									null, values);
						}
					}
					writeDb.setTransactionSuccessful();
				} finally {
					writeDb.endTransaction();
				}

			}
		});
	}

	/**
	 * delete modifided phone numbers
	 * 
	 * @param modifiedDeletePhones
	 */
	public void deletePhoneNumbers(final List<String> modifiedDeletePhones,
			final List<String> addPhones) {
		// Removes each number only under the type it was saved with: "2" for the first list and
		// "1" for the second. An exception is printed and the partial deletes roll back because
		// success was never marked.
		contactExcutor.excute(contactExcutor.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase writeDb) throws Exception {
				writeDb.beginTransaction();
				try {
					if (modifiedDeletePhones != null) {
						for (int i = 0; i < modifiedDeletePhones.size(); i++) {
							writeDb.delete(
									"PhoneTemp",
									"phoneNumber=? and saveModifiedType=?",
									new String[] {
											modifiedDeletePhones.get(i),
											"2" });
						}
					}
					if (addPhones != null) {
						for (int i = 0; i < addPhones.size(); i++) {
							writeDb.delete(
									"PhoneTemp",
									"phoneNumber=? and saveModifiedType=?",
									new String[] { addPhones.get(i),
											"1" });
						}
					}
					writeDb.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					writeDb.endTransaction();
				}

			}
		});
	}

	/**
	 * Pass "1" for added numbers or "2" for deleted ones, matching the tags used when saving. Any
	 * other value, or an error, yields an empty list.
	 */
	public List<String> getContactAddOrDetelePhoneNumbers(String type) {
		List<String> contactPhones = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = contactExcutor.query("PhoneTemp",
					new String[] { "phoneNumber" },
					"saveModifiedType=?",
					new String[] { type }, null, null, null);
			while (cursor.moveToNext()) {
				String phoneNumber = cursor.getString(0);
				contactPhones.add(phoneNumber);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactPhones;

	}

	/**
	 * 获取本地联系人非充信用户的信息
	 * 
	 * @return
	 */
	public List<String> getContactStatusUnFreeUserForLocal() {
		Cursor cursor = null;
		List<String> unFreeSmsContactList = new ArrayList<String>();
		try {
			// In SQL a NULL isUseSms makes "!=1" unknown, so rows inserted without that column set
			// are not returned unless the table supplies a default.
			cursor = contactExcutor.query(
					"Contacts",
					new String[] { "LocalContactId" },
					"isUseSms!=1", null,
					null, null, null);
			while (cursor.moveToNext()) {
				String locationContactId = cursor.getString(0);
				unFreeSmsContactList.add(locationContactId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return unFreeSmsContactList;
	}

	/**
	 * 加载某一个联系人的签名信息
	 * 
	 * @param contactId
	 * @param signAndNickEntity
	 */
	public void loadContactSignName(String contactId,
			SignAndNickEntity signAndNickEntity) {
		// Sets the sign name only when the stored value is non-empty, so an existing value on
		// signAndNickEntity is otherwise kept.
		Cursor query = null;
		try {
			query = contactExcutor.query("Contacts",
					new String[] { "SignName" },
					"LocalContactId=?",
					new String[] { contactId }, null, null, null);
			if (query.moveToFirst()) {
				String signName = query.getString(0);
				if (!TextUtils.isEmpty(signName)) {
					signAndNickEntity.setSignName(signName);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (query != null) {
				query.close();
			}
		}
	}

	/**
	 * 加载联系人的签名信息，每次最多查询200个联系人
	 * 
	 * @param contactIds
	 * @return
	 */
	public HashMap<String, String> loadContactSignName(
			List<String> contactIds) {
		// Always returns a map, empty for a null or empty list. Ids with no row or an empty sign
		// name are absent from it.
		HashMap<String, String> strRet = new HashMap<String, String>();
		if (contactIds != null && contactIds.size() > 0) {
			Cursor query = null;
			// Each query matches at most 200 ids through OR-joined placeholders, which keeps the
			// bound-argument count per statement bounded.
			int frequeNumber = 200;
			// Chunk count is size/200 + 1. For 450 ids this gives 3 chunks of 200, 200 and 50. For
			// 400 ids it also gives 3, and the last has size 400 - 2*200 = 0.
			int lentht = contactIds.size() / frequeNumber + 1;
			for (int i = 0; i < lentht; i++) {
				int size = frequeNumber;
				if (i == lentht - 1) {
					size = contactIds.size() - (lentht - 1) * frequeNumber;
				}
				// Skips the empty last chunk that occurs when the id count is an exact multiple of
				// 200.
				if (size == 0) {
					continue;
				}
				StringBuffer buffer = new StringBuffer();
				String[] selectionArgs = new String[size];
				// For size 3 the selection becomes "LocalContactId=? or LocalContactId=? or
				// LocalContactId=?", with args taken from offset i*200.
				for (int j = 0; j < size; j++) {
					buffer.append("LocalContactId=?");
					selectionArgs[j] = String.valueOf(contactIds.get(i
							* frequeNumber + j));
					if (j != size - 1) {
						buffer.append(" or ");
					}
				}
				try {
					query = contactExcutor.query(
							"Contacts",
							new String[] {
									"SignName",
									"LocalContactId" },
							buffer.toString(), selectionArgs, null, null, null);
					while (query.moveToNext()) {
						String signName = query.getString(0);
						String cKey = query.getString(1);
						// When several rows share an id, the first non-empty sign name read is
						// kept.
						if (!TextUtils.isEmpty(signName)
								&& !strRet.containsKey(cKey)) {
							strRet.put(cKey, signName);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (query != null) {
						query.close();
						query = null;
					}
				}
			}
		}
		return strRet;
	}

	/**
	 * Only turns the flag on for collected ids found in the map; entities already marked are not
	 * cleared. The read goes through contactExcutor.query rather than the writeDb handed to the
	 * task.
	 */
	public void getContactCollectInfos() {
		contactExcutor.excute(contactExcutor.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase writeDb) throws Exception {
				/**
				 * 将ContactBook中contactMaps对应的收藏联系人信息，setCollect(true)
				 */
				ContactBook book = ContactBook.getInstance();
				Map<String, ContactShowEntity> maps = book
						.getDeferContactMaps();
				Cursor cursor = null;
				try {
					cursor = contactExcutor.query(
							"Contacts",
							new String[] { "LocalContactId" },
							"Collected=1", null,
							null, null, null);
					while (cursor.moveToNext()) {
						String collectId = cursor.getString(0);
						ContactShowEntity contactEntity = maps
								.get(collectId);
						if (contactEntity != null) {
							contactEntity.setCollect(true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		});
	}

	/**
	 * 将单个联系人签名信息保存到数据库，记录不存在时插入
	 * 
	 * @param contactId
	 * @param signName
	 */
	public void saveContactSignNameInfo(String contactId, String signName) {
		// Runs without a transaction. Unlike addContactSignName, an inserted row also gets
		// create_Time and isUseSms 0.
		SQLiteDatabase sqliteDataBase = contactExcutor.getDbwriter();
		ContentValues values = new ContentValues();
		values.clear();
		values.put("SignName", signName);
		int count = sqliteDataBase.update("Contacts",
				values, "LocalContactId=?",
				new String[] { contactId });
		if (count <= 0) {
			values.clear();
			values.put("LocalContactId", contactId);
			values.put("SignName", signName);
			values.put("create_Time",
					System.currentTimeMillis());
			values.put("isUseSms", 0);
			sqliteDataBase.insert("Contacts", null,
					values);
		}
	}

	/**
	 * 将电话号码以新增类型插入临时表PhoneTemp。
	 * 
	 * @param phoneNumbers
	 *            要提交的电话号码
	 */
	public void addPhoneNumbersToFreesmsDB(final List<String> phoneNumbers) {
		// Same PhoneTemp insert as the added-numbers half of saveModifiedPhones, batched in one
		// explicit transaction. A null list writes nothing.
		contactExcutor.excute(contactExcutor.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase writeDb) throws Exception {
				if (phoneNumbers != null) {
					try {
						ContentValues values = new ContentValues();
						writeDb.beginTransaction();
						for (int i = 0; i < phoneNumbers.size(); i++) {
							values.clear();
							values.put("phoneNumber",
									phoneNumbers.get(i));
							values.put("saveModifiedType",
									"1");
							writeDb.insert("PhoneTemp", null, values);
						}
						writeDb.setTransactionSuccessful();
					} finally {
						writeDb.endTransaction();
					}
				}
			}
		});
	}

	/**
	 * True when at least one servicePhone row pairs this number with userId; errors give false.
	 * The number is compared as passed in.
	 */
	public boolean isAddServicePhoneByPhoneNumber(String userId,
			String phoneNumber) {
		boolean ret = false;
		Cursor cursor = null;
		try {
			cursor = contactExcutor.query(
					"servicePhone",
					null,
					"addPhoneNumber=? AND ServiceUserId=?",
					new String[] { phoneNumber, userId }, null, null, null);
			if (cursor.moveToFirst()) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * get service add phone number
	 * 
	 * @param userId
	 * @return
	 */
	public List<String> getAddServicePhoneByPhoneNumbers(String userId) {
		// Returns numbers in query order, an empty list when the user has none, and an empty or
		// partial list if the query throws.
		List<String> phoneNumberList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = contactExcutor.query(
					"servicePhone",
					new String[] { "addPhoneNumber" },
					"ServiceUserId=?",
					new String[] { userId }, null, null, null);
			while (cursor.moveToNext()) {
				String phoneNumber = cursor.getString(0);
				phoneNumberList.add(phoneNumber);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return phoneNumberList;
	}

	/**
	 * add service phone number
	 * 
	 * @param phoneNumbers
	 */
	public void addServicePhoneNumbers(final String userId,
			final List<String> phoneNumbers) {
		// A null list skips the transaction entirely; otherwise every insert commits or none does.
		contactExcutor.excute(contactExcutor.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase writeDb) throws Exception {
				if (phoneNumbers != null) {

					writeDb.beginTransaction();
					try {
						ContentValues values = new ContentValues();
						for (int i = 0; i < phoneNumbers.size(); i++) {
							values.clear();
							// Stores the value returned by CommonUtils.getContactPhoneNumber
							// rather than the raw input.
							values.put("addPhoneNumber",
									CommonUtils.getContactPhoneNumber(phoneNumbers.get(i)));
							values.put("ServiceUserId",
									userId);
							writeDb.insert(
									"servicePhone",
									null, values);
						}
						writeDb.setTransactionSuccessful();
					} finally {
						writeDb.endTransaction();
					}
				}
			}
		});
	}

	/**
	 * delete service phone number
	 * 
	 * @param phoneNumbers
	 */
	public void deleteServicePhoneNumbers(final String userId,
			final List<String> phoneNumbers) {
		// Each number goes through CommonUtils.getContactPhoneNumber before matching, in the same
		// form addServicePhoneNumbers stores.
		contactExcutor.excute(contactExcutor.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase writeDb) throws Exception {
				if (phoneNumbers != null) {
					try {
						writeDb.beginTransaction();
						for (int i = 0; i < phoneNumbers.size(); i++) {
							writeDb.delete(
									"servicePhone",
									"addPhoneNumber=? AND ServiceUserId=?",
									new String[] {
											CommonUtils.getContactPhoneNumber(phoneNumbers
													.get(i)), userId });
						}
						writeDb.setTransactionSuccessful();
					} finally {
						writeDb.endTransaction();
					}
				}
			}
		});
	}

	/**
	 * 获取Contacts表中所有联系人Id
	 * 
	 * @param writeDb
	 * @return
	 */
	public HashSet<String> getPhones(SQLiteDatabase writeDb) {
		// Collects LocalContactId values from Contacts using the caller's database handle, with no
		// error handling, so a failing query propagates.
		HashSet<String> phones = new HashSet<String>();
		Cursor query = writeDb.query("Contacts",
				new String[] { "LocalContactId" },
				null, null, null, null, null);
		int phoneColumn = query
				.getColumnIndex("LocalContactId");
		while (query.moveToNext()) {
			String phone = query.getString(phoneColumn);
			phones.add(phone);
		}
		query.close();
		return phones;
	}

	/**
	 * 将ContactBook中尚未存入本地数据库的联系人Id插入Contacts表，只保存联系人Id、创建时间和充信状态。
	 * 
	 */
	public void insertContactInfoToLocalDb() {
		// Adds a Contacts row, with create_Time now and isUseSms 0, for each ContactBook contact
		// whose id has no row yet.
		contactExcutor.excute(contactExcutor.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase sqlitDataBase) throws Exception {
				ContactBook contactBook = ContactBook.getInstance();
				Log.i("insertContactInfoToLocalDb", "begin");
				List<ContactShowEntity> contactEntities = contactBook
						.getAllContactList();
				ContentValues values = new ContentValues();
				// The existing-id set is read once before the loop and is not updated as rows are
				// inserted.
				HashSet<String> phones = getPhones(sqlitDataBase);
				for (int i = 0; i < contactEntities.size(); i++) {
					ContactShowEntity contact = contactEntities.get(i);
					if (!phones.contains(contact.getContactId())) {
						values.clear();
						values.put("LocalContactId",
								contact.getContactId());
						values.put("create_Time",
								System.currentTimeMillis());
						values.put("isUseSms", 0);
						sqlitDataBase.insert("Contacts",
								null, values);
					}
				}
				Log.i("insertContactInfoToLocalDb", "end");
			}
		});
	}

	/**
	 * 只是获取收藏联系人的相关数据和属性。
	 * 
	 * @return
	 */
	public List<ContactShowEntity> loadContactCollectInfos() {
		// Returns collected contacts that still exist in the ContactBook map, marking each as
		// collected.
		List<ContactShowEntity> contactList = new ArrayList<ContactShowEntity>();
		ContactBook book = ContactBook.getInstance();
		Map<String, ContactShowEntity> maps = book
				.getDeferContactMaps();
		Cursor cursor = null;
		try {
			cursor = contactExcutor.query("Contacts",
					new String[] { "LocalContactId" },
					"Collected=1", null, null,
					null, null);
			while (cursor.moveToNext()) {
				String collectId = cursor.getString(0);
				ContactShowEntity cEntity = maps
						.get(collectId);
				if (cEntity != null) {
					cEntity.setCollect(true);
					contactList.add(cEntity);
				} else {// 联系人已不存在时，移除收藏数据
					// For a collected id missing from the map, deleteContactInfo deletes that id's
					// whole Contacts row, not just its Collected flag.
					deleteContactInfo(collectId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return contactList;
	}

	/**
	 * 添加联系人相关属性，新老联系人Id相同。
	 * 
	 * @param entity
	 *            保存信息
	 * @param contactId
	 *            联系人Id
	 * @param addStatus
	 *            添加状态：ADDCONTACT时插入，其余情况更新或插入
	 */
	public void insertOrAddContactInfo(ContactEntity entity,
			String contactId, AddContactStatus addStatus) {
		// Passes contactId as both the new and old id, so no rename can happen in updateOrInsert.
		insertOrAddContactInfo(entity, contactId, contactId, addStatus);
	}

	/**
	 * 添加联系人相关属性，如果是保存信息就是更新，如果是添加就是插入。
	 * 
	 * @param entity
	 *            保存信息
	 * @param contactId
	 *            新的联系人Id
	 * @param oldContactId
	 *            老的联系人Id
	 * @param addStatus
	 *            添加状态：ADDCONTACT时插入；SUMSINGSAVECONTACT时按老的联系人Id更新并改为新的联系人Id；
	 *            其余情况按老的联系人Id更新，不改变联系人Id
	 */
	public void insertOrAddContactInfo(final ContactEntity entity,
			final String contactId, final String oldContactId,
			final AddContactStatus addStatus) {
		// Opens its own executor from the context and wraps every write in one transaction.
		// Exceptions are printed and rolled back instead of being thrown to the caller.
		final DBExcutor writerExcutor = ContactDBManager.getExcutor(context);
		final SQLiteDatabase writeableDb = writerExcutor.getDbwriter();
		try {
			writeableDb.beginTransaction();
			final ContentValues values = new ContentValues();
			values.clear();
			final String nickNameUrl = entity.getNickNameAudioUrl();
			String signName = entity.getSignName();
			String signNameUrl = entity.getSignNameAudioUrl();
			String relation = entity.getRelation();
			String hometown = entity.getHomeTown();
			// Every path writes isUseSms 0, so saving contact info also clears a stored
			// service-user flag.
			values.put("isUseSms", 0);// 联系人为非充信用户
			// RESTROEINFO writes only the non-empty fields and leaves Collected alone, so blank
			// input never overwrites stored values.
			if (addStatus == AddContactStatus.RESTROEINFO) {// 恢复信息时只写入非空属性
				if (!TextUtils.isEmpty(nickNameUrl)) {
					values.put(
							"NickNameAudioUrl",
							nickNameUrl);
				}
				if (!TextUtils.isEmpty(signName)) {
					values.put("SignName",
							signName);
				}
				if (!TextUtils.isEmpty(signNameUrl)) {
					values.put(
							"SignNameAudioUrl",
							signNameUrl);
				}
				if (!TextUtils.isEmpty(relation)) {
					values.put("relation",
							relation);
				}
				if (!TextUtils.isEmpty(hometown)) {
					values.put("homeTown", hometown);
				}
			} else {
				// In all other modes every field is written, including nulls, so a null field in
				// the entity clears the stored column.
				values.put("NickNameAudioUrl",
						nickNameUrl);
				values.put("SignName", signName);
				values.put("SignNameAudioUrl",
						signNameUrl);
				values.put("relation", relation);
				values.put("homeTown", hometown);
				values.put("Collected",
						entity.isCollected() ? 1 : 0);
			}
			// ADDCONTACT inserts without an existence check; calling it twice for one id creates
			// two rows.
			if (AddContactStatus.ADDCONTACT == addStatus) {// 插入保存数据
				values.put("LocalContactId", contactId);
				values.put("create_Time",
						System.currentTimeMillis());
				writeableDb.insert("Contacts", null,
						values);
			} else {// 更新信息
				// Only SUMSINGSAVECONTACT passes false, which lets updateOrInsert move the row
				// from oldContactId to contactId.
				if (AddContactStatus.SUMSINGSAVECONTACT == addStatus) {// 同时将联系人Id改为新的联系人Id
					updateOrInsert(writeableDb, contactId, oldContactId,
							values, false);
				} else {// 保持原有联系人Id
					updateOrInsert(writeableDb, contactId, oldContactId,
							values, true);
				}
			}
			writeableDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writeableDb.endTransaction();
		}
	}

	/**
	 * 在Contacts表中根据联系人id，更新，如果找不到相关联系人id，就插入Contacts数据库
	 * 表中相关数据信息。
	 * 
	 * @param writeableDb
	 *            数据库操纵对象
	 * @param contactId
	 *            联系人id
	 * @param oldContactId
	 *            老的联系人id
	 * @param values
	 *            相关属性
	 * @param isNormalADDSave
	 *            为true时更新记录不改变联系人id
	 */
	private void updateOrInsert(SQLiteDatabase writeableDb,
			String contactId, String oldContactId, ContentValues values,
			boolean isNormalADDSave) {
		// Looks the row up by oldContactId. If it exists it is updated, optionally moving to the
		// new id; otherwise a fresh row is inserted under contactId.
		Log.i("updateOrInsert", "begin");
		Cursor cursor = null;
		try {
			cursor = writeableDb.query("Contacts",
					new String[] { "LocalContactId" },
					"LocalContactId=?",
					new String[] { oldContactId }, null, null, null);
			if (cursor.moveToFirst()) {
				// With isNormalADDSave false the update also rewrites LocalContactId. For example,
				// the row for old id "12" becomes id "15".
				if (!isNormalADDSave) {// 将老的联系人id改为新的联系人id
					values.put("LocalContactId", contactId);
				}
				// When called from insertOrAddContactInfo the values always hold isUseSms, so this
				// check always passes there.
				if (values.size() > 0) {
					writeableDb.update("Contacts",
							values, "LocalContactId=?",
							new String[] { oldContactId });
				}
			} else {
				// The insert uses the new id. If old id "12" has no row and the new id is "15", a
				// row for "15" is created with create_Time now.
				values.put("LocalContactId", contactId);
				values.put("isUseSms", 0);
				values.put("create_Time",
						System.currentTimeMillis());
				writeableDb.insert("Contacts", null,
						values);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.i("updateOrInsert", "end");
	}

	/**
	 * 判定联系人是否充信联系人
	 * 
	 * @param contactId
	 * @return
	 */
	public boolean isUserFreesmsContact(String contactId) {
		// True only when a row exists and its isUseSms equals 1; a missing row or a query error
		// gives false.
		Cursor cursor = null;
		boolean ret = false;
		try {
			cursor = contactExcutor.query(
					"Contacts",
					new String[] { "isUseSms" },
					"LocalContactId=?",
					new String[] { contactId }, null, null, null);
			if ((cursor.moveToFirst())
					&& (cursor
							.getInt(0) == 1)) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	// 任一号码为充信用户时返回true
	public boolean isContactUserFreesmsStatus(List<String> phones) {
		boolean ret = false;
		// Numbers pass through CommonUtils.getContactPhoneNumbers first. The loop stops at the
		// first number found in phoneNumberIsUse, and an empty result gives false.
		List<String> phoneNumbers = CommonUtils.getContactPhoneNumbers(phones);
		for (int i = 0; i < phoneNumbers.size(); i++) {
			boolean result = isUseFreeSmsPhoneNumber(phoneNumbers.get(i));
			if (result) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * 判定电话号码是否为充信用户
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public boolean isUseFreeSmsPhoneNumber(String phoneNumber) {
		// The lookup uses the CommonUtils.getContactPhoneNumber form of the number. Query
		// exceptions are not caught here and reach the caller after the cursor closes.
		Cursor cursor = null;
		try {
			cursor = contactExcutor.query(
					"phoneNumberIsUse",
					new String[] { "userPhonerNumber" },
					"userPhonerNumber=?",
					new String[] { CommonUtils.getContactPhoneNumber(phoneNumber) }, null,
					null, null);
			if (cursor.moveToFirst()) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 将电话号码设为充信用户
	 * 
	 * @param phoneNumber
	 */
	public void setPhoneNumberIsUseFreesms(String phoneNumber) {
		// Inserts the number as passed, with no existence check, through a freshly fetched
		// executor's writer.
		SQLiteDatabase writerDb = ContactDBManager.getExcutor(context)
				.getDbwriter();
		ContentValues values = new ContentValues();
		values.clear();
		values.put("userPhonerNumber",
				phoneNumber);
		writerDb.insert("phoneNumberIsUse", null, values);
	}

	/**
	 * 号码不在本地充信号码表中时，将该号码插入数据库。
	 * 
	 * @param phoneNumber
	 */
	public void setPhoneNumberIsFreesmsByServiceMessage(
			final String phoneNumber) {
		// Checks before inserting so that repeated messages for the same number do not add more
		// phoneNumberIsUse rows.
		DBExcutor.TranctionTask tranctionTask = contactExcutor.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase writeDb) throws Exception {
				// The check and the insert both run inside this task, through separate read and
				// write calls.
				if (isUseFreeSmsPhoneNumber(phoneNumber) == false) {
					setPhoneNumberIsUseFreesms(phoneNumber);
				}
			}
		};
		contactExcutor.excute(tranctionTask);
	}

	/**
	 * 移除联系人信息
	 * 
	 * @param contactId
	 */
	public void deleteContactInfo(String contactId) {
		// Deletes the entire Contacts row for the id, so the collected flag, sign name and audio
		// URLs go with it.
		contactExcutor.excute(contactExcutor.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase writeDb) throws Exception {
				writeDb.delete("Contacts",
						"LocalContactId=?", new String[] { contactId });
			}
		});
	}

	/**
	 * 联系人Id在Contacts表中不存在时，插入该Id及当前时间作为创建时间。
	 * 
	 * @param contactId
	 */
	public void createContactLastCreateTimeFromContactId(final String contactId) {
		// Only inserts when the id has no row. An existing row's create_Time is left untouched.
		DBExcutor excutor = ContactDBManager.getExcutor(context);
		Cursor lastCreateTimecursor = null;
		try {
			lastCreateTimecursor = excutor.query(
					"Contacts",
					new String[] { "create_Time" },
					"LocalContactId=?",
					new String[] { contactId }, null, null, null);
			// The insert task is handed to excute while the read cursor is still open; the cursor
			// closes in the finally block after excute returns.
			if (!lastCreateTimecursor.moveToFirst()) {
				excutor.excute(excutor.new TranctionTask() {

					@Override
					public void excuteTranction(SQLiteDatabase writeDb) throws Exception {
						ContentValues values = new ContentValues();
						values.clear();
						long lastCreateTime = System.currentTimeMillis();
						values.put("LocalContactId", contactId);
						values.put("create_Time",
								lastCreateTime);
						writeDb.insert("Contacts", null,
								values);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (lastCreateTimecursor != null) {
				lastCreateTimecursor.close();
			}
		}

	}
}

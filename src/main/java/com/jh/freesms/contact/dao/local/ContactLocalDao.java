/*
 * Acts as the data-access layer for contacts. It reads and writes the Android system contacts
 * provider through ContentResolver and ContactsContract, keeps a local `Contacts` table through
 * DBContacts and a DBExcutor, and fills the in-memory caches of the ContactBook singleton. Many
 * plain reads and the group operations are handed to PhoneContactOperator. Most writes here to the
 * system provider are preceded by setting a ContactInfoChangeEnum status on ContactBook. The
 * grouping methods bucket ContactBook's cached entities by last-contact interval or by creation
 * date and sort each bucket, so those caches must already be filled.
 */
package com.jh.freesms.contact.dao.local;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.freesms.contact.model.AddContactStatus;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.model.ContactEntity;
import com.jh.freesms.contact.model.ContactInfoChangeEnum;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.CreateTimeEntity;
import com.jh.freesms.contact.model.GroupEntity;
import com.jh.freesms.contact.model.SignAndNickEntity;
import com.jh.freesms.contact.model.UseFreesmsEnum;
import com.jh.freesms.contact.utils.DateUtil;
import com.jh.freesms.contact.utils.SortUtil;
import com.jh.freesms.contactmgn.dao.local.ContactDBManager;
import com.jh.freesms.contactmgn.dao.local.DBContacts;
import com.jh.freesms.message.db.ShortMessageOperate;
import com.jh.persistence.db.DBExcutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地联系人信息管理Dao
 * 
 */
public class ContactLocalDao {
	/**
	 * Lazily created shared instance; the class keeps no other state, so every caller works on the
	 * same stateless helper.
	 */
	private static ContactLocalDao localContact = null;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private ContactLocalDao() {
	}

	/**
	 * Double-checked creation: the unsynchronized first test skips the lock once the instance
	 * exists, and the second test inside the lock stops two threads that both saw null from each
	 * building one.
	 */
	public static ContactLocalDao getInstance() {
		if (localContact == null) {
			synchronized (ContactLocalDao.class) {
				if (localContact == null)
					localContact = new ContactLocalDao();
			}
		}
		return localContact;
	}

	/**
	 * 获取所有联系人信息
	 * 
	 * @return
	 */
	public List<ContactShowEntity> getContactInfoByLocalDb(Context context) {
		// Delegates the whole load to the per-context PhoneContactOperator; this class adds
		// nothing to the result.
		PhoneContactOperator phoneOperator = PhoneContactOperator.getInstance(context);
		return phoneOperator.getContactAllInfoByLocation();
	}

	/**
	 * 设置联系人的创建时间
	 * 
	 */
	public void setLastCreateTime(Context context, String conatctId) {
		// Records the creation time of the given contact in the local database through DBContacts.
		DBContacts.getInstance(context).createContactLastCreateTimeFromContactId(conatctId);
	}

	/**
	 * 获取本地分组信息
	 * 
	 * @param context
	 * @return
	 */
	public List<GroupEntity> getGroupInfos(Context context) {
		// Same result as initLoadGroupInfo, including its lock on ContactBook.class.
		return initLoadGroupInfo(context);
	}

	/**
	 * 初始化加载分组信息
	 * 
	 * @param context
	 */
	public List<GroupEntity> initLoadGroupInfo(Context context) {
		// Locks on ContactBook.class, so group loading cannot overlap other code that holds the
		// same class lock.
		synchronized (ContactBook.class) {
			PhoneContactOperator phoneOperator = PhoneContactOperator.getInstance(context);
			List<GroupEntity> contactGroups = phoneOperator.getContactGroups();
			// Called after the groups are read and before returning; the returned list is the one
			// read on the line above.
			phoneOperator.cloneCursor();
			return contactGroups;
		}
	}

	/**
	 * Rebuilds ContactBook's last-contact buckets: every cached contact is reset to OTHER,
	 * contacts whose phone number has a latest-touch time move into the interval bucket for that
	 * time, all that remain go to MORE_THAN_HALF_OF_YEAR, and each bucket is then sorted. The
	 * phoneNumbers argument is used only to test for emptiness; the lookups go through
	 * ContactBook's own phone-number map.
	 */
	public void getLastCallTimeContacts(Context context, Map<String, HashSet<ContactShowEntity>> phoneNumbers) {
		// When the caller's map is empty, the phone-number load is triggered first and its
		// returned list is discarded.
		if (phoneNumbers.size() == 0) {
			PhoneContactOperator.getInstance(context).getContactPhoneNumbers();
		}
		ContactBook contactBook = ContactBook.getInstance();
		Map<String, HashSet<ContactShowEntity>> allContactPhoneNumbers = contactBook.getAllContactPhoneNumbers();

		// Both bucket structures are emptied first, so repeated calls do not add the same contact
		// to a bucket twice.
		contactBook.getLastContactTimes().clear();
		contactBook.getTntervals().clear();
		// ——————————————————————————————————————————————————联系人处理__统一重置为OTHER
		List<ContactShowEntity> allContactList = contactBook.getAllContactList();
		// Resetting to OTHER is what marks a contact as not yet placed; the later pass treats any
		// contact still at OTHER as having no recorded contact time.
		for (int i = 0; i < allContactList.size(); i++) {
			ContactShowEntity contactShowEntity = allContactList.get(i);
			if (contactShowEntity != null) {
				contactShowEntity.setLastDateEnum(DateUtil.DateIntervalEnum.OTHER);
			}
		}
		Log.i("getLastCallTimeContacts", "init");
		// ——————————————————————————————————————————————————联系人有通话号码处理
		HashMap<String, Long> allLastTimeContacts = ShortMessageOperate.getInstance(context).getAllContactsLatestTouchTime();
		Set<String> lastContacts = allLastTimeContacts.keySet();
		Iterator<String> lastContactIterators = lastContacts.iterator();
		while (lastContactIterators.hasNext()) {
			String number = lastContactIterators.next();
			// Numbers that no cached contact owns return null here and are skipped.
			HashSet<ContactShowEntity> contactSets = allContactPhoneNumbers.get(number);
			if (contactSets != null) {
				Iterator<ContactShowEntity> ithers = contactSets.iterator();
				while (ithers.hasNext()) {
					ContactShowEntity contact = ithers.next();
					if (contact != null) {
						// The interval is derived per number, so a contact reachable through two
						// numbers is added once per number, and its enum ends as the interval of
						// whichever number the key iteration reaches last.
						DateUtil.DateIntervalEnum intervalDate = DateUtil.getIntervalDate(allLastTimeContacts.get(number));
						// Fetches the bucket list kept in ContactBook for this interval; adding to
						// it changes the cache in place.
						List<ContactShowEntity> setLastRelationContactInfo = contactBook.getLastRelationContactInfo(intervalDate);
						contact.setLastDateEnum(intervalDate);
						setLastRelationContactInfo.add(contact);
					}
				}
			}
		}
		Log.i("getLastCallTimeContacts", "lastContacts");
		// ——————————————————————————————————————————————————联系人无通话号码处理
		for (int i = 0; i < allContactList.size(); i++) {
			ContactShowEntity contactShowEntity = allContactList.get(i);
			// Only contacts that no number placed in the previous pass are still at OTHER here.
			if (contactShowEntity.getLastDateEnum() == DateUtil.DateIntervalEnum.OTHER) {
				List<ContactShowEntity> setLastRelationContactInfo = contactBook
						.getLastRelationContactInfo(DateUtil.DateIntervalEnum.MORE_THAN_HALF_OF_YEAR);
				// Contacts with no known touch time are shown as older than half a year, so OTHER
				// never survives this method for any entity in the list.
				contactShowEntity.setLastDateEnum(DateUtil.DateIntervalEnum.MORE_THAN_HALF_OF_YEAR);
				setLastRelationContactInfo.add(contactShowEntity);
			}
		}
		Log.i("getLastCallTimeContacts", "allContacts");
		// ——————————————————————————————————————————————————排序处理
		Map<DateUtil.DateIntervalEnum, List<ContactShowEntity>> lastContactTimes = contactBook.getLastContactTimes();
		// Every bucket, including the fallback bucket, is sorted with the shared contact
		// comparator from SortUtil.
		Iterator<List<ContactShowEntity>> iterators = lastContactTimes.values().iterator();
		while (iterators.hasNext()) {
			Collections.sort(iterators.next(), SortUtil.getInstance().getContactComparator());
		}
		Log.i("getLastCallTimeContacts", "sort");

	}

	/**
	 * Returns the first time this was ever called for the app, kept in the private `Common`
	 * preferences under `firstCreateContactTime`. The stored value is read with the current time
	 * as its default; a result equal to that current time is taken to mean the key was missing, so
	 * the current time is written and returned. Later calls find the stored value and return it
	 * unchanged.
	 */
	public static Long getStartUseFreesmsTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences("Common", Context.MODE_PRIVATE);
		Long curTimes = System.currentTimeMillis();
		Long firstCreateContactTime = sp.getLong("firstCreateContactTime", curTimes);
		if (firstCreateContactTime.equals(curTimes)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("firstCreateContactTime", curTimes);
			// commit writes synchronously, so the value is on disk before the method returns.
			editor.commit();
		}
		return firstCreateContactTime;
	}

	/**
	 * Fills ContactBook's creation-date buckets from the local `Contacts` table and counts the
	 * contacts with no known date. Rows are read newest first; each one whose contact is in the
	 * defer map gets a date string and joins the bucket for that string. The count is saved on
	 * ContactBook through setNotHaveCreateTimeContactsCount.
	 */
	public void getContactsCreateTime(Context context) {
		Log.i("getContactsCreateTime", "begin");
		int haveCreateContactCount = 0;

		// The first-use time serves as the fallback date for contacts whose creation time is
		// unknown; its formatted string labels that fallback bucket.
		long firstCreateContactTime = getStartUseFreesmsTime(context);
		String contactCreateTimeStr = DateUtil.getTimeForCreateTime(firstCreateContactTime);
		ContactBook conactBook = ContactBook.getInstance();
		DBExcutor excutor = ContactDBManager.getExcutor(context);
		Map<String, List<ContactShowEntity>> createContactMaps = conactBook.getCreatContactMpas();
		Map<String, ContactShowEntity> deferContactMaps = conactBook.getDeferContactMaps();
		conactBook.setNotKownCreateTime(contactCreateTimeStr);
		boolean firstTime = false;
		// An empty bucket map means no earlier pass has run, so every row is processed; otherwise
		// only contacts that still lack a date are handled.
		if (createContactMaps.size() == 0) {
			firstTime = true;
		}
		// 开始按照创建时间进行排序：
		Cursor createCursor = null;
		try {
			// Only rows with a positive creation time are read, newest first, so buckets are
			// registered in descending date order.
			createCursor = excutor.query("Contacts", new String[] { "LocalContactId", "create_Time" }, "create_Time>0", null, null, null,
					"create_Time desc");
			while (createCursor.moveToNext()) {
				String contactID = createCursor.getString(0);
				long contactCreateTime = createCursor.getLong(1);
				// 创建Map更新数据到创建时间Map
				if (firstTime) { // 第一次刷新界面
					// On the first pass every row is offered; the count rises only when the row's
					// contact is present in the defer map.
					boolean isAddResult = setContactCreatTime(conactBook, contactCreateTime, contactID, deferContactMaps, createContactMaps);
					if(isAddResult){
						haveCreateContactCount++;
					}
				} else {
					ContactShowEntity deferContact = deferContactMaps.get(contactID);
					// Skips contacts that already carry a date from an earlier pass; a row whose
					// contact is no longer in the defer map still goes through
					// setContactCreatTime, which then removes that local row.
					if (deferContact == null || TextUtils.isEmpty(deferContact.getContactCreateTime())) { // 通知刷新单个数据--先过滤已经解析的
						boolean isAddResult =setContactCreatTime(conactBook, contactCreateTime, contactID, deferContactMaps, createContactMaps);
						if(isAddResult){
							haveCreateContactCount++;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any query or processing failure is only printed; the buckets keep whatever was added
			// before it, and the counting below still runs.
			e.printStackTrace();
		} finally {
			if (createCursor != null) {
				createCursor.close();
			}
		}
		// 排序创建时间
		Set<String> keys = createContactMaps.keySet();
		for (String key : keys) {
			// Sorting inside each date bucket happens once all rows are in, so each list is
			// ordered by the contact comparator rather than by insertion.
			Collections.sort(createContactMaps.get(key), SortUtil.getInstance().getContactComparator());
		}
		Log.i("getContactsCreateTime", "zhongjian");

		// 算出排在最后未知创建时间的个数
		Log.i("getContactsCreateTime", "zhongjian====" + createContactMaps.size());
		// Looks for an existing bucket labelled with the first-use date string, which decides how
		// the unknown count is worked out.
		List<ContactShowEntity> createTempLists = createContactMaps.get(contactCreateTimeStr);
		if (createTempLists == null) {
			// With no fallback bucket yet, the unknown count is contacts in the defer map minus
			// those given a date above. Example: 120 cached contacts with 100 dated gives 20, and
			// a CreateTimeEntity for the first-use date is registered; with 0 or less none is
			// registered.
			int notCount = deferContactMaps.size() - haveCreateContactCount;
			if(notCount>0){
				CreateTimeEntity createEntity = new CreateTimeEntity(contactCreateTimeStr, firstCreateContactTime);
				conactBook.getCreateTimeLists(createEntity);
			}
			conactBook.setNotHaveCreateTimeContactsCount(notCount);
		}else{
			// When the fallback bucket already exists, its size is taken as the unknown count
			// instead of the subtraction.
			int notCount = createTempLists.size();
			Log.e("deferContactMaps", "deferContactMaps"+deferContactMaps.size());
			Log.e("haveCreateContactCount", "haveCreateContactCount"+haveCreateContactCount);
			Log.e("createTempLists", "createTempLists"+createTempLists.size());

			conactBook.setNotHaveCreateTimeContactsCount(notCount);
		}
		Log.i("getContactsCreateTime", "end");
	}

	/**
	 * Places one contact into the bucket for its formatted creation date and returns true, or,
	 * when the id is not in the defer map, deletes that contact's local row and returns false. A
	 * bucket seen for the first time also gets a CreateTimeEntity registered on ContactBook and is
	 * put into the map before the contact is added.
	 */
	private boolean setContactCreatTime(ContactBook conactBook, long contactCreateTime, String contctID,
			Map<String, ContactShowEntity> deferContactMaps, Map<String, List<ContactShowEntity>> createContactMaps) {
		boolean result = false;
		// Two timestamps that format to the same string share one bucket.
		String contactCreateTimeStr = DateUtil.getTimeForCreateTime(contactCreateTime);
		ContactShowEntity contactShowEntity = deferContactMaps.get(contctID);
		if (contactShowEntity != null) {
			List<ContactShowEntity> createTimeMaps = createContactMaps.get(contactCreateTimeStr);
			if (createTimeMaps == null) {
				createTimeMaps = new ArrayList<ContactShowEntity>();
				CreateTimeEntity createTimeEntity = new CreateTimeEntity(contactCreateTimeStr, contactCreateTime);
				conactBook.getCreateTimeLists(createTimeEntity);
				createContactMaps.put(contactCreateTimeStr, createTimeMaps);
			}
			// Stamping the date string on the entity is what later lets getContactsCreateTime and
			// getContactsByNotCreateTime skip this contact.
			contactShowEntity.setContactCreateTime(contactCreateTimeStr);
			createTimeMaps.add(contactShowEntity);
			
			result = true;
		} else {
			// A local row whose id has no cached contact is removed from the local database.
			deleteLocalContactDataByContactId(contctID);
		}
		
		return result;
	}

	/**
	 * 删除本地联系信息
	 * 
	 * @param contactId
	 */
	private void deleteLocalContactDataByContactId(String contactId) {
		// Uses the application context from AppSystem rather than a caller-supplied one.
		DBContacts.getInstance(AppSystem.getInstance().getContext()).deleteContactInfo(contactId);
	}

	/**
	 * 获取Null创建时间的联系人
	 * 
	 * @param context
	 * @param createTime
	 */
	public void getContactsByNotCreateTime(Context context, long firstCreateContactTime, String createTime) {
		// Gives every cached contact without a creation date the supplied date string and files it
		// in that date's bucket.
		ContactBook contactBook = ContactBook.getInstance();
		// Iterates the live values of the defer map; the helper writes only to the entity and to
		// the bucket map, not to the defer map itself.
		Iterator<ContactShowEntity> iterator = contactBook.getDeferContactMaps().values().iterator();
		Log.i("firstCreateContactTime", createTime);
		while (iterator.hasNext()) {
			ContactShowEntity contact = iterator.next();
			if (TextUtils.isEmpty(contact.getContactCreateTime())) {
				getNotKownCreateTimeContacts(context, firstCreateContactTime, createTime, contactBook.getCreatContactMpas(), contact);
			}
		}
	}
	
	
	/**
	 * 获取Null创建时间的联系人
	 * 
	 * @param context
	 * @param createTime
	 */
	public void getContactsByOneNotCreateTime(Context context, long firstCreateContactTime, String createTime) {
		// Same work as getContactsByNotCreateTime, but iterates a LinkedList copy of the defer
		// map's values, so changes to the map during the loop do not affect the iteration.
		ContactBook contactBook = ContactBook.getInstance();
		LinkedList<ContactShowEntity> list = new LinkedList<ContactShowEntity>(); 
		list.addAll(contactBook.getDeferContactMaps().values());
		Iterator<ContactShowEntity> iterator = list.iterator();
		while (iterator.hasNext()) {
			ContactShowEntity contact = iterator.next();
			if (TextUtils.isEmpty(contact.getContactCreateTime())) {
				getNotKownCreateTimeContacts(context, firstCreateContactTime, createTime, contactBook.getCreatContactMpas(), contact);
			}
		}
	}

	/**
	 * 设置null的创建内容
	 * 
	 * @param context
	 */
	public void getNotKownCreateTimeContacts(Context context, long firstCreateContactTime, String createTime,
											 Map<String, List<ContactShowEntity>> createTimesMaps, ContactShowEntity contactEntity) {
		// Stamps the date first, then creates the bucket for it if none exists, and adds or
		// updates the entity in that bucket through ContactBook.addOrUpdateListsItem. The context
		// and first-use time arguments are not read.
		contactEntity.setContactCreateTime(createTime);
		List<ContactShowEntity> createTimeContacts = createTimesMaps.get(createTime);
		if (createTimeContacts == null) {
			createTimeContacts = new ArrayList<>();
			createTimesMaps.put(createTime, createTimeContacts);
		}
		ContactBook.getInstance().addOrUpdateListsItem(createTimeContacts, contactEntity);
	}

	/**
	 * 删除联系人信息
	 * 
	 * @param context
	 * @param contactId
	 * @return
	 */
	public boolean deleteContact(Context context, long contactId) {
		// 本地修改
		try {
			// Removes the local row first, then the system raw contact; an exception at either
			// step returns false, and a local row already deleted stays deleted.
			DBExcutor excutor = ContactDBManager.getExcutor(context);
			excutor.delete("Contacts", "LocalContactId=" + contactId, null);
			// 标记塑为无效++++
			ContactBook.getInstance().setContactInfoChangeCacheStatus(ContactInfoChangeEnum.softwareDelete);
			// 系统通讯录处理部分
			context.getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contactId), null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Null and whitespace-only strings both count as empty.
	 */
	private boolean isEmpty(String src) {
		return (src == null) || (src.trim().length() == 0);
	}

	/**
	 * Compares two optional text fields, treating null, empty and blank as the same value and
	 * otherwise ignoring case. Examples: null vs "  " is true, "ABC" vs "abc" is true, "" vs "x"
	 * is false.
	 */
	private boolean isEqual(String item1, String item2) {
		if (item1 == null) {
			if (isEmpty(item2)) {
				return true;
			}
			return false;
		} else if (isEmpty(item1)) {
			if (isEmpty(item2)) {
				return true;
			}
			return false;
		} else if (isEmpty(item2)) {
			return false;
		} else {
			return item1.equalsIgnoreCase(item2);
		}
	}

	/**
	 * 保存联系人
	 * 
	 * @param context
	 * @param contacts
	 *            联系人对象列表
	 * @param enumStatus
	 *            联系人信息变更状态
	 */
	public void saveContactList(Context context, Collection<ContactShowEntity> contacts, ContactInfoChangeEnum enumStatus) {
		// 保存公司、部门、职务
		ArrayList<ContentProviderOperation> companyOps = new ArrayList<ContentProviderOperation>();
		// Nickname and company updates are collected as two separate batches of provider
		// operations and applied with applyBatch.
		ArrayList<ContentProviderOperation> nickOps = new ArrayList<ContentProviderOperation>();

		// Current cached values, used to write only fields that differ from what is already shown.
		Map<String, ContactShowEntity> deferContactMaps = ContactBook.getInstance().getDeferContactMaps();

		try {
			// For each contact, nickname, company plus duty, and signature are compared with the
			// cached entity and queued or written only when changed. The contact id must be
			// present in the defer map and the cached nickname and signature must be non-null for
			// the comparisons to run.
			for (final ContactShowEntity contact : contacts) {
				ContactShowEntity saveContactEntity= contact;
				// 这里暂不考虑有些属性有多项的情况
					String contactId = saveContactEntity.getContactId();

					ContactShowEntity contactShowEntity =  deferContactMaps.get(contactId);
				String nickName = saveContactEntity.getNickName();
					// A changed nickname queues one update or insert operation, chosen by whether
					// the raw contact already has a nickname row.
					if(!contactShowEntity.getNickName().equals(nickName)){
						saveContactNickByContactManager(context, nickOps, contactId, nickName);
					}

					String company = saveContactEntity.getCompany();
					String duty = saveContactEntity.getDuty();
					// Company and duty are written together, so a change in either one queues a
					// single organization operation carrying both.
					if(!(isEqual(contactShowEntity.getCompany(),company)&&isEqual(contactShowEntity.getDuty(), duty))){
						saveContactCompanyByContactManager(context, companyOps, contactId, company, duty);
					}

					String signName = saveContactEntity.getSignName();
					if(!contactShowEntity.getSignName().equals(signName)){
						// Signatures go to the local database at once, not into a provider batch.
						DBContacts.getInstance(context).addContactSignName(contactId, signName);
					}
				// Each batch is flushed once it reaches 400 operations, keeping single applyBatch
				// calls bounded; the change status is set just before each flush.
				if(nickOps.size()>=400){
					ContactBook.getInstance().setContactInfoChangeCacheStatus(enumStatus);
					context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, nickOps);
					nickOps.clear();
				}

				if(companyOps.size()>=400){
					ContactBook.getInstance().setContactInfoChangeCacheStatus(enumStatus);
					context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, companyOps);
					companyOps.clear();
				}

			}
			// Whatever is left under 400 after the loop is flushed here; empty lists are not sent.
			if (!nickOps.isEmpty()) {
				ContactBook.getInstance().setContactInfoChangeCacheStatus(enumStatus);
				context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, nickOps);
			}
			if (!companyOps.isEmpty()) {
				ContactBook.getInstance().setContactInfoChangeCacheStatus(enumStatus);
				context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, companyOps);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including one from applyBatch, is printed and rethrown as JHException;
			// operations already applied in earlier flushes stay applied.
			throw new JHException();
		} 
	}

	/**
	 * Queues, without executing, one operation that sets the nickname of a raw contact: an update
	 * of the existing Nickname data row when the query finds one, otherwise an insert of a new row
	 * tied to the raw contact id. The caller must apply the list.
	 */
	public void saveContactNickByContactManager(Context context, ArrayList<ContentProviderOperation> ops, String contactId, String nickName) {
		Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.RAW_CONTACT_ID },
				ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.Nickname.MIMETYPE + "=?",
				new String[] { contactId, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE }, null);
		// Existence of any nickname row for this raw contact decides between update and insert.
		if (cursor.moveToFirst()) {
			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
							new String[] { contactId, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE })
					.withValue(ContactsContract.CommonDataKinds.Nickname.NAME, nickName).build());
			} else {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, contactId)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Nickname.NAME, nickName).build());
			}
			// The cursor is closed only after the operation has been queued.
			cursor.close();
		}



	/**
	 * 保存联系人昵称信息
	 *
	 */
	public void saveContactNickInfo(ContactBook contactBook, Context context, String contactId, String nickName) {
		// Writes a raw contact's nickname right away: it first tries to update the existing
		// Nickname row, and when no row is changed it inserts one.
		ContentValues values = null;
		values = new ContentValues();
		values.clear();
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.Nickname.NAME, nickName);
		// The status is set before the update and again before the insert, so it is in place
		// before either provider write.
		contactBook.setContactInfoChangeCacheStatus(ContactInfoChangeEnum.softwareChange);
		// 更新昵称
		int update = context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
				ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
				new String[] { contactId, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE });
		// Zero updated rows means the raw contact has no nickname row yet.
		if (update <= 0) {
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
			values.put(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Nickname.NAME, nickName);
			contactBook.setContactInfoChangeCacheStatus(ContactInfoChangeEnum.softwareChange);
			context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}
	
	/**
	 * Queues one organization operation that sets company, title and the work type: an update when
	 * an Organization row already exists for the raw contact, otherwise an insert. The caller must
	 * apply the list.
	 */
	public void saveContactCompanyByContactManager(Context context, ArrayList<ContentProviderOperation> ops, String contactId, String company, String duty) {
		Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.RAW_CONTACT_ID },
				ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.Organization.MIMETYPE + "=?",
				new String[] { contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE }, null);
		// Presence of any Organization row decides between update and insert.
		if (cursor.moveToFirst()) {
			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
							new String[] { contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE })
					.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
					.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
					.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, duty).build());
		} else {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, contactId)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
					.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
					.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, duty).build());
		}
		cursor.close();
	}

	/**
	 * 获取所有联系人信息需要保存的信息
	 * 
	 * @param context
	 * @return
	 */
	public Collection<ContactEntity> getAllContactNeedSaveingInfos(Context context) {
		PhoneContactOperator phoneContactOperator = PhoneContactOperator.getInstance(context);
		// Takes the map from PhoneContactOperator, lets DBContacts add its local column data into
		// the same entities, then returns the map's values.
		Map<String, ContactEntity> allContactNeedSaveInfos = phoneContactOperator.getAllContactNeedSaveInfos();
		DBContacts.getInstance(context).getlocalDbCloumnData(allContactNeedSaveInfos);
		return allContactNeedSaveInfos.values();
	}

	/**
	 * 获取所有联系人条数总数
	 * 
	 * @param context
	 * @return
	 */
	public int getAllContactCount(Context context) {
		Cursor cursor = null;
		int result = 0;
		try {

			// Counts raw contacts that are not flagged deleted and whose primary display name is
			// not an empty string.
			cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
					ContactsContract.RawContacts.DELETED + "!=1 and " + ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + "!=\"\"", null, null);
			result = cursor.getCount();
		} catch (Exception e) {
			// On failure the count stays 0.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 通过联系人判断改联系人是否使用随信并保存状态——供随信服务
	 * 
	 * @param contact
	 * @param isUse
	 */
	public void saveContactByStatus(ContactShowEntity contact, UseFreesmsEnum isUse, boolean isOnline) {
		// Stores, through DBContacts, whether this contact uses the service and its online flag.
		DBContacts.getInstance(AppSystem.getInstance().getContext()).saveContactUseFreesmsStatusForService(contact, isUse, isOnline);
	}

	/**
	 * 通过联系人id判断改联系人是否使用随信并保存状态——供随信服务
	 * 
	 */
	public void saveContactByStatus(String contactId, UseFreesmsEnum isUse) {
		// Variant keyed by contact id, without the online flag.
		DBContacts.getInstance(AppSystem.getInstance().getContext()).saveContactUseFreesmsStatusForService(contactId, isUse);
	}

	/**
	 * 保存联系人信息
	 * 
	 * @param context
	 * @param contactEntity
	 */
	public List<String> saveContactInfo(Context context, ContactEntity contactEntity) {
		// Uses the entity's own id as the raw contact to replace.
		return saveContactInfo(context, contactEntity, contactEntity.getId());
	}

	/**
	 * 更新联系人信息
	 * 
	 * @param context
	 * @param contactEntity
	 */
	public List<String> saveContactInfo(Context context, ContactEntity contactEntity, String id) {
		// Replaces a raw contact: the id is parsed as a long, the system raw contact is deleted,
		// and the entity is added again as a new contact through PhoneContactOperator with
		// SUMSINGSAVECONTACT and no groups. A non-numeric id makes Long.valueOf throw before
		// anything is deleted.
		long contactId = Long.valueOf(id);
		// 标记塑为无效++++
		ContactBook.getInstance().setContactInfoChangeCacheStatus(ContactInfoChangeEnum.softwareDelete);
		// 系统通讯录处理部分
		context.getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contactId), null, null);
		// The returned list is whatever addContact reports for the re-added contact.
		List<String> addPhoneNumber = PhoneContactOperator.getInstance(context).addContact(context, contactEntity, null, AddContactStatus.SUMSINGSAVECONTACT,
				true);
		return addPhoneNumber;
	}

	/**
	 * 通过联系人id获取该联系人组信息
	 * 
	 * @param context
	 * @param contactId
	 * @return
	 */
	public List<String> getGroupItemByContactId(Context context, String contactId) {
		// Group lookups and changes below are handed to PhoneContactOperator with the caller's
		// context.
		return PhoneContactOperator.getInstance(context).getGroupItemByContactId(context, contactId);
	}

	/**
	 * 保存分组信息
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public String saveGroupEntity(Context context, String name) {
		return PhoneContactOperator.getInstance(context).saveGroupEntity(context, name);
	}

	/**
	 * 删除分组信息
	 * 
	 * @param context
	 * @param groupId
	 * @return
	 */
	public boolean deleteGroupEntity(Context context, String groupId) {
		return PhoneContactOperator.getInstance(context).deleteGroupEntity(context, groupId);
	}

	/**
	 * 修改分组名称
	 * 
	 * @param context
	 * @param groupId
	 * @param groupName
	 * @return
	 */
	public boolean changeGroupName(Context context, long groupId, String groupName) {
		return PhoneContactOperator.getInstance(context).changeGroupName(context, groupId, groupName);
	}

	/**
	 * 添加分组成员信息
	 * 
	 * @param context
	 * @param contactId
	 * @param groupId
	 * @return
	 */
	public boolean addGroupItem(Context context, String contactId, String groupId) {
		return PhoneContactOperator.getInstance(context).addGroupItem(context, contactId, groupId);
	}

	/**
	 * 删除分组成员信息
	 * 
	 * @param context
	 * @param contactId
	 * @param groupId
	 * @return
	 */
	public boolean removeGroupItem(Context context, String contactId, String groupId) {
		return PhoneContactOperator.getInstance(context).removeGroupItem(context, contactId, groupId);
	}

	/**
	 * 批量删除联系人和组的关联信息
	 * 
	 * @param context
	 * @param contactId
	 * @param groupId
	 * @param ops
	 */
	public void removeGroupItemOverApplyBath(Context context, String contactId, String groupId, List<ContentProviderOperation> ops) {
		// Only appends a delete of the GroupMembership row linking this raw contact to this group;
		// nothing runs until the caller applies the list in a batch.
		ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(
						ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=? and "
								+ ContactsContract.Data.MIMETYPE + "=?",
						new String[] { "" + contactId, "" + groupId, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE }).build());
	}

	/**
	 * 获取联系人创建时间、真实姓名、工号等信息
	 * 
	 * @param contactId
	 * @return
	 */
	public ContactEntity getContactEntityByContactId(String contactId) {
		// Reads provider data first, then lets DBContacts fill local fields into the same entity;
		// a null from the provider skips the local step and returns null.
		PhoneContactOperator phoneOperator = PhoneContactOperator.getInstance(AppSystem.getInstance().getContext());
		ContactEntity contactMessagesById = phoneOperator.getContactMessagesById(contactId);
		if (contactMessagesById != null) {
			DBContacts.getInstance(AppSystem.getInstance().getContext()).getLocationContactInfos(contactId, contactMessagesById);
		}
		return contactMessagesById;
	}

	/**
	 * 获取联系人创建时间、真实姓名、工号等信息[名称需要完全匹配]
	 * 
	 * @param name
	 * @return
	 */
	public ContactEntity getContactEntityByName(String name) {
		Context context = AppSystem.getInstance().getContext();
		Cursor query = null;
		try {
			// The provider matches the name exactly; only the first returned row is checked, and
			// it must also equal the name ignoring case.
			query = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
					new String[] { ContactsContract.RawContacts._ID, ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY },
					ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + "=?", new String[] { name }, null);
			// A raw contact is found only when the first row's name matches; otherwise, or after
			// any exception, null is returned.
			if(query.moveToNext()) {
				String contactId = query.getString(0);
				String displayName = query.getString(1);
				if(name.equalsIgnoreCase(displayName)) {
					return getContactEntityByContactId(contactId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return null;
	}

	/**
	 * 获取所有签名内容对象
	 * 
	 * @return
	 */
	public List<String> getContactsSignNames() {
		// Signature texts come from the local database through DBContacts.
		return DBContacts.getInstance(AppSystem.getInstance().getContext()).getSignNamesForContacts();
	}

	/**
	 * 保存联系人移动的随信服务端状态
	 * 
	 * @param addPhones
	 * @param detelePhones
	 */
	public void saveModiePhoneNumbers(List<String> addPhones, List<String> detelePhones) {
		// The helper takes the deleted list first and the added list second, the reverse of this
		// method's order.
		DBContacts.getInstance(AppSystem.getInstance().getContext()).saveModifiedPhones(detelePhones, addPhones);
	}

	/**
	 * 通过电话号码信息删除联系人移动信息
	 * 
	 * @param addPhones
	 * @param detelePhones
	 */
	public void deleteModiePhoneNumbers(List<String> addPhones, List<String> detelePhones) {
		// Appends the deleted numbers to the caller's addPhones list in place, so after the call
		// that list holds both sets.
		addPhones.addAll(detelePhones);
		DBContacts.getInstance(AppSystem.getInstance().getContext()).deletModifePhoneNumbers(addPhones);
	}

	/**
	 * 获取联系人昵称
	 * 
	 * @param context
	 * @param contactID
	 * @param signEntity
	 */
	public void loadContactNickName(Context context, String contactID, SignAndNickEntity signEntity) {
		// Reads DATA1 of the raw contact's first Nickname row and sets it on the entity only when
		// non-empty; otherwise the entity is left unchanged.
		Cursor contactQuery = null;
		try {
			contactQuery = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.DATA1 },
					ContactsContract.Data.RAW_CONTACT_ID + "=? And " + ContactsContract.Data.MIMETYPE + "=?",
					new String[] { contactID, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE }, null);
			if (contactQuery.moveToFirst()) {
				String nickName = contactQuery.getString(0);
				if (!TextUtils.isEmpty(nickName)) {
					signEntity.setNickName(nickName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (contactQuery != null) {
				contactQuery.close();
			}
		}
	}

	/**
	 * 根据联系人ID批量获取昵称
	 * 
	 * @param mContext
	 * @param contactIds
	 */
	public HashMap<String, String> loadContactNickName(Context mContext, List<String> contactIds) {
		// Loads nicknames for many raw contacts in chunks of 200 ids, each chunk one query with a
		// MIMETYPE test and an OR list of RAW_CONTACT_ID placeholders. Example: 450 ids gives 3
		// chunks of 200, 200 and 50. The first non-empty nickname per id is kept.
		HashMap<String, String> strRet = new HashMap<String, String>();
		if (contactIds != null && contactIds.size() > 0) {
			Cursor queryCursor = null;
			// Chunk count is size/200 plus one; the last chunk takes whatever remains after the
			// full ones.
			int lentht = (contactIds.size() / 200) + 1;
			for (int i = 0; i < lentht; i++) {
				int size = 200;
				if (i == lentht - 1) {
					size = contactIds.size() - (lentht - 1) * 200;
				}
				StringBuffer sortKeyWhere = new StringBuffer();
				List<String> selectionArgs = new ArrayList<String>();
				selectionArgs.add(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
				sortKeyWhere.append(ContactsContract.Data.MIMETYPE + "=?");
				sortKeyWhere.append(" And ").append(" (");
				for (int j = 0; j < size; j++) {
					sortKeyWhere.append(ContactsContract.Data.RAW_CONTACT_ID + "=?");
					// Arguments are added in the same order as the placeholders, after the
					// MIMETYPE argument placed first.
					selectionArgs.add(contactIds.get(i * 200 + j));
					if (j != size - 1)
						sortKeyWhere.append(" or ");
				}
				sortKeyWhere.append(")");
				try {
					queryCursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
							new String[] { ContactsContract.Data.DATA1, ContactsContract.Data.RAW_CONTACT_ID }, sortKeyWhere.toString(),
							selectionArgs.toArray(new String[selectionArgs.size()]), null);
					while (queryCursor.moveToNext()) {
						String nickName = queryCursor.getString(0);
						String cId = queryCursor.getString(1);
						// An id with several nickname rows keeps the first non-empty one returned;
						// later ones are ignored.
						if (!TextUtils.isEmpty(nickName) && !strRet.containsKey(cId)) {
							strRet.put(cId, nickName);
						}
					}
				} catch (Exception e) {
					// A failed chunk is printed and skipped; the other chunks still run and their
					// results are kept.
					e.printStackTrace();
				} finally {
					if (queryCursor != null) {
						queryCursor.close();
						// Reset to null so the finally of the next chunk does not close a cursor
						// twice.
						queryCursor = null;
					}
				}
			}
		}
		return strRet;
	}

	/**
	 * 通过名片信息识别码获取名片的电话号码等基本详细信息
	 * 
	 * @param contactRecognitionId
	 * @param contactCardBean
	 */
	public void getContactCardBean(String contactRecognitionId, ContactCardBean contactCardBean) {
		PhoneContactOperator phoneOperator = PhoneContactOperator.getInstance(AppSystem.getInstance().getContext());
		// Fills the given card bean in place from the identification code through
		// PhoneContactOperator.
		phoneOperator.getContactInfoByContactCardCode(contactRecognitionId, contactCardBean);
	}

	/**
	 * 获取所有联系人签名信息
	 */
	public void getContactSignNameByLocalDB(Context context) {
		// Loads signatures from the local database; nothing is returned, so results land wherever
		// DBContacts keeps them.
		DBContacts.getInstance(context).getContactSignNameByLocalDB();
	}

	/**
	 * 获取所有精选联系人签名信息
	 */
	public void getContactsCollectInfos(Context context) {
		DBContacts.getInstance(context).getContactCollectInfos();
	}

	/**
	 * 保存签名信息
	 * 
	 * @param contactID
	 * @param content
	 */
	public void saveSignNameAttrInfo(Context context, String contactID, String content) throws Exception {
		// Exceptions from the local save are passed to the caller.
		DBContacts.getInstance(context).saveContactSignNameInfo(contactID, content);
	}

	/**
	 * 通过联系电话号码获取联系人对象，通讯录上没有就转号码查询如果还是没有就返回null;
	 * 
	 */
	public ContactShowEntity getContactInfoByContactPhoneNumber(Context context, String phoneNumber) {
		ContactShowEntity contactInfoByContactPhoneNumber = null;
		// Empty input returns null without a lookup; otherwise the number is tried as given and,
		// failing that, in the form produced by CommonUtils.getContactPhone.
		if (!TextUtils.isEmpty(phoneNumber)) {
			PhoneContactOperator phoneOperator = PhoneContactOperator.getInstance(AppSystem.getInstance().getContext());
			contactInfoByContactPhoneNumber = phoneOperator.getContactInfoByContactPhoneNumber(context, phoneNumber);
			if (contactInfoByContactPhoneNumber == null) {
				contactInfoByContactPhoneNumber = phoneOperator.getContactInfoByContactPhoneNumber(context,
						CommonUtils.getContactPhone(phoneNumber));
			}
		}
		return contactInfoByContactPhoneNumber;
	}

	public HashMap<String, ContactShowEntity> getContactInfoByContactPhoneNumbers(Context context, List<String> phoneNumbers) {
		PhoneContactOperator phoneOperator = PhoneContactOperator.getInstance(AppSystem.getInstance().getContext());
		// Batch lookup handed straight to PhoneContactOperator, with no second attempt on
		// converted numbers.
		HashMap<String, ContactShowEntity> contactInfoByContactPhoneNumber = phoneOperator.getContactInfoByContactPhoneNumbers(context, phoneNumbers);
		return contactInfoByContactPhoneNumber;
	}

	/**
	 * 通过联系电话号码确定是否是通讯录中的电话，通讯录上没有就转号码查询如果还是没有就返回false;
	 * 
	 */
	public boolean isMyContactByCalllog(Context context, String phoneNumber) {
		boolean isContact = false;
		// Same two-step check as the single-number lookup: the number as given first, then its
		// CommonUtils.getContactPhone form; empty input returns false.
		if (!TextUtils.isEmpty(phoneNumber)) {
			PhoneContactOperator phoneOperator = PhoneContactOperator.getInstance(AppSystem.getInstance().getContext());
			isContact = phoneOperator.isMyContactByCallLog(context, phoneNumber);
			if (!isContact) {
				isContact = phoneOperator.isMyContactByCallLog(context, CommonUtils.getContactPhone(phoneNumber));
			}
		}
		return isContact;
	}

	/**
	 * 获取可以添加自己信息的联系人电话号码
	 * 
	 * @param context
	 * @return
	 */
	public Set<String> getContactCanUploadPhoneNumbers(Context context) {
		// Returns the contact phone numbers that are not in the list DBContacts holds for the
		// logged-in user, as a set so duplicates collapse.
		Set<String> phones = new HashSet<String>();
		List<String> addServicePhoneByPhoneNumbers = DBContacts.getInstance(context)
				.getAddServicePhoneByPhoneNumbers(ILoginService.getIntance().getLoginUserId());

		List<String> contactPhoneNumbers = PhoneContactOperator.getInstance(context).getContactPhoneNumbers();
		for (String phoneNumber : contactPhoneNumbers) {
			// contains on a List scans it in full for each number.
			if (!addServicePhoneByPhoneNumbers.contains(phoneNumber)) {
				phones.add(phoneNumber);
			}
		}

		return phones;
	}

	/**
	 * 通过联系人id获取该联系人拼音名称
	 * 
	 * @param contactId
	 */
	public String getContactPinyinName(String contactId) {
		String pinyinName = null;
		// On SDK levels 8 and below no query is made and null is returned.
		if (Build.VERSION.SDK_INT > 8) {
			Cursor pinYinCursor = null;
			// Reads the primary sort key of a non-deleted raw contact; null when no such raw
			// contact exists.
			pinYinCursor = AppSystem.getInstance().getContext().getContentResolver()
					.query(ContactsContract.RawContacts.CONTENT_URI,
							new String[] {ContactsContract.RawContacts.SORT_KEY_PRIMARY },
							ContactsContract.RawContacts.DELETED + "!=1 and " + ContactsContract.RawContacts._ID + "=?",
							new String[] { contactId }, null);
			if(pinYinCursor.moveToFirst()) {
				pinyinName = pinYinCursor.getString(0);
			}
			pinYinCursor.close();
		}
		return pinyinName;
	}

	/**
	 * 通过联系人id获取该通讯录最后通话时间
	 * 
	 * @param contactId
	 */
	public long getContactLastTimeByContactId(String contactId) {
		// Resolves the raw contact id to its aggregate contact id, then reads LAST_TIME_CONTACTED
		// from the Contacts table; 0 when either lookup finds nothing.
		long lastTime = 0;
		ContentResolver contentResolver = AppSystem.getInstance().getContext().getContentResolver();
		Cursor query = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
				new String[] { ContactsContract.RawContacts.CONTACT_ID }, ContactsContract.RawContacts._ID + "=?",
				new String[] { contactId }, null);
		if(query.moveToFirst()) {
			String contact_id = query.getString(0);
			Cursor contactQuery = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts.LAST_TIME_CONTACTED }, ContactsContract.RawContacts._ID + "=?",
					new String[] { contact_id }, null);
			if(contactQuery.moveToFirst()) {
				lastTime = contactQuery.getLong(0);
			}
			contactQuery.close();
		}
		query.close();
		return lastTime;
	}

	/**
	 * 通过联系人id设置该通讯录最后通话时间
	 * 
	 * @param rawContactId
	 */
	public void setContactLastTimeByContactId(String rawContactId, long lastContactTime) {
		ContentResolver contentResolver = AppSystem.getInstance().getContext().getContentResolver();
		// Status is set before the lookup, so it is set even when no raw contact matches and no
		// update happens.
		ContactBook.getInstance().setContactInfoChangeCacheStatus(ContactInfoChangeEnum.softwareChange);
		Cursor query = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
				new String[] { ContactsContract.RawContacts.CONTACT_ID }, ContactsContract.RawContacts._ID + "=?",
				new String[] { rawContactId }, null);
		if(query.moveToFirst()) {
			String contact_id = query.getString(0);
			ContentValues values = new ContentValues();
			values.clear();
			values.put(ContactsContract.Contacts.LAST_TIME_CONTACTED, lastContactTime);
			// Writes LAST_TIME_CONTACTED on the aggregate contact that owns the raw contact, not
			// on the raw contact itself.
			contentResolver.update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.RawContacts._ID + "=?",
					new String[] { contact_id });
		}
		query.close();

	}

	/**
	 * 回复名片
	 * 
	 * @param context
	 * @param contactEntity
	 * @param contactshowEntity
	 * @param groupIdAndNames
	 * @param changeEnum
	 *            联系人信息变更状态
	 */
	public void restortCardOrContactInfo(Context context, ContactEntity contactEntity, ContactShowEntity contactshowEntity,
			Map<String, String> groupIdAndNames, ContactInfoChangeEnum changeEnum) {
		// Handed to PhoneContactOperator with the caller's context and change status.
		PhoneContactOperator.getInstance(context).restortCardOrContactInfo(context, contactEntity, contactshowEntity, groupIdAndNames, changeEnum);
	}

	/**
	 * 保存联系人
	 * 
	 * @param context
	 * @param contactEntity
	 *            联系人对象
	 * @param groupIds
	 *            分组信息
	 * @param addStatus
	 *            联系人添加来源信息
	 * @param isAdd
	 */
	public List<String> addContact(Context context, ContactEntity contactEntity, Map<String, String> groupIds, AddContactStatus addStatus, boolean isAdd) {
		// Handed to PhoneContactOperator unchanged; its result is returned as is.
		return PhoneContactOperator.getInstance(context).addContact(context, contactEntity, groupIds, addStatus, isAdd);
	}

}

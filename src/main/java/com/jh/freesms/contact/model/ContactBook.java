/*
 * Keeps one process-wide, in-memory index of the device's contacts in which the same
 * ContactShowEntity objects sit in many views at once: sorted lists, an id map, group lists,
 * creation-time and last-contact buckets, a normalized phone-number map and online-status lists.
 * Loaders fill the views from ContactLocalDao, DBContacts and PhoneContactOperator behind sentinel
 * checks (an empty combined list, a count of -1) and then call FinishLoad listeners. Mutators
 * write to the store first, then patch each affected view by contact id. Phone-number changes go
 * to ContactService when network and login allow, otherwise they are queued locally. Methods lock
 * different monitors, so one lock does not exclude the others.
 */
package com.jh.freesms.contact.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.app.util.FileUtil;
import com.jh.common.location.LocationService;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.freesms.bean.NearFriendLocalInfo;
import com.jh.freesms.bean.NearFriendLocalInfoBean;
import com.jh.freesms.bean.OnlineAndAddIUContact;
import com.jh.freesms.contact.dao.local.ContactLocalDao;
import com.jh.freesms.contact.dao.local.PhoneContactOperator;
import com.jh.freesms.contact.dao.service.ContactService;
import com.jh.freesms.contact.ui.adapter.StatusBaseAadapter;
import com.jh.freesms.contact.utils.ContactHeadImage;
import com.jh.freesms.contact.utils.ContactsPoolUtils;
import com.jh.freesms.contact.utils.DateUtil;
import com.jh.freesms.contact.utils.DateUtil.DateIntervalEnum;
import com.jh.freesms.contact.utils.SortUtil;
import com.jh.freesms.contactmgn.dao.local.DBContacts;
import com.jh.net.NetStatus;
import com.jh.freesms.message.utils.MsgSmsThreadPool;
import com.jh.freesms.setting.dao.local.SettingConfigDao;
import com.jh.util.GsonUtil;
import com.jh.util.PinYin;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ContactBook {

	/**
	 * Name of the JSON entry that saveToLocalFile writes before zipping, and the file name
	 * recoverContactBook looks for inside the unzip directory, so both sides must agree on it.
	 */
	public static final String BACKUP_FILE_ENTRY_NAME = "contactBook.json";

	/**
	 * Created lazily by getInstance; updateCacheWhenDelContact and saveContactCommonInfo read this
	 * field directly rather than going through getInstance.
	 */
	private static ContactBook instance = null;
	/**
	 * 收藏联系人的个数
	 */
	private int resultCollect;

	/** 联系人表是否正在加载 */
	public volatile boolean isLoading = false;

	/** 当前联系人表修改状态 */
	private ContactInfoChangeEnum curCacheChangeEnum = ContactInfoChangeEnum.localNormal;

	/** 收藏标志 */
	public boolean changeFlag = false;

	/** 修改或分组标志 */
	public boolean groupchangeFlag = false;

	/** 未创建时间联系人个数 */
	private int notHaveCreateTimeContactsCount = -1;

	/**
	 * Creation-time key under which contacts with no recorded creation time are filed. It is
	 * compared with each contact's creation time to keep notHaveCreateTimeContactsCount in step,
	 * and it is the bucket key used by getNotCreatTimeContactsByFirstCreateTime; it stays null
	 * until setNotKownCreateTime is called.
	 */
	private String notKownCreateTime;

	/** 未分组联系人个数 */
	private int notHaveGroupContactsCount = -1;

	/** 存储联系人搜索信息 */
	private Set<String> contactSearchContent = new HashSet<String>(5);

	/** 所有联系人(包括收藏联系人与非收藏的联系人) 不包括未知分组联系人，头尾 */
	private List<ContactShowEntity> unCollectContactsLists = new ArrayList<ContactShowEntity>(
			5);

	/** 收藏过的联系人 显示头尾保存的联系人不包括未知分组联系人。 */
	private List<ContactShowEntity> collectContactLists = new ArrayList<ContactShowEntity>(
			5);

	/**
	 * Concatenation of collectContactLists followed by unCollectContactsLists, rebuilt by
	 * addAllContactToAllContactList. Because the second list also holds collected contacts, a
	 * collected contact appears twice. getAllContactInfos treats an empty list here as "not loaded
	 * yet".
	 */
	private List<ContactShowEntity> allCollectedContactsLists = new ArrayList<ContactShowEntity>(
			5);

	/** 联系人的映射表 包括所有的联系人， 包括收藏与非收藏联系人,ContactId--->ContactShowEntity. */
	private Map<String, ContactShowEntity> allContactMaps = new LinkedHashMap<String, ContactShowEntity>(
			5);

	/** 分组列表 */
	private List<GroupEntity> groupLists = new ArrayList<GroupEntity>(5);

	/** 分组联系人列表 */
	private Map<String, List<ContactShowEntity>> groupMaps = new HashMap<String, List<ContactShowEntity>>(
			5);

	/**
	 * Key in groupMaps for the list of contacts with no group. getInstance also synchronizes on
	 * this string literal for its double-checked creation.
	 */
	public static final String UN_GROUP_ID = "un";

	/** 保存所有未分组联系人列表 */
	private Map<String, ContactShowEntity> groupTempUnKownContacts = new ConcurrentHashMap<String, ContactShowEntity>(
			5);

	/** 创建联系人列表 **/
	private Map<String, List<ContactShowEntity>> creatContactMpas = new LinkedHashMap<String, List<ContactShowEntity>>(
			5);

	/** 创建联系人创建时间 **/
	private List<CreateTimeEntity> createContactTimes = new ArrayList<CreateTimeEntity>(
			5);

	/** 最后联系联系人列表 **/
	private Map<DateIntervalEnum, List<ContactShowEntity>> lastIntravetContactMaps = new LinkedHashMap<DateIntervalEnum, List<ContactShowEntity>>(
			5);

	/** 最后一次联系人 **/
	private List<LatteyEntity> latetyLists = new ArrayList<LatteyEntity>(5);

	/** 所有联系人电话号码 **/
	private Map<String, HashSet<ContactShowEntity>> allContactPhoneNumbers = new LinkedHashMap<String, HashSet<ContactShowEntity>>(
			5);

	/** 追踪看附近的人 */
	private List<ContactShowEntity> locationShowEntitys = new ArrayList<ContactShowEntity>(
			5);

	/** 联系人在线或者不在线状态 **/
	private Map<ContactStatusEnum, List<ContactShowEntity>> contactStatusMaps = new HashMap<ContactStatusEnum, List<ContactShowEntity>>();

	/** 状态信息 **/
	private List<StatuEntity> contactStatus = new ArrayList<StatuEntity>();

	/**
	 * Filled by loadContactStatusInfos with every number the server reports as online; isOnline
	 * compares normalized numbers against it.
	 */
	private List<String> onLinePhoneNumbers = new ArrayList<String>();

	/** 暂存用户分组信息 **/
	private Map<String, String> groupIdAndNamesMaps = new HashMap<String, String>();

	/** 上次更新坐标 **/
	private String lastLatitude;
	/**
	 * Together with lastLatitude, the coordinates last sent by recodeUserLocationInfo; both start
	 * null, so the first call with non-null values is sent.
	 */
	private String lastLongitude;

	/**
	 * Id handled by the previous insertContactInfoByLocalContentProvier call; a repeat call with
	 * the same id is skipped.
	 */
	private String perContactId;

	// 恢复联系人是否停止了。
	private boolean recoverStopped;

	// 恢复联系人的结果
	private boolean result = false;

	/**
	 * Receivers of finish and finishGroup; addListener avoids adding the same listener twice, and
	 * callbacks run on the thread that did the load.
	 */
	private List<FinishLoad> listeners = new LinkedList<ContactBook.FinishLoad>();

	/**
	 * Monitor for the double-checked load in getAllContactOtherInfos, separate from
	 * ContactBook.class so that load does not wait on the other cache locks.
	 */
	private Object GetOtherInfoLock = new Object();

	/** 加载分组名称 **/
	public Map<String, String> getGroupIdAndNamesMaps() {
		return groupIdAndNamesMaps;
	}

	public void setGroupIdAndNamesMaps(
			Map<String, String> groupIdAndNamesMaps) {
		// Replaces the map that both retrievalContactInfo overloads pass to the store as group
		// ids, so it must be set before a restore runs.
		this.groupIdAndNamesMaps = groupIdAndNamesMaps;
	}

	public List<ContactShowEntity> getCollectContactLists() {
		return collectContactLists;
	}

	public void setAllCollectContactLists(
			List<ContactShowEntity> allCollectContactLists) {
		// The assigned list becomes the one addAllContactToAllContactList clears and refills;
		// listeners are told the contacts changed before changeFlag is reset.
		this.allCollectedContactsLists = allCollectContactLists;
		notifyContactChanged();
		changeFlag = false;
	}

	public String getNotKownCreateTime() {
		return notKownCreateTime;
	}

	public void setNotKownCreateTime(String notKownCreateTime) {
		this.notKownCreateTime = notKownCreateTime;
	}

	/**
	 * 获取未创建时间的联系人个数。。
	 * 
	 * @return
	 */
	public int getNotHaveCreateTimeContactsCount() {
		return notHaveCreateTimeContactsCount;
	}

	/**
	 * Negative values are clamped to 0, so once a count has been set it cannot return to the -1
	 * "not loaded" sentinel except through clearContactInfo.
	 */
	public void setNotHaveCreateTimeContactsCount(
			int notHaveCreateTimeContactsCount) {
		if (notHaveCreateTimeContactsCount < 0) {
			this.notHaveCreateTimeContactsCount = 0;
		} else {
			this.notHaveCreateTimeContactsCount = notHaveCreateTimeContactsCount;
		}
	}

	/**
	 * 获取未分组联系人个数
	 * 
	 * @return
	 */
	public int getNotHaveGroupContactsCount() {
		return notHaveGroupContactsCount;
	}

	/**
	 * Same clamp as the create-time counter: a decrement from 0 stays at 0, and only
	 * clearContactInfo puts -1 back, which makes getAllContactOtherInfos reload.
	 */
	public void setNotHaveGroupContactsCount(int notHaveGroupContactsCount) {
		if (notHaveGroupContactsCount < 0) {
			this.notHaveGroupContactsCount = 0;
		} else {
			this.notHaveGroupContactsCount = notHaveGroupContactsCount;
		}
	}

	public List<ContactShowEntity> getAllCollectedContactsLists() {
		return allCollectedContactsLists;
	}

	public List<String> getOnLinePhoneNumbers() {
		return onLinePhoneNumbers;
	}

	/** 清空联系人表 */
	public void clearContactInfo() {
		// Runs under ContactBook.class, the lock getAllContactInfos uses for loading. Emptying the
		// combined list and resetting both counters to -1 makes the next getAllContactInfos and
		// getAllContactOtherInfos reload; onLinePhoneNumbers, groupIdAndNamesMaps and the
		// listeners are left as they are.
		synchronized (ContactBook.class) {
			contactStatus.clear();
			contactStatusMaps.clear();
			notHaveCreateTimeContactsCount = -1;
			notHaveGroupContactsCount = -1;
			locationShowEntitys.clear();
			resultCollect = 0;
			allContactPhoneNumbers.clear();
			latetyLists.clear();
			lastIntravetContactMaps.clear();
			createContactTimes.clear();
			creatContactMpas.clear();
			groupTempUnKownContacts.clear();
			groupMaps.clear();
			groupLists.clear();
			collectContactLists.clear();
			allCollectedContactsLists.clear();
			allContactMaps.clear();
			unCollectContactsLists.clear();
			contactSearchContent.clear();
			ContactHeadImage.getInstance().deletes();
		}
	}

	/**
	 * Double-checked creation: the unsynchronized null check skips the lock once the singleton
	 * exists, and the second check stops two threads that both saw null from each building an
	 * instance.
	 */
	public static ContactBook getInstance() {
		if (instance == null) {
			synchronized (UN_GROUP_ID) {
				if (instance == null) {
					instance = new ContactBook();
				}
			}
		}
		return instance;
	}

	/**
	 * Private so getInstance is the only way to obtain the cache; the contactLocalDao and
	 * contactService field initializers run as part of this construction.
	 */
	private ContactBook() {
		super();
	}

	private ContactLocalDao contactLocalDao = ContactLocalDao.getInstance();
	private ContactService contactService = ContactService.getInstance();

	/** 更新联系人缓存数据信息 */
	private void updateCacheWhenDelContact(ContactShowEntity contactShowEntity) {
		// Called by deleteContact only after the store delete has succeeded; every view is cleaned
		// by contact id, so the passed entity need not be the cached object itself.
		String contactId = contactShowEntity.getContactId();
		// Collected contacts live in both sorted lists, so they are removed from both and the
		// collect count drops by one; others are only in the all-contacts list.
		if (contactShowEntity.isCollect()) {
			instance.resultCollect--;
			removeContactById(collectContactLists, contactId);
			removeContactById(unCollectContactsLists, contactId);
		} else {
			// 从联系人列表中去除
			removeContactById(unCollectContactsLists, contactId);
		}
		// 刷新所有联系人缓存表
		addAllContactToAllContactList();
		// The no-create-time counter is lowered only when the contact was filed under the
		// unknown-creation key, matching the increment in addContactToContactCreateTimeMap.
		if (getNotKownCreateTime() != null
				&& contactShowEntity.getContactCreateTime() != null
				&& getNotKownCreateTime().equals(
						contactShowEntity.getContactCreateTime())) {
			instance.notHaveCreateTimeContactsCount--;
		}
		// A contact without groups is tracked in groupTempUnKownContacts and counted; its entry in
		// the unknown-group list itself is removed by the groupMaps loop further down.
		if (!contactShowEntity.isHaveGroupInfo()) {
			groupTempUnKownContacts.remove(contactId);
			instance.notHaveGroupContactsCount--;
		}
		allContactMaps.remove(contactId);
		removeContactById(locationShowEntitys, contactId);
		// Passing the contact's numbers as deletions with an empty addition list reports them to
		// the server, or queues them locally when offline or logged out.
		List<String> phoneNumbers = contactShowEntity.getPhoneNumber();
		saveModiePhoneNumbers(phoneNumbers, new LinkedList<String>());
		// The phone index is keyed by the number after CommonUtils.getContactPhoneNumber, so
		// lookups must normalize the same way or the entry would not be found.
		for (String phone : phoneNumbers) {
			HashSet<ContactShowEntity> phones = allContactPhoneNumbers
					.get(CommonUtils.getContactPhoneNumber(phone));
			if (phones != null) {
				removeContactById(phones, contactId);
			}
		}
		// Each last-contact bucket loses the contact; a bucket that becomes empty is dropped from
		// the map and its header is taken out of latetyLists so the screen shows no empty section.
		Iterator<List<ContactShowEntity>> iterators = lastIntravetContactMaps
				.values().iterator();
		while (iterators.hasNext()) {
			List<ContactShowEntity> list = iterators.next();
			removeContactById(list, contactId);
			if (list != null && list.size() == 0) {
				iterators.remove();
				// 更新分组显示时间标题
				removeGroupLettryByDeleteContact(latetyLists, contactShowEntity);
				Iterator<DateIntervalEnum> it = lastIntravetContactMaps
						.keySet().iterator();
				while (it.hasNext()) {
					DateIntervalEnum lastEnum = it.next();
					if (contactShowEntity.getLastDateEnum() == lastEnum) {
						it.remove();
						break;
					}
				}
			}
		}
		// Same cleanup for creation-time buckets: an emptied bucket and its header in
		// createContactTimes are removed together, matched on the contact's creation-time string.
		Iterator<List<ContactShowEntity>> createIterators = creatContactMpas
				.values().iterator();
		while (createIterators.hasNext()) {
			List<ContactShowEntity> list = createIterators.next();
			removeContactById(list, contactId);
			if (list != null && list.size() == 0) {
				createIterators.remove();
				removeGroupCreateByDeleteContact(createContactTimes,
						contactShowEntity);
				Iterator<String> it = creatContactMpas.keySet().iterator();
				while (it.hasNext()) {
					String lastEnum = it.next();
					if (contactShowEntity.getContactCreateTime().equals(
							lastEnum)) {
						it.remove();
						break;
					}
				}
			}
		}
		// Group lists lose the contact but stay in the map even when empty, since groups exist
		// independently of their members in groupLists.
		Iterator<List<ContactShowEntity>> groupIterator = groupMaps.values()
				.iterator();
		while (groupIterator.hasNext()) {
			List<ContactShowEntity> list = groupIterator.next();
			removeContactById(list, contactId);
		}
		Iterator<List<ContactShowEntity>> statusIterator = contactStatusMaps
				.values().iterator();
		while (statusIterator.hasNext()) {
			List<ContactShowEntity> list = statusIterator.next();
			removeContactById(list, contactId);
		}
	}

	/**
	 * Removes only the first element whose id matches and then stops, skipping null entries; the
	 * collection itself must not be null.
	 */
	private void removeContactById(Collection<ContactShowEntity> list,
			String contactId) {
		Iterator<ContactShowEntity> it = list.iterator();
		while (it.hasNext()) {
			ContactShowEntity contact = it.next();
			if (contact != null && contact.getContactId().equals(contactId)) {
				it.remove();
				break;
			}
		}
	}

	/**
	 * Drops the first header whose interval equals the contact's last-contact interval, compared
	 * by enum identity.
	 */
	private void removeGroupLettryByDeleteContact(
			List<LatteyEntity> latetyLists, ContactShowEntity contactShowEntity) {
		Iterator<LatteyEntity> it = latetyLists.iterator();
		while (it.hasNext()) {
			LatteyEntity group = it.next();
			if (contactShowEntity.getLastDateEnum() == group
					.getIntervalDate()) {
				it.remove();
				break;
			}
		}
	}

	/**
	 * Drops the first header whose creation-time string equals the contact's; the contact's
	 * creation time must be non-null here.
	 */
	private void removeGroupCreateByDeleteContact(
			List<CreateTimeEntity> latetyLists,
			ContactShowEntity contactShowEntity) {
		Iterator<CreateTimeEntity> it = latetyLists.iterator();
		while (it.hasNext()) {
			CreateTimeEntity group = it.next();
			if (contactShowEntity.getContactCreateTime().equals(
					group.getCreateTiem())) {
				it.remove();
				break;
			}
		}
	}

	public Map<String, ContactShowEntity> getGroupTempUnKownContacts() {
		return groupTempUnKownContacts;
	}

	/**
	 * 获取全部创建时间联系人信息
	 * 
	 * @return
	 */
	public Map<String, List<ContactShowEntity>> getCreatContactMpas() {
		return creatContactMpas;
	}

	public void setCreatContactMpas(
			Map<String, List<ContactShowEntity>> creatContactMpas) {
		this.creatContactMpas = creatContactMpas;
	}

	public List<ContactShowEntity> getLocationShowEntitys() {
		return locationShowEntitys;
	}

	public void setLocationShowEntitys(
			List<ContactShowEntity> locationShowEntitys) {
		this.locationShowEntitys = locationShowEntitys;
	}

	public Map<String, HashSet<ContactShowEntity>> getAllContactPhoneNumbers() {
		return allContactPhoneNumbers;
	}

	public void setAllContactPhoneNumbers(
			Map<String, HashSet<ContactShowEntity>> allContactPhoneNumbers) {
		this.allContactPhoneNumbers = allContactPhoneNumbers;
	}

	public List<LatteyEntity> getTntervals() {
		return latetyLists;
	}

	public void setTntervals(List<LatteyEntity> tntervals) {
		this.latetyLists = tntervals;
	}

	public void setContactSearchContent(Set<String> contactSearchContent) {
		this.contactSearchContent = contactSearchContent;
	}

	/**
	 * 获取搜索的数据源数据。
	 * 
	 * @return
	 */
	public Set<String> getContactSearchContent() {
		return contactSearchContent;
	}

	/**
	 * 返回收藏的数据个数。
	 * 
	 * @return
	 */
	public int getResultCollect() {
		return resultCollect;
	}

	public void setResultCollect(int resultCollect) {
		this.resultCollect = resultCollect;
	}

	public Map<String, List<ContactShowEntity>> getGroupMaps() {
		return groupMaps;
	}

	public void setGroupLists(List<GroupEntity> groupLists) {
		this.groupLists = groupLists;
	}

	/**
	 * Returns the live id-to-entity map (allContactMaps), not a copy.
	 */
	public Map<String, ContactShowEntity> getDeferContactMaps() {
		return allContactMaps;
	}

	public void setDeferContactMaps(
			LinkedHashMap<String, ContactShowEntity> deferContactMaps) {
		this.allContactMaps = deferContactMaps;
	}

	/**
	 * Returns the live list that holds both collected and uncollected contacts.
	 */
	public List<ContactShowEntity> getAllContactList() {
		return unCollectContactsLists;
	}

	public void setContactStatus(List<StatuEntity> contactStatus) {
		this.contactStatus = contactStatus;
	}

	public Map<ContactStatusEnum, List<ContactShowEntity>> getContactStatusMaps() {
		return contactStatusMaps;
	}

	public void setContactStatusMaps(
			Map<ContactStatusEnum, List<ContactShowEntity>> contactStatusMaps) {
		this.contactStatusMaps = contactStatusMaps;
	}

	public void setCreateContactTimes(List<CreateTimeEntity> createContactTimes) {
		this.createContactTimes = createContactTimes;
	}

	public List<CreateTimeEntity> getCreateContactTimes() {
		return createContactTimes;
	}

	public void setContactInfoChangeCacheStatus(
			ContactInfoChangeEnum changeStatus) {
		this.curCacheChangeEnum = changeStatus;
	}

	/**
	 * 根据分组Id获取分组Entity实体
	 * 
	 * @param groupId
	 * @return
	 */
	public GroupEntity getGroupById(String groupId) {
		// Linear scan of the cached groups; returns null when no group matches, and each cached
		// group must have a non-null id because equals is called on it.
		for (GroupEntity entity : groupLists) {
			if (entity.getGroupId().equals(groupId)) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * 根据分组名称获取分组id
	 * 
	 * @param groupName
	 * @return
	 */
	public String getGroupIdByName(String groupName) {
		for (GroupEntity group : groupLists) {
			if (group.getGroupName().equals(groupName)) {
				return group.getGroupId();
			}
		}
		return null;
	}

	/**
	 * The batch is written to the store first; any exception is wrapped in JHException so the
	 * cache is left untouched on failure. Afterwards the cached entity with the same id, when
	 * present, gets the new nickname, signature, company and duty, and both names join the search
	 * set.
	 */
	public void saveContact(Context context, Collection<ContactShowEntity> contacts) {
		try {
			contactLocalDao.saveContactList(context, contacts,
					ContactInfoChangeEnum.softwarebatch);
			Iterator<ContactShowEntity> saveContactEntity = contacts.iterator();
			while (saveContactEntity.hasNext()) {
				ContactShowEntity showContact = saveContactEntity.next();
				ContactShowEntity contactShowEntity = allContactMaps
						.get(showContact.getContactId());
				String signName = showContact.getSignName();
				String nickName = showContact.getNickName();
				if (contactShowEntity != null) {
					contactShowEntity.setNickName(nickName);
					contactShowEntity.setSignName(signName);
					contactShowEntity.setCompany(showContact.getCompany());
					contactShowEntity.setDuty(showContact.getDuty());
				}
				// 添加搜索
				contactSearchContent.add(signName);
				contactSearchContent.add(nickName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
		}
	}

	/**
	 * An empty id skips the store call and returns false; a non-numeric id makes Long.valueOf
	 * throw. The head image and the cache views change only after the store reports success.
	 */
	public boolean deleteContact(Context context,
			ContactShowEntity contact) {
		boolean result = false;
		String contactId = contact.getContactId();
		if (!TextUtils.isEmpty(contactId)) {
			result = contactLocalDao.deleteContact(context, Long.valueOf(contactId));
		}
		if (result) {
			ContactHeadImage.getInstance().deleteHeadImage(contactId);
			updateCacheWhenDelContact(contact);
		}
		return result;
	}

	/**
	 * Queries only the _ID column of the system contacts provider and returns the ids in cursor
	 * order.
	 */
	public List<String> getContactId(Context context) {
		List<String> contacts = new ArrayList<String>();
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID }, null, null,
				null);
		while (cursor.moveToNext()) {
			String contactId = cursor.getString(0);
			contacts.add(contactId);
		}
		cursor.close();
		return contacts;
	}

	/**
	 * 根据分组Id获取分组中的联系人
	 */
	public synchronized List<ContactShowEntity> getGroupName(String groupId) {
		List<ContactShowEntity> contacts = null;
		if (!TextUtils.isEmpty(groupId)) {
			contacts = groupMaps.get(groupId);
		}
		return contacts;
	}

	public List<GroupEntity> getGroupLists() {
		return groupLists;
	}

	/**
	 * 获取全部联系人信息。
	 * 
	 * @param context
	 */
	public void getAllContactInfos(Context context) {
		// Loads only while the combined list is empty, checked again under ContactBook.class so
		// two callers do not both load. Listeners are notified on every call, even when nothing
		// was loaded.
		if (allCollectedContactsLists.size() == 0) {
			synchronized (ContactBook.class) {
				if (allCollectedContactsLists.size() == 0) {
					allCollectedContactsLists.clear();
					unCollectContactsLists = contactLocalDao
							.getContactInfoByLocalDb(context);
					if (collectContactLists.size() == 0) {
						collectContactLists = DBContacts.getInstance(context)
								.loadContactCollectInfos();
					}
					resultCollect = collectContactLists.size();
					// Runs on a thread pool, so the insert may still be in progress when this
					// method returns.
					insertContactInfoToLocalDb(context);
					Collections.sort(collectContactLists,
							SortUtil.getInstance().getContactComparator());
					// Sorting happens before the rebuild so the combined list starts with
					// collected contacts in comparator order followed by the all-contacts list.
					addAllContactToAllContactList();
				}
			}
		}
		for (FinishLoad listener : listeners) {
			listener.finish();
		}
	}

	public void setAllContactList(List<ContactShowEntity> contactsLists) {
		this.unCollectContactsLists = contactsLists;
	}

	/**
	 * 获取全部分组信息，包括分组的id，以及分组名称。
	 * 
	 * @param context
	 */
	public void getAllGroupList(Context context) {
		// Loads groups once, without a lock and without notifying listeners, unlike initLoadGroup.
		if (groupLists.size() == 0) {
			groupLists.addAll(contactLocalDao.getGroupInfos(context));
		}
	}

	private void notifyGroupChanged() {
		for (FinishLoad listener : listeners) {
			listener.finishGroup();
		}
	}

	private void notifyContactChanged() {
		for (FinishLoad listener : listeners) {
			listener.finish();
		}
	}

	/**
	 * 获取全部分组信息，包括分组的id，以及分组名称。
	 * 
	 * @param context
	 */
	public void initLoadGroup(Context context) {
		// Loads under ContactBook.class and calls finishGroup only when it actually loaded;
		// saveContactGroupInfo clears groupLists first to force a reload through here.
		synchronized (ContactBook.class) {
			if (groupLists.size() == 0) {
				groupLists.addAll(contactLocalDao.initLoadGroupInfo(context));
				notifyGroupChanged();
			}
		}
	}

	/**
	 * 获取创建时间联系人
	 * 
	 * @param context
	 * @return
	 */
	public Map<String, List<ContactShowEntity>> getCreateContactTimes(
			Context context) {
		// Delegates to the dao under the dao's own monitor, the lock also used by
		// getNotCreatTimeContactsByFirstCreateTime, and returns creatContactMpas as it stands
		// after the call.
		synchronized (contactLocalDao) {
			contactLocalDao.getContactsCreateTime(context);
		}
		return creatContactMpas;
	}

	public long getFreesmsCreateTime() {
		ContactLocalDao contactLocalDao = this.contactLocalDao;
		// Reads the start-use time through ContactLocalDao's static helper with the application
		// context.
		return ContactLocalDao.getStartUseFreesmsTime(AppSystem.getInstance().getContext());
	}

	/**
	 * 按字母顺序插入联系人。
	 * 
	 * @param lists
	 * @param contact
	 */
	public void addOrUpdateListsItem(List<ContactShowEntity> lists,
			ContactShowEntity contact) {
		// Inserts at the index SortUtil computes from the name so the list stays in SortUtil
		// order; an entity the list already contains (by equals) is left where it is.
		if (!lists.contains(contact)) {
			int index = SortUtil.getInstance().getIndexForAdd(lists,
					contact.getName());
			lists.add(index, contact);
		}
	}

	/**
	 * 获取最近联系固定集合时间并且返回对应的时间段
	 * 
	 * @param context
	 * @return
	 */
	public Map<DateIntervalEnum, List<ContactShowEntity>> getLastContactTimes(
			Context context) {
		// Hands the phone-number index to the dao, which uses it to match call-log entries to
		// contacts.
		contactLocalDao.getLastCallTimeContacts(context, allContactPhoneNumbers);
		return lastIntravetContactMaps;
	}

	/**
	 * 获取指定状态的联系人信息。
	 * 
	 * @return
	 */
	public List<ContactShowEntity> getLastRelationContactInfo(
			DateIntervalEnum intervelStatus) {
		// OTHER is filed with MORE_THAN_HALF_OF_YEAR, so both resolve to one bucket.
		if (intervelStatus == DateIntervalEnum.OTHER) {
			intervelStatus = DateIntervalEnum.MORE_THAN_HALF_OF_YEAR;
		}
		List<ContactShowEntity> lastContacts = lastIntravetContactMaps
				.get(intervelStatus);
		// A missing bucket is created together with its header, inserted so latetyLists stays
		// ascending by position. Example with positions [1,3,5] and a new 4: not above 5, not
		// below 1, loop reaches i=2 where 4<5, giving [1,3,4,5].
		if (lastContacts == null) {
			LatteyEntity latteyEntity = new LatteyEntity(intervelStatus);
			lastContacts = new ArrayList<ContactShowEntity>();
			lastIntravetContactMaps.put(intervelStatus, lastContacts);
			int position = intervelStatus.getPosition();
			if (latetyLists.size() > 0) {
				int index = latetyLists.size() - 1;
				if (position > latetyLists.get(index).getIntervalDate()
						.getPosition()) {
					latetyLists.add(index + 1, latteyEntity);
				} else if (position < latetyLists.get(0).getIntervalDate()
						.getPosition()) {
					latetyLists.add(0, latteyEntity);
				} else {
					for (int i = 1; i < latetyLists.size(); i++) {
						if (position < latetyLists.get(i).getIntervalDate()
								.getPosition()) {
							latetyLists.add(i, latteyEntity);
							break;
						}
					}
				}
			} else {
				latetyLists.add(latteyEntity);
			}
		}
		return lastContacts;
	}

	/**
	 * Adds a header only when no bucket exists yet under that key, so callers must call this
	 * before putting the new bucket in creatContactMpas.
	 */
	public void getCreateTimeLists(CreateTimeEntity timeEntity) {
		long createTime = timeEntity.getLongTimeCreate();
		if (!creatContactMpas.containsKey(timeEntity.getCreateTiem())) {
			addCreateContactTimes(timeEntity, createTime);
		}
	}

	private void addCreateContactTimes(CreateTimeEntity timeEntity,
			long createTime) {
		// Branches: a time greater than the last element's goes to the front, a time smaller than
		// the first element's goes to the end, otherwise it goes after the first later element
		// from index 1. Example with [30,20,10]: 40 goes to index 0, 5 to the end. If no branch or
		// loop step matches, as with a one-element list of equal time, nothing is added.
		if (createContactTimes.size() > 0) {
			int index = createContactTimes.size() - 1;
			if (createTime > createContactTimes.get(index).getLongTimeCreate()) {
				createContactTimes.add(0, timeEntity);
			} else if (createTime < createContactTimes.get(0)
					.getLongTimeCreate()) {
				createContactTimes.add(index + 1, timeEntity);
			} else {
				for (int i = 1; i < createContactTimes.size(); i++) {
					if (createTime < createContactTimes.get(i)
							.getLongTimeCreate()) {
						createContactTimes.add(i + 1, timeEntity);
						break;
					}
				}
			}
		} else {
			createContactTimes.add(timeEntity);
		}
	}

	/**
	 * Returns the last-contact buckets without loading them; see the Context overload for loading.
	 */
	public Map<DateIntervalEnum, List<ContactShowEntity>> getLastContactTimes() {
		return lastIntravetContactMaps;
	}

	public void setContactCreateTime(Context context, String contactId) {
		// Asks the dao to record a creation time for the contact; the creation-time buckets are
		// not changed here.
		contactLocalDao.setLastCreateTime(context, contactId);
	}

	public List<StatuEntity> getContactStatus() {
		// Built lazily with three headers in the order ONLINE, OFFLINE, UNREGISTER;
		// clearContactInfo empties the list so it is rebuilt on the next call.
		if (contactStatus.size() == 0) {
			StatuEntity statusOnline = new StatuEntity(
					ContactStatusEnum.ONLINE);
			StatuEntity statusOnffe = new StatuEntity(
					ContactStatusEnum.OFFLINE);
			StatuEntity unUser = new StatuEntity(
					ContactStatusEnum.UNREGISTER);
			contactStatus.add(statusOnline);
			contactStatus.add(statusOnffe);
			contactStatus.add(unUser);
		}
		return contactStatus;
	}

	public ContactShowEntity saveContactShowEntity(ContactEntity contact,
			List<String> phoneNumbers) {
		// Only builds a new entity from the stored contact; callers add it to the views. The
		// pinyin name comes from the dao by id and falls back to PinYin.getFullSpell of the
		// display name when empty.
		ContactShowEntity contactInfo = new ContactShowEntity();
		String name = contact.getName();
		contactInfo.setCollectCheckBox(false);
		contactInfo.setPhoneNumbers(phoneNumbers);
		contactInfo.setContactId(contact.getId());
		contactInfo.setSignName(contact.getSignName());
		contactInfo.setCollect(contact.isCollected());
		contactInfo.setName(name);
		contactInfo.setNickName(contact.getNickName());
		contactInfo.setCompany(contact.getCompany());
		contactInfo.setDuty(contact.getDuty());
		String contactPinyinName = getContactPinyinName(contact.getId());
		if (TextUtils.isEmpty(contactPinyinName)) {
			contactPinyinName = PinYin.getFullSpell(name);
		}
		contactInfo.setPinYinName(contactPinyinName);
		return contactInfo;
	}

	public Collection<ContactEntity> getAllContactNeedSaveing() {
		// Reads every stored contact that a backup needs, using the application context.
		Collection<ContactEntity> allContactNeedSaveingInfos = contactLocalDao
				.getAllContactNeedSaveingInfos(AppSystem.getInstance().getContext());
		return allContactNeedSaveingInfos;
	}

	/**
	 * 存储联系人所有信息。
	 * 
	 * @param context　上下文
	 * @param contact　联系人完整信息
	 * @param isegain　是否恢复
	 * @param groupIds
	 */
	public boolean retrievalContactInfo(Context context, ContactEntity contact,
			String contactId, boolean isegain, Map<String, String> groupIds) {
		// With isegain the matching cached entity is overwritten through restortCardOrContactInfo
		// and any exception yields false; otherwise a new contact is added and success means the
		// dao returned a phone list. This method itself patches no cache view.
		boolean success = false;
		if (isegain) {
			ContactShowEntity contactShowEntity = allContactMaps.get(contactId);
			try {
				contactLocalDao.restortCardOrContactInfo(context, contact,
						contactShowEntity, groupIds, ContactInfoChangeEnum.softwareMyberadd);
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			List<String> addContact = contactLocalDao.addContact(context,
					contact, groupIds, AddContactStatus.ADDCONTACT, false);
			if (addContact != null) {
				success = true;
			}
		}
		return success;
	}

	/**
	 * 添加联系人到本地数据库中。 该方法是慢方法。
	 * 
	 * @param context
	 * @param contact
	 * @return 返回成功与失败，这个方法会操作本地数据库，耗时
	 */
	public synchronized boolean addContact(Context context, ContactEntity contact,
			Map<String, String> groupIDs) {
		// Marks the cache status as softwareAdd before writing. Success requires the dao to return
		// phone numbers and the entity to carry a non-empty id afterwards; the id must be numeric
		// for Integer.valueOf.
		boolean result = false;
		curCacheChangeEnum = ContactInfoChangeEnum.softwareAdd;
		List<String> phoneNumbers = contactLocalDao.addContact(context,
				contact, groupIDs, AddContactStatus.ADDCONTACT, true);
		if (phoneNumbers != null
				&& !TextUtils.isEmpty(contact.getId())) {
			ContactShowEntity contactInfo = saveContactShowEntity(contact,
					phoneNumbers);
			updateLastContactId(context, Integer.valueOf(contactInfo.getContactId()));
			// Indexes the new entity in every view, using the group fields of the saved contact to
			// file it into groups.
			insertContactMoveDefer(contactInfo,
					contact.getFields(ContactFieldEnum.GROUP_FIELD));
			result = true;
		}
		return result;
	}

	public void insertContactMoveDefer(
			final ContactShowEntity contactInfo,
			List<ContactFieldEntity> groupFieldEntities) {
		// Order of patching: search terms, sorted all-contacts list, combined list rebuild, id
		// map, today's creation bucket, oldest last-contact bucket, phone sync, phone index, then
		// groups.
		String contactName = contactInfo.getName();
		// 保存联系人搜索常用信息
		contactSearchContent.add(contactName);
		contactSearchContent.add(contactInfo.getNickName());
		contactSearchContent.add(contactInfo.getSignName());
		// 添加联系人到缓存表中
		addContactCollectsSort(unCollectContactsLists, contactInfo);
		// 更新联系人全部联系人缓存表
		addAllContactToAllContactList();
		allContactMaps.put(contactInfo.getContactId(), contactInfo);
		// 添加创建时间字段
		addContactToContactCreateTimeMap(contactInfo);
		// 添加最后一次联系联系人
		List<ContactShowEntity> lastRelationContactInfo = getLastRelationContactInfo(DateIntervalEnum.MORE_THAN_HALF_OF_YEAR);
		contactInfo.setLastDateEnum(DateIntervalEnum.MORE_THAN_HALF_OF_YEAR);
		setListContentByPinyinSort(lastRelationContactInfo, contactInfo);
		final List<String> phoneNumbers = contactInfo.getPhoneNumber();
		// The server report runs on a BaseExcutor task so network work stays off the caller; the
		// broadcast with result code 2 is sent after the report finishes, while the phone index
		// below is updated right away.
		if (phoneNumbers.size() > 0) {
			BaseTask task = new BaseTask() {

				@Override
				public void doTask() throws JHException {
					saveModiePhoneNumbers(contactInfo, new ArrayList<String>(),
							phoneNumbers);
					Intent intent = new Intent();
					intent.setAction("com.jh.freesms.activity.contactCollect");
					intent.putExtra("collect_contact_result_code", 2);
					AppSystem.getInstance().getContext().sendBroadcast(intent);
				}
			};
			BaseExcutor excutor = new BaseExcutor(task);
			excutor.execute();
			gotoAllContactPhoneNumberMapAData(contactInfo, phoneNumbers);
		}
		// Passing null old group ids makes updateGroupInfo only add memberships, which fits a
		// contact that had none.
		updateGroupInfo(groupFieldEntities, null, contactInfo);
	}

	private synchronized void addContactToContactCreateTimeMap(
			ContactShowEntity contactInfo) {
		// Synchronized on the instance. The bucket key is today's creation-time string from
		// DateUtil; a new bucket gets its header through getCreateTimeLists before being stored.
		Log.e("addContactToContactCreateTimeMap", "begin");
		if (contactInfo != null) {
			long curTime = System.currentTimeMillis();
			String createTime = DateUtil.getTimeForCreateTime(System
					.currentTimeMillis());
			List<ContactShowEntity> createTimeLists = creatContactMpas
					.get(createTime);
			if (createTimeLists == null) {
				CreateTimeEntity timeEntity = new CreateTimeEntity(createTime,
						curTime);
				createTimeLists = new ArrayList<ContactShowEntity>();
				getCreateTimeLists(timeEntity);
				creatContactMpas.put(createTime, createTimeLists);
			}
			// When today's key is the unknown-creation key, the contact counts toward
			// notHaveCreateTimeContactsCount, mirroring the decrement on delete.
			if (notKownCreateTime != null
					&& notKownCreateTime.equals(createTime)) {
				notHaveCreateTimeContactsCount++;
			}
			contactInfo.setContactCreateTime(createTime);
			setListContentByPinyinSort(createTimeLists, contactInfo);
		}
		Log.e("addContactToContactCreateTimeMap", "end");
	}

	private void updateGroupInfo(List<ContactFieldEntity> fields,
			List<String> groupIds, ContactShowEntity contact) {
		// Phase one runs only with old group ids: a grouped contact leaves each old group list and
		// its own group ids are cleared; an ungrouped one leaves the unknown-group list and the
		// count drops. Each old id is expected to have a list in groupMaps.
		if (groupIds != null
			) {
			if (contact.isHaveGroupInfo()) {
				for (int i = 0; i < groupIds.size(); i++) {
					List<ContactShowEntity> groupLists = groupMaps.get(groupIds
							.get(i));
					removeContactById(groupLists, contact.getContactId());
				}
				contact.getGroupIds().clear();
			} else {
				List<ContactShowEntity> list = groupMaps.get(UN_GROUP_ID);
				if (list != null) {
					removeContactById(list, contact.getContactId());
					getInstance()
							.setNotHaveGroupContactsCount(
									getNotHaveGroupContactsCount() - 1);
				}
			}
		}
		// Phase two files the contact into each group named by the fields (sorted insert) and
		// records the group on the entity; with no group fields it joins the unknown-group list
		// and map and the count rises. Example: groups A,B moving to C leave A and B in phase one
		// and enter C here.
		if (fields != null && fields.size() > 0) {
			for (ContactFieldEntity contactFieldEntity : fields) {
				String groupID = contactFieldEntity.getFieldValue();
				List<ContactShowEntity> groupTempLists = groupMaps.get(groupID);
				if (groupTempLists == null) {
					groupTempLists = new ArrayList<ContactShowEntity>();
					groupMaps.put(groupID, groupTempLists);
				}
				setListContentByPinyinSort(groupTempLists, contact);
				contact.setGroupItems(groupID);
			}
			groupTempUnKownContacts.remove(contact.getContactId());
		} else {
			List<ContactShowEntity> unkownGrop = groupMaps.get(UN_GROUP_ID);
			if (unkownGrop == null) {
				unkownGrop = new ArrayList<ContactShowEntity>();
				groupMaps.put(UN_GROUP_ID, unkownGrop);
			}
			setListContentByPinyinSort(unkownGrop, contact);
			groupTempUnKownContacts.put(contact.getContactId(), contact);
			getInstance().setNotHaveGroupContactsCount(
					getNotHaveGroupContactsCount() + 1);
		}
	}

	private void updateContactCreateTimeInfo(ContactShowEntity contact) {
		// After a rename the contact is re-sorted inside its creation bucket by removing and
		// reinserting it; a contact with no creation time only raises the no-create-time counter.
		String contactCreateTime = contact.getContactCreateTime();
		if (!TextUtils.isEmpty(contactCreateTime)) {
			List<ContactShowEntity> createTimes = creatContactMpas
					.get(contactCreateTime);
			if (createTimes != null) {
				removeContactById(createTimes, contact.getContactId());
				setListContentByPinyinSort(createTimes, contact);
			}
		} else {
			notHaveCreateTimeContactsCount++;
		}
	}

	/**
	 * Removes the contact from each old group list, then inserts it sorted into each new one; an
	 * empty new list puts it in the unknown-group list and raises the count.
	 */
	private void updateGroupInfoByGroupIds(List<String> oldGroupids,
			List<String> groupIds, ContactShowEntity contact) {
		if (oldGroupids != null && !oldGroupids.isEmpty()) {
			for (int i = 0; i < oldGroupids.size(); i++) {
				List<ContactShowEntity> groupLists = groupMaps.get(oldGroupids
						.get(i));
				removeContactById(groupLists, contact.getContactId());
			}
		}
		if (groupIds != null && !groupIds.isEmpty()) {
			for (int j = 0; j < groupIds.size(); j++) {
				String groupID = groupIds.get(j);
				List<ContactShowEntity> groupTempLists = groupMaps.get(groupID);
				if (groupTempLists == null) {
					groupTempLists = new ArrayList<ContactShowEntity>();
					groupMaps.put(groupID, groupTempLists);
				}
				setListContentByPinyinSort(groupTempLists, contact);
			}
		} else {
			List<ContactShowEntity> unkownGrop = groupMaps.get(UN_GROUP_ID);
			if (unkownGrop == null) {
				unkownGrop = new ArrayList<ContactShowEntity>();
				groupMaps.put(UN_GROUP_ID, unkownGrop);
			}
			setListContentByPinyinSort(unkownGrop, contact);
			groupTempUnKownContacts.put(contact.getContactId(), contact);
			getInstance().setNotHaveGroupContactsCount(
					getNotHaveGroupContactsCount() + 1);
		}
	}

	private void setListContentByPinyinSort(List<ContactShowEntity> lists,
			ContactShowEntity contact) {
		// New entities are inserted at the sorted index. Already-present ones (by equals) have
		// every element with the same id removed first, so a renamed contact moves to its new
		// sorted position.
		if (!lists.contains(contact)) {
			int index = SortUtil.getInstance().getIndexForAdd(lists,
					contact.getName());
			lists.add(index, contact);
		} else {
			String contactId = contact.getContactId();
			Iterator<ContactShowEntity> ithers = lists.iterator();
			while (ithers.hasNext()) {
				ContactShowEntity itContact = ithers.next();
				if (itContact.getContactId().equals(contactId)) {
					ithers.remove();
				}
			}
			int index = SortUtil.getInstance().getIndexForAdd(lists,
					contact.getName());
			lists.add(index, contact);
		}
	}

	private void addContactCollectsSort(List<ContactShowEntity> lists,
			ContactShowEntity contact) {
		// Sorted insert that skips an entity the list already contains, leaving its position
		// unchanged.
		if (!lists.contains(contact)) {
			int index = SortUtil.getInstance().getIndexForAdd(lists,
					contact.getName());
			lists.add(index, contact);
		}
	}

	public NearFriendLocalInfoBean getLocationContactInfos(
			float latitude, float longitude, int pageSize) {
		// Nearby users come from the server. If the phone index is empty, PhoneContactOperator is
		// asked to load numbers first; each nearby number is looked up as given, and matched
		// entities get area and distance and are appended to locationShowEntitys on every call.
		NearFriendLocalInfoBean contactInfoForService = contactService
				.getContactInfoForService(latitude, longitude, pageSize);
		if (contactInfoForService != null) {
			List<NearFriendLocalInfo> nearInfos = contactInfoForService
					.getInfoList();
			if (nearInfos != null) {
				if (allContactPhoneNumbers.size() == 0) {
					PhoneContactOperator.getInstance(
							AppSystem.getInstance().getContext()).getContactPhoneNumbers();
				}
				Log.i("NearFriendLocalInfoBean", "begin");
				for (NearFriendLocalInfo nearFriendLocalInfo : nearInfos) {
					Set<ContactShowEntity> contactShowEntitys = allContactPhoneNumbers
							.get(nearFriendLocalInfo.getPhoneNum());
					if (contactShowEntitys != null) {
						for (ContactShowEntity contactShowEntity : contactShowEntitys) {
							contactShowEntity
									.setContactLocationArea(nearFriendLocalInfo
											.getAreaName());
							contactShowEntity
									.setContactLocationDistion(nearFriendLocalInfo
											.getDistance());
							locationShowEntitys.add(contactShowEntity);
						}
					}
				}
				Log.i("NearFriendLocalInfoBean", "end");
			}
		}
		return contactInfoForService;
	}

	public void uploadLocationInfoToService(String latitude, String longitude) {
		contactService.uploadLocationInfoToService(latitude, longitude);
	}

	/**
	 * 获取联系人个性签名，通过数据库
	 * 
	 * @return
	 */
	public List<String> getContactSignNamesByLocalDB() {
		// Signature names as stored in the local database.
		return contactLocalDao.getContactsSignNames();
	}

	/**
	 * 获取联系人个性签名，遍历加载。
	 * 
	 * @return
	 */
	public List<String> getContactSignNamesByDeref() {
		// Collects non-empty signatures from the cached all-contacts list; the HashSet removes
		// duplicates, so the result order is unspecified.
		Set<String> contactSignNames = new HashSet<String>();
		List<String> signNameResult = new ArrayList<String>();
		for (int i = 0; i < unCollectContactsLists.size(); i++) {
			ContactShowEntity contactShowEntity = unCollectContactsLists.get(i);
			String signName = contactShowEntity.getSignName();
			if (!TextUtils.isEmpty(signName)) {
				contactSignNames.add(signName);
			}
		}
		signNameResult.addAll(contactSignNames);
		return signNameResult;
	}

	/**
	 * 保存用户数据进入JSON
	 * 
	 * @return
	 */
	public int saveToLocalFile(String targetZipFile) {
		// Writes a JSON array by hand: "[" then each entity from GsonUtil.format with a comma
		// after all but the last, then "]". With three entities the counter is 1,2,3, so commas
		// follow the first and second only.
		OutputStream out = null;
		Collection<ContactEntity> allEntity = getAllContactNeedSaveing();
		// The JSON is written in the app's audio path directory, and every file listed in that
		// directory is zipped into the target, not just the JSON.
		File contactJsonFile = new File(AppSystem.getInstance().getAudioPath(), BACKUP_FILE_ENTRY_NAME);
		try {
			out = new BufferedOutputStream(new FileOutputStream(contactJsonFile));
			out.write("[".getBytes("utf-8"));
			int size = 1;
			for (ContactEntity entity : allEntity) {
				out.write(GsonUtil.format(entity).getBytes("utf-8"));
				if (size < allEntity.size()) {
					out.write(",".getBytes("utf-8"));
				}
				size++;
			}
			out.write("]".getBytes("utf-8"));
			out.flush();
			File dir = new File(AppSystem.getInstance().getAudioPath());
			FileUtil.zipFiles(targetZipFile, dir.listFiles());
		} catch (Exception e) {
			// Any failure is rethrown as JHException; the finally block still closes the stream
			// and deletes the JSON so no partial entry is left behind.
			throw new JHException(e);
		} finally {
			if(out!=null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(contactJsonFile.exists()){
				contactJsonFile.delete();
			}
		}

		// Returns the number of entities written.
		return allEntity.size();
	}
	
	/**
	 * 停止恢复
	 */
	public void stopRecover(){
		// Sets the flag that recoverContactBook checks after unzipping, after parsing and after
		// each restored contact.
		recoverStopped = true;
	}
	
	/**
	 * 恢复联系人表所有信息
	 * @param filePath
	 * @param unzipDirectory
	 * @return
	 */
	public int recoverContactBook(String filePath,String unzipDirectory){
		// Clears the stop flag so a stop from an earlier run does not abort this one; a stop right
		// after unzipping returns before the try block, so the source zip is kept.
		recoverStopped =false;
		int result = 0;
		FileUtil.unzip(filePath, unzipDirectory);
		if(recoverStopped){
			return result;
		}
		// Built by string concatenation, so unzipDirectory must end with a path separator.
		String unzipfilePath  = unzipDirectory+BACKUP_FILE_ENTRY_NAME;
		File contactFile = new File(unzipfilePath);
		BufferedReader br = null;
		try{
			br = new BufferedReader(new FileReader(contactFile));
			// Only the first line is read, so the whole JSON array must be on one line; the empty
			// array supplies the ContactEntity[] class for GsonUtil.
			String json = br.readLine();
			ContactEntity[] allEntity =  new ContactEntity[0];
			allEntity = GsonUtil.parseMessage(json, allEntity.getClass());
			if(recoverStopped){
				return result;
			}
			// Each entity goes through the single-argument retrievalContactInfo, which matches
			// existing contacts by name and phone; the count returned includes contacts restored
			// before a stop.
			for(ContactEntity entity : allEntity){
				retrievalContactInfo(entity);
				result ++;
				if(recoverStopped){
					return result;
				}
			}
			// Reached only when every entity was processed; the remaining unzipped files are moved
			// into the audio path.
			FileUtil.moveFile(unzipDirectory, AppSystem.getInstance().getAudioPath());
		}catch (Exception e) {
			throw new JHException(e);
		}finally{
			// The finally block also runs on the early returns inside the try, so a stop after
			// parsing still deletes the JSON and the source zip.
			if(contactFile.exists()){
				contactFile.delete();
			}
			if(br!=null){
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			File file = new File(filePath);
			if(file.exists()){
				file.delete();
			}
		}
		return result;
	}
	/**
	 * 功能服务
	 * 提供F1(电话簿)从本地联系人信息中加载好友名称、电话号。（查询客户端联系人的离线状态（即联系人是否使用FreeSMS）。
	 */
	public boolean getAllContactsForServiceStatus() {
		// The steps depend on each other: contacts first, then groups and the phone index, then
		// server status (looked up by phone number), then local status, which must come after
		// ONLINE is set so online contacts are not demoted. Any exception returns false.
		boolean result = false;
		try {
			Log.i("getAllContactInfos","getAllContactInfos");
			getAllContactInfos(AppSystem.getInstance().getContext());
			Log.i("getAllContactOtherInfos","getAllContactOtherInfos");
			getAllContactOtherInfos(AppSystem.getInstance().getContext());
			Log.i("loadContactStatusInfos","loadContactStatusInfos");
			loadContactStatusInfos();
			Log.i("loadContactInfoForStatusInfo","begin");
			loadContactInfoForStatusInfo();
			Log.i("loadContactInfoForStatusInfo","end");
			// Each status list is sorted with the contact comparator before the screen reads it.
			Collection<List<ContactShowEntity>> values = contactStatusMaps.values();
			Iterator<List<ContactShowEntity>> iterators = values.iterator();
			while (iterators.hasNext()) {
				List<ContactShowEntity> contacts = iterators.next();
				if(contacts != null){
					Collections.sort(contacts, SortUtil.getInstance().getContactComparator());
				}
			}
			Log.i("loadContactInfoForStatusInfo","SortUtil");
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void getCurStatusListInfos() {
		// 从服务器获取联系人在线状态
		synchronized (StatusBaseAadapter.class) {
			try {
				Log.e("执行了，下载","内容更新了");
				OnlineAndAddIUContact loadContactStatusInfos = contactService.loadContactStatusInfos();
				if (loadContactStatusInfos != null) {
					List<String> addIUContancts = loadContactStatusInfos.getAddIUContancts();
					List<String> onlineIUContacts = loadContactStatusInfos.getOnlineIUContacts();
					// 添加使用了IU的联系人
					if (addIUContancts != null	&& addIUContancts.size() > 0) {
						for (int i = 0; i < addIUContancts.size(); i++) {
							String phoneNumber = addIUContancts.get(i);
							savePhoneNumberIsUseFreesmsStatus(phoneNumber);
							Set<ContactShowEntity> contactShowEntity = allContactPhoneNumbers
									.get(phoneNumber);
							if (contactShowEntity != null) {
								saveContactByStatus(contactShowEntity, UseFreesmsEnum.USESMS, false);
							}
						}
					}
					List<String> hasFreesmsUsers = DBContacts
							.getInstance(AppSystem.getInstance().getContext())
							.getContactIsUseServiceSmsForLocal();
					for (int i = 0; i < hasFreesmsUsers.size(); i++) {
						String number = hasFreesmsUsers.get(i);
						if (onlineIUContacts.contains(number)) {
							Set<ContactShowEntity> contactShowEntitys = allContactPhoneNumbers
									.get(number);
							if (contactShowEntitys != null) {
								for (ContactShowEntity contactShowEntity : contactShowEntitys) {
									contactShowEntity
											.setStatus(ContactStatusEnum.ONLINE);
								}
							}
						} else {
							Set<ContactShowEntity> contactShowEntitys = allContactPhoneNumbers
									.get(number);
							if (contactShowEntitys != null) {
								for (ContactShowEntity contactShowEntity : contactShowEntitys) {
									contactShowEntity
											.setStatus(ContactStatusEnum.OFFLINE);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void loadContactStatusInfos() {
		// Previous ONLINE and OFFLINE entities are first set to REGISTER so statuses from the last
		// refresh do not linger.
		OnlineAndAddIUContact loadContactStatusInfos = contactService
				.loadContactStatusInfos();
		if (loadContactStatusInfos != null) {
			List<String> addIUContancts = loadContactStatusInfos
					.getAddIUContancts();
			List<String> onlineIUContacts = loadContactStatusInfos
					.getOnlineIUContacts();
			// 重置在线与离线联系人状态
			List<ContactShowEntity> perOnlineContacts = getContactStatusMaps()
					.get(ContactStatusEnum.ONLINE);
			if (perOnlineContacts != null) {
				for (int i = 0; i < perOnlineContacts.size(); i++) {
					ContactShowEntity contactShowEntity = perOnlineContacts.get(i);
					if (contactShowEntity != null) {
						contactShowEntity.setStatus(ContactStatusEnum.REGISTER);
					}
				}
			}
			List<ContactShowEntity> offlineContacts = getContactStatusMaps()
					.get(ContactStatusEnum.OFFLINE);
			if (offlineContacts != null) {
				for (int i = 0; i < offlineContacts.size(); i++) {
					ContactShowEntity contactShowEntity = offlineContacts.get(i);
					if (contactShowEntity != null) {
						contactShowEntity.setStatus(ContactStatusEnum.REGISTER);
					}
				}
			}
			// Numbers the server reports as newly using the service are stored as users, and their
			// contacts are saved with USESMS and offline.
			if (addIUContancts != null && addIUContancts.size() > 0) {
				for (int i = 0; i < addIUContancts.size(); i++) {
					String phoneNumber = addIUContancts.get(i);
					savePhoneNumberIsUseFreesmsStatus(phoneNumber);
					Set<ContactShowEntity> contactShowEntity = allContactPhoneNumbers
							.get(phoneNumber);
					if (contactShowEntity != null) {
						saveContactByStatus(contactShowEntity,
								UseFreesmsEnum.USESMS, false);
					}
				}
			}
			// The ONLINE list is reused and cleared, then refilled from the server's online
			// numbers; contains() keeps an entity reachable through two numbers from being added
			// twice.
			List<ContactShowEntity> onlineContacts = getContactStatusMaps().get(
					ContactStatusEnum.ONLINE);
			if (onlineContacts == null) {
				onlineContacts = new ArrayList<ContactShowEntity>();
				contactStatusMaps.put(ContactStatusEnum.ONLINE, onlineContacts);
			} else {
				onlineContacts.clear();
			}
			if (onlineIUContacts != null && onlineIUContacts.size() > 0) {
				for (int i = 0; i < onlineIUContacts.size(); i++) {
					String phoneNumber = onlineIUContacts.get(i);
					onLinePhoneNumbers.add(phoneNumber);
					Set<ContactShowEntity> contactShowEntitys = allContactPhoneNumbers
							.get(phoneNumber);
					if (contactShowEntitys != null) {
						for (ContactShowEntity contactShowEntity : contactShowEntitys) {
							if (!onlineContacts.contains(contactShowEntity)) {
								contactShowEntity
										.setStatus(ContactStatusEnum.ONLINE);
								onlineContacts.add(contactShowEntity);
							}
						}
					}
				}
			}
		}
	}

	private void loadContactInfoForStatusInfo() {
		// Both local lists hold contact ids, looked up in the id map. The OFFLINE pass runs first,
		// so an id in both lists ends up OFFLINE, and the UNREGISTER pass skips contacts already
		// ONLINE or OFFLINE.
		List<String> hasFreesmsUsers = DBContacts
				.getInstance(AppSystem.getInstance().getContext())
				.getContactIsUseServiceSmsForLocal();
		List<String> unhasFreesmsUsers = DBContacts
				.getInstance(AppSystem.getInstance().getContext())
				.getContactStatusUnFreeUserForLocal();
		List<ContactShowEntity> offLineContacts = contactStatusMaps
				.get(ContactStatusEnum.OFFLINE);
		if (offLineContacts == null) {
			offLineContacts = new ArrayList<ContactShowEntity>();
			contactStatusMaps.put(ContactStatusEnum.OFFLINE, offLineContacts);
		} else {
			offLineContacts.clear();
		}
		if (hasFreesmsUsers.size() > 0) {
			for (String contactString : hasFreesmsUsers) {
				ContactShowEntity contactShowEntity = allContactMaps.get(contactString);
				if (contactShowEntity != null) {
					if (ContactStatusEnum.ONLINE != contactShowEntity.getStatus()) {
						contactShowEntity.setStatus(ContactStatusEnum.OFFLINE);
						offLineContacts.add(contactShowEntity);
					}
				}
			}
		}
		List<ContactShowEntity> unFreeUserStatus = contactStatusMaps
				.get(ContactStatusEnum.UNREGISTER);
		if (unFreeUserStatus == null) {
			unFreeUserStatus = new ArrayList<ContactShowEntity>();
			contactStatusMaps.put(ContactStatusEnum.UNREGISTER,
					unFreeUserStatus);
		} else {
			unFreeUserStatus.clear();
		}
		for (String contactString : unhasFreesmsUsers) {
			ContactShowEntity contactShowEntity = getDeferContactMaps().get(
					contactString);
			if (contactShowEntity != null
					&& contactShowEntity.getStatus() != ContactStatusEnum.ONLINE
					&& contactShowEntity.getStatus() != ContactStatusEnum.OFFLINE) {
				contactShowEntity.setStatus(ContactStatusEnum.UNREGISTER);
				unFreeUserStatus.add(contactShowEntity);
			}
		}
	}

	/**
	 * 上传新增与删除的电话号码到服务器。
	 * 
	 * @param addPhones
	 * @param deletePhones
	 */
	public void sendNewContactInfoToService(List<String> addPhones, List<String> deletePhones)throws JHException {
		// Unlike saveModiePhoneNumbers, a failure here is thrown to the caller and nothing is
		// queued locally.
		contactService.saveModifiedPhones(addPhones,deletePhones);
	}

	public ContactEntity getContactByContactID(String contactId) {
		// Locks ContactEntity.class, the same monitor as saveMyMederContact, so a read does not
		// interleave with that restore.
		synchronized (ContactEntity.class) {
			ContactEntity entity = contactLocalDao.getContactEntityByContactId(contactId);
			return entity;
		}
	}
	
	public ContactCardBean getContactCardByContactId(String contactId) {
		return null;
	}
	
	public ContactShowEntity getContactByPhone(String phoneNumber) {
		// Looks up the contact in the store through the dao, not in the cached views.
		return contactLocalDao.getContactInfoByContactPhoneNumber(AppSystem.getInstance().getContext(), phoneNumber);
	}
	
	public HashMap<String, ContactShowEntity> getContactByPhones(List<String> phoneNumbers) {
		return contactLocalDao.getContactInfoByContactPhoneNumbers(AppSystem.getInstance().getContext(), phoneNumbers);
	}
	
	public boolean isMyContactByCalllog(String phoneNumber) {
		return contactLocalDao.isMyContactByCalllog(AppSystem.getInstance().getContext(), phoneNumber);
	}
	
	public ContactStatusEnum getContactStatusByPhone(String phone) {
		return null;
	}

	public void saveContactByStatus(Collection<ContactShowEntity> contacts,
			UseFreesmsEnum isUse, boolean isOnline) {
		// Batch form writes the service-use and online flags for all given contacts through
		// DBContacts; the single form goes through the dao.
		DBContacts.getInstance(
				AppSystem.getInstance().getContext()).
				saveBatchContactUseFreesmsStatusForService(contacts, isUse, isOnline);
	}

	public void saveContactByStatus(ContactShowEntity contact,
			UseFreesmsEnum isUse, boolean isOnline) {
		contactLocalDao.saveContactByStatus(contact, isUse, isOnline);
	}

	public void savePhoneNumberIsUseFreesmsStatus(String phoneNumber) {
		DBContacts.getInstance(
				AppSystem.getInstance().getContext()).setPhoneNumberIsUseFreesms(phoneNumber);
	}
	public void saveContactShowEntityBySave(List<String> phoneNumbers,
			ContactShowEntity contactShowEntity, ContactEntity contactEntity) {
		// Copies fields into the existing entity in place, so every view holding that object sees
		// the new values; the pinyin name is not recomputed here.
		String name = contactEntity.getName();
		contactShowEntity.setName(name);
		contactShowEntity.setNickName(contactEntity.getNickName());
		contactShowEntity.setSignName(contactEntity.getSignName());
		contactShowEntity.setCompany(contactEntity.getCompany());
		contactShowEntity.setDuty(contactEntity.getDuty());
		contactShowEntity.setPhoneNumbers(phoneNumbers);
		contactShowEntity.setCollectCheckBox(false);
		contactShowEntity.setContactId(contactEntity.getId());
		contactShowEntity.setCollect(contactEntity.isCollected());
	}

	/**
	 * 
	 * 保存联系人扩展信息。
	 * 
	 * @param contactEntity
	 * @throws JHException
	 */
	public synchronized boolean saveContactInfo(Context contexts, ContactEntity contactEntity) throws JHException {
		// Synchronized on the instance. A contact missing from the id map returns false without
		// any store write.
		boolean result = false;
		String contactID = contactEntity.getId();
		ContactShowEntity contactShowEntity = allContactMaps.get(contactID);
		if (contactShowEntity == null) {
			result = false;
			return result;
		}
		// Old name, collect flag, phone list, group ids and last contact time are captured before
		// the dao save, because the save overwrites them and each is needed below to update the
		// views.
		String name = contactShowEntity.getName();
		boolean isCollect = contactShowEntity.isCollect();
		// 修改前的电话号码信息。
		List<String> deletePhones = contactShowEntity.getPhoneNumber();
		List<String> groupIds = contactShowEntity.getGroupIds();
		long contactLastTimeByContactId = contactLocalDao.getContactLastTimeByContactId(contactID);
		List<String> phoneNumbers = contactLocalDao.saveContactInfo(contexts, contactEntity);
		if (phoneNumbers != null) {
			saveContactShowEntityBySave(phoneNumbers, contactShowEntity, contactEntity);
			// 移除映射表中数据
			allContactMaps.remove(contactID);
			String contactId = contactShowEntity.getContactId();
			allContactMaps.put(contactId, contactShowEntity);
			// 恢复最后一次联络时间
			contactLocalDao.setContactLastTimeByContactId(contactId,
					contactLastTimeByContactId);
			updateLastContactId(contexts, Integer.valueOf(contactId));
			// 获取修改之后的电话号码列表。
			List<String> addPhones = contactShowEntity.getPhoneNumber();
			// A JHException here is swallowed so the cache patching below still runs.
			try {
				saveModiePhoneNumbers(contactShowEntity, deletePhones, addPhones);
				Intent intent = new Intent();
				intent.setAction("com.jh.freesms.activity.contactCollect");
				intent.putExtra("collect_contact_result_code", 2);
				contexts.sendBroadcast(intent);
			} catch (JHException e) {

			}
			// 删除映射表中的对应数据
			deletePhoneNumberMapItems(contactShowEntity, deletePhones);
			gotoAllContactPhoneNumberMapAData(contactShowEntity, addPhones);
			// Only a rename re-sorts: the new name joins search, the pinyin is refreshed, the
			// sorted lists and the combined list are rebuilt, and the creation bucket is
			// re-sorted.
			if (!contactEntity.getName().equals(name)) {
				// 首选修改搜索联系人列表。
				String pinYinName = contactShowEntity.getName();
				contactSearchContent.add(pinYinName);
				String contactPinyinName = getContactPinyinName(contactShowEntity
						.getContactId());
				if (TextUtils.isEmpty(contactPinyinName)) {
					contactPinyinName = PinYin.getFullSpell(pinYinName);
				}
				contactShowEntity.setPinYinName(contactPinyinName);
				if (isCollect) {
					setListContentByPinyinSort(collectContactLists,
							contactShowEntity);
					setListContentByPinyinSort(unCollectContactsLists,
							contactShowEntity);
				} else {
					setListContentByPinyinSort(unCollectContactsLists,
							contactShowEntity);
				}
				// 刷新全部联系人缓存表
				addAllContactToAllContactList();
				// 更新创建时间联系人列表
				updateContactCreateTimeInfo(contactShowEntity);
			}
			// Old group ids are passed so updateGroupInfo first takes the contact out of its
			// previous groups.
			updateGroupInfo(contactEntity.getFields(ContactFieldEnum.GROUP_FIELD), groupIds,
					contactShowEntity);
			updateContactSearchContent(contactShowEntity);
			result = true;
		}
		return result;
	}

	private boolean isOnline(List<String> phones) {
		// Normalizes the numbers with CommonUtils before comparing with onLinePhoneNumbers; true
		// on the first match, false for null.
		boolean result = false;
		if (phones != null) {
			List<String> contactPhoneNumbers = CommonUtils
					.getContactPhoneNumbers(phones);
			for (int i = 0; i < contactPhoneNumbers.size(); i++) {
				if (onLinePhoneNumbers.contains(contactPhoneNumbers.get(i))) {
					return true;
				}
			}
		}
		return result;
	}

	public void addListener(FinishLoad listener) {
		// Duplicate check uses equals on the listener.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(FinishLoad listener) {
		listeners.remove(listener);
	}

	// 所有联系人的集合，包括联系人收藏不收藏。
	private void addAllContactToAllContactList() {
		// Collected contacts come first, then every contact. Example: collected [A], all [A,B]
		// gives [A,A,B].
		allCollectedContactsLists.clear();
		allCollectedContactsLists.addAll(collectContactLists);
		allCollectedContactsLists.addAll(unCollectContactsLists);
	}

	/**
	 * 恢复联系人
	 * 
	 * @param conatctInfo
	 */
	public boolean retrievalContactInfo(ContactEntity conatctInfo) {
		// Spaces are removed from the name before matching. With a null name nothing is restored
		// and the value the result field holds from an earlier call is returned.
		String name = conatctInfo.getName();
		if (name != null) {
			name = name.replaceAll(" ", "");
			List<ContactFieldEntity> phoneFieldEntity = conatctInfo
					.getFields(ContactFieldEnum.PHONE_FIELD);
			String myContactId = isMyContact(name, phoneFieldEntity);
			// A match by name and phone restores into that contact; otherwise a new contact is
			// added. Both use groupIdAndNamesMaps.
			if (myContactId != null) {
				result = retrievalContactInfo(AppSystem.getInstance().getContext(),
						conatctInfo, myContactId, true, groupIdAndNamesMaps);
			} else {
				result = retrievalContactInfo(AppSystem.getInstance().getContext(),
						conatctInfo, null, false, groupIdAndNamesMaps);
			}
		}
		return result;
	}

	public String isMyContact(String name, List<ContactFieldEntity> fields) {
		String result = null;
		// Makes sure contacts are loaded and the phone index is present before matching.
		if (!TextUtils.isEmpty(name)) {
			getAllContactInfos(AppSystem.getInstance().getContext());
			if (allContactPhoneNumbers.size() == 0) {
				PhoneContactOperator.getInstance(
						AppSystem.getInstance().getContext()).getContactPhoneNumbers();
			}
			// Without phone fields, the first cached contact whose name equals exactly is
			// returned. Because the caller strips spaces, a cached name that contains spaces does
			// not match.
			if (fields == null || fields.size() <= 0) {
				Iterator<ContactShowEntity> contactIterators = unCollectContactsLists
						.iterator();
				while (contactIterators.hasNext()) {
					ContactShowEntity contact = contactIterators.next();
					if (contact != null && name.equals(contact.getName())) {
						result = contact.getContactId();
						return result;
					}
				}
			} else {
				// With phone fields, each number is normalized and the first contact sharing that
				// number and the exact name is returned; a shared number alone is not enough.
				for (int i = 0; i < fields.size(); i++) {
					String phoneNumber = fields.get(i).getFieldValue();
					HashSet<ContactShowEntity> cotactSets = allContactPhoneNumbers
							.get(CommonUtils.getContactPhoneNumber(phoneNumber));
					if (cotactSets != null) {
						Iterator<ContactShowEntity> contacts = cotactSets
								.iterator();
						while (contacts.hasNext()) {
							ContactShowEntity contact = contacts.next();
							if (contact != null
									&& contact.getName().equals(name)) {
								result = contact.getContactId();
								return result;
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 获取全部需要保存的联系人信息
	 * 
	 * @return
	 */
	public Collection<ContactEntity> getAllContactNeedSaveInfos() {
		Collection<ContactEntity> allContactNeedSaveingInfos = contactLocalDao
				.getAllContactNeedSaveingInfos(AppSystem.getInstance().getContext());
		return allContactNeedSaveingInfos;
	}

	/**
	 * 保存修改之后的联系人信息。
	 * 
	 * @param contactEntity
	 * @return
	 */
	public boolean saveMyMederContact(Context context, String id,
			ContactEntity contactEntity) {
		// Locks ContactEntity.class. A missing id returns false; old phones and group ids are
		// captured so the phone diff can be reported and the group views re-filed. Any failure is
		// rethrown as JHException.
		synchronized (ContactEntity.class) {
			ContactShowEntity contactShowEntity = allContactMaps.get(id);
			if (contactShowEntity == null) {
				return false;
			} else {
				List<String> deletePhones = contactShowEntity.getPhoneNumber();
				List<String> groupIds = contactShowEntity.getGroupIds();
				try {
					getAllContactInfos(AppSystem.getInstance().getContext());
					// Group ids are refreshed from PhoneContactOperator before the restore writes
					// group memberships.
					setGroupIdAndNamesMaps(PhoneContactOperator.getInstance(
							AppSystem.getInstance().getContext()).getAllGroupIds());
					contactLocalDao.restortCardOrContactInfo(context,
							contactEntity, contactShowEntity,
							groupIdAndNamesMaps,
							ContactInfoChangeEnum.softwareMyberadd);
					List<String> addPhones = contactShowEntity.getPhoneNumber();
					saveModiePhoneNumbers(contactShowEntity, deletePhones,
							addPhones);
					updateContactSearchContent(contactShowEntity);
					updateGroupInfoByGroupIds(groupIds,
							contactShowEntity.getGroupIds(), contactShowEntity);
				} catch (Exception e) {
					e.printStackTrace();
					throw new JHException(e);
				}
			}
		}
		return true;
	}

	public String getContactPinyinName(String contactId) {
		return contactLocalDao.getContactPinyinName(contactId);
	}

	private void updateContactSearchContent(ContactShowEntity contactShowEntity) {
		// Adds the current nickname and signature; older values stay in the set.
		contactSearchContent.add(contactShowEntity.getNickName());
		contactSearchContent.add(contactShowEntity.getSignName());
	}

	/**
	 * 更新分组数据，联系人客户端数据。
	 * 
	 * @param contactShowEntity
	 * @param contactEntity
	 */
	public void updateContactOtherInfo(ContactShowEntity contactShowEntity,
			ContactEntity contactEntity, String contactID) {
		// 分组
		Iterator<List<ContactShowEntity>> iterator = groupMaps.values()
				.iterator();
		while (iterator.hasNext()) {
			List<ContactShowEntity> list = iterator.next();
			removeContactById(list, contactID);
		}
		List<ContactFieldEntity> groupFieldEntities = contactEntity
				.getFields(ContactFieldEnum.GROUP_FIELD);
		if (groupFieldEntities != null) {
			Iterator<ContactFieldEntity> it = groupFieldEntities.iterator();
			while (it.hasNext()) {
				ContactFieldEntity contactFieldEntity = it.next();
				String groupID = contactFieldEntity.getFieldValue();
				List<ContactShowEntity> groupTempLists = groupMaps.get(groupID);
				if (groupTempLists == null) {
					groupTempLists = new ArrayList<ContactShowEntity>();
					groupMaps.put(groupID, groupTempLists);
				}
				groupTempLists.add(contactShowEntity);
			}
		} else {
			List<ContactShowEntity> unkownGrop = groupMaps.get(UN_GROUP_ID);
			if (unkownGrop == null) {
				unkownGrop = new ArrayList<ContactShowEntity>();
				groupMaps.put(UN_GROUP_ID, unkownGrop);
			}
			unkownGrop.add(contactShowEntity);
		}
	}

	private String addGroupName(Context context, String name) {
		return contactLocalDao.saveGroupEntity(context, name);
	}

	public String saveContactGroupInfo(Context context, String name) {
		// The dao returns the new group id, empty on failure. On success groupLists is cleared so
		// initLoadGroup reloads and notifies listeners.
		curCacheChangeEnum = ContactInfoChangeEnum.softwareGroup;
		String result = addGroupName(context, name);
		if (!TextUtils.isEmpty(result)) {
			groupLists.clear();
			initLoadGroup(context);
		}
		return result;
	}

	/**
	 * 删除分组
	 * 
	 * @param context
	 * @param groupId
	 * @return
	 */
	public boolean deleteGroupInfo(Context context, String groupId) {
		curCacheChangeEnum = ContactInfoChangeEnum.softwareGroup;
		// Cache changes follow only a successful store delete.
		boolean result = contactLocalDao.deleteGroupEntity(context, groupId);
		if (result) {
			// 删除分组Map中的分组信息。
			List<ContactShowEntity> groupList = groupMaps.get(groupId);
			if (groupList != null) {
				// Members whose only group is this one move to the unknown-group list (appended,
				// not sorted) and the count rises; every member then loses this group id.
				for (ContactShowEntity contact : groupList) {
					List<String> groupIds = contact.getGroupIds();
					if (groupIds.size() == 1) {
						List<ContactShowEntity> list = groupMaps.get(UN_GROUP_ID);
						if (list == null) {
							list = new ArrayList<ContactShowEntity>();
							groupMaps.put(UN_GROUP_ID, list);
						}
						list.add(contact);
						getInstance()
								.setNotHaveGroupContactsCount(
										getNotHaveGroupContactsCount() + 1);
					}
					contact.removeGroupItems(groupId);
				}
			}
			// The group leaves groupLists and groupMaps together, and only when it is found in
			// groupLists.
			Iterator<GroupEntity> it = groupLists.iterator();
			while (it.hasNext()) {
				GroupEntity group = it.next();
				if (group.getGroupId().equals(groupId)) {
					it.remove();
					groupMaps.remove(groupId);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 修改分组名称
	 * 
	 * @param context
	 * @param groupEntity
	 * @return
	 */
	public boolean changeGroupName(Context context,
			GroupEntity groupEntity) {
		boolean result = false;
		if (groupEntity != null) {
			String groupId = groupEntity.getGroupId();
			curCacheChangeEnum = ContactInfoChangeEnum.softwareGroup;
			// The group id must be numeric for Long.valueOf; the cached name changes only after
			// the store accepts it.
			result = contactLocalDao.changeGroupName(context, Long.valueOf(groupId),
					groupEntity.getGroupName());
			if (result) {
				Iterator<GroupEntity> it = groupLists.iterator();
				while (it.hasNext()) {
					GroupEntity group = it.next();
					if (group.getGroupId().equals(groupId)) {
						group.setGroupName(groupEntity.getGroupName());
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 将联系人加入分组
	 * 
	 * @param contexts
	 * @param contact
	 * @param groupId
	 * @return
	 */
	public boolean addGroupItem(Context contexts,
			ContactShowEntity contact, String groupId) {
		// Runs under ContactBook.class. An ungrouped contact first leaves the unknown-group list
		// and the count drops; if that list did not exist yet, an empty one is created and the
		// contact leaves the unknown map instead.
		synchronized (ContactBook.class) {
			String contactId = contact.getContactId();
			if (!contact.isHaveGroupInfo()) {
				List<ContactShowEntity> groupNotLists = groupMaps
						.get(UN_GROUP_ID);
				if (groupNotLists == null) {
					groupNotLists = new ArrayList<ContactShowEntity>();
					groupMaps.put(UN_GROUP_ID, groupNotLists);
					groupTempUnKownContacts.remove(contactId);
				} else {
					removeContactById(groupNotLists, contactId);
					getInstance().setNotHaveGroupContactsCount(
							getNotHaveGroupContactsCount() - 1);
				}
			}
			List<ContactShowEntity> groupLists = groupMaps.get(groupId);
			// A contact already in the target group returns false without writing to the store.
			if (groupLists != null) {
				List<String> groupIds = contact.getGroupIds();
				Iterator<String> iterator = groupIds.iterator();
				while (iterator.hasNext()) {
					String id = iterator.next();
					if (id.equals(groupId)) {
						return false;
					}
				}
			} else {
				groupLists = new ArrayList<ContactShowEntity>();
				groupMaps.put(groupId, groupLists);
			}
			// The cached group list is updated before the store write; the entity's own group ids
			// change only when the write succeeds.
			setListContentByPinyinSort(groupLists, contact);
			curCacheChangeEnum = ContactInfoChangeEnum.softwareGroup;
			boolean result = contactLocalDao.addGroupItem(contexts, contactId, groupId);
			if (result) {
				contact.setGroupItems(groupId);
			}
			return result;
		}
	}

	/**
	 * 把联系人从所有分组移到未知分组
	 * 
	 * @param contexts
	 * @param contact
	 */
	public boolean moveToNogroup(Context contexts, ContactShowEntity contact) {
		synchronized (ContactBook.class) {
			// A contact with no groups returns false. One removal operation per group is collected
			// and applied in a single applyBatch, so the cache changes only after the batch
			// succeeds.
			if (!contact.isHaveGroupInfo()) {
				return false;
			}
			String contactId = contact.getContactId();
			List<String> groupItemIds = contact.getGroupIds();
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (int x = 0; x < groupItemIds.size(); x++) {
				removeGroupItemToApplyBacth(contexts, contactId,
						groupItemIds.get(x), ops);
			}
			try {
				curCacheChangeEnum = ContactInfoChangeEnum.softwareGroup;
				contexts.getContentResolver().applyBatch(
						ContactsContract.AUTHORITY, ops);
				for (int i = 0; i < groupItemIds.size(); i++) {
					List<ContactShowEntity> groupLists = groupMaps
							.get(groupItemIds.get(i));
					if (groupLists != null) {
						removeContactById(groupLists, contactId);
					}
				}
				// After the batch the contact has no groups, so it is filed sorted into the
				// unknown-group list and map and the count rises; a failed batch is rethrown as
				// JHException.
				contact.getGroupIds().clear();
				List<ContactShowEntity> list = groupMaps.get(UN_GROUP_ID);
				if (list == null) {
					list = new ArrayList<ContactShowEntity>();
					groupMaps.put(UN_GROUP_ID, list);
				}
				setListContentByPinyinSort(list, contact);
				groupTempUnKownContacts.put(contact.getContactId(), contact);
				getInstance().setNotHaveGroupContactsCount(
						getNotHaveGroupContactsCount() + 1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new JHException("移除分组数据异常");
			}
		}
		return true;
	}

	public boolean removeGroupItem(Context context,
			ContactShowEntity contact, GroupEntity group) {
		curCacheChangeEnum = ContactInfoChangeEnum.softwareGroup;
		boolean result = false;
		// For the unknown group only the cached list entry is removed, with no store write, and
		// false is returned.
		if (group.isUnGroup()) {
			List<ContactShowEntity> groupLists = groupMaps
					.get(group.getGroupId());
			if (groupLists != null) {
				Iterator<ContactShowEntity> groupTempContacts = groupLists
						.iterator();
				while (groupTempContacts.hasNext()) {
					ContactShowEntity contactEntiy = groupTempContacts.next();
					if (contactEntiy.getContactId().equals(
							contact.getContactId())) {
						groupTempContacts.remove();
						break;
					}
				}
			}
			return result;
		} else {
			// Other groups are removed in the store first; the cached list and the entity's group
			// ids change only on success.
			result = contactLocalDao.removeGroupItem(context, contact.getContactId(),
					group.getGroupId());
		}
		if (result) {
			List<ContactShowEntity> groupLists = groupMaps
					.get(group.getGroupId());
			if (groupLists != null) {
				Iterator<ContactShowEntity> groupTempContacts = groupLists
						.iterator();
				while (groupTempContacts.hasNext()) {
					ContactShowEntity contactEntiy = groupTempContacts.next();
					if (contactEntiy.getContactId().equals(
							contact.getContactId())) {
						groupTempContacts.remove();
						break;
					}
				}
			}
			contact.removeGroupItems(group.getGroupId());
		}
		return result;
	}

	private void removeGroupItemToApplyBacth(Context context, String contactId,
			String groupId, List<ContentProviderOperation> ops) {
		// The dao appends the removal operation to ops; nothing is applied until applyBatch in
		// moveToNogroup.
		contactLocalDao.removeGroupItemOverApplyBath(context, contactId, groupId, ops);
	}

	public ContactInfoChangeEnum isCacheChangeStatus() {
		// Returns the marker last set by a mutating method; getCurAllContactInfoToMsg loads only
		// while it is still localNormal.
		return curCacheChangeEnum;
	}

	public void getContactInfoByContactCardCode(String contactId,
			ContactCardBean contactCardBean) {
		contactLocalDao.getContactCardBean(contactId, contactCardBean);
	}

	/**
	 * 判断是否使用freesms服务
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public boolean isUseFreeSmsContact(String phoneNumber) {
		boolean result = false;
		Context context = AppSystem.getInstance().getContext();
		ContentResolver resolver = context.getContentResolver();
		// Finds the first data row of phone type whose data1 equals the number exactly, with no
		// normalization, and asks DBContacts about its raw contact id. No row returns false; the
		// cursor is closed in finally.
		Cursor contactQuery = resolver.query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.RAW_CONTACT_ID },
				"mimetype=? and data1=?", new String[] {
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phoneNumber },
				null);
		try {
			if (contactQuery.moveToFirst()) {
				String contactId = contactQuery.getString(0);
				result = DBContacts.getInstance(context)
						.isUserFreesmsContact(contactId);
			}
		} finally {
			contactQuery.close();
		}
		return result;
	}

	/**
	 * 获取用于搜索的联系人姓名。
	 * 
	 * @return
	 */
	public List<String> getContactNamesToSearch() {
		// Non-empty names from the all-contacts list, deduplicated by a HashSet, so the order is
		// unspecified.
		Set<String> searchContactNames = new HashSet<String>();
		List<String> contactNames = new ArrayList<String>();
		Iterator<ContactShowEntity> contacts = unCollectContactsLists
				.iterator();
		while (contacts.hasNext()) {
			ContactShowEntity contact = contacts.next();
			String name = contact.getName();
			if (!TextUtils.isEmpty(name)) {
				searchContactNames.add(name);
			}
		}
		contactNames.addAll(searchContactNames);
		return contactNames;
	}

	/**
	 * 获取用于搜索的联系人缓存全部Copy，确保原数据不会因为线程关系造成数据丢失。
	 * 
	 * @return
	 */
	public List<ContactShowEntity> getAllContactShowEntitiesCopyForSearch() {
		// Shallow copy: the list is new, but its entities are the same cached objects.
		List<ContactShowEntity> result = new ArrayList<ContactShowEntity>();
		if (unCollectContactsLists != null) {
			result.addAll(unCollectContactsLists);
		}
		return result;
	}

	/**
	 * 
	 * 加载本地所有通讯录联系人信息(短信联系人接口)
	 * 
	 * @return 返回true表示数据加载不为空，返回false数据加载为空。
	 */
	public boolean getCurAllContactInfoToMsg() {
		// Returns false only when the marker is localNormal, the store count is above 0, and the
		// all-contacts list is still empty after loading. Example: count 5 with a loaded list of 5
		// gives true; count 0 gives true without loading.
		boolean result = true;
		synchronized (ContactBook.class) {
			if (isCacheChangeStatus() == ContactInfoChangeEnum.localNormal) {
				if (getAllContactCount() > 0) {
					getAllContactInfos(AppSystem.getInstance().getContext());
					if (unCollectContactsLists.size() > 0) {
						result = true;
					} else {
						result = false;
					}
				} else {
					result = true;
				}
				return result;
			} else {
				result = true;
			}
		}
		return result;
	}

	public List<String> getCompanyLists(Context context) {
		List<String> companys = new ArrayList<String>();
		Set<String> companySets = new HashSet<String>();
		Cursor contactQuery = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			// Reads data1 of organization rows; duplicates and empty values are dropped, and an
			// exception still returns the names read so far.
			contactQuery = resolver.query(ContactsContract.Data.CONTENT_URI,
					new String[] { "data1" },
					"mimetype='vnd.android.cursor.item/organization'", null,
					null);
			while (contactQuery.moveToNext()) {
				String company = contactQuery.getString(0);
				if (!TextUtils.isEmpty(company)) {
					companySets.add(company);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (contactQuery != null) {
				contactQuery.close();
			}
		}

		companys.addAll(companySets);
		return companys;
	}

	public List<String> getDutyLists(Context context) {
		List<String> dutys = new ArrayList<String>();
		Set<String> dutySets = new HashSet<String>();
		Cursor contactQuery = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			// Same query over organization rows, reading the data4 column instead.
			contactQuery = resolver.query(ContactsContract.Data.CONTENT_URI,
					new String[] { "data4" },
					"mimetype='vnd.android.cursor.item/organization'", null,
					null);
			while (contactQuery.moveToNext()) {
				String duty = contactQuery.getString(0);
				if (!TextUtils.isEmpty(duty)) {
					dutySets.add(duty);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (contactQuery != null) {
				contactQuery.close();
			}
		}
		dutys.addAll(dutySets);
		return dutys;
	}

	public List<SignAndNickEntity> getSignOrNickListsOld(Context context,
			List<String> contactIds) {
		// Null ids give null. Otherwise each id triggers two lookups, one for the signature and
		// one for the nickname.
		DBContacts contactDBManager = DBContacts.getInstance(context);
		List<SignAndNickEntity> signEntitys = null;
		if (contactIds != null) {
			signEntitys = new ArrayList<SignAndNickEntity>();
			for (int i = 0; i < contactIds.size(); i++) {
				String contactID = contactIds.get(i);
				SignAndNickEntity signEntity = new SignAndNickEntity();
				signEntity.setContactId(contactID);
				contactDBManager.loadContactSignName(contactID, signEntity);
				contactLocalDao.loadContactNickName(context, contactID, signEntity);
				signEntitys.add(signEntity);
			}
		}
		return signEntitys;
	}

	public List<SignAndNickEntity> getSignOrNickLists(Context context,
			List<String> contactIds) {
		// Two batch lookups; one entity per id in input order, including empty ids, and values
		// missing from a map leave that field unset. Null or empty input gives an empty list.
		List<SignAndNickEntity> entities = new  ArrayList<SignAndNickEntity>();
		if (contactIds != null && contactIds.size() > 0) {
			HashMap<String, String> signNames = DBContacts.getInstance(
					context).loadContactSignName(contactIds);
			HashMap<String, String> nickNames = contactLocalDao.loadContactNickName(context, contactIds);
			for (String contactId : contactIds) {
				SignAndNickEntity entity = new SignAndNickEntity();
				entity.setContactId(contactId);
				if (signNames!=null && signNames.get(contactId)!=null) {
					entity.setSignName(signNames.get(contactId));
				}
				if (nickNames!=null && nickNames.get(contactId)!=null) {
					entity.setNickName(nickNames.get(contactId));
				}
				entities.add(entity);
			}
		}
		return entities;
	}
	
	public HashMap<String, SignAndNickEntity> getSignOrNickLists(Context context,
			List<String> contactIds, List<String> phoneNumbers) {
		HashMap<String, SignAndNickEntity> entities = new  HashMap<String, SignAndNickEntity>();
		if (contactIds != null && contactIds.size() > 0) {
			HashMap<String, String> signNames = DBContacts.getInstance(
					context).loadContactSignName(contactIds);
			HashMap<String, String> nickNames = contactLocalDao.loadContactNickName(context, contactIds);
			// The index walks contactIds only for numbers that checkPhoneContainEightSix does not
			// flag, matching how getSignNameOrNickNamesMap built the ids. Example: numbers [p1, p2
			// flagged, p3] with ids [c1, c3] give p1 to c1 and p3 to c3.
			int index = 0;
			for (int i = 0; i < phoneNumbers.size(); i++) 
			{
				if (!CommonUtils.checkPhoneContainEightSix(phoneNumbers.get(i))) {
					String contactId = contactIds.get(index);
					if (contactId != "") {
						SignAndNickEntity entity = new SignAndNickEntity();
						entity.setContactId(contactId);
						if (signNames!=null && signNames.get(contactId)!=null) {
							entity.setSignName(signNames.get(contactId));
						}
						if (nickNames!=null && nickNames.get(contactId)!=null) {
							entity.setNickName(nickNames.get(contactId));
						}
						entities.put(phoneNumbers.get(i), entity);
					}
					index ++;
				}
			}
		}
		return entities;
	}

	public List<SignAndNickEntity> getSignNameOrNickNamesOld(
			Context context, List<String> phoneNumbers) {
		List<String> contactIds = new ArrayList<String>();
		// Looks up one contact per number, each through a separate store query.
		for (int i = 0; i < phoneNumbers.size(); i++) {
			String phoneNumber = phoneNumbers.get(i);
			ContactShowEntity contactShow = getContactByPhone(phoneNumber);
			contactIds.add(contactShow.getContactId());
		}
		return getSignOrNickLists(context, contactIds);
	}
	
	public List<SignAndNickEntity> getSignNameOrNickNames(
			Context context, List<String> phoneNumbers) {
		List<String> contactIds = new ArrayList<String>();
		// Numbers flagged by checkPhoneContainEightSix are skipped and unmatched ones get an empty
		// id, so the ids stay aligned with the unflagged numbers. No ids at all returns null.
		if (phoneNumbers != null && phoneNumbers.size() > 0) {
			HashMap<String, ContactShowEntity> entities = getContactByPhones(phoneNumbers);
			if (entities != null && entities.size() > 0) {
				for (int i = 0; i < phoneNumbers.size(); i++) 
				{
					if (!CommonUtils.checkPhoneContainEightSix(phoneNumbers.get(i))) {
						ContactShowEntity contactShow = entities.get(phoneNumbers.get(i));
						if (contactShow != null) {
							contactIds.add(contactShow.getContactId());
						} else {
							contactIds.add("");
						}
					}
				}
			}
		}
		return contactIds != null && contactIds.size() > 0 ? getSignOrNickLists(context, contactIds) : null;
	}
	
	public HashMap<String, SignAndNickEntity> getSignNameOrNickNamesMap(
			Context context, List<String> phoneNumbers) {
		// Same id list as getSignNameOrNickNames; the phone numbers are passed along so the result
		// can be keyed by number.
		List<String> contactIds = new ArrayList<String>();
		if (phoneNumbers != null && phoneNumbers.size() > 0) {
			HashMap<String, ContactShowEntity> entities = getContactByPhones(phoneNumbers);
			if (entities != null && entities.size() > 0) {
				for (int i = 0; i < phoneNumbers.size(); i++) 
				{
					if (!CommonUtils.checkPhoneContainEightSix(phoneNumbers.get(i))) {
						ContactShowEntity contactShow = entities.get(phoneNumbers.get(i));
						if (contactShow != null) {
							contactIds.add(contactShow.getContactId());
						} else {
							contactIds.add("");
						}
					}
				}
			}
		}
		return contactIds != null && contactIds.size() > 0 ? getSignOrNickLists(context, contactIds, phoneNumbers) : null;
	}

	/**
	 * 上传删除或新增的电话号码
	 * 
	 * @param deletePhones
	 * @param addPhones
	 * @return
	 */
	public boolean uploadContactDeleteOrAddPhones(List<String> deletePhones,
			List<String> addPhones) {
		// Acts only with at least one change, network access and a logged-in user; after a
		// successful send the numbers are removed from the local pending queue. Without network or
		// login it returns true and the queue is kept. Exceptions return false.
		boolean result = true;
		try {
			if ((deletePhones != null && deletePhones.size() > 0)
					|| (addPhones != null && addPhones.size() > 0)) {
				if (NetStatus.hasNet(AppSystem.getInstance().getContext())) {
					if (ILoginService.getIntance().isUserLogin()) {
						contactService.saveModifiedPhones(addPhones,
								deletePhones);
						contactLocalDao.deleteModiePhoneNumbers(addPhones, deletePhones);
					} 
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public void saveModiePhoneNumbers(List<String> deletePhones,
			List<String> addPhones) {
		// Same as the three-argument form without a contact, so no per-contact status is saved.
		saveModiePhoneNumbers(null, deletePhones, addPhones);
	}

	public void saveModiePhoneNumbers(
			ContactShowEntity contactInfo, List<String> deletePhones,
			List<String> addPhones) {
		// A null list on either side does nothing at all, not even queueing.
		if (deletePhones == null || addPhones == null) {
			return;
		}
		// Without network, without login, or when the service throws JHException, the change is
		// queued through the dao to be sent later.
		if (NetStatus.hasNet(AppSystem.getInstance().getContext())) {
			if (ILoginService.getIntance().isUserLogin()) {
				try {
					ContactOnlineStatusEntity saveModifiedPhones = contactService
							.saveModifiedPhones(addPhones, deletePhones);
					// For a given contact each returned status is saved with USESMS, online or
					// offline; the last status saved is the last one written. An empty or null
					// response saves NOTUSESMS.
					if (contactInfo != null) {
						if (saveModifiedPhones != null) {
							List<OnlineStatus> onlines = saveModifiedPhones.getOnlines();
							if (onlines != null && onlines.size() > 0) 
							{
								for (int i = 0; i < onlines.size(); i++) 
								{
									OnlineStatus onlineStatus = onlines.get(i);
									if (onlineStatus.isOnline()) 
									{
										Log.e("在线", onlineStatus.getPhoneNumber());
										saveContactByStatus(contactInfo, 
												UseFreesmsEnum.USESMS, true);
									} else 
									{
										Log.e("离线", onlineStatus.getPhoneNumber());
										saveContactByStatus(contactInfo, 
												UseFreesmsEnum.USESMS, false);
									}
									savePhoneNumberIsUseFreesmsStatus(onlineStatus.getPhoneNumber());
								}
							}else {
								saveContactByStatus(contactInfo, UseFreesmsEnum.NOTUSESMS,false);
							}
						} else {
							saveContactByStatus(contactInfo, UseFreesmsEnum.NOTUSESMS, false);
						}
					}
					// Only one branch runs: added numbers are recorded for the user, and deletions
					// are recorded only when nothing was added. Example: add [a], delete [b]
					// records a only.
					if (addPhones.size() > 0) {
						savePhoneNumberToPhoneServiceBaseData(AppSystem.getInstance().getContext(),
								ILoginService.getIntance().getLoginUserId(), addPhones);
					}else if(deletePhones.size() > 0){
						deletePhoneNumberToPhoneServiceDataBase(AppSystem.getInstance().getContext(),
								ILoginService.getIntance().getLoginUserId(), deletePhones);
					}
				} catch (JHException e) {
					e.printStackTrace();
					contactLocalDao.saveModiePhoneNumbers(addPhones, deletePhones);
				}
			} else {
				contactLocalDao.saveModiePhoneNumbers(addPhones, deletePhones);
			}
		} else {
			contactLocalDao.saveModiePhoneNumbers(addPhones, deletePhones);
		}
	}
	
	public void gotoAllContactPhoneNumberMapAData(ContactShowEntity contact,
			List<String> addPhones) {
		// Each number is normalized before use as a key; the HashSet keeps a contact from being
		// stored twice under one number.
		Iterator<String> iterator = addPhones.iterator();
		while (iterator.hasNext()) {
			String phoneNumber = iterator.next();
			phoneNumber = CommonUtils.getContactPhoneNumber(phoneNumber);
			HashSet<ContactShowEntity> phoneSets = allContactPhoneNumbers.get(phoneNumber);
			if (phoneSets == null) {
				phoneSets = new HashSet<ContactShowEntity>();
				allContactPhoneNumbers.put(phoneNumber, phoneSets);
			}
			phoneSets.add(contact);
		}
	}

	public void deletePhoneNumberMapItems(
			ContactShowEntity contact, List<String> deletePhones) {
		// Numbers are normalized the same way; the first entity that is the same object is
		// removed, and empty sets stay in the map.
		Iterator<String> iterator = deletePhones.iterator();
		while (iterator.hasNext()) {
			String phoneNumber = iterator.next();
			phoneNumber = CommonUtils.getContactPhoneNumber(phoneNumber);
			HashSet<ContactShowEntity> deletePhoneNumbers = allContactPhoneNumbers
					.get(phoneNumber);
			if (deletePhoneNumbers != null) {
				Iterator<ContactShowEntity> ither = deletePhoneNumbers.iterator();
				while (ither.hasNext()) {
					ContactShowEntity contactInfo = ither.next();
					if (contactInfo == contact) {
						ither.remove();
						break;
					}
				}
			}
		}
	}

	public void getNotGroupContactsByGroupId(
			Context context) {
		// Loads unknown-group contacts only while that list is absent; the manager variant below
		// loads every time and passes true.
		if (groupMaps.get(UN_GROUP_ID) == null) {
			PhoneContactOperator contactOperator = PhoneContactOperator
					.getInstance(context);
			contactOperator.getNotKownGroupContacts(this, false);
		}
	}

	/**
	 * 获取管理未知分组联系人
	 * 
	 * @param context
	 */
	public void getNotGroupContactManagerByGroupId(
			Context context) {
		PhoneContactOperator contactOperator = PhoneContactOperator
				.getInstance(context);
		contactOperator.getNotKownGroupContacts(this, true);
	}

	/**
	 * 第一次获取的联系人的创建时间
	 * 
	 * @param context
	 */
	public void getNotCreatTimeContactsByFirstCreateTime(
			Context context) {
		// Runs under the dao's monitor. If no bucket exists for the unknown-creation key, every
		// contact in the all-contacts list is stamped with that key, overwriting any creation time
		// it had.
		synchronized (contactLocalDao) {
			Log.e("getNotCreatTimeContactsByFirstCreateTime", "begin=====" + notKownCreateTime);
			if (creatContactMpas.get(notKownCreateTime) == null) {
				ContactLocalDao contactLocalDao = this.contactLocalDao;
				long firstCreateContactTime = ContactLocalDao
						.getStartUseFreesmsTime(context);
				ArrayList<ContactShowEntity> createTimeContacts = new ArrayList<ContactShowEntity>();
				List<ContactShowEntity> contacts = getAllContactList();
				for (ContactShowEntity entity : contacts) {
					entity.setContactCreateTime(notKownCreateTime);
				}
				// The bucket is a new list holding the same entities, and its header uses the
				// first-use time from ContactLocalDao.
				createTimeContacts.addAll(contacts);
				getCreatContactMpas().put(notKownCreateTime, createTimeContacts);
				CreateTimeEntity timeEntity = new CreateTimeEntity(notKownCreateTime, firstCreateContactTime);
				addCreateContactTimes(timeEntity, firstCreateContactTime);
			}
			Log.e("getNotCreatTimeContactsByFirstCreateTime", "end");
		}
	}

	/**
	 * 获取一天内创建的联系人信息。
	 * 
	 * @param context
	 */
	public void getNotCreatTimeContactsByOneCreateTime(
			Context context) {
		// Runs under ContactBook.class, and only after the unknown-creation bucket exists; the dao
		// then works from the first-use time.
		synchronized (ContactBook.class) {
			if (creatContactMpas.get(notKownCreateTime) != null) {
				ContactLocalDao contactLocalDao = this.contactLocalDao;
				long firstCreateContactTime = ContactLocalDao
						.getStartUseFreesmsTime(context);
				contactLocalDao.getContactsByOneNotCreateTime(context,
						firstCreateContactTime, notKownCreateTime);
			}
		}
	}

	/**
	 * Callbacks run on the thread that performed the load, so implementations that touch UI must
	 * move to the main thread themselves.
	 */
	public interface FinishLoad {
		/**
		 * 加载完成通讯录通知界面。
		 */
		public void finish();

		/**
		 * 加载完成分组通知界面。
		 */
		public void finishGroup();
	}

	/**
	 * 获取未知分组，及其联系人电话号码。
	 * 
	 * @param context
	 */
	public void getAllContactOtherInfos(Context context) {
		// Double-checked on the -1 sentinel under GetOtherInfoLock; the block runs again on later
		// calls until something sets the count.
		if (notHaveGroupContactsCount == -1) {
			synchronized (GetOtherInfoLock) {
				Log.e("getAllContactOtherInfos", "getAllContactOtherInfos");
				if (notHaveGroupContactsCount == -1) {
					// Contacts must be loaded first, because the operator fills the group,
					// unknown-group and id maps and the search set from them.
					getAllContactInfos(context);
					Log.e("getAllContactOtherInfos", "notHaveGroupContactsCount");
					PhoneContactOperator contactOperator = PhoneContactOperator
							.getInstance(context);
					contactOperator.getContactOtherInfo(groupTempUnKownContacts,
							groupMaps, allContactMaps, contactSearchContent);
					// Listeners get finishGroup before the slower phone-number and signature
					// loads.
					notifyGroupChanged();
					contactOperator.getContactPhoneNumbers();
					contactLocalDao.getContactSignNameByLocalDB(context);
				}
				Log.i("getAllContactOtherInfos","getAllContactOtherInfosFinish");
			}
		}
	}

	/**
	 * 查询是否收藏。
	 * 
	 * @param context
	 */
	public void getAllContactsCollectInfo(Context context) {
		// Runs under ContactBook.class so it does not interleave with the main contact load.
		synchronized (ContactBook.class) {
			contactLocalDao.getContactsCollectInfos(context);
		}
	}

	/**
	 * 存储常用信息。
	 * 
	 * @param context
	 * @param contactShowEntity
	 * @param content
	 * @param attrEnum
	 * @return
	 */
	public boolean saveContactCommonInfo(Context context,
			ContactShowEntity contactShowEntity, String content,
			ContactCommonAttrEnum attrEnum) {
		boolean result = false;
		// The store is written only when the id is non-empty, but the cached field is updated
		// either way. An exception from the store returns false before the cached field changes;
		// other attribute values change nothing yet still return true.
		String contactId = contactShowEntity.getContactId();
		try {
			if (ContactCommonAttrEnum.NickName == attrEnum) {
				if (!TextUtils.isEmpty(contactId)) {
						contactLocalDao.saveContactNickInfo(instance, context,
								contactId, content);
					}
				contactShowEntity.setNickName(content);
			} else if (ContactCommonAttrEnum.SignName == attrEnum) {
				if (!TextUtils.isEmpty(contactId)) {
					contactLocalDao.saveSignNameAttrInfo(context, contactShowEntity.getContactId(),
							content);
				}
				contactShowEntity.setSignName(content);
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取可以上传的联系人电话号码。
	 * 
	 * @param context
	 * @return
	 */
	public List<String> getContactPhoneNumberToService(Context context) 
	{
		// Copies the dao's set into a LinkedList, in the set's iteration order.
		List<String> phones = new LinkedList<String>();
		Set<String> contactCanUploadPhoneNumbers = contactLocalDao.getContactCanUploadPhoneNumbers(context);
		phones.addAll(contactCanUploadPhoneNumbers);
		return phones;
	}

	/**
	 * 根据号码获取是否在线。
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public boolean isOnLineByContactPhoneNumber(Context context,
			String phoneNumber) {
		// Looks up the number as given without normalizing and checks only the first entity the
		// set yields.
		boolean online = false;
		Set<ContactShowEntity> contactShowEntitys = allContactPhoneNumbers
				.get(phoneNumber);
		if (contactShowEntitys != null) {
			Iterator<ContactShowEntity> ither = contactShowEntitys.iterator();
			if (ither.hasNext()) {
				ContactShowEntity contact = ither.next();
				if (contact != null) {
					if (ContactStatusEnum.ONLINE == contact.getStatus()) {
						online = true;
					}
				}
			}
		}
		return online;
	}

	/**
	 * 设置联系人在线或者离线状态
	 * 
	 * @param phoneNumber
	 * @param statusEnum
	 */
	public void setContactOnlineOrOffLineStatus(String phoneNumber,ContactStatusEnum statusEnum) {
		// Runs under ContactBook.class. The number is recorded as a service user in DBContacts
		// even when no cached contact matches; the broadcast is sent only when one does.
		synchronized (ContactBook.class) {
			if (allContactPhoneNumbers != null) {
				DBContacts.getInstance(AppSystem.getInstance().getContext()).setPhoneNumberIsFreesmsByServiceMessage(phoneNumber);
				Set<ContactShowEntity> contactInfoByPhoneNumbers = allContactPhoneNumbers.get(CommonUtils.getContactPhoneNumber(phoneNumber));
				if (contactInfoByPhoneNumbers != null) {
					for (ContactShowEntity contactShowEntity : contactInfoByPhoneNumbers) {
						contactShowEntity.setStatus(statusEnum);
					}
					Intent intent = new Intent();
					intent.setAction("com.jh.freesms.activity.contactCollect");
					intent.putExtra("collect_contact_result_code", 2);
					AppSystem.getInstance().getContext().sendBroadcast(intent);
				}
			}
		}
	}
	
	/**
	 * 保存上传服务器之后是否在线的信息。本地不是在线数据。 
	 * 
	 * @param context 
	 * @param serviceUserId 
	 * @param phoneNumbers
	 */
	public void savePhoneNumberToPhoneServiceBaseData(
			Context context, String serviceUserId, 
			List<String> phoneNumbers){
		// Stores the numbers against the logged-in user's id in DBContacts.
		DBContacts.getInstance(context).addServicePhoneNumbers(serviceUserId, phoneNumbers);
	}
	
	/**
	 * 删除手机信息
	 * @param contexts
	 * @param serviceUserId
	 * @param phoneNumbers
	 */
	public void deletePhoneNumberToPhoneServiceDataBase(
			Context contexts, String serviceUserId, 
			List<String> phoneNumbers){
		// Removes the numbers stored against that user id.
		DBContacts.getInstance(contexts).deleteServicePhoneNumbers(serviceUserId, phoneNumbers);
	}
	
	/**
	 * 验证是否有变化有变化再访问服务器。
	 * 
	 * @param longitude
	 * @param latitude
	 */
	public void recodeUserLocationInfo(String longitude,String latitude) {
		// Sends only when both coordinates differ from the last ones sent; example: last (10,20),
		// new (10,21) sends nothing and keeps (10,20). Note the parameter order is longitude, then
		// latitude.
		if (!longitude.equals(lastLongitude) && !latitude.equals(lastLatitude)) {
			lastLongitude = longitude;
			lastLatitude = latitude;
			contactService.recordUserLocationInfo(longitude, latitude);
		}
	}

	/**
	 * 添加联系人
	 * 
	 * @param phones
	 * @return
	 */
	public boolean recodeUserLocationInfo(List<String> phones) {
		// Passes the numbers to the service; an exception returns false.
		boolean result = true;
		try {
			contactService.retrainRecordContacts(phones);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 插入联系人信息到本地数据库中。
	 * 
	 * @param context
	 */
	public void insertContactInfoToLocalDb(final Context context) {
		// Runs on MsgSmsThreadPool, so the caller does not wait for the database insert.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				DBContacts.getInstance(context).insertContactInfoToLocalDb();
			}
		};
		MsgSmsThreadPool.getGetMsgThreadPool().execute(runnable);
	}

	/**
	 * 
	 * 根据contactId插入联系人
	 * 
	 * @param context 上下文
	 * @param contactId 联系人id
	 * @param contactName 联系人名称
	 */
	public void insertContactInfoByLocalContentProvier(Context context,
			String contactId, String contactName) {
		// Consecutive calls with the same id are skipped. A contact not yet cached gets a new
		// entity and a DBContacts row; the name, pinyin and id are then set before indexing.
		if (!contactId.equals(perContactId)) {
			perContactId = contactId;
			ContactShowEntity contactInfo = allContactMaps.get(contactId);
			if (contactInfo == null) {
				contactInfo = new ContactShowEntity();
				DBContacts.getInstance(context).insertContact(contactId);
			}
			contactInfo.setName(contactName);
			String contactPinyinName = getContactPinyinName(contactInfo
					.getContactId());
			if (TextUtils.isEmpty(contactPinyinName)) {
				contactPinyinName = PinYin.getFullSpell(contactName);
			}
			contactInfo.setPinYinName(contactPinyinName);
			contactInfo.setContactId(contactId);
			// The operator builds the contact's details and returns the group fields that
			// insertContactMoveDefer uses to file it.
			List<ContactFieldEntity> fieldEntity = PhoneContactOperator.getInstance(context)
					.createContactInfoToLocalDBchange(contactInfo, groupMaps);
			updateLastContactId(context, Integer.valueOf(contactId));
			insertContactMoveDefer(contactInfo, fieldEntity);
			// Re-adds the numbers to the phone index; HashSet membership keeps this from creating
			// duplicates after insertContactMoveDefer.
			gotoAllContactPhoneNumberMapAData(contactInfo, contactInfo.getPhoneNumber());
		}
	}

	/**
	 * 保存最后一个联系人Id。
	 * @param context
	 * @param contactId
	 */
	public void updateLastContactId(Context context,int contactId) {
		// Stored in the "Common" preferences in private mode; commit writes synchronously and its
		// return value is ignored.
		SharedPreferences sp = context.getSharedPreferences("Common", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("FinalContactId", contactId);
		editor.commit();
	}

	/**
	 * 设置联系人收藏
	 * 
	 * @param contactId
	 * @param isCollect
	 * @return
	 */
	public boolean setContactCollectStatus(String contactId,
			boolean isCollect) {
		// The return value stays false; a failure only surfaces as JHException.
		boolean result = false;
		try {
			DBContacts.getInstance(AppSystem.getInstance().getContext()).setCollect(contactId,
					isCollect);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException(e);
		}
		return result;
	}

	public int getAllContactCount() {
		// Counts contacts in the store, not in the cache.
		return contactLocalDao.getAllContactCount(AppSystem.getInstance().getContext());
	}

	/**
	 * 功能描述：联系人删除之后取消选中状态 
	 * 注意事项：
	 *
	 * @param contactId 联系人Id
	 * @return void. 
	 * 
	 */
	public void clearContactSelectStatus(String contactId) {
		// Clears the selection checkbox on the cached entity, if present.
		Map<String, ContactShowEntity> deferContactMaps = getInstance().getDeferContactMaps();
		if (deferContactMaps != null) {
			ContactShowEntity contactShowEntity = deferContactMaps.get(contactId);
			if (contactShowEntity != null) {
				contactShowEntity.setCollectCheckBox(false);
			}
		}
	}

	/**
	 * 更新联系人服务器数据。
	 * 
	 * @param context
	 */
	private void updateServiceContactsInfo(Context context) {
		// Reads the two queued phone lists from DBContacts. When both are empty nothing is
		// uploaded and result stays false, so nothing is recorded.
		boolean result = false;
		List<String> deletePhones = DBContacts.getInstance(context)
				.getContactAddOrDetelePhoneNumbers("2");
		List<String> addPhones = DBContacts.getInstance(context)
				.getContactAddOrDetelePhoneNumbers("1");
		if (deletePhones.size() > 0 || addPhones.size() > 0) {
			result = uploadContactDeleteOrAddPhones(deletePhones, addPhones);
		}
		// After a reported success, the uploaded additions and deletions are also recorded for the
		// logged-in user.
		if (result) {
			if (addPhones.size() > 0) {
				savePhoneNumberToPhoneServiceBaseData(context,
						ILoginService.getIntance()
								.getLoginUserId(), addPhones);
			}
			if (deletePhones.size() > 0) {
				deletePhoneNumberToPhoneServiceDataBase(context,
						ILoginService.getIntance()
								.getLoginUserId(), deletePhones);
			}
		}
	}

	private void moveContactDataChangeStatus(Context context) {
		// Numbers recorded on the server for this user but no longer found among the phone's
		// numbers are sent as deletions and then dropped from DBContacts. Example: server [a,b],
		// phone [a] sends delete [b]. Exceptions are swallowed.
		List<String> phones = new ArrayList<String>();
		List<String> addServicePhoneByPhoneNumbers = DBContacts.getInstance(
				context).getAddServicePhoneByPhoneNumbers(
				ILoginService.getIntance().getLoginUserId());
		PhoneContactOperator phoneOperator = PhoneContactOperator
				.getInstance(context);
		List<String> contactPhoneNumbers = phoneOperator
				.getContactPhoneNumbers();
		Iterator<String> iterator = addServicePhoneByPhoneNumbers.iterator();
		while (iterator.hasNext()) {
			String phoneNumber = iterator.next();
			if (!contactPhoneNumbers.contains(phoneNumber)) {
				phones.add(phoneNumber);
			}
		}
		if (phones.size() > 0) {
			ContactBook contactBook = ContactBook.getInstance();
			try {
				contactBook.sendNewContactInfoToService(
						new ArrayList<String>(), phones);
				contactBook.deletePhoneNumberToPhoneServiceDataBase(context,
						ILoginService.getIntance().getLoginUserId(), phones);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取增加的联系人来上传到服务器。
	 * 
	 * @param context
	 */
	private void uploadContactsAddPhoneNumbers(Context context) {
		try {
			// Uploadable numbers are sent as additions when there are any, then recorded for the
			// user, then the server copy is reconciled for deletions. A JHException from the send
			// skips the recording and the reconcile.
			List<String> contactPhoneNumberToService = getContactPhoneNumberToService(context);
			if (contactPhoneNumberToService.size() > 0) {
					sendNewContactInfoToService(contactPhoneNumberToService,
							new LinkedList<String>());
			}
			if (contactPhoneNumberToService != null) {
				savePhoneNumberToPhoneServiceBaseData(context,
						ILoginService.getIntance().getLoginUserId(),
						contactPhoneNumberToService);
			}
			if (contactPhoneNumberToService != null) {
				moveContactDataChangeStatus(context);
			}
		} catch (JHException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 服务端数据更新
	 * @param context
	 */
	public void getUpdateContactForServiceData(Context context) {
		// Queued changes are flushed first, then the full upload and reconcile run.
		updateServiceContactsInfo(context);
		uploadContactsAddPhoneNumbers(context);
	}

	/**
	 * 跟新用户信息到服务器。
	 */
	private void uploadUserInfo() {
		SettingConfigDao config = new SettingConfigDao(AppSystem.getInstance().getContext());
		// Runs only when the location setting is on; longitude is passed first to match
		// recodeUserLocationInfo's parameter order.
		if (config.getStartLocation()) {
			try {
				float latitude = LocationService.getInstance().getLatitude();
				float longitude = LocationService.getInstance().getLongitude();
				ContactBook.getInstance().recodeUserLocationInfo(String.valueOf(longitude),String.valueOf(latitude));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void updateAllContactNeedingData() {
		// Runs on the notification pool in this order: login, number sync, location upload, status
		// refresh, then a broadcast with result code 2. Statuses are refreshed after the sync so
		// the server knows the current numbers.
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				userLoginService(ILoginService.getIntance().getLoginUserId());
				getUpdateContactForServiceData(AppSystem.getInstance().getContext());
				uploadUserInfo();
				getAllContactsForServiceStatus();
				Intent intent = new Intent();
				intent.setAction("com.jh.freesms.activity.contactCollect");
				intent.putExtra("collect_contact_result_code", 2);
				AppSystem.getInstance().getContext().sendBroadcast(intent);
			}
		};
		ContactsPoolUtils.getNotifitycationPool().execute(runnable);
	}
	
	public void refreshContactInvisible() {
		// Sets every entity in the combined list to UNREGISTER (collected ones twice, harmlessly);
		// the status lists are not rebuilt.
		if (allCollectedContactsLists != null) {
			for (ContactShowEntity contact : allCollectedContactsLists) {
				contact.setStatus(ContactStatusEnum.UNREGISTER);
			}
		}
	}
	
	/**
	 * 
	 * 退出登录隐身
	 * 
	 * @param userId 用户id	 
	 */
	public void userLogoutService(String userId){
		//隐身
		if (NetStatus.hasNet(AppSystem.getInstance().getContext()) && !TextUtils.isEmpty(userId)) {
			// Called only with network access and a non-empty user id; service failures are
			// printed and swallowed.
			try {
				contactService.logoutReceiver(userId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 用户登录
	 * @param userId
	 */
	public void userLoginService(String userId) {
		// Needs network access and a non-empty user id; service failures are printed and
		// swallowed, so callers continue either way.
		if (NetStatus.hasNet(AppSystem.getInstance().getContext()) && !TextUtils.isEmpty(userId)) {
			try {
				contactService.loginReceiver(userId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

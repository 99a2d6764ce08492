/*
 * Reads the device contacts provider (raw contacts, data rows and groups) into the app's contact
 * models, and writes new or restored contacts back to it. getInstance picks a device-specific
 * subclass by reflection, and that subclass supplies the group-table iteration that the group
 * methods consume. Each reader queries Data rows sorted by raw contact id and first runs one of
 * the set...Cursor methods to store column indices in shared fields. It then dispatches every row
 * on getType(mimetype) to extractors that read those fields, so the index setter must run on the
 * same cursor before any extractor. Writers build ContentValues or a ContentProviderOperation
 * batch and turn display labels into provider type codes through typeMaps2. Results are stored in
 * place in the ContactBook singleton's maps, and the static context is replaced on every
 * getInstance call.
 */
package com.jh.freesms.contact.dao.local;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.jh.app.util.ImageFactory;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.exception.JHException;
import com.jh.freesms.contact.model.AddContactStatus;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.model.ContactEntity;
import com.jh.freesms.contact.model.ContactFieldEntity;
import com.jh.freesms.contact.model.ContactFieldEnum;
import com.jh.freesms.contact.model.ContactInfoChangeEnum;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.GroupEntity;
import com.jh.freesms.contact.model.UseFreesmsEnum;
import com.jh.freesms.contact.utils.ContactHeadImage;
import com.jh.freesms.contact.utils.ContactReadXml;
import com.jh.freesms.contact.utils.SortUtil;
import com.jh.freesms.contactmgn.dao.local.DBContacts;
import com.jh.util.PinYin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Base for device-specific operators: subclasses implement the group-cursor hooks declared
 * abstract below, and everything else is shared. Instances are built only through getInstance,
 * which needs an accessible no-argument constructor in the chosen subclass.
 */
public abstract class PhoneContactOperator {
    /**
     * Key in the "Common" preferences file that stays true until setFirstUseTimeAndLastContactId
     * has run once; it guards the one-time write of FIRSTCREATECONTACTTIME.
     */
    public static final String FIRSTLOADCONTACTLOCALDB = "isFirstLoadContactDB";
    public static final String FIRSTCREATECONTACTTIME = "firstCreateContactTime";
    /**
     * Preferences key holding the raw contact id of the last nickname or group row read by
     * getContactOtherInfo, stored as an int.
     */
    public static final String CONTACTFINALID = "FinalContactId";
    /**
     * Index of the event type column (DATA2) that setBirthday compares with 3; -1 until
     * setContactDataCurColumnIndex has run.
     */
    private int birthdayDataColumnIndex = -1;
    /**
     * Index of the event value column (DATA1) that setBirthday reads; -1 until
     * setContactDataCurColumnIndex assigns it.
     */
    private int biethdayColumnIndex = -1;
    /**
     * Static and shared by every instance, and overwritten by each getInstance call. Methods
     * without a Context parameter query through whichever context was passed last.
     */
    protected static Context context;
    /**
     * Instance most recently created by getInstance. getAllGroupNameMaps and getAllGroupIds call
     * cloneCursor on this object rather than on this.
     */
    private static PhoneContactOperator phoneOperator = null;
    /**
     * Replacement titles for the built-in group names; getContactGroups, getAllGroupNameMaps and
     * getAllGroupIds substitute them in the same way.
     */
    private String colleagueTitle = "同事";
    private String familyTilte = "家人";
    private String friendTilte = "朋友";
    /**
     * All the ...ColumnIndex fields below are overwritten by whichever set...Cursor method ran
     * last, so they hold valid indices only for that cursor. An extractor called on another cursor
     * reads whatever columns happen to sit at those positions.
     */
    private int contactIdColumnIndex;
    private int mineTypeColumnIndex;
    private int companyColumnIndex;
    private int dutyColumnIndex;
    private int nickNameColumnIndex;
    private int groupIdColumnIndex;
    private int emailDataColumnIndex;
    private int imDataColumnIndex;
    private int phoneDataColumnIndex;
    private int nameColumnIndex;
    private int notoConentColumnIndex;
    private int addressConentColumnIndex;
    private int rawIdColumnIndex;
    private int rawDisPlayNameIndex;
    /**
     * Maps a Data MIMETYPE to the small integer codes that the switch statements dispatch on;
     * getType turns unknown types into -1.
     */
    private Map<String, Integer> typeMaps;
    private int emailTypeColumnIndex;
    private int imTypeColumnIndex;
    private int phoneTypeColumnIndex;
    private int emailDisplayNameColumnIndex;
    private int imDisplayNameColumnIndex;
    private int imDisplayDataNameColumnIndex;
    private int phoneLabelDataColumnIndex;
    private int phoneLabelColumnIndex;
    private int addressTypeColumnIndex;
    private int addressCustomName;
    /**
     * -1 means the raw-contact cursor has no sort_key column, and PinYin then builds the spelling.
     * The field is only reset on the SDK > 7 path, so a value set by an earlier call persists.
     */
    private int sortkeyColumnIndx = -1;
    private int photoDataColumnIndex;
    /**
     * Display label to provider TYPE or PROTOCOL constant, used by getValueType when writing. Its
     * keys are mostly the same label strings that the read extractors produce, so a
     * read-then-write keeps the type.
     */
    private HashMap<String, Integer> typeMaps2;
    /**
     * Maximum group-name length in characters; longer names are cut to their first 20 characters.
     */
    private static final int GROUP_MAX = 20;

    /**
     * Both lookup tables are built here, so getType and getValueType work on every instance
     * without further setup.
     */
    protected PhoneContactOperator() {
        setCursorTypeMaps();
        setTypeMaps();
    }

    /**
     * Resolves a class name from the manufacturer, model and SDK string and instantiates it by
     * reflection. If any reflective step throws, the stack trace is printed and phoneOperator
     * keeps its previous value, which is null on the very first call. Every call still replaces
     * the static context, even when instantiation fails.
     */
    public static PhoneContactOperator getInstance(Context context) {
        PhoneContactOperator.context = context;
        String brand = android.os.Build.MANUFACTURER;
        String modle = android.os.Build.MODEL;
        String version = android.os.Build.VERSION.SDK;
        // ContactReadXml returns the fully qualified name of the subclass to load; Class.forName
        // requires that name to resolve in this app's class loader.
        String classParh = ContactReadXml.getReadXmlPrite(brand, modle, version);
        try {
            phoneOperator = (PhoneContactOperator) Class.forName
                    (classParh).newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return phoneOperator;
    }


    /**
     * Builds a complete ContactEntity for every non-deleted raw contact that has a display name,
     * keyed by raw contact id. The method uses two passes: the first creates the empty entities,
     * and the second walks every Data row and attaches fields to the entity for that row's raw id.
     * Photo rows only collect ids, which ContactHeadImage then uses to fill head data into the
     * same map. If the first query throws, the map stays partial or empty, and the second pass
     * then skips every row.
     */
    public Map<String, ContactEntity> getAllContactNeedSaveInfos() {
        // Resolved first because it walks the subclass group cursor, which then calls cloneCursor.
        // The loop below only needs this id-to-name lookup.
        Map<String, String> groupMaps = getAllGroupNameMaps();
        final Map<String, ContactEntity> allContactMaps = new HashMap<String, ContactEntity>();
        Cursor contactRawCurosr = null;
        try {
            // Column 0 is the raw contact _id and column 1 is display_name. Rows flagged DELETED=1
            // are excluded, so contacts pending deletion never get an entity.
            contactRawCurosr = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, RawContacts.DELETED + "!=1", null, RawContacts._ID + " asc");
            while (contactRawCurosr.moveToNext()) {
                String name = contactRawCurosr.getString(1);
                // Raw contacts with an empty or null display name get no entity, and all of their
                // data rows are skipped by the null check in the second pass.
                if (!TextUtils.isEmpty(name)) {
                    ContactEntity contactEntity = new ContactEntity();
                    String contactId = contactRawCurosr.getString(0);
                    contactEntity.setId(contactId);
                    allContactMaps.put(contactId, contactEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (contactRawCurosr != null) {
                contactRawCurosr.close();
            }
        }
        List<String> contactIds = new ArrayList<String>();
        // The projection comes from a HashSet, so its column order is unspecified;
        // setContactDataCurColumnIndex therefore looks each index up by name.
        String[] projection = getProjectionStringArrays();
        String sortOrder = ContactsContract.Data.RAW_CONTACT_ID + " asc";
        Cursor contactDataCursor = context.getContentResolver().query(
                Data.CONTENT_URI, projection, null, null, sortOrder);
        // Must run before the loop, because every extractor called in the switch reads the index
        // fields assigned here.
        setContactDataCurColumnIndex(contactDataCursor);
        while (contactDataCursor.moveToNext()) {
            String contactId = contactDataCursor.getString(contactIdColumnIndex);
            ContactEntity contactEntity = allContactMaps.get(contactId);
            if (contactEntity == null) {
                continue;
            }
            // getType returns -1 for MIME types missing from typeMaps, which land in default. SIP
            // addresses (9) and websites (11) are mapped but have no case, so they are dropped as
            // well.
            switch (getType(contactDataCursor.getString(mineTypeColumnIndex))) {
                case 0:
                    ContactFieldEntity filedEntity = getEmialNumberFieldEntity(contactDataCursor, contactId);
                    contactEntity.addContactFieldEntity(filedEntity);
                    break;
                case 1:
                    filedEntity = getImNumberFieldEntity(contactDataCursor, contactId);
                    contactEntity.addContactFieldEntity(filedEntity);
                    break;
                case 2:
                    filedEntity = getContactAddress(contactDataCursor, contactId);
                    contactEntity.addContactFieldEntity(filedEntity);
                    break;
                case 3:
                    // A raw contact with several photo rows is added several times, because a list
                    // and not a set collects the ids.
                    contactIds.add(contactId);
                    break;
                case 4:
                    filedEntity = getPhoneNumberFieldEntity(contactDataCursor, contactId);
                    contactEntity.addContactFieldEntity(filedEntity);
                    break;
                case 5:
                    getContactName(contactDataCursor, contactEntity);
                    break;
                case 6:
                    getContactCompanyAndDuty(contactDataCursor, contactEntity);
                    break;
                case 7:
                    getContactNickName(contactDataCursor, contactEntity);
                    break;
                case 8:
                    // Group rows are kept only when the group id in DATA1 resolves to a name. The
                    // field name then becomes that display name, so the saved entity carries both
                    // the id and the readable title.
                    filedEntity = getContactGroupInfo(contactDataCursor, contactId);
                    String groupName = groupMaps.get(filedEntity.getFieldValue());
                    if (!TextUtils.isEmpty(groupName)) {
                        filedEntity.setFieldName(groupName);
                        contactEntity.addContactFieldEntity(filedEntity);
                    }
                    break;
                case 10:
                    filedEntity = getNoteFieldEntity(contactDataCursor, contactId);
                    contactEntity.addContactFieldEntity(filedEntity);
                    break;
                case 12:
                    setBirthday(contactDataCursor, contactEntity);
                    break;
                default:
                    break;
            }
        }
        contactDataCursor.close();
        // Receives the ids of contacts that have photo rows, plus the whole map, so head data is
        // attached to the same ContactEntity objects that are returned.
        ContactHeadImage.getInstance().getContactNeedSaveHeadData(contactIds, allContactMaps);
        return allContactMaps;
    }


    /**
     * Builds the display list in sort order and registers each contact in ContactBook's shared
     * maps. On SDK 7 and lower it sorts by localized display name and computes the spelling with
     * PinYin; later versions sort by and reuse the provider's sort_key. A contact already present
     * in groupTempUnKownContacts is re-registered in deferContactMaps but not returned again, so a
     * repeated call returns only contacts it has not seen before. Phone numbers and company data
     * are filled afterwards in one batch query.
     */
    public List<ContactShowEntity> getContactAllInfoByLocation() {
        System.gc();
        Log.i("contact", "begin");
        List<ContactShowEntity> allContacts = new ArrayList<ContactShowEntity>();
        ContactBook contactBook = ContactBook.getInstance();
        Map<String, ContactShowEntity> deferContactMaps = contactBook.getDeferContactMaps();
        Set<String> contactSearchConntents = contactBook.getContactSearchContent();
        Map<String, ContactShowEntity> groupTempUnKownContacts = contactBook.getGroupTempUnKownContacts();
        Cursor c = null;
        try {
            String sortOrader;
            String[] projection;
            // SDK_INT 7 and lower gets a query without the sort_key column, which leaves
            // sortkeyColumnIndx at whatever an earlier call stored.
            if (Build.VERSION.SDK_INT <= 7) {
                sortOrader = "display_name COLLATE LOCALIZED ASC";
                c = context.getContentResolver().query(RawContacts.CONTENT_URI,
                        new String[]{RawContacts._ID, "display_name"},
                        RawContacts.DELETED + "!=1", null, sortOrader);
            } else {
                sortOrader = "sort_key asc";
                projection = new String[]{RawContacts._ID, "display_name", "sort_key"};
                c = context.getContentResolver().query(RawContacts.CONTENT_URI,
                        projection, RawContacts.DELETED + "!=1", null, sortOrader);
                sortkeyColumnIndx = c.getColumnIndex("sort_key");
            }
            rawIdColumnIndex = c.getColumnIndex(RawContacts._ID);
            rawDisPlayNameIndex = c.getColumnIndex("display_name");
            while (c.moveToNext()) {
                String contactId = c.getString(rawIdColumnIndex);
                String name = c.getString(rawDisPlayNameIndex);
                ContactShowEntity contsctEntity = deferContactMaps.get(contactId);
                // Each contact with a name gets a fresh ContactShowEntity that replaces any
                // earlier entry for the same id in deferContactMaps.
                if (!TextUtils.isEmpty(name)) {
                    contsctEntity = new ContactShowEntity();
                    deferContactMaps.put(contactId, contsctEntity);
                    contsctEntity.setCollect(false);
                    contsctEntity.setContactId(contactId);
                    contsctEntity.setName(name);
                    if (sortkeyColumnIndx != -1) {
                        String engName = c.getString(sortkeyColumnIndx);
                        contsctEntity.setPinYinName(engName);
                    } else {
                        contsctEntity.setPinYinName(PinYin.getFullSpell(name));
                    }
                    // groupTempUnKownContacts doubles as a seen-set here. getContactOtherInfo and
                    // getNotKownGroupContacts later remove grouped contacts from it, so what
                    // remains are the ungrouped ones.
                    if (!groupTempUnKownContacts.containsKey(contactId)) {
                        allContacts.add(contsctEntity);
                        groupTempUnKownContacts.put(contactId, contsctEntity);
                        String lowerCaseName = name;
                        // The display name is stored unchanged in the search set despite the
                        // variable name, and identical names collapse because the target is a Set.
                        contactSearchConntents.add("" + lowerCaseName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Log.i("contact", "end");
        // Runs after the cursor is closed, against the entities just registered in
        // deferContactMaps.
        getContactInfoOfFirstMoveCursor(deferContactMaps);
        Log.i("contact", "title end");
        return allContacts;
    }


    /**
     * Returns the cached entity for the first Data phone row whose NUMBER equals phoneNumber
     * exactly. It returns null when no row matches, when the query throws, or when that raw id is
     * missing from deferContactMaps. Matching is plain string equality, so "138 0000 0000" and
     * "13800000000" do not match each other.
     */
    public ContactShowEntity getContactInfoByContactPhoneNumber(Context context, String phoneNumber) {
        Map<String, ContactShowEntity> deferContactMaps = ContactBook.getInstance().getDeferContactMaps();
        Cursor contactCatcheCursor = null;
        ContactShowEntity contactEntity = null;
        try {
            contactCatcheCursor = context.getContentResolver().query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID}, Data.MIMETYPE + "=? and " + Phone.NUMBER + "=?", new String[]{Phone.CONTENT_ITEM_TYPE, phoneNumber}, null);
            if (contactCatcheCursor.moveToFirst()) {
                String contactId = contactCatcheCursor.getString(0);
                contactEntity = deferContactMaps.get(contactId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (contactCatcheCursor != null) {
                contactCatcheCursor.close();
            }
        }
        return contactEntity;
    }


    /**
     * Looks up many numbers in batches of 200 and returns a map from normalized number to cached
     * entity. Only the first row seen for each normalized number is kept, and its value is null
     * when the raw id is missing from deferContactMaps. A batch whose query throws is skipped, and
     * the remaining batches still run.
     */
    public HashMap<String, ContactShowEntity> getContactInfoByContactPhoneNumbers(Context context, List<String> phoneNum) {
        Map<String, ContactShowEntity> deferContactMaps = ContactBook.getInstance().getDeferContactMaps();
        HashMap<String, ContactShowEntity> contactEntities = new HashMap<String, ContactShowEntity>();
        Cursor contactCatcheCursor = null;
        if (phoneNum != null && phoneNum.size() > 0) {
            // Batch count, with the final batch taking the remainder. For 450 numbers: 450/200+1 =
            // 3 batches of 200, 200 and 450-2*200 = 50.
            int lentht = phoneNum.size() / 200 + 1;
            int i, j;
            for (i = 0; i < lentht; i++) {
                int size = 200;
                if (i == lentht - 1) {
                    size = phoneNum.size() - (lentht - 1) * 200;
                }
                StringBuffer buffer = new StringBuffer();
                // first argument is the mimetype, the rest are the numbers of this batch
                String[] selectionArgs = new String[size + 1];
                selectionArgs[0] = Phone.CONTENT_ITEM_TYPE;
                // The resulting selection reads like: mimetype=? and (data1=? or data1=? ...),
                // with one placeholder per number in this batch.
                buffer.append(Data.MIMETYPE + "=? and ");
                buffer.append("(");
                for (j = 0; j < size; j++) {
                    buffer.append(Phone.NUMBER + "=?");
                    // i*200+j maps the batch-local index back into the full list; in batch 2, j=5
                    // reads element 405.
                    selectionArgs[j + 1] = String.valueOf(phoneNum.get(i * 200 + j));
                    if (j != size - 1) {
                        buffer.append(" or ");
                    }
                }
                buffer.append(")");
                try {
                    contactCatcheCursor = context.getContentResolver().query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID, Phone.NUMBER}, buffer.toString(), selectionArgs, null);
                    if (contactCatcheCursor != null) {
                        // moveToFirst consumes row 0 here, and the while loop below then continues
                        // from row 1, so every row is visited exactly once.
                        if (contactCatcheCursor.moveToFirst()) {
                            String contactId = contactCatcheCursor.getString(0);
                            String telNumber = contactCatcheCursor.getString(1);
                            // Keys are normalized through CommonUtils, while the query itself
                            // matched the raw strings passed in, so the returned keys can differ
                            // from the input numbers.
                            telNumber = CommonUtils.getContactPhoneNumber(telNumber);
                            if (!contactEntities.containsKey(telNumber)) {
                                ContactShowEntity contactEntity = deferContactMaps.get(contactId);
                                contactEntities.put(telNumber, contactEntity);
                            }
                            while (contactCatcheCursor.moveToNext()) {
                                contactId = contactCatcheCursor.getString(0);
                                telNumber = contactCatcheCursor.getString(1);
                                telNumber = CommonUtils.getContactPhoneNumber(telNumber);
                                if (!contactEntities.containsKey(telNumber)) {
                                    ContactShowEntity contactEntity = deferContactMaps.get(contactId);
                                    contactEntities.put(telNumber, contactEntity);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (contactCatcheCursor != null) {
                        contactCatcheCursor.close();
                        contactCatcheCursor = null;
                    }
                }
            }
        }
        return contactEntities;
    }

    /**
     * True as soon as any Data phone row stores exactly this number. It returns false on no match
     * and also when the query throws, because the exception is caught and printed.
     */
    public boolean isMyContactByCallLog(Context context, String phoneNumber) {
        Cursor contactCatcheCursor = null;
        try {
            contactCatcheCursor = context.getContentResolver().query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID}, Data.MIMETYPE + "=? and " + Phone.NUMBER + "=?", new String[]{Phone.CONTENT_ITEM_TYPE, phoneNumber}, null);
            if (contactCatcheCursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (contactCatcheCursor != null) {
                contactCatcheCursor.close();
            }
        }
        return false;
    }

    /**
     * Fills phone number, company and duty on entities already present in deferContactMaps, from
     * one query over phone and organization rows. Rows are processed in raw-id order, and each
     * phone row overwrites the previous one, so the entity ends with the last phone row's number.
     */
    public void getContactInfoOfFirstMoveCursor(Map<String, ContactShowEntity> deferContactMaps) {
        String[] projections = getCursorFirstResult();
        Cursor contactDefaultDataCusor = null;
        try {
            String sortOrader = ContactsContract.Data.RAW_CONTACT_ID + " asc";
            contactDefaultDataCusor = context.getContentResolver().query(
                    Data.CONTENT_URI, projections,
                    Data.MIMETYPE + "=?" + " OR " + Data.MIMETYPE + "=?",
                    new String[]{Phone.CONTENT_ITEM_TYPE, Organization.CONTENT_ITEM_TYPE},
                    sortOrader);
            // Maps both phone and company to DATA1 and duty to DATA4. This works because a row is
            // either a phone row or an organization row, never both.
            setContactInfoOfFirstCursor(contactDefaultDataCusor);
            if (contactDefaultDataCusor != null) {
                while (contactDefaultDataCusor.moveToNext()) {
                    String contactId = contactDefaultDataCusor.getString(contactIdColumnIndex);
                    ContactShowEntity contsctEntity = deferContactMaps.get(contactId);
                    if (null == contsctEntity) {
                        continue;
                    }
                    // The selection allows only phone and organization rows, so codes 4 and 6 are
                    // the only cases that can occur.
                    switch (getType(contactDefaultDataCusor.getString(mineTypeColumnIndex))) {
                        case 4:
                            String phoneNumber = contactDefaultDataCusor.getString(phoneDataColumnIndex);
                            if (!TextUtils.isEmpty(phoneNumber))
                                contsctEntity.setPhoneNumber(phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""));
                            break;
                        case 6:
                            String company = contactDefaultDataCusor.getString(companyColumnIndex);
                            String duty = contactDefaultDataCusor.getString(dutyColumnIndex);
                            contsctEntity.setCompany(company);
                            contsctEntity.setDuty(duty);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (contactDefaultDataCusor != null) {
                contactDefaultDataCusor.close();
            }
        }

    }


    /**
     * Reads all data rows of one raw contact, copying phone, company, duty and nickname onto the
     * entity and registering it in groupMaps under each group it belongs to. The return value
     * lists one GROUP_FIELD per membership row, or null when the contact has none. Later rows of
     * the same kind overwrite earlier ones.
     */
    public List<ContactFieldEntity> createContactInfoToLocalDBchange(
            ContactShowEntity entity, Map<String, List<ContactShowEntity>> groupMaps) {
        List<ContactFieldEntity> groupIds = null;
        // The HashSet inside getCursorResults collapses the repeated DATA1 entries, leaving
        // RAW_CONTACT_ID, MIMETYPE, DATA1 and DATA4.
        String[] projections = getCursorResults();
        String sortOrader = null;
        Cursor contactAddCursor = context.getContentResolver().query(
                Data.CONTENT_URI, projections,
                Data.RAW_CONTACT_ID + "=?",
                new String[]{entity.getContactId()},
                sortOrader);
        setFindContactInfoOfDerefCursor(contactAddCursor);
        while (contactAddCursor.moveToNext()) {
            // There is no default case, so rows of any other MIME type fall through the switch and
            // are ignored.
            switch (getType(contactAddCursor.getString(mineTypeColumnIndex))) {
                case 4:
                    String phoneNumber = contactAddCursor.getString(phoneDataColumnIndex);
                    entity.setPhoneNumber(phoneNumber);
                    break;
                case 6:
                    String company = contactAddCursor.getString(companyColumnIndex);
                    String duty = contactAddCursor.getString(dutyColumnIndex);
                    entity.setCompany(company);
                    entity.setDuty(duty);
                    break;
                case 7:
                    String nickName = contactAddCursor.getString(nickNameColumnIndex);
                    entity.setNickName(nickName);
                    break;
                case 8:
                    String groupId = contactAddCursor
                            .getString(groupIdColumnIndex);
                    if (groupIds == null) {
                        groupIds = new ArrayList<ContactFieldEntity>();
                    }
                    // The group row id is stored as the value with an empty name. Callers that
                    // need a title must resolve it themselves, for example through
                    // getAllGroupNameMaps.
                    ContactFieldEntity entityField = new ContactFieldEntity(ContactFieldEnum.GROUP_FIELD, groupId, "");
                    groupIds.add(entityField);
                    setGroupMap(groupMaps, groupId, entity);
                    break;
            }
        }

        contactAddCursor.close();
        return groupIds;
    }

    /**
     * Stores the last raw contact id and, on the first run only, stamps the creation time and
     * clears the first-load flag. Integer.valueOf throws NumberFormatException for a non-numeric
     * id, and nothing is committed in that case.
     */
    public void setFirstUseTimeAndLastContactId(String lastContactId) {
        SharedPreferences sp = context.getSharedPreferences("Common", Context.MODE_PRIVATE);

        boolean isFirstLoadContact = sp.getBoolean(FIRSTLOADCONTACTLOCALDB, true);
        Editor edit = sp.edit();
        edit.putInt(CONTACTFINALID, Integer.valueOf(lastContactId));
        if (isFirstLoadContact) {
            edit.putLong(FIRSTCREATECONTACTTIME, System.currentTimeMillis());
            edit.putBoolean(FIRSTLOADCONTACTLOCALDB, false);
        }
        // commit writes synchronously and returns only after the preferences file has been
        // updated.
        edit.commit();
    }

    /**
     * Returns the normalized number of every phone Data row, duplicates included, in raw-id order.
     * As a side effect it indexes each number to the entities that own it in ContactBook's phone
     * map. It locks on the shared static context, so concurrent calls through any instance run one
     * at a time.
     */
    public List<String> getContactPhoneNumbers() {
        List<String> phones = new ArrayList<String>();
        synchronized (context) {
            ContactBook contactBook = ContactBook.getInstance();
            Map<String, HashSet<ContactShowEntity>> phoneNumbers = contactBook.getAllContactPhoneNumbers();
            Map<String, ContactShowEntity> contactInfos = contactBook.getDeferContactMaps();
            Cursor contactCursors = null;
            try {
                contactCursors = context.getContentResolver().query(
                        Data.CONTENT_URI, new String[]{Data.DATA1, Data.RAW_CONTACT_ID},
                        Data.MIMETYPE + "=?",
                        new String[]{Phone.CONTENT_ITEM_TYPE}, Data.RAW_CONTACT_ID + " asc");
                while (contactCursors.moveToNext()) {
                    String phoneNumber = contactCursors.getString(0);
                    String contactId = contactCursors.getString(1);
                    phoneNumber = CommonUtils.getContactPhoneNumber(phoneNumber);
                    phones.add(phoneNumber);
                    // Uses the normalized number as the key, so differently formatted copies of
                    // one number end up in the same set.
                    setContactPhoneNumberMapsData(phoneNumbers, contactInfos, phoneNumber, contactId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (contactCursors != null) {
                    contactCursors.close();
                }
            }
        }
        return phones;
    }

    /**
     * Ensures a set exists for PhoneNumber and adds the owning entity when contactId is cached. A
     * number whose owner is unknown still gets a key with an empty set, and adding the same entity
     * twice has no effect.
     */
    public void setContactPhoneNumberMapsData(Map<String, HashSet<ContactShowEntity>> phoneNumbers, Map<String, ContactShowEntity> contactInfos, String PhoneNumber, String contactId) {

        HashSet<ContactShowEntity> contactAttrPhones = phoneNumbers.get(PhoneNumber);
        if (contactAttrPhones == null) {
            contactAttrPhones = new HashSet<ContactShowEntity>();
            phoneNumbers.put(PhoneNumber, contactAttrPhones);
        }

        ContactShowEntity contactShowEntity = contactInfos.get(contactId);
        if (contactShowEntity != null) {
            contactAttrPhones.add(contactShowEntity);
        }
    }

    /**
     * Reads nickname and group-membership rows to set nicknames and build groupMaps. A raw contact
     * with at least one membership row is removed from groupTempUnKownContacts. The finally block
     * publishes the remaining ungrouped count even when the query fails, and the exception then
     * propagates because there is no catch.
     */
    public void getContactOtherInfo(Map<String, ContactShowEntity> groupTempUnKownContacts, Map<String, List<ContactShowEntity>> groupMaps, Map<String, ContactShowEntity> deferContactMaps, Set<String> contactSearchConntents) {
        Log.e("getContactOtherInfo", "begin");
        String[] projections = getNickNameOrGroupStringArrays();
        String sortOrader = null;
        Cursor contactDefaultDataCusor = null;
        try {
            sortOrader = ContactsContract.Data.RAW_CONTACT_ID + " asc";
            // The MIME types are concatenated into the selection as quoted literals rather than
            // passed as arguments; both come from the provider's own constants.
            contactDefaultDataCusor = context.getContentResolver().query(
                    Data.CONTENT_URI, projections,
                    Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "' or " + Data.MIMETYPE + "='" + Nickname.CONTENT_ITEM_TYPE + "'",
                    null,
                    sortOrader);
            if (contactDefaultDataCusor != null) {
                setContactNickOrGroupDataCursor(contactDefaultDataCusor);
                // Because rows are sorted by raw id ascending, the last row carries the highest
                // raw id among nickname and group rows. An empty cursor returns false, and the
                // preferences are then left untouched.
                if (contactDefaultDataCusor.moveToLast()) {
                    String lastContactID = contactDefaultDataCusor.getString(contactIdColumnIndex);
                    setFirstUseTimeAndLastContactId(lastContactID);
                    contactDefaultDataCusor.moveToFirst();
                    // moveToFirst followed by moveToPrevious parks the cursor before row 0, so the
                    // loop's first moveToNext yields the first row again.
                    contactDefaultDataCusor.moveToPrevious();
                }
                while (contactDefaultDataCusor.moveToNext()) {
                    String contactId = contactDefaultDataCusor.getString(contactIdColumnIndex);
                    ContactShowEntity contsctEntity = deferContactMaps.get(contactId);
                    if (null == contsctEntity) {
                        continue;
                    }
                    switch (getType(contactDefaultDataCusor.getString(mineTypeColumnIndex))) {
                        case 7:
                            String nickName = contactDefaultDataCusor.getString(nickNameColumnIndex);
                            contsctEntity.setNickName(nickName);
                            break;
                        case 8:
                            String groupId = contactDefaultDataCusor.getString(groupIdColumnIndex);
                            // Removing by id is idempotent, so a contact in several groups is
                            // removed once and later removals do nothing.
                            groupTempUnKownContacts.remove(contsctEntity.getContactId());
                            setGroupMap(groupMaps, groupId, contsctEntity);
                            break;
                        default:
                            break;
                    }
                }
            }

        } finally {
            if (contactDefaultDataCusor != null) {
                contactDefaultDataCusor.close();
            }
            // Whatever is still in groupTempUnKownContacts at this point has no membership row,
            // which makes its size the ungrouped count.
            ContactBook.getInstance().setNotHaveGroupContactsCount(groupTempUnKownContacts.size());
            Log.e("getContactPhoneNumbers", "begin");

            Log.e("getContactPhoneNumbers", "end");
        }
        Log.e("getContactOtherInfo", "end");
    }

    /**
     * Checks only the shape: four digits, a dash, two digits whose first is 0 or 1, a dash, two
     * digits whose first is 0 to 3. "1990-05-17" matches; "--05-17" without a year does not.
     */
    private Pattern p = Pattern.compile("[0-9]{4}-[0-1][0-9]-[0-3][0-9]");

    /**
     * Copies a birthday only when the row's DATA2 column equals 3 and its DATA1 value matches the
     * pattern above. Event rows with other types or free-form dates are ignored. The indices must
     * come from setContactDataCurColumnIndex, or the -1 defaults are read.
     */
    protected void setBirthday(Cursor contactDataCursor, ContactEntity contactEntity) {
        String birthDay = contactDataCursor.getString(biethdayColumnIndex);
        if (3 == contactDataCursor.getInt(birthdayDataColumnIndex)
                && birthDay != null && p.matcher(birthDay).matches()) {
            contactEntity.setBirthday(birthDay);
        }
    }

    /**
     * Creates the group's list on first use, tags the entity with the group id, and lets
     * ContactBook decide whether the entity is added to the list or replaces an existing entry.
     */
    public void setGroupMap(Map<String, List<ContactShowEntity>> groupMaps, String groupId, ContactShowEntity contactEntity) {
        List<ContactShowEntity> contactInfos = groupMaps.get(groupId);
        if (contactInfos == null) {
            contactInfos = new ArrayList<ContactShowEntity>();
            groupMaps.put(groupId, contactInfos);
        }
        contactEntity.setGroupItems(groupId);
        ContactBook.getInstance().addOrUpdateListsItem(contactInfos, contactEntity);
    }

    /**
     * Builds a ContactEntity for a single raw contact with the same dispatch as
     * getAllContactNeedSaveInfos, but with no photo case and with null checks. Group fields keep
     * the raw group id and an empty name. The id is set after the loop, so an empty result still
     * carries contactId.
     */
    public ContactEntity getContactMessagesById(String contactId) {
        String[] projections = getProjectionStringArrays();
        String sortOrader = null;
        ContactEntity entity = new ContactEntity();
        Cursor contactCursor = null;
        try {
            contactCursor = context.getContentResolver().query(
                    Data.CONTENT_URI, projections, Data.RAW_CONTACT_ID
                            + "=?", new String[]{contactId}, sortOrader);
            setContactDataCurColumnIndex(contactCursor);
            while (contactCursor.moveToNext()) {
                switch (getType(contactCursor.getString(mineTypeColumnIndex))) {
                    case 0:
                        ContactFieldEntity filedEntity = getEmialNumberFieldEntity(contactCursor, contactId);
                        if (filedEntity != null) {
                            entity.addContactFieldEntity(filedEntity);
                        }
                        break;
                    case 1:
                        filedEntity = getImNumberFieldEntity(contactCursor, contactId);
                        if (filedEntity != null) {
                            entity.addContactFieldEntity(filedEntity);
                        }
                        break;
                    case 2:
                        filedEntity = getContactAddress(contactCursor, contactId);
                        if (filedEntity != null) {
                            entity.addContactFieldEntity(filedEntity);
                        }
                        break;
                    case 4:
                        filedEntity = getPhoneNumberFieldEntity(contactCursor, contactId);
                        if (filedEntity != null) {
                            entity.addContactFieldEntity(filedEntity);
                        }
                        break;
                    case 5:
                        getContactName(contactCursor, entity);
                        break;
                    case 6:
                        getContactCompanyAndDuty(contactCursor, entity);
                        break;
                    case 7:
                        getContactNickName(contactCursor, entity);
                        break;
                    case 8:
                        filedEntity = getContactGroupInfo(contactCursor, contactId);
                        if (filedEntity != null) {
                            entity.addContactFieldEntity(filedEntity);
                        }
                        break;
                    case 10:
                        filedEntity = getNoteFieldEntity(contactCursor, contactId);
                        if (filedEntity != null) {
                            entity.addContactFieldEntity(filedEntity);
                        }
                        break;
                    case 12:
                        setBirthday(contactCursor, entity);
                        break;
                    default:
                        break;
                }
            }
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
        }
        entity.setId(contactId);
        return entity;
    }

    /**
     * Returns null for postal types other than custom, home, work and other; the callers that
     * check for null then skip the row. The value column is looked up by name on each call instead
     * of through addressConentColumnIndex.
     */
    public ContactFieldEntity getContactAddress(Cursor contactDataCursor, String contactId) {
        ContactFieldEntity filedEntity = null;
        String address = contactDataCursor.getString(contactDataCursor.getColumnIndex(Data.DATA1));
        switch (contactDataCursor.getInt(
                addressTypeColumnIndex)) {
            case StructuredPostal.TYPE_CUSTOM:
                // For custom addresses the label comes from DATA3, via addressCustomName.
                filedEntity = new ContactFieldEntity(contactId, ContactFieldEnum.ADDRESS_FIELD, address, contactDataCursor.getString(addressCustomName));
                break;
            case StructuredPostal.TYPE_HOME:
                filedEntity = new ContactFieldEntity(contactId, ContactFieldEnum.ADDRESS_FIELD, address, "家庭地址");
                break;
            case StructuredPostal.TYPE_WORK:
                filedEntity = new ContactFieldEntity(contactId, ContactFieldEnum.ADDRESS_FIELD, address, "工作地址");
                break;
            case StructuredPostal.TYPE_OTHER:
                filedEntity = new ContactFieldEntity(contactId, ContactFieldEnum.ADDRESS_FIELD, address, "其他地址");
                break;
        }
        return filedEntity;
    }

    /**
     * Never returns null. The value is the note text, or null when DATA1 is empty, and the label
     * is the fixed note title.
     */
    public ContactFieldEntity getNoteFieldEntity(
            Cursor contactDataCursor, String contactId) {
        String noteContent = contactDataCursor
                .getString(notoConentColumnIndex);
        ContactFieldEntity filedEntity = new ContactFieldEntity(contactId, ContactFieldEnum.NOTE_FIELD, noteContent, "备注");
        return filedEntity;
    }

    /**
     * Overwrites the nickname even with null, unlike getContactName and getContactCompanyAndDuty,
     * which skip empty values.
     */
    public void getContactNickName(Cursor contactDataCursor, ContactEntity contactInfo) {
        String nickName = contactDataCursor.getString(nickNameColumnIndex);
        contactInfo.setNickName(nickName);
    }

    /**
     * The value is the group row id from DATA1, and the name is left empty for the caller to fill.
     */
    public ContactFieldEntity getContactGroupInfo(
            Cursor contactDataCursor, String contactId) {
        String groupId = contactDataCursor.getString(groupIdColumnIndex);
        ContactFieldEntity filedEntity = new ContactFieldEntity(contactId, ContactFieldEnum.GROUP_FIELD, groupId, "");
        return filedEntity;
    }

    /**
     * Empty company or duty values are skipped, so a later organization row can only add
     * information and never clear it.
     */
    public void getContactCompanyAndDuty(Cursor contactDataCursor, ContactEntity contactInfo) {
        String company = contactDataCursor.getString(companyColumnIndex);
        String duty = contactDataCursor.getString(dutyColumnIndex);
        if (!TextUtils.isEmpty(company))
            contactInfo.setCompany(company);
        if (!TextUtils.isEmpty(duty))
            contactInfo.setDuty(duty);
    }

    /**
     * Reads the structured-name display name from DATA1 and ignores empty values, so the last
     * non-empty name row wins.
     */
    public void getContactName(Cursor contactDataCursor, ContactEntity contactInfo) {
        String displayName = contactDataCursor.getString(nameColumnIndex);
        if (!TextUtils.isEmpty(displayName))
            contactInfo.setName(displayName);
    }

    /**
     * Dispatches on the protocol in DATA5 and always returns an entity. The custom protocol and
     * any unlisted protocol both take their label from DATA6, falling back to DATA4 when DATA6 is
     * null. The AIM, MSN, YAHOO, SKYPE and QQ labels match typeMaps2 keys, so they keep their
     * protocol when written back; other labels are written as a custom protocol with that text.
     */
    public ContactFieldEntity getImNumberFieldEntity(
            Cursor contactQueryCursor, String contactId) {
        ContactFieldEntity filedEntity = null;

        switch (contactQueryCursor
                .getInt(imTypeColumnIndex)) {
            case Im.PROTOCOL_CUSTOM:
                String dataName = contactQueryCursor
                        .getString(imDisplayNameColumnIndex);
                if (dataName == null) {
                    dataName = contactQueryCursor.getString(imDisplayDataNameColumnIndex);
                }
                filedEntity = new ContactFieldEntity(contactId, ContactFieldEnum.IM_FIELD, contactQueryCursor.getString(imDataColumnIndex), dataName);
                break;
            case Im.PROTOCOL_AIM:
                filedEntity = new ContactFieldEntity(contactId, ContactFieldEnum.IM_FIELD, contactQueryCursor.getString(imDataColumnIndex), "AIM");
                break;
            case Im.PROTOCOL_MSN:
                filedEntity = new ContactFieldEntity(contactId, ContactFieldEnum.IM_FIELD, contactQueryCursor.getString(imDataColumnIndex), "MSN");
                break;
            case Im.PROTOCOL_YAHOO:
                filedEntity = new ContactFieldEntity(contactId, ContactFieldEnum.IM_FIELD, contactQueryCursor.getString(imDataColumnIndex), "YAHOO");
                break;
            case Im.PROTOCOL_SKYPE:
                filedEntity = new ContactFieldEntity(contactId, ContactFieldEnum.IM_FIELD, contactQueryCursor.getString(imDataColumnIndex), "SKYPE");
                break;
            case Im.PROTOCOL_QQ:
                filedEntity = new ContactFieldEntity(contactId, ContactFieldEnum.IM_FIELD, contactQueryCursor.getString(imDataColumnIndex), "QQ");
                break;
            case Im.PROTOCOL_GOOGLE_TALK:
                filedEntity = new ContactFieldEntity(contactId, ContactFieldEnum.IM_FIELD, contactQueryCursor.getString(imDataColumnIndex), "GTALK");
                break;
            case Im.PROTOCOL_ICQ:
                filedEntity = new ContactFieldEntity(contactId, ContactFieldEnum.IM_FIELD, contactQueryCursor.getString(imDataColumnIndex), "ICQ");
                break;
            case Im.PROTOCOL_JABBER:
                filedEntity = new ContactFieldEntity(contactId, ContactFieldEnum.IM_FIELD, contactQueryCursor.getString(imDataColumnIndex), "JABBER");
                break;
            case Im.PROTOCOL_NETMEETING:
                filedEntity = new ContactFieldEntity(contactId, ContactFieldEnum.IM_FIELD, contactQueryCursor.getString(imDataColumnIndex), "NETMEETING");
                break;
            default:
                dataName = contactQueryCursor
                        .getString(imDisplayNameColumnIndex);
                if (dataName == null) {
                    dataName = contactQueryCursor.getString(imDisplayDataNameColumnIndex);
                }
                filedEntity = new ContactFieldEntity(contactId, ContactFieldEnum.IM_FIELD, contactQueryCursor.getString(imDataColumnIndex), dataName);
                break;
        }
        return filedEntity;
    }

    /**
     * Dispatches on DATA2 and always returns an entity with the address from DATA1. Home, work,
     * other and mobile get fixed labels, which setTypeMaps maps back to the same types. Any other
     * type, custom included, uses DATA3 as the label.
     */
    public ContactFieldEntity getEmialNumberFieldEntity(
            Cursor contactQueryCursor, String contactID) {
        ContactFieldEntity contactEntity = null;
        switch (contactQueryCursor
                .getInt(emailTypeColumnIndex)) {
            case Email.TYPE_HOME:
                contactEntity = new ContactFieldEntity(contactID, ContactFieldEnum.MAIL_FIELD, contactQueryCursor.getString(emailDataColumnIndex), "家庭邮箱");
                break;
            case Email.TYPE_WORK:
                contactEntity = new ContactFieldEntity(contactID, ContactFieldEnum.MAIL_FIELD, contactQueryCursor.getString(emailDataColumnIndex), "工作邮箱");
                break;
            case Email.TYPE_OTHER:
                contactEntity = new ContactFieldEntity(contactID, ContactFieldEnum.MAIL_FIELD, contactQueryCursor.getString(emailDataColumnIndex), "其他邮箱");
                break;
            case Email.TYPE_MOBILE:
                contactEntity = new ContactFieldEntity(contactID, ContactFieldEnum.MAIL_FIELD, contactQueryCursor.getString(emailDataColumnIndex), "手机邮箱");
                break;
            default:
                contactEntity = new ContactFieldEntity(contactID, ContactFieldEnum.MAIL_FIELD, contactQueryCursor.getString(emailDataColumnIndex), contactQueryCursor.getString(emailDisplayNameColumnIndex));
                break;
        }
        return contactEntity;
    }


    /**
     * Dispatches on DATA2 and always returns an entity, with the number stripped to digits, '+',
     * '(' and ')'. Each fixed label is also a key in typeMaps2, so a number read here and then
     * passed to addContact keeps its type. Custom and unlisted types use the DATA3 label, falling
     * back to DATA4.
     */
    public ContactFieldEntity getPhoneNumberFieldEntity(
            Cursor contactQueryCursor, String contactId) {
        String phoneNumber = contactQueryCursor.getString(phoneDataColumnIndex);
        ContactFieldEntity contactFieldEntity = null;
        switch (contactQueryCursor.getInt(phoneTypeColumnIndex)) {
            case Phone.TYPE_HOME:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "家庭电话");
                break;

            case Phone.TYPE_MOBILE:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "手机");
                break;
            case Phone.TYPE_WORK:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "工作电话");
                break;
            case Phone.TYPE_FAX_WORK:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "工作传真");
                break;
            case Phone.TYPE_FAX_HOME:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "家庭传真");
                break;
            case Phone.TYPE_PAGER:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "寻呼机");
                break;
            case Phone.TYPE_CUSTOM:
                // A custom-type phone whose DATA3 and DATA4 are both null ends up with a null
                // field name, which getValueType turns into -1.
                String phoneNumberTable = contactQueryCursor.getString(phoneLabelColumnIndex);
                if (phoneNumberTable == null) {
                    phoneNumberTable = contactQueryCursor
                            .getString(phoneLabelDataColumnIndex);
                }
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), phoneNumberTable);
                break;
            case Phone.TYPE_CAR:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "车载电话");
                break;
            case Phone.TYPE_COMPANY_MAIN:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "公司电话");
                break;
            case Phone.TYPE_ISDN:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "数字电话");
                break;
            case Phone.TYPE_MAIN:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "主要电话");
                break;
            case Phone.TYPE_OTHER_FAX:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "其他传真");
                break;
            case Phone.TYPE_RADIO:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "无线电话");
                break;
            case Phone.TYPE_TELEX:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "电报");
                break;
            case Phone.TYPE_TTY_TDD:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "TTY/TDD");
                break;
            case Phone.TYPE_WORK_MOBILE:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "工作手机");
                break;
            case Phone.TYPE_WORK_PAGER:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "工作寻呼");
                break;
            case Phone.TYPE_CALLBACK:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "回拨号码");
                break;
            case Phone.TYPE_ASSISTANT:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "次要电话");
                break;
            case Phone.TYPE_MMS:
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), "彩信电话");
                break;
            default:
                phoneNumberTable = contactQueryCursor.getString(phoneLabelColumnIndex);
                if (phoneNumberTable == null) {
                    phoneNumberTable = contactQueryCursor
                            .getString(phoneLabelDataColumnIndex);
                }
                contactFieldEntity = new ContactFieldEntity(contactId, ContactFieldEnum.PHONE_FIELD, phoneNumber.replaceAll("[^0-9\\+\\(\\)]", ""), phoneNumberTable);
                break;
        }
        return contactFieldEntity;
    }

    /**
     * The integer codes are arbitrary; they only have to agree with the case labels used
     * throughout this class. Codes 9 (SIP) and 11 (website) are mapped but handled by no switch.
     */
    public void setCursorTypeMaps() {
        typeMaps = new HashMap<String, Integer>();
        typeMaps.put(Email.CONTENT_ITEM_TYPE, 0);
        typeMaps.put(Im.CONTENT_ITEM_TYPE, 1);
        typeMaps.put(StructuredPostal.CONTENT_ITEM_TYPE, 2);
        typeMaps.put(Photo.CONTENT_ITEM_TYPE, 3);
        typeMaps.put(Phone.CONTENT_ITEM_TYPE, 4);
        typeMaps.put(StructuredName.CONTENT_ITEM_TYPE, 5);
        typeMaps.put(Organization.CONTENT_ITEM_TYPE, 6);
        typeMaps.put(Nickname.CONTENT_ITEM_TYPE, 7);
        typeMaps.put(GroupMembership.CONTENT_ITEM_TYPE, 8);
        typeMaps.put(SipAddress.CONTENT_ITEM_TYPE, 9);
        typeMaps.put(Note.CONTENT_ITEM_TYPE, 10);
        typeMaps.put(Website.CONTENT_ITEM_TYPE, 11);
        typeMaps.put(Event.CONTENT_ITEM_TYPE, 12);
    }

    /**
     * Index setter for getContactInfoOfFirstMoveCursor's cursor. It does nothing on a null cursor,
     * leaving indices from the previous query in place.
     */
    public void setContactInfoOfFirstCursor(Cursor contactDataCursor) {
        if (contactDataCursor != null) {
            contactIdColumnIndex = contactDataCursor.getColumnIndex(Data.RAW_CONTACT_ID);
            mineTypeColumnIndex = contactDataCursor.getColumnIndex(Data.MIMETYPE);
            phoneDataColumnIndex = contactDataCursor.getColumnIndex(Data.DATA1);
            companyColumnIndex = contactDataCursor.getColumnIndex(Data.DATA1);
            dutyColumnIndex = contactDataCursor.getColumnIndex(Data.DATA4);
        }
    }

    /**
     * Every logical field except duty maps to DATA1. A row carries one MIME type, so the switch in
     * createContactInfoToLocalDBchange reads DATA1 with the meaning of that row's type.
     */
    public void setFindContactInfoOfDerefCursor(Cursor contactAddCursor) {

        contactIdColumnIndex = contactAddCursor.getColumnIndex(Data.RAW_CONTACT_ID);
        mineTypeColumnIndex = contactAddCursor.getColumnIndex(Data.MIMETYPE);
        emailDataColumnIndex = contactAddCursor.getColumnIndex(Data.DATA1);
        imDataColumnIndex = contactAddCursor.getColumnIndex(Data.DATA1);
        phoneDataColumnIndex = contactAddCursor.getColumnIndex(Data.DATA1);
        companyColumnIndex = contactAddCursor.getColumnIndex(Data.DATA1);
        dutyColumnIndex = contactAddCursor.getColumnIndex(Data.DATA4);
        nickNameColumnIndex = contactAddCursor.getColumnIndex(Data.DATA1);
        groupIdColumnIndex = contactAddCursor.getColumnIndex(Data.DATA1);
        notoConentColumnIndex = contactAddCursor.getColumnIndex(Data.DATA1);
        addressConentColumnIndex = contactAddCursor.getColumnIndex(Data.DATA1);
    }

    /**
     * Only the four indices that getContactOtherInfo reads are set here; nickname and group id
     * share DATA1 because each row is one or the other.
     */
    public void setContactNickOrGroupDataCursor(Cursor contactDataCursor) {
        contactIdColumnIndex = contactDataCursor.getColumnIndex(Data.RAW_CONTACT_ID);
        mineTypeColumnIndex = contactDataCursor.getColumnIndex(Data.MIMETYPE);
        nickNameColumnIndex = contactDataCursor.getColumnIndex(Data.DATA1);
        groupIdColumnIndex = contactDataCursor.getColumnIndex(Data.DATA1);
    }

    /**
     * Sets every index the full extractors need, using the provider's generic DATA columns, and
     * many fields share DATA1 or DATA2 because each row has a single MIME type. With the
     * projection from getProjectionStringArrays, DATA15 is not selected, so photoDataColumnIndex
     * becomes -1.
     */
    public void setContactDataCurColumnIndex(Cursor contactDataCursor) {
        contactIdColumnIndex = contactDataCursor.getColumnIndex(Data.RAW_CONTACT_ID);
        mineTypeColumnIndex = contactDataCursor.getColumnIndex(Data.MIMETYPE);
        nickNameColumnIndex = contactDataCursor.getColumnIndex(Data.DATA1);
        groupIdColumnIndex = contactDataCursor.getColumnIndex(Data.DATA1);
        //电子邮件
        emailTypeColumnIndex = contactDataCursor.getColumnIndex(Data.DATA2);
        emailDataColumnIndex = contactDataCursor.getColumnIndex(Data.DATA1);
        emailDisplayNameColumnIndex = contactDataCursor.getColumnIndex(Data.DATA3);

        imTypeColumnIndex = contactDataCursor.getColumnIndex(Data.DATA5);
        imDataColumnIndex = contactDataCursor.getColumnIndex(Data.DATA1);
        imDisplayNameColumnIndex = contactDataCursor.getColumnIndex(Data.DATA6);
        imDisplayDataNameColumnIndex = contactDataCursor.getColumnIndex(Data.DATA4);

        phoneTypeColumnIndex = contactDataCursor.getColumnIndex(Data.DATA2);
        phoneDataColumnIndex = contactDataCursor.getColumnIndex(Data.DATA1);
        phoneLabelColumnIndex = contactDataCursor.getColumnIndex(Data.DATA3);
        phoneLabelDataColumnIndex = contactDataCursor.getColumnIndex(Data.DATA4);

        photoDataColumnIndex = contactDataCursor.getColumnIndex(Data.DATA15);
        nameColumnIndex = contactDataCursor.getColumnIndex(Data.DATA1);
        companyColumnIndex = contactDataCursor.getColumnIndex(Data.DATA1);
        dutyColumnIndex = contactDataCursor.getColumnIndex(Data.DATA4);
        notoConentColumnIndex = contactDataCursor.getColumnIndex(Data.DATA1);
        addressConentColumnIndex = contactDataCursor.getColumnIndex(Data.DATA1);
        addressTypeColumnIndex = contactDataCursor.getColumnIndex(Data.DATA2);
        addressCustomName = contactDataCursor.getColumnIndex(Data.DATA3);
        birthdayDataColumnIndex = contactDataCursor.getColumnIndex(Data.DATA2);
        biethdayColumnIndex = contactDataCursor.getColumnIndex(Data.DATA1);
    }

    /**
     * Lists the device's groups with localized titles, names capped at 20 characters, sorted by
     * the contact comparator. The "un" pseudo-group for ungrouped contacts is appended after
     * sorting, so it always comes last. Sort failures are printed and the unsorted order is kept.
     */
    public synchronized List<GroupEntity> getContactGroups() {
        setGroupCursor();
        List<GroupEntity> groups = new ArrayList<GroupEntity>();
        GroupEntity unGrouped = new GroupEntity("un", "未分组");
        while (moveToNextGroup()) {
            String groupID = getGroupId();
            String groupName = getGroupName();
            // Built-in names, with or without the "System Group: " prefix, become the local
            // titles; "System Group: Family" and "Family" both become familyTilte.
            if (groupName.equals("System Group: Coworkers")) {
                groupName = colleagueTitle;
            } else if (groupName.equals("System Group: Family")) {
                groupName = familyTilte;
            } else if (groupName.equals("System Group: Friends")) {
                groupName = friendTilte;
            } else if (groupName.equals("Coworkers")) {
                groupName = colleagueTitle;
            } else if (groupName.equals("Family")) {
                groupName = familyTilte;
            } else if (groupName.equals("Friends")) {
                groupName = friendTilte;
            }
            // A 25-character name keeps its first 20 characters; names of 20 characters or fewer
            // are unchanged.
            if (groupName.length() > GROUP_MAX) {
                groupName = groupName.substring(0, GROUP_MAX);
            }
            GroupEntity group = new GroupEntity(groupID, groupName);
            groups.add(group);
        }
        try {
            Collections.sort(groups, SortUtil.getInstance().getContactComparator());
        } catch (Exception e) {
            e.printStackTrace();
        }
        groups.add(unGrouped);
        return groups;
    }


    /**
     * Called on phoneOperator after getAllGroupNameMaps and getAllGroupIds finish their pass over
     * the group cursor.
     */
    public abstract void cloneCursor();

    /**
     * Called first by each group-walking method to prepare the subclass's group cursor for
     * iteration.
     */
    protected abstract void setGroupCursor();

    /**
     * Advances the group cursor; the callers loop until it returns false.
     */
    public abstract boolean moveToNextGroup();

    /**
     * Returns the id of the group row that moveToNextGroup last moved to.
     */
    public abstract String getGroupId();

    /**
     * Returns the title of the current group row; the callers call equals and length on it, so it
     * must not be null.
     */
    public abstract String getGroupName();


    /**
     * Returns group id to localized, truncated title for every group the subclass cursor yields.
     * getAllContactNeedSaveInfos uses this map to name group fields.
     */
    public synchronized Map<String, String> getAllGroupNameMaps() {
        setGroupCursor();
        Map<String, String> groupIdAndNames = new HashMap<String, String>();

        while (moveToNextGroup()) {
            String groupID = getGroupId();
            String groupName = getGroupName();
            if (groupName.equals("System Group: Coworkers")) {
                groupName = colleagueTitle;
            } else if (groupName.equals("System Group: Family")) {
                groupName = familyTilte;
            } else if (groupName.equals("System Group: Friends")) {
                groupName = friendTilte;
            } else if (groupName.equals("Coworkers")) {
                groupName = colleagueTitle;
            } else if (groupName.equals("Family")) {
                groupName = familyTilte;
            } else if (groupName.equals("Friends")) {
                groupName = friendTilte;
            }
            if (groupName.length() > GROUP_MAX) {
                groupName = groupName.substring(0, GROUP_MAX);
            }
            groupIdAndNames.put(groupID, groupName);
        }
        phoneOperator.cloneCursor();
        return groupIdAndNames;
    }

    /**
     * Same walk as getAllGroupNameMaps but keyed the other way, from title to id. Names that are
     * equal after localization or truncation collapse: "Family" and "System Group: Family" both
     * become familyTilte, and only the later group's id survives.
     */
    public synchronized Map<String, String> getAllGroupIds() {
        setGroupCursor();
        Map<String, String> groupIdAndNames = new HashMap<String, String>();

        while (moveToNextGroup()) {
            String groupID = getGroupId();
            String groupName = getGroupName();
            if (groupName.equals("System Group: Coworkers")) {
                groupName = colleagueTitle;
            } else if (groupName.equals("System Group: Family")) {
                groupName = familyTilte;
            } else if (groupName.equals("System Group: Friends")) {
                groupName = friendTilte;
            } else if (groupName.equals("Coworkers")) {
                groupName = colleagueTitle;
            } else if (groupName.equals("Family")) {
                groupName = familyTilte;
            } else if (groupName.equals("Friends")) {
                groupName = friendTilte;
            }
            if (groupName.length() > GROUP_MAX) {
                groupName = groupName.substring(0, GROUP_MAX);
            }
            groupIdAndNames.put(groupName, groupID);
        }
        phoneOperator.cloneCursor();
        return groupIdAndNames;
    }

    //获取未分组的好友
    public void getNotKownGroupContacts(ContactBook contactBook, boolean isNot) {
        // This map starts out holding every known contact. Removing each raw id that has a
        // membership row leaves only the ungrouped contacts, and the ContactBook map itself is
        // changed in place.
        Map<String, ContactShowEntity> allKnownGroupContactsMap = contactBook.getGroupTempUnKownContacts();
        Cursor contactCusors = null;
        try {
            contactCusors = context.getContentResolver().query(Data.CONTENT_URI,
                    new String[]{Data.RAW_CONTACT_ID},
                    Data.MIMETYPE + "=?", new String[]{GroupMembership.CONTENT_ITEM_TYPE},
                    Data.RAW_CONTACT_ID + " asc");
            int contactId = contactCusors.getColumnIndex(Data.RAW_CONTACT_ID);
            while (contactCusors.moveToNext()) {
                // A contact in several groups is removed on its first membership row, and later
                // removals do nothing.
                allKnownGroupContactsMap.remove(contactCusors.getString(contactId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (contactCusors != null) {
                contactCusors.close();
            }
        }

        Map<String, List<ContactShowEntity>> groups = contactBook.getGroupMaps();
        // "un" is the same id that getContactGroups gives its pseudo-group, so the UI group and
        // this list line up.
        List<ContactShowEntity> unKknonGroupContacts = groups.get("un");
        if (unKknonGroupContacts == null) {
            unKknonGroupContacts = new ArrayList<ContactShowEntity>();
            groups.put("un", unKknonGroupContacts);
        } else {
            // When isNot is false an existing list is kept and appended to, so contacts already in
            // it can appear twice.
            if (isNot)
                unKknonGroupContacts.clear();
        }

        for (Iterator iterator = allKnownGroupContactsMap.values().iterator(); iterator.hasNext(); ) {
            ContactShowEntity entity = (ContactShowEntity) iterator.next();
            unKknonGroupContacts.add(entity);
        }

        // The count is taken from the list rather than from the map, so entries carried over when
        // isNot is false are included.
        ContactBook.getInstance().setNotHaveGroupContactsCount(unKknonGroupContacts.size());
        Collections.sort(unKknonGroupContacts, SortUtil.getInstance().getContactComparator());
    }

    /**
     * The duplicate DATA1 collapses in the set, leaving three columns. HashSet iteration order is
     * unspecified, which is why callers look each index up by name.
     */
    protected String[] getNickNameOrGroupStringArrays() {
        Set<String> projection = new HashSet<String>();
        projection.add(Data.RAW_CONTACT_ID);
        projection.add(Data.MIMETYPE);
        projection.add(Data.DATA1);
        projection.add(Data.DATA1);
        Iterator<String> it = projection.iterator();
        String[] projections = new String[projection.size()];
        int i = 0;
        while (it.hasNext()) {
            String str = it.next();
            projections[i] = str;
            i++;
        }
        return projections;
    }

    /**
     * The typed constants are aliases of the generic DATA columns: email address, IM data, phone
     * number, display name, company and formatted address are all DATA1. The set therefore
     * collapses to RAW_CONTACT_ID, MIMETYPE and DATA1 through DATA6, in unspecified order.
     */
    protected String[] getProjectionStringArrays() {
        Set<String> projection = new HashSet<String>();
        projection.add(Data.RAW_CONTACT_ID);
        projection.add(Data.MIMETYPE);
        projection.add(Data.DATA1);
        projection.add(Data.DATA1);
        projection.add(Email.TYPE);
        projection.add(Email.DATA);
        projection.add(Email.LABEL);
        projection.add(Im.PROTOCOL);
        projection.add(Im.DATA);
        projection.add(Im.CUSTOM_PROTOCOL);
        projection.add(Data.DATA4);
        projection.add(Phone.TYPE);
        projection.add(Phone.NUMBER);
        projection.add(Data.DATA3);
        projection.add(Data.DATA4);
        projection
                .add(StructuredName.DISPLAY_NAME);
        projection.add(Organization.COMPANY);
        projection
                .add(Organization.TITLE);
        projection.add(Data.DATA1);
        projection.add(StructuredPostal.FORMATTED_ADDRESS);
        Iterator<String> it = projection.iterator();
        String[] projections = new String[projection.size()];
        int i = 0;
        while (it.hasNext()) {
            String str = it.next();
            projections[i] = str;
            i++;
        }
        return projections;
    }


    /**
     * All the DATA1 entries collapse, so the query selects RAW_CONTACT_ID, MIMETYPE, DATA1 and
     * DATA4.
     */
    protected String[] getCursorResults() {
        Set<String> projection = new HashSet<String>();
        projection.add(Data.RAW_CONTACT_ID);
        projection.add(Data.MIMETYPE);
        projection.add(Data.DATA1);
        projection.add(Data.DATA1);
        projection.add(Data.DATA1);
        projection.add(Data.DATA1);
        projection.add(Data.DATA4);
        projection.add(Data.DATA1);
        projection.add(Data.DATA1);
        projection.add(Data.DATA1);
        projection.add(Data.DATA1);
        Iterator<String> it = projection.iterator();
        String[] projections = new String[projection.size()];
        int i = 0;
        while (it.hasNext()) {
            String str = it.next();
            projections[i] = str;
            i++;
        }
        return projections;
    }


    /**
     * Selects RAW_CONTACT_ID, MIMETYPE, DATA1 and DATA4 after deduplication, which is enough for
     * phone number, company and duty.
     */
    protected String[] getCursorFirstResult() {
        Set<String> projection = new HashSet<String>();
        projection.add(Data.RAW_CONTACT_ID);
        projection.add(Data.MIMETYPE);
        projection.add(Data.DATA1);
        projection.add(Data.DATA1);
        projection.add(Data.DATA4);
        Iterator<String> it = projection.iterator();
        String[] projections = new String[projection.size()];
        int i = 0;
        while (it.hasNext()) {
            String str = it.next();
            projections[i] = str;
            i++;
        }
        return projections;
    }


    /**
     * Returns -1 for a null or unmapped MIME type; every dispatching switch sends -1 to its
     * default or skips it.
     */
    public int getType(String type) {
        return typeMaps.containsKey(type) ? typeMaps.get(type) : -1;
    }

    /**
     * Fills the card bean's phone, IM, email and address lists for one raw contact. The lists are
     * attached before the loop, so a contact with no matching rows still gets four empty lists
     * rather than null.
     */
    protected void getContactInfoByContactCardCode(String contactId, ContactCardBean contactEntity) {
        String[] projections = getProjectionStringArrays();
        String sortOrader = null;
        Cursor contactCursor = context.getContentResolver().query(
                Data.CONTENT_URI, projections, Data.RAW_CONTACT_ID
                        + "=?", new String[]{contactId}, sortOrader);
        setContactDataCurColumnIndex(contactCursor);
        List<ContactFieldEntity> phones = new ArrayList<ContactFieldEntity>();
        List<ContactFieldEntity> ims = new ArrayList<ContactFieldEntity>();
        List<ContactFieldEntity> emils = new ArrayList<ContactFieldEntity>();
        List<ContactFieldEntity> address = new ArrayList<ContactFieldEntity>();
        contactEntity.setPhones(phones);
        contactEntity.setIms(ims);
        contactEntity.setMails(emils);
        contactEntity.setAddress(address);
        while (contactCursor.moveToNext()) {
            ContactFieldEntity filedEntity;
            switch (getType(contactCursor.getString(mineTypeColumnIndex))) {
                case 0:
                    filedEntity = getEmialNumberFieldEntity(contactCursor, contactId);
                    if (filedEntity != null) {
                        emils.add(filedEntity);
                    }
                    break;
                case 1:
                    filedEntity = getImNumberFieldEntity(contactCursor, contactId);
                    if (filedEntity != null) {
                        ims.add(filedEntity);
                    }
                    break;
                case 2:
                    filedEntity = getContactAddress(contactCursor, contactId);
                    if (filedEntity != null) {
                        address.add(filedEntity);
                    }
                    break;
                case 4:
                    filedEntity = getPhoneNumberFieldEntity(contactCursor, contactId);
                    if (filedEntity != null) {
                        phones.add(filedEntity);
                    }
                    break;
                default:
                    break;
            }
        }
        contactCursor.close();
    }

    /**
     * Appends the raw values of this contact's emails, IMs, addresses and notes to the show
     * entity's lists, without labels. restortCardOrContactInfo relies on these lists to skip
     * values that already exist. Phone and group rows are not read here.
     */
    public void setContactEntityInfo(ContactShowEntity contactShowEntity) {
        String contactId = contactShowEntity.getContactId();
        String[] projections = getProjectionStringArrays();
        String sortOrader = null;
        Cursor contactCursor = context.getContentResolver().query(
                Data.CONTENT_URI, projections, Data.RAW_CONTACT_ID
                        + "=?", new String[]{contactId}, sortOrader);
        setContactDataCurColumnIndex(contactCursor);
        try {
            while (contactCursor.moveToNext()) {

                ContactFieldEntity filedEntity;
                switch (getType(contactCursor.getString(mineTypeColumnIndex))) {
                    case 0:
                        filedEntity = getEmialNumberFieldEntity(contactCursor, contactId);
                        if (filedEntity != null) {
                            contactShowEntity.addEmialNumberItem(filedEntity.getFieldValue());
                        }
                        break;
                    case 1:
                        filedEntity = getImNumberFieldEntity(contactCursor, contactId);
                        if (filedEntity != null) {
                            contactShowEntity.addImNumberItem(filedEntity.getFieldValue());
                        }
                        break;
                    case 2:
                        filedEntity = getContactAddress(contactCursor, contactId);
                        if (filedEntity != null) {
                            contactShowEntity.addAddressItem(filedEntity.getFieldValue());
                        }
                        break;
                    case 10:
                        filedEntity = getNoteFieldEntity(contactCursor, contactId);
                        if (filedEntity != null) {
                            contactShowEntity.addNoteContentItem(filedEntity.getFieldValue());
                        }
                        break;
                }
            }
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
        }
    }

    /**
     * Merges a saved ContactEntity into the existing raw contact contactId. It replaces the photo,
     * organization and nickname when the saved entity has them, and inserts only phones, emails,
     * addresses, IMs, notes and groups that are not already present. Each provider write is
     * preceded by a ContactBook change-status call. A JHException is rethrown wrapped, and other
     * runtime exceptions propagate unchanged.
     */
    public void restortCardOrContactInfo(Context context, ContactEntity contactEntity, ContactShowEntity contactEntityInfo, Map<String, String> groupIdAndNames, ContactInfoChangeEnum changeEnum) {
        ContentResolver cr;
        try {
            String contactId = contactEntityInfo.getContactId();
            // getInstance builds a fresh operator and also replaces the static context. The lists
            // filled here are the existing values that the duplicate checks below compare against.
            getInstance(context).setContactEntityInfo(contactEntityInfo);
            boolean isHaveCompanyField = false;
            cr = context.getContentResolver();
            DBContacts.getInstance(context).insertOrAddContactInfo(contactEntity, contactId, contactId, AddContactStatus.RESTROEINFO);
            String headthumb = contactEntity.getHeadthumb();
            // Skips empty paths and the literal string "null"; unlike addContact, the file's
            // existence is not checked first.
            if (headthumb != null && !headthumb.equalsIgnoreCase("") && !headthumb.equalsIgnoreCase("null")) {
                byte[] photo = ImageFactory.file2Byte(headthumb);
                // Each non-empty photo source calls saveHeadSrc, which deletes the current photo
                // rows before inserting. If several sources are present, the last one (bytes, then
                // bitmap, then path in reverse order) is the one that remains.
                saveHeadSrc(context, contactId, photo, changeEnum);
            }
            Bitmap headThumbBitmap = contactEntity.getBitmapHeadthumb();
            if (headThumbBitmap != null) {
                byte[] buffer = ImageFactory.Bitmap2Bytes(headThumbBitmap);
                saveHeadSrc(context, contactId, buffer, changeEnum);
            }
            byte[] byteHeadthumb = contactEntity.getByteHeadthumb();
            saveHeadSrc(context, contactId, byteHeadthumb, changeEnum);
            cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            // Numbers inserted below are added to this list, so a number repeated in the backup is
            // inserted only once.
            List<String> phones = contactEntityInfo.getPhoneNumber();
            List<ContactFieldEntity> phoneFileds = contactEntity.getFields(ContactFieldEnum.PHONE_FIELD);
            if (phoneFileds != null) {
                for (int i = 0; i < phoneFileds.size(); i++) {
                    ContactFieldEntity contactFieldEntity = phoneFileds.get(i);
                    String phoneNumber = contactFieldEntity.getFieldValue();
                    if (!phones.contains(phoneNumber)) {
                        String fieldName = contactFieldEntity.getFieldName();
                        phones.add(phoneNumber);
                        values.clear();
                        values.put(
                                Data.RAW_CONTACT_ID, contactId);
                        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                        values.put(Phone.NUMBER, phoneNumber);
                        // A known label maps to its type, as "手机" to Phone.TYPE_MOBILE. An unknown
                        // label such as "Office 2" gives -1, and the row is stored as TYPE_CUSTOM
                        // with that label.
                        int type = getValueType(fieldName);
                        if (type != -1) {
                            values.put(Phone.TYPE, type);
                        } else {
                            values.put(Phone.TYPE, Phone.TYPE_CUSTOM);
                            values.put(Phone.LABEL, fieldName);
                        }
                        ContactBook.getInstance().setContactInfoChangeCacheStatus(changeEnum);
                        cr.insert(Data.CONTENT_URI, values);
                    }
                }
                //恢复联系人认证信息
                if (DBContacts.getInstance(AppSystem.getInstance().getContext()).isContactUserFreesmsStatus(phones)) {
                    DBContacts.getInstance(AppSystem.getInstance().getContext()).saveContactUseFreesmsStatusForService(contactId, UseFreesmsEnum.USESMS);
                }
            }

            cr = context.getContentResolver();
            String company = contactEntity.getCompany();
            String duty = contactEntity.getDuty();
            isHaveCompanyField = false;
            values.clear();
            values.put(Data.RAW_CONTACT_ID, contactId);
            values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);

            if (!TextUtils.isEmpty(company)) {
                isHaveCompanyField = true;
                contactEntityInfo.setCompany(company);
                values.put(Organization.COMPANY, company);
            }
            if (!TextUtils.isEmpty(duty)) {
                isHaveCompanyField = true;
                contactEntityInfo.setDuty(duty);
                values.put(Organization.TITLE, duty);
            }

            // All organization rows of this contact are deleted before one new row is inserted, so
            // afterwards the contact has exactly one organization row holding the restored values.
            if (isHaveCompanyField) {
                ContactBook.getInstance().setContactInfoChangeCacheStatus(changeEnum);
                cr.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID
                                + "=? and " + Data.MIMETYPE + "=?",
                        new String[]{contactId,
                                Organization.CONTENT_ITEM_TYPE});
                ContactBook.getInstance().setContactInfoChangeCacheStatus(changeEnum);
                cr.insert(Data.CONTENT_URI, values);
            }

            cr = context.getContentResolver();
            String nickName = contactEntity.getNickName();
            if (!TextUtils.isEmpty(nickName)) {
                // Any existing nickname rows are deleted before the new one is inserted; the
                // change status is set to softwareMyberadd for the delete and to changeEnum for
                // the insert.
                ContactBook.getInstance().setContactInfoChangeCacheStatus(ContactInfoChangeEnum.softwareMyberadd);
                cr.delete(Data.CONTENT_URI, Data.MIMETYPE + "=? and " + Data.RAW_CONTACT_ID + "=?", new String[]{Nickname.CONTENT_ITEM_TYPE, contactId});
                contactEntityInfo.setNickName(nickName);
                values.clear();
                values.put(Data.RAW_CONTACT_ID, contactId);
                values.put(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
                values.put(Nickname.NAME, nickName);
                ContactBook.getInstance().setContactInfoChangeCacheStatus(changeEnum);
                cr.insert(Data.CONTENT_URI, values);
            }

            List<ContactFieldEntity> mailFields = contactEntity.getFields(ContactFieldEnum.MAIL_FIELD);
            if (mailFields != null) {
                List<String> emials = contactEntityInfo.getEmials();
                for (int i = 0; i < mailFields.size(); i++) {
                    ContactFieldEntity mailField = mailFields.get(i);
                    String mailName = mailField.getFieldName();
                    String value = mailField.getFieldValue();
                    // Empty values and values already read by setContactEntityInfo are skipped,
                    // which keeps a repeated restore from duplicating emails.
                    if (!TextUtils.isEmpty(value) && !emials.contains(value)) {
                        values.clear();
                        values.put(Data.RAW_CONTACT_ID, contactId);
                        values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                        values.put(Email.DATA, value);
                        int type = getValueType(mailName);
                        if (type != -1) {
                            values.put(Email.TYPE, type);
                        } else {
                            values.put(Email.TYPE, Email.TYPE_CUSTOM);
                            values.put(Email.LABEL, mailName);
                        }
                        ContactBook.getInstance().setContactInfoChangeCacheStatus(changeEnum);
                        cr.insert(Data.CONTENT_URI, values);
                    }
                }
            }


            List<ContactFieldEntity> addressFields = contactEntity.getFields(ContactFieldEnum.ADDRESS_FIELD);
            if (addressFields != null) {
                List<String> addresss = contactEntityInfo.getAddresss();
                for (int i = 0; i < addressFields.size(); i++) {
                    ContactFieldEntity contactFieldEntity = addressFields.get(i);
                    String addressName = contactFieldEntity.getFieldName();
                    String value = contactFieldEntity.getFieldValue();
                    if (!TextUtils.isEmpty(value) && !addresss.contains(value)) {
                        values.clear();
                        values.put(Data.RAW_CONTACT_ID, contactId);
                        values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
                        values.put(StructuredPostal.FORMATTED_ADDRESS, value);
                        // Address labels resolve through the same getValueType table, so "家庭地址"
                        // restores as StructuredPostal.TYPE_HOME.
                        int type = getValueType(addressName);
                        if (type != -1) {
                            values.put(Email.TYPE, type);
                        } else {
                            values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_CUSTOM);
                            values.put(StructuredPostal.LABEL, addressName);
                        }
                        ContactBook.getInstance().setContactInfoChangeCacheStatus(changeEnum);
                        cr.insert(Data.CONTENT_URI, values);
                    }
                }
            }

            List<ContactFieldEntity> imFields = contactEntity.getFields(ContactFieldEnum.IM_FIELD);
            if (imFields != null) {
                List<String> ImNumbers = contactEntityInfo.getImNumbers();
                for (int i = 0; i < imFields.size(); i++) {
                    ContactFieldEntity imfield = imFields.get(i);
                    String imName = imfield.getFieldName();
                    String imValue = imfield.getFieldValue();
                    if (!TextUtils.isEmpty(imValue) && !ImNumbers.contains(imValue)) {
                        values.clear();
                        values.put(Data.RAW_CONTACT_ID, contactId);
                        values.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
                        values.put(Im.DATA, imValue);
                        int type = getValueType(imName);
                        if (type != -1) {
                            values.put(Im.PROTOCOL, type);
                        } else {
                            values.put(Im.PROTOCOL, Im.PROTOCOL_CUSTOM);
                            values.put(Im.CUSTOM_PROTOCOL, imName);
                        }
                        ContactBook.getInstance().setContactInfoChangeCacheStatus(changeEnum);
                        cr.insert(Data.CONTENT_URI, values);
                    }
                }
            }

            List<ContactFieldEntity> noteFields = contactEntity.getFields(ContactFieldEnum.NOTE_FIELD);
            if (noteFields != null) {
                List<String> notes = contactEntityInfo.getNoteContents();
                for (int i = 0; i < noteFields.size(); i++) {
                    ContactFieldEntity contactFieldEntity = noteFields.get(i);
                    String value = contactFieldEntity.getFieldValue();
                    if (!TextUtils.isEmpty(value) && !notes.contains(value)) {
                        values.clear();
                        values.put(Data.RAW_CONTACT_ID, contactId);
                        values.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
                        values.put(Note.NOTE, value);
                        ContactBook.getInstance().setContactInfoChangeCacheStatus(changeEnum);
                        cr.insert(Data.CONTENT_URI, values);
                    }
                }
            }

            List<ContactFieldEntity> groupFileds = contactEntity.getFields(ContactFieldEnum.GROUP_FIELD);
            if (groupFileds != null) {
                List<String> groupIds = contactEntityInfo.getGroupIds();
                for (int i = 0; i < groupFileds.size(); i++) {
                    ContactFieldEntity groupFiled = groupFileds.get(i);
                    String name = groupFiled.getFieldName();
                    // groupIdAndNames is keyed by title, as getAllGroupIds returns it. A missing
                    // title creates the group and caches the new id; if creation fails, null is
                    // returned, cached, and the isEmpty check then skips the insert.
                    String groupId = groupIdAndNames.get(name);
                    if (groupId == null) {
                        groupId = saveGroupEntity(context, name);
                        groupIdAndNames.put(name, groupId);
                    }
                    if (!TextUtils.isEmpty(groupId) && !groupIds.contains(groupId)) {
                        groupIds.add(groupId);
                        values.clear();
                        values.put(Data.RAW_CONTACT_ID, contactId);
                        values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
                        values.put(GroupMembership.GROUP_ROW_ID, groupId);
                        ContactBook.getInstance().setContactInfoChangeCacheStatus(changeEnum);
                        cr.insert(Data.CONTENT_URI, values);
                    }
                }
            }

            String birthday = contactEntity.getBirthday();
            if (!TextUtils.isEmpty(birthday)) {
                values.clear();
                values.put(Data.RAW_CONTACT_ID, contactId);
                values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
                // The birthday is inserted without checking for an existing event row, so
                // restoring twice adds a second birthday row.
                values.put(Event.DATA1, birthday);
                values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
                ContactBook.getInstance().setContactInfoChangeCacheStatus(changeEnum);
                cr.insert(Data.CONTENT_URI, values);
            }

        } catch (JHException e) {
            e.printStackTrace();
            throw new JHException(e);
        }
    }

    /**
     * Creates a new local raw contact and all of its data rows in a single applyBatch, then
     * records it in DBContacts. It returns the non-empty phone values queued for insert, or null
     * if anything in the try block throws. When isAdd is true, group field values are used
     * directly as group row ids inside the batch. Otherwise, after the batch, groups are resolved
     * by title through groupIds, created if missing, and inserted one by one, and the service-user
     * status is carried over.
     */
    public List<String> addContact(Context context, ContactEntity contactEntity, Map<String, String> groupIds, AddContactStatus addStatus, boolean isAdd) {
        List<String> phoneNumber = new ArrayList<String>();
        String name, nickName;
        String company;
        String duty;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // ops is still empty, so this is 0: every withValueBackReference below points at the
        // result of the raw contact insert, which is the first operation.
        int rawContactId = ops.size();
        name = contactEntity.getName();
        nickName = contactEntity.getNickName();
        ops.add(ContentProviderOperation.newInsert(
                        RawContacts.CONTENT_URI).
                        withValue(RawContacts.ACCOUNT_TYPE, null).
                        withValue(RawContacts.ACCOUNT_NAME, null).
                        build()
        );
        if (!TextUtils.isEmpty(name)) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).
                    withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactId).
                    withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).
                    withValue(StructuredName.DISPLAY_NAME, name).
                    build());
        }
        if (!TextUtils.isEmpty(nickName)) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).
                    withValueBackReference(Nickname.RAW_CONTACT_ID, rawContactId).
                    withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE).
                    withValue(Nickname.NAME, nickName).
                    build());
        }

        company = contactEntity.getCompany();
        duty = contactEntity.getDuty();
        // One organization row is written when either company or duty is present, and the missing
        // value is stored as null.
        if (!TextUtils.isEmpty(company) || !TextUtils.isEmpty(duty)) {
            ops.add(ContentProviderOperation
                    .newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Organization.RAW_CONTACT_ID,
                            rawContactId)
                    .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, company)
                    .withValue(Organization.TITLE, duty).build());
        }

        List<ContactFieldEntity> phoneFileds = contactEntity.getFields(ContactFieldEnum.PHONE_FIELD);
        if (phoneFileds != null) {
            for (int i = 0; i < phoneFileds.size(); i++) {
                ContactFieldEntity contactFieldEntity = phoneFileds.get(i);
                String fieldName = contactFieldEntity.getFieldName();
                String fieldValue = contactFieldEntity.getFieldValue();
                if (!TextUtils.isEmpty(fieldValue)) {
                    phoneNumber.add(fieldValue);
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactId)
                            .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                            .withValue(Phone.NUMBER, fieldValue);
                    int type = getValueType(fieldName);
                    if (type != -1) {
                        builder.withValue(Phone.TYPE, type);
                    } else {
                        builder.withValue(Phone.TYPE, Phone.TYPE_CUSTOM).withValue(Phone.LABEL, fieldName);
                    }
                    ops.add(builder.build());
                }
            }
        }

        List<ContactFieldEntity> mailFields = contactEntity.getFields(ContactFieldEnum.MAIL_FIELD);
        if (mailFields != null) {
            for (int i = 0; i < mailFields.size(); i++) {
                ContactFieldEntity contactFieldEntity = mailFields.get(i);
                String mailName = contactFieldEntity.getFieldName();
                String value = contactFieldEntity.getFieldValue();
                if (!TextUtils.isEmpty(value)) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                            .withValueBackReference(Email.RAW_CONTACT_ID, rawContactId)
                            .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                            .withValue(Email.DATA, value);
                    int type = getValueType(mailName);
                    if (type != -1) {
                        builder.withValue(Email.TYPE, type);
                    } else {
                        builder.withValue(Email.TYPE, Email.TYPE_CUSTOM).withValue(Email.LABEL, mailName);
                    }
                    ops.add(builder.build());

                }
            }
        }

        List<ContactFieldEntity> addressFields = contactEntity.getFields(ContactFieldEnum.ADDRESS_FIELD);
        if (addressFields != null) {
            for (int i = 0; i < addressFields.size(); i++) {
                ContactFieldEntity contactFieldEntity = addressFields.get(i);
                String addressName = contactFieldEntity.getFieldName();
                String value = contactFieldEntity.getFieldValue();
                if (!TextUtils.isEmpty(value)) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                            .withValueBackReference(StructuredPostal.RAW_CONTACT_ID, rawContactId)
                            .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                            .withValue(StructuredPostal.FORMATTED_ADDRESS, value);
                    int type = getValueType(addressName);
                    if (type != -1) {
                        builder.withValue(StructuredPostal.TYPE, type);
                    } else {
                        builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_CUSTOM)
                                .withValue(StructuredPostal.LABEL, addressName);
                    }
                    ops.add(builder.build());

                }
            }
        }

        List<ContactFieldEntity> imFields = contactEntity.getFields(ContactFieldEnum.IM_FIELD);
        if (imFields != null) {
            for (int i = 0; i < imFields.size(); i++) {
                ContactFieldEntity contactFieldEntity = imFields.get(i);
                String imName = contactFieldEntity.getFieldName();
                String value = contactFieldEntity.getFieldValue();
                if (!TextUtils.isEmpty(value)) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                            .withValueBackReference(Im.RAW_CONTACT_ID, rawContactId)
                            .withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
                            .withValue(Im.DATA, value);
                    int type = getValueType(imName);
                    if (type != -1) {
                        builder.withValue(Im.PROTOCOL, type);
                    } else {
                        builder.withValue(Im.PROTOCOL, Im.PROTOCOL_CUSTOM).withValue(Im.CUSTOM_PROTOCOL, imName);
                    }
                    ops.add(builder.build());
                }
            }
        }

        List<ContactFieldEntity> noteFields = contactEntity.getFields(ContactFieldEnum.NOTE_FIELD);
        if (noteFields != null) {
            for (int i = 0; i < noteFields.size(); i++) {
                ContactFieldEntity contactFieldEntity = noteFields.get(i);
                String value = contactFieldEntity.getFieldValue();
                if (!TextUtils.isEmpty(value)) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI).
                            withValueBackReference(Note.RAW_CONTACT_ID, rawContactId).
                            withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE).
                            withValue(Note.NOTE, value);
                    ops.add(builder.build());
                }
            }
        }

        // Only on this path do group rows join the batch, and they use the field value unchanged
        // as GROUP_ROW_ID.
        if (isAdd) {
            List<ContactFieldEntity> groupFileds = contactEntity.getFields(ContactFieldEnum.GROUP_FIELD);
            if (groupFileds != null) {
                for (int i = 0; i < groupFileds.size(); i++) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI).
                            withValueBackReference(GroupMembership.RAW_CONTACT_ID, rawContactId).
                            withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE).
                            withValue(GroupMembership.GROUP_ROW_ID, groupFileds.get(i).getFieldValue());
                    ops.add(builder.build());
                }
            }
        }
        String birthday = contactEntity.getBirthday();
        if (!TextUtils.isEmpty(birthday)) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI).
                    withValueBackReference(Event.RAW_CONTACT_ID, rawContactId).
                    withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE).
                    withValue(Event.DATA1, birthday).
                    withValue(Event.TYPE, Event.TYPE_BIRTHDAY);
            ops.add(builder.build());
        }
        String headthumb = contactEntity.getHeadthumb();
        // Unlike the restore path, this checks that the file exists, so a stale path adds no photo
        // operation.
        if (headthumb != null && !"".equalsIgnoreCase(headthumb) && !"null".equalsIgnoreCase(headthumb) && new File(headthumb).exists()) {
            byte[] photo = ImageFactory.file2Byte(headthumb);
            saveHead(ops, photo);
        }
        Bitmap headThumbBitmap = contactEntity.getBitmapHeadthumb();
        if (headThumbBitmap != null) {
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            // The JPEG is encoded at quality 100. The caller's bitmap is recycled right after
            // compressing and cannot be drawn or reused afterwards.
            headThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, boas);
            if (!headThumbBitmap.isRecycled()) {
                headThumbBitmap.recycle();
                System.gc();
            }
            byte[] buffer = boas.toByteArray();
            saveHead(ops, buffer);
        }
        byte[] byteHeadthumb = contactEntity.getByteHeadthumb();
        // Each photo source that is present appends its own photo row flagged IS_SUPER_PRIMARY, so
        // up to three photo rows can be queued.
        saveHead(ops, byteHeadthumb);
        try {
            // The change status is set before applyBatch so that the ContactBook cache classifies
            // the resulting provider change as a software change.
            ContactBook.getInstance().setContactInfoChangeCacheStatus(ContactInfoChangeEnum.softwareChange);
            ContentProviderResult[] result = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            // result[0] belongs to the raw contact insert; parseId reads the trailing id of its
            // uri, for example 42 from .../raw_contacts/42.
            String contactRawId = String.valueOf(ContentUris.parseId(result[0].uri));
            // Passes both the new raw id and the entity's previous id before setId overwrites the
            // latter.
            DBContacts.getInstance(context).insertOrAddContactInfo(contactEntity, contactRawId, contactEntity.getId(), addStatus);
            if (!TextUtils.isEmpty(contactRawId)) {
                contactEntity.setId(contactRawId);
                if (!isAdd) {
                    //联系人认证状态处理
                    if (DBContacts.getInstance(AppSystem.getInstance().getContext()).isContactUserFreesmsStatus(phoneNumber)) {
                        DBContacts.getInstance(AppSystem.getInstance().getContext()).saveContactUseFreesmsStatusForService(contactRawId, UseFreesmsEnum.USESMS);
                    }
                    List<ContactFieldEntity> groupFileds = contactEntity.getFields(ContactFieldEnum.GROUP_FIELD);
                    if (groupFileds != null) {
                        ContentValues values = new ContentValues();
                        for (int i = 0; i < groupFileds.size(); i++) {
                            values.clear();
                            ContactFieldEntity groupFiled = groupFileds.get(i);
                            String groupId = groupFiled.getFieldValue();
                            String groupName = groupFiled.getFieldName();
                            // With a null groupIds map the group field value is used as the id
                            // directly; otherwise the title decides and any original value is
                            // discarded.
                            if (groupIds != null) {
                                groupId = groupIds.get(groupName);
                                if (groupId == null) {
                                    groupId = saveGroupEntity(context, groupName);
                                    groupIds.put(groupName, groupId);
                                }
                            }
                            if (!TextUtils.isEmpty(groupId)) {
                                values.put(Data.RAW_CONTACT_ID, contactRawId);
                                values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
                                values.put(GroupMembership.GROUP_ROW_ID, groupId);
                                ContactBook.getInstance().setContactInfoChangeCacheStatus(ContactInfoChangeEnum.softwareChange);
                                context.getContentResolver().insert(Data.CONTENT_URI, values);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // null signals failure, while an empty list means success with no phone numbers.
            phoneNumber = null;
            e.printStackTrace();
        }
        return phoneNumber;
    }


    /**
     * The back reference is fixed at 0, so this only works inside a batch whose first operation is
     * the raw contact insert, as in addContact. Empty or null buffers add nothing.
     */
    private void saveHead(ArrayList<ContentProviderOperation> ops, byte[] buffer) {
        if (buffer != null && buffer.length > 0) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.
                    newInsert(Data.CONTENT_URI).
                    withValueBackReference(Photo.RAW_CONTACT_ID, 0).
                    withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE).
                    withValue(Photo.PHOTO, buffer).
                    withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
            ops.add(builder.build());
        }
    }

    /**
     * Writes directly to the provider: it deletes every photo row of the raw contact and then
     * inserts the new one flagged super-primary. Null or empty buffers leave the existing photo
     * untouched.
     */
    private void saveHeadSrc(Context context, String contactId, byte[] buffer, ContactInfoChangeEnum changeEnum) {
        if (buffer != null && buffer.length > 0) {
            ContentResolver cr = context.getContentResolver();
            ContactBook.getInstance().setContactInfoChangeCacheStatus(changeEnum);
            cr.delete(Data.CONTENT_URI,
                    Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
                    new String[]{contactId, Photo.CONTENT_ITEM_TYPE});
            ContentValues values = new ContentValues();
            values.clear();
            values.put(Data.MIMETYPE,
                    Photo.CONTENT_ITEM_TYPE);
            values.put(Photo.PHOTO, buffer);
            values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
            ContactBook.getInstance().setContactInfoChangeCacheStatus(changeEnum);
            values.put(Data.RAW_CONTACT_ID, contactId);
            cr.insert(Data.CONTENT_URI, values);
        }
    }

    /**
     * Returns the group row ids this raw contact belongs to, in provider order. On a query failure
     * the error is printed and the ids read so far are returned.
     */
    public List<String> getGroupItemByContactId(Context context, String contactId) {
        List<String> groups = new ArrayList<String>();
        Cursor contactQuery = null;
        try {
            ContentResolver cr = context.getContentResolver();
            contactQuery = cr.query(Data.CONTENT_URI, new String[]{GroupMembership.GROUP_ROW_ID},
                    Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?", new String[]{contactId, GroupMembership.CONTENT_ITEM_TYPE}, null);
            while (contactQuery.moveToNext()) {
                groups.add(contactQuery.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (contactQuery != null) {
                contactQuery.close();
            }
        }
        return groups;
    }

    /**
     * Inserts a group with this title and returns its new row id as text, or null when the insert
     * or id parsing throws. It locks on ContactBook.class, which serializes concurrent creations
     * made through this method.
     */
    public String saveGroupEntity(Context context, String name) {
        long result = -1;
        synchronized (ContactBook.class) {
            try {
                ContentValues values = new ContentValues();
                values.put(Groups.TITLE, name);
                Uri groupUri = context.getContentResolver().insert(Groups.CONTENT_URI, values);
                result = ContentUris.parseId(groupUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == -1) {
                return null;
            }
        }
        return String.valueOf(result);
    }

    /**
     * caller_is_syncadapter=true marks the delete as coming from a sync adapter. The result is
     * true whenever delete does not throw, even when no group had this id.
     */
    public boolean deleteGroupEntity(Context context, String groupId) {
        boolean result = false;
        try {
            context.getContentResolver().delete(Uri.parse(Groups.CONTENT_URI + "?caller_is_syncadapter=true"), "_id=?", new String[]{String.valueOf(groupId)});
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The group row is addressed by appending the id to the groups uri. The result is true even if
     * no row was updated.
     */
    public boolean changeGroupName(Context context, long groupId, String groupName) {
        boolean result = false;
        try {
            Uri uri = ContentUris.withAppendedId(Groups.CONTENT_URI, groupId);
            ContentValues values = new ContentValues();
            values.put(Groups.TITLE, groupName);
            context.getContentResolver().update(uri, values, null, null);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Inserts a membership row without checking for an existing one, so calling it twice for the
     * same pair creates a duplicate.
     */
    public boolean addGroupItem(Context context, String contactId, String groupId) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            values.put(GroupMembership.RAW_CONTACT_ID, contactId);
            values.put(GroupMembership.GROUP_ROW_ID, groupId);
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Starts as true and becomes false only when delete throws; deleting a membership that does
     * not exist still returns true.
     */
    public boolean removeGroupItem(Context context, String contactId, String groupId) {
        boolean result = true;
        try {
            context.getContentResolver().delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? and " + GroupMembership.GROUP_ROW_ID + "=? and " + Data.MIMETYPE + "=?", new String[]{contactId + "", groupId + "", GroupMembership.CONTENT_ITEM_TYPE});
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only queues the delete; nothing changes until the caller passes ops to applyBatch.
     */
    public void removeGroupItemOverApplyBath(Context context, String contactId, String groupId, List<ContentProviderOperation> ops) {
        ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection(Data.RAW_CONTACT_ID + "=? and " + GroupMembership.GROUP_ROW_ID + "=? and " + Data.MIMETYPE + "=?", new String[]{contactId + "", groupId + "", GroupMembership.CONTENT_ITEM_TYPE}).build());
    }

    /**
     * Inverse of the labels produced by the read extractors; the add and restore paths look labels
     * up here to pick a provider type.
     */
    public void setTypeMaps() {
        typeMaps2 = new HashMap<String, Integer>();

        // Eamil type
        typeMaps2.put("手机邮箱", Email.TYPE_MOBILE);
        // Email labels map to Email.TYPE_* and must match the strings in getEmialNumberFieldEntity
        // for a type to survive a round trip.
        typeMaps2.put("其他邮箱", Email.TYPE_OTHER);
        typeMaps2.put("家庭邮箱", Email.TYPE_HOME);
        typeMaps2.put("工作邮箱", Email.TYPE_WORK);

        // IM type
        typeMaps2.put("AIM", Im.PROTOCOL_AIM);
        // IM labels map to Im.PROTOCOL_*; a label missing from this table is written as a custom
        // protocol carrying that text.
        typeMaps2.put("MSN", Im.PROTOCOL_MSN);
        typeMaps2.put("YAHOO", Im.PROTOCOL_YAHOO);
        typeMaps2.put("SKYPE", Im.PROTOCOL_SKYPE);
        typeMaps2.put("QQ", Im.PROTOCOL_QQ);
        typeMaps2.put("GOOGLE_TALK", Im.PROTOCOL_GOOGLE_TALK);
        typeMaps2.put("PROTOCOL_ICQ", Im.PROTOCOL_ICQ);
        typeMaps2.put("PROTOCOL_JABBER", Im.PROTOCOL_JABBER);
        typeMaps2.put("PROTOCOL_NETMEETING", Im.PROTOCOL_NETMEETING);

        //Phone type
        typeMaps2.put("家庭电话", Phone.TYPE_HOME);
        // Phone labels map to Phone.TYPE_*; each matches a label produced by
        // getPhoneNumberFieldEntity.
        typeMaps2.put("手机", Phone.TYPE_MOBILE);
        typeMaps2.put("工作电话", Phone.TYPE_WORK);
        typeMaps2.put("工作传真", Phone.TYPE_FAX_WORK);
        typeMaps2.put("家庭传真", Phone.TYPE_FAX_HOME);
        typeMaps2.put("寻呼机", Phone.TYPE_PAGER);
        typeMaps2.put("回拨号码", Phone.TYPE_CALLBACK);
        typeMaps2.put("车载电话", Phone.TYPE_CAR);
        typeMaps2.put("公司电话", Phone.TYPE_COMPANY_MAIN);
        typeMaps2.put("数字电话", Phone.TYPE_ISDN);
        typeMaps2.put("主要电话", Phone.TYPE_MAIN);
        typeMaps2.put("其他传真", Phone.TYPE_OTHER_FAX);
        typeMaps2.put("无线电话", Phone.TYPE_RADIO);
        typeMaps2.put("电报", Phone.TYPE_TELEX);
        typeMaps2.put("TTY/TDD", Phone.TYPE_TTY_TDD);
        typeMaps2.put("工作手机", Phone.TYPE_WORK_MOBILE);
        typeMaps2.put("工作寻呼", Phone.TYPE_WORK_PAGER);
        typeMaps2.put("次要电话", Phone.TYPE_ASSISTANT);
        typeMaps2.put("彩信电话", Phone.TYPE_MMS);

        //Address type
        typeMaps2.put("工作地址", StructuredPostal.TYPE_WORK);
        // Address labels map to StructuredPostal.TYPE_*, matching getContactAddress.
        typeMaps2.put("家庭地址", StructuredPostal.TYPE_HOME);
        typeMaps2.put("其他地址", StructuredPostal.TYPE_OTHER);

        //Company type
        typeMaps2.put("公司", Organization.TYPE_WORK);
        // Organization labels map to Organization.TYPE_*.
        typeMaps2.put("其他工作", Organization.TYPE_OTHER);
    }

    /**
     * Returns -1 for any label not in the table, null included, since HashMap.get(null) returns
     * null. Callers treat -1 as "store as custom with this label".
     */
    public int getValueType(String content) {
        Integer type = typeMaps2.get(content);
        if (type == null) {
            type = -1;
        }
        return type;
    }


}

/*
 * Stand-in for the device's own contacts provider (authority com.android.contacts), which Robolectric does not have.
 * SQLite-backed; it answers only what the app issues: raw_contacts, raw_contacts/#, data, data/phones,
 * data/phones/filter/*, contacts, groups, groups/#, and applyBatch over them. Every raw contact has one aggregate
 * contact with the same _id. As on the platform, a raw contact's display name (and sort key, as on a Chinese-language
 * phone: pinyin before each Chinese character, ordered by letter, case aside) comes from its data rows: structured
 * name, else nickname, organization, phone, email. The phone filter matches phone rows whose normalized number (or its E.164 form) starts with the
 * filter's digits, or whose name starts with it.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;

public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int RAW_CONTACTS = 2;
    private static final int RAW_CONTACTS_ID = 3;
    private static final int DATA = 4;
    private static final int PHONES = 5;
    private static final int PHONES_FILTER = 6;
    private static final int GROUPS = 7;
    private static final int GROUPS_ID = 8;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_CONTACTS_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
        MATCHER.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "groups/#", GROUPS_ID);
    }

    // where the display name comes from, best first (the platform's DisplayNameSources order)
    private static final String[] NAME_SOURCES = {
            StructuredName.CONTENT_ITEM_TYPE, Nickname.CONTENT_ITEM_TYPE, Organization.CONTENT_ITEM_TYPE,
            Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE };

    private SQLiteOpenHelper helper;
    // set while applyBatch runs: the batch notifies once, after it commits
    private final ThreadLocal<Boolean> inBatch = new ThreadLocal<Boolean>();

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0,"
                        + " display_name TEXT, sort_key TEXT COLLATE NOCASE)");
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
                        + " sort_key TEXT COLLATE NOCASE, last_time_contacted INTEGER)");
                StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                        + " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0");
                StringBuilder view = new StringBuilder("CREATE VIEW view_data AS SELECT data._id AS _id,"
                        + " data.raw_contact_id AS raw_contact_id, raw_contacts.contact_id AS contact_id,"
                        + " data.mimetype AS mimetype, data.is_primary AS is_primary,"
                        + " data.is_super_primary AS is_super_primary");
                for (int i = 1; i <= 15; i++) {
                    data.append(", data").append(i).append(" TEXT");
                    view.append(", data.data").append(i).append(" AS data").append(i);
                }
                data.append(")");
                view.append(", contacts.display_name AS display_name FROM data"
                        + " JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id"
                        + " LEFT JOIN contacts ON raw_contacts.contact_id = contacts._id");
                db.execSQL(data.toString());
                db.execSQL(view.toString());
                // the numbers of the phone rows, normalized, for the phone filter (the platform's phone_lookup)
                db.execSQL("CREATE TABLE phone_lookup (data_id INTEGER NOT NULL, raw_contact_id INTEGER NOT NULL,"
                        + " normalized_number TEXT NOT NULL)");
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, system_id TEXT,"
                        + " deleted INTEGER NOT NULL DEFAULT 0, group_is_read_only INTEGER NOT NULL DEFAULT 0,"
                        + " sync2 TEXT, sync3 TEXT, account_name TEXT, account_type TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                qb.setTables("contacts");
                break;
            case RAW_CONTACTS:
                qb.setTables("raw_contacts");
                break;
            case DATA:
                qb.setTables("view_data");
                break;
            case PHONES:
                qb.setTables("view_data");
                qb.appendWhere("mimetype=");
                qb.appendWhereEscapeString(Phone.CONTENT_ITEM_TYPE);
                break;
            case PHONES_FILTER: {
                // phone rows whose number starts with the filter's digits, or whose contact's name starts with it
                String filter = uri.getLastPathSegment();
                qb.setTables("view_data");
                qb.appendWhere("mimetype=");
                qb.appendWhereEscapeString(Phone.CONTENT_ITEM_TYPE);
                qb.appendWhere(" AND (display_name LIKE ");
                qb.appendWhereEscapeString(filter + "%");
                String number = PhoneNumberUtils.normalizeNumber(filter);
                if (!TextUtils.isEmpty(number)) {
                    qb.appendWhere(" OR _id IN (SELECT data_id FROM phone_lookup WHERE normalized_number LIKE ");
                    qb.appendWhereEscapeString(number + "%");
                    qb.appendWhere(")");
                }
                qb.appendWhere(")");
                break;
            }
            case GROUPS:
                qb.setTables("groups");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Uri result;
        db.beginTransaction();
        try {
            switch (MATCHER.match(uri)) {
                case RAW_CONTACTS: {
                    long rawId = db.insertOrThrow("raw_contacts", RawContacts.CONTACT_ID, values);
                    // its own aggregate, with the same id
                    ContentValues contact = new ContentValues();
                    contact.put(Contacts._ID, rawId);
                    db.insertOrThrow("contacts", null, contact);
                    ContentValues link = new ContentValues();
                    link.put(RawContacts.CONTACT_ID, rawId);
                    db.update("raw_contacts", link, "_id=" + rawId, null);
                    result = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId);
                    break;
                }
                case DATA: {
                    Long rawId = values.getAsLong(Data.RAW_CONTACT_ID);
                    if (rawId == null) {
                        throw new IllegalArgumentException(Data.RAW_CONTACT_ID + " is required");
                    }
                    if (TextUtils.isEmpty(values.getAsString(Data.MIMETYPE))) {
                        throw new IllegalArgumentException(Data.MIMETYPE + " is required");
                    }
                    long id = db.insertOrThrow("data", null, values);
                    updateRawContact(db, rawId);
                    result = ContentUris.withAppendedId(Data.CONTENT_URI, id);
                    break;
                }
                case GROUPS:
                    result = ContentUris.withAppendedId(Groups.CONTENT_URI, db.insertOrThrow("groups", Groups.TITLE, values));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChanges();
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            switch (MATCHER.match(uri)) {
                case CONTACTS:
                    count = db.update("contacts", values, selection, selectionArgs);
                    break;
                case DATA: {
                    Set<Long> rawIds = rawContactIdsOfData(db, selection, selectionArgs);
                    count = db.update("data", values, selection, selectionArgs);
                    for (long rawId : rawIds) {
                        updateRawContact(db, rawId);
                    }
                    break;
                }
                case GROUPS_ID:
                    count = db.update("groups", values, withId(uri, selection), selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChanges();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            switch (MATCHER.match(uri)) {
                case RAW_CONTACTS_ID: {
                    // a raw contact of no account goes at once, with its data and its aggregate
                    long rawId = ContentUris.parseId(uri);
                    db.delete("data", "raw_contact_id=" + rawId, null);
                    db.delete("phone_lookup", "raw_contact_id=" + rawId, null);
                    db.delete("contacts", "_id IN (SELECT contact_id FROM raw_contacts WHERE _id=" + rawId + ")", null);
                    count = db.delete("raw_contacts", withId(uri, selection), selectionArgs);
                    break;
                }
                case DATA: {
                    Set<Long> rawIds = rawContactIdsOfData(db, selection, selectionArgs);
                    count = db.delete("data", selection, selectionArgs);
                    for (long rawId : rawIds) {
                        updateRawContact(db, rawId);
                    }
                    break;
                }
                case GROUPS: {
                    // the group's memberships go with it; a sync adapter removes the group, others mark it deleted
                    ArrayList<Long> groupIds = new ArrayList<Long>();
                    Cursor c = db.query("groups", new String[] { Groups._ID }, selection, selectionArgs, null, null, null);
                    try {
                        while (c.moveToNext()) {
                            groupIds.add(c.getLong(0));
                        }
                    } finally {
                        c.close();
                    }
                    boolean syncAdapter = "true".equals(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
                    for (long groupId : groupIds) {
                        db.delete("data", "mimetype=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
                                new String[] { GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId) });
                        if (syncAdapter) {
                            db.delete("groups", "_id=" + groupId, null);
                        } else {
                            ContentValues deleted = new ContentValues();
                            deleted.put(Groups.DELETED, 1);
                            db.update("groups", deleted, "_id=" + groupId, null);
                        }
                    }
                    count = groupIds.size();
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChanges();
        }
        return count;
    }

    /** The whole batch in one transaction, as on the platform; observers are told once, after it commits. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentProviderResult[] results;
        inBatch.set(Boolean.TRUE);
        db.beginTransaction();
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            inBatch.set(Boolean.FALSE);
        }
        notifyChanges();
        return results;
    }

    /**
     * The sort key a Chinese-language phone gives: each Chinese character's pinyin in capitals before it
     * ("刘备" → "LIU 刘 BEI 备"); other characters stay as they are.
     */
    private static String sortKey(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder key = new StringBuilder();
        boolean afterChinese = false;
        for (char c : name.toCharArray()) {
            String[] spells = PinyinHelper.toHanyuPinyinStringArray(c);
            if (spells != null && spells.length > 0) {
                key.append(key.length() > 0 ? " " : "").append(spells[0].replaceAll("[0-9]", "").toUpperCase()).append(' ').append(c);
                afterChinese = true;
            } else {
                key.append(afterChinese ? " " : "").append(c);
                afterChinese = false;
            }
        }
        return key.toString();
    }

    private static String withId(Uri uri, String selection) {
        String where = "_id=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    private static Set<Long> rawContactIdsOfData(SQLiteDatabase db, String selection, String[] selectionArgs) {
        Set<Long> rawIds = new LinkedHashSet<Long>();
        Cursor c = db.query(true, "data", new String[] { Data.RAW_CONTACT_ID }, selection, selectionArgs,
                null, null, null, null);
        try {
            while (c.moveToNext()) {
                rawIds.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return rawIds;
    }

    /** After its data rows change: the raw contact's and its aggregate's display name, and its phone_lookup rows. */
    private static void updateRawContact(SQLiteDatabase db, long rawId) {
        String name = null;
        for (int i = 0; i < NAME_SOURCES.length && TextUtils.isEmpty(name); i++) {
            Cursor c = db.query("data", new String[] { Data.DATA1, Data.DATA4 },
                    "raw_contact_id=" + rawId + " AND mimetype=?", new String[] { NAME_SOURCES[i] },
                    null, null, "_id");
            try {
                while (c.moveToNext() && TextUtils.isEmpty(name)) {
                    name = c.getString(0);
                    // an organization without company is named by its title
                    if (TextUtils.isEmpty(name) && Organization.CONTENT_ITEM_TYPE.equals(NAME_SOURCES[i])) {
                        name = c.getString(1);
                    }
                }
            } finally {
                c.close();
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = null;
        }
        ContentValues values = new ContentValues();
        values.put(RawContacts.DISPLAY_NAME_PRIMARY, name);
        values.put(RawContacts.SORT_KEY_PRIMARY, sortKey(name));
        db.update("raw_contacts", values, "_id=" + rawId, null);
        db.update("contacts", values, "_id IN (SELECT contact_id FROM raw_contacts WHERE _id=" + rawId + ")", null);

        db.delete("phone_lookup", "raw_contact_id=" + rawId, null);
        Cursor phones = db.query("data", new String[] { Data._ID, Phone.NUMBER },
                "raw_contact_id=" + rawId + " AND mimetype=?", new String[] { Phone.CONTENT_ITEM_TYPE },
                null, null, null);
        try {
            while (phones.moveToNext()) {
                String number = phones.getString(1);
                String normalized = PhoneNumberUtils.normalizeNumber(number);
                if (TextUtils.isEmpty(normalized)) {
                    continue;
                }
                ContentValues lookup = new ContentValues();
                lookup.put("data_id", phones.getLong(0));
                lookup.put("raw_contact_id", rawId);
                lookup.put("normalized_number", normalized);
                db.insert("phone_lookup", null, lookup);
                // and its E.164 form in the device's country (without SIM or network: the locale's), as the platform
                String e164 = PhoneNumberUtils.formatNumberToE164(number, Locale.getDefault().getCountry());
                if (e164 != null && !e164.equals(normalized)) {
                    lookup.put("normalized_number", e164);
                    db.insert("phone_lookup", null, lookup);
                }
            }
        } finally {
            phones.close();
        }
    }

    /**
     * The device tells the observers of everything under content://com.android.contacts; Robolectric tells only
     * observers of the notified path (or, when they asked for descendants, of a path above it), so the tables the app
     * watches are named one by one.
     */
    private void notifyChanges() {
        if (Boolean.TRUE.equals(inBatch.get())) {
            return;
        }
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(Data.CONTENT_URI, null);
        resolver.notifyChange(RawContacts.CONTENT_URI, null);
        resolver.notifyChange(Contacts.CONTENT_URI, null);
        resolver.notifyChange(Groups.CONTENT_URI, null);
    }
}

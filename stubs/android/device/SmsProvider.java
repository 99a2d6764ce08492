/*
 * Stand-in for the device's own SMS provider (authority sms), which Robolectric does not have.
 * SQLite-backed; it answers only what the app issues: content://sms (query, insert, update, delete), content://sms/#
 * (query, update, delete), the boxes inbox, sent, outbox and queued (insert, query) and content://sms/conversations/#
 * (delete). As on the platform, a message without thread_id is put in the thread of its address, a box sets the
 * type, messages not in the inbox are marked read, a new draft replaces the thread's old one, and each change brings
 * its thread's count, date, snippet and read state up to date (a thread left without messages goes).
 * The messages database (sms, threads, canonical_addresses) is shared with MmsSmsProvider, as mmssms.db is on the
 * device; register this provider first.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SmsProvider extends ContentProvider {

    private static final String AUTHORITY = "sms";

    // the boxes' codes are their message types
    private static final int SMS_ALL = 0;
    private static final int SMS_INBOX = 1;
    private static final int SMS_SENT = 2;
    private static final int SMS_OUTBOX = 4;
    private static final int SMS_QUEUED = 6;
    private static final int SMS_ID = 10;
    private static final int SMS_CONVERSATIONS_ID = 11;

    private static final int TYPE_INBOX = 1;
    private static final int TYPE_DRAFT = 3;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, null, SMS_ALL);
        MATCHER.addURI(AUTHORITY, "#", SMS_ID);
        MATCHER.addURI(AUTHORITY, "inbox", SMS_INBOX);
        MATCHER.addURI(AUTHORITY, "sent", SMS_SENT);
        MATCHER.addURI(AUTHORITY, "outbox", SMS_OUTBOX);
        MATCHER.addURI(AUTHORITY, "queued", SMS_QUEUED);
        MATCHER.addURI(AUTHORITY, "conversations/#", SMS_CONVERSATIONS_ID);
    }

    private static final Uri SMS_URI = Uri.parse("content://sms/");
    private static final Uri MMS_SMS_URI = Uri.parse("content://mms-sms/");
    private static final Uri CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations/");
    private static final Uri THREAD_ID_URI = Uri.parse("content://mms-sms/threadID");

    private static SQLiteOpenHelper shared;
    private static Context sharedContext;

    private SQLiteOpenHelper helper;

    /** The messages database of this device (context); fresh: start a new, empty one. */
    static synchronized SQLiteOpenHelper messagesDatabase(Context context, boolean fresh) {
        if (fresh || shared == null || sharedContext != context) {
            shared = new SQLiteOpenHelper(context, null, null, 1) {

                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,"
                            + " person INTEGER, date INTEGER, protocol INTEGER, read INTEGER DEFAULT 0,"
                            + " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT,"
                            + " body TEXT, service_center TEXT, locked INTEGER DEFAULT 0)");
                    db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
                            + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT,"
                            + " snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1,"
                            + " has_attachment INTEGER DEFAULT 0)");
                    db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " address TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            sharedContext = context;
        }
        return shared;
    }

    /** The thread of these recipients, made when there is none. */
    static long getOrCreateThreadId(SQLiteDatabase db, List<String> recipients) {
        String recipientIds = recipientIds(db, recipients);
        long threadId = findThread(db, recipientIds);
        return threadId != -1 ? threadId : createThread(db, recipientIds);
    }

    /** The recipients' canonical address ids, sorted and space-separated (threads.recipient_ids). */
    static String recipientIds(SQLiteDatabase db, List<String> recipients) {
        Set<Long> addressIds = new TreeSet<Long>();
        for (String recipient : recipients) {
            addressIds.add(getOrCreateAddressId(db, recipient));
        }
        return TextUtils.join(" ", addressIds);
    }

    /** The thread with these recipient_ids, or -1. */
    static long findThread(SQLiteDatabase db, String recipientIds) {
        Cursor c = db.query("threads", new String[] { "_id" }, "recipient_ids=?", new String[] { recipientIds },
                null, null, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    static long createThread(SQLiteDatabase db, String recipientIds) {
        ContentValues values = new ContentValues();
        values.put("date", System.currentTimeMillis());
        values.put("recipient_ids", recipientIds);
        values.put("message_count", 0);
        return db.insertOrThrow("threads", null, values);
    }

    // phone numbers match loosely (as PHONE_NUMBERS_EQUAL), e-mail addresses ignoring case, anything else exactly
    private static long getOrCreateAddressId(SQLiteDatabase db, String address) {
        boolean isEmail = Telephony.Mms.isEmailAddress(address);
        boolean isPhoneNumber = Telephony.Mms.isPhoneNumber(address);
        String refined = isEmail ? address.toLowerCase() : address;
        Cursor c = db.query("canonical_addresses", new String[] { "_id", "address" }, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                String known = c.getString(1);
                if (refined.equals(known) || (isPhoneNumber && PhoneNumberUtils.compare(refined, known))) {
                    return c.getLong(0);
                }
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("address", refined);
        return db.insertOrThrow("canonical_addresses", null, values);
    }

    /** Brings a thread up to date with its messages, as the platform's updateThread; drops it when it has none. */
    static void updateThread(SQLiteDatabase db, long threadId) {
        if (db.delete("threads", "_id=" + threadId + " AND _id NOT IN (SELECT thread_id FROM sms"
                + " WHERE thread_id IS NOT NULL)", null) > 0) {
            return;
        }
        String latest = " FROM sms WHERE thread_id=" + threadId + " ORDER BY date DESC LIMIT 1)";
        db.execSQL("UPDATE threads SET"
                + " message_count=(SELECT COUNT(_id) FROM sms WHERE thread_id=" + threadId + " AND type != 3),"
                + " date=(SELECT date" + latest + ", snippet=(SELECT body" + latest + ", snippet_cs=0,"
                + " read=CASE (SELECT COUNT(*) FROM sms WHERE read=0 AND thread_id=" + threadId + ")"
                + " WHEN 0 THEN 1 ELSE 0 END"
                + " WHERE _id=" + threadId);
    }

    /**
     * The device tells every observer under content://sms and content://mms-sms; Robolectric tells only observers of
     * the notified path (or, when they asked for descendants, of a path above it), so the paths the app watches are
     * named: content://sms/, content://mms-sms/conversations and content://mms-sms/threadID.
     */
    static void notifyChange(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        if (uri != null) {
            String path = uri.getPath();
            resolver.notifyChange(TextUtils.isEmpty(path) || "/".equals(path) ? SMS_URI : uri, null);
        }
        resolver.notifyChange(MMS_SMS_URI, null);
        resolver.notifyChange(CONVERSATIONS_URI, null);
        resolver.notifyChange(THREAD_ID_URI, null);
    }

    @Override
    public boolean onCreate() {
        helper = messagesDatabase(getContext(), true);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("sms");
        int match = MATCHER.match(uri);
        switch (match) {
            case SMS_ALL:
                break;
            case SMS_INBOX:
            case SMS_SENT:
            case SMS_OUTBOX:
            case SMS_QUEUED:
                qb.appendWhere("type=" + match);
                break;
            case SMS_ID:
                qb.appendWhere("_id=" + ContentUris.parseId(uri));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        String orderBy = TextUtils.isEmpty(sortOrder) ? "date DESC" : sortOrder;
        return qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        int match = MATCHER.match(uri);
        int type;
        switch (match) {
            case SMS_ALL: {
                Integer given = initialValues == null ? null : initialValues.getAsInteger("type");
                type = given != null ? given : TYPE_INBOX;
                break;
            }
            case SMS_INBOX:
            case SMS_SENT:
            case SMS_OUTBOX:
            case SMS_QUEUED:
                type = match;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        ContentValues values = initialValues == null ? new ContentValues() : new ContentValues(initialValues);
        if (!values.containsKey("date")) {
            values.put("date", System.currentTimeMillis());
        }
        if (!values.containsKey("type")) {
            values.put("type", type);
        }
        if (type != TYPE_INBOX) {
            values.put("read", 1);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long rowId;
        db.beginTransaction();
        try {
            Long threadId = values.getAsLong("thread_id");
            String address = values.getAsString("address");
            if ((threadId == null || threadId == 0) && !TextUtils.isEmpty(address)) {
                threadId = getOrCreateThreadId(db, Collections.singletonList(address));
                values.put("thread_id", threadId);
            }
            if (type == TYPE_DRAFT && threadId != null) {
                db.delete("sms", "thread_id=" + threadId + " AND type=" + TYPE_DRAFT, null);
            }
            rowId = db.insert("sms", "body", values);
            if (threadId != null) {
                updateThread(db, threadId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (rowId <= 0) {
            return null;
        }
        Uri result = Uri.parse("content://sms/" + rowId);
        notifyChange(getContext(), result);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where;
        switch (MATCHER.match(uri)) {
            case SMS_ALL:
                where = selection;
                break;
            case SMS_ID:
                where = and("_id=" + ContentUris.parseId(uri), selection);
                break;
            default:
                throw new UnsupportedOperationException("URI " + uri + " not supported");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            Set<Long> threadIds = threadIds(db, where, selectionArgs);
            count = db.update("sms", values, where, selectionArgs);
            Long newThreadId = values.getAsLong("thread_id");
            if (count > 0 && newThreadId != null) {
                threadIds.add(newThreadId);
            }
            for (long threadId : threadIds) {
                updateThread(db, threadId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(getContext(), uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where;
        switch (MATCHER.match(uri)) {
            case SMS_ALL:
                where = selection;
                break;
            case SMS_ID:
                where = and("_id=" + ContentUris.parseId(uri), selection);
                break;
            case SMS_CONVERSATIONS_ID:
                where = and("thread_id=" + ContentUris.parseId(uri), selection);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            Set<Long> threadIds = threadIds(db, where, selectionArgs);
            count = db.delete("sms", where, selectionArgs);
            for (long threadId : threadIds) {
                updateThread(db, threadId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(getContext(), uri);
        }
        return count;
    }

    private static String and(String where, String selection) {
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    private static Set<Long> threadIds(SQLiteDatabase db, String where, String[] whereArgs) {
        Set<Long> threadIds = new LinkedHashSet<Long>();
        Cursor c = db.query(true, "sms", new String[] { "thread_id" }, and("thread_id IS NOT NULL", where), whereArgs,
                null, null, null, null);
        try {
            while (c.moveToNext()) {
                threadIds.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return threadIds;
    }
}

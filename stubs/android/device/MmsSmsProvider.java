/*
 * Stand-in for the device's own mms-sms provider (authority mms-sms), which Robolectric does not have.
 * It answers only the queries the app issues, over the messages database it shares with SmsProvider:
 * content://mms-sms/conversations?simple=true (the threads table: _id, date, message_count, recipient_ids, snippet,
 * snippet_cs, read, has_attachment), content://mms-sms/threadID?recipient=... (the thread of those recipients, made
 * when there is none, as Telephony.Threads.getOrCreateThreadId asks) and content://mms-sms/canonical-addresses
 * (_id, address: what recipient_ids refer to). There is no MMS.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.List;

public class MmsSmsProvider extends ContentProvider {

    private static final String AUTHORITY = "mms-sms";

    private static final int CONVERSATIONS = 1;
    private static final int THREAD_ID = 2;
    private static final int CANONICAL_ADDRESSES = 3;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "conversations", CONVERSATIONS);
        MATCHER.addURI(AUTHORITY, "threadID", THREAD_ID);
        MATCHER.addURI(AUTHORITY, "canonical-addresses", CANONICAL_ADDRESSES);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = SmsProvider.messagesDatabase(getContext(), false);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (MATCHER.match(uri)) {
            case CONVERSATIONS:
                if (!"true".equals(uri.getQueryParameter("simple"))) {
                    throw new UnsupportedOperationException("only simple conversations: " + uri);
                }
                qb.setTables("threads");
                break;
            case THREAD_ID:
                return getThreadId(uri.getQueryParameters("recipient"));
            case CANONICAL_ADDRESSES:
                qb.setTables("canonical_addresses");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    // a one-row cursor (_id); none when no recipient is given, as on the platform
    private Cursor getThreadId(List<String> recipients) {
        if (recipients.isEmpty()) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long threadId;
        boolean created = false;
        db.beginTransaction();
        try {
            String recipientIds = SmsProvider.recipientIds(db, recipients);
            threadId = SmsProvider.findThread(db, recipientIds);
            if (threadId == -1) {
                threadId = SmsProvider.createThread(db, recipientIds);
                created = true;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (created) {
            SmsProvider.notifyChange(getContext(), null);
        }
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id" }, 1);
        cursor.addRow(new Object[] { threadId });
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("URI " + uri + " not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("URI " + uri + " not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("URI " + uri + " not supported");
    }
}

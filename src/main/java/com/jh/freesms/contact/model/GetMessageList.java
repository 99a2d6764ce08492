/*
 * Loads the device's SMS/MMS conversation list asynchronously through the content provider and
 * hands it to a listener as Session objects. A single process-wide instance, created under a lock,
 * owns one query handler. startAsyncQuerySessions cancels a pending query with the same token,
 * stores the listener on that handler and starts a query ordered newest first. When the query
 * completes, the handler turns each usable cursor row into a Session, resolving recipient ids to
 * numbers through RecipientIdCache. It reports the list with status 1, or the sessions gathered so
 * far with -1 if the query is aborted.
 */
package com.jh.freesms.contact.model;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.jh.freesms.message.db.RecipientIdCache;
import com.jh.freesms.message.framework.Session;
import com.jh.freesms.message.listener.OnOperatorSessionsListener;
import com.jh.freesms.message.utils.MessageObjectPool;
import com.jh.freesms.message.utils.NumberUtil;
import com.jh.freesms.message.utils.TranCharsetUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class GetMessageList {
    /**
     * Token linking cancelOperation, startQuery and onQueryComplete; only results carrying this
     * token are processed.
     */
    private final static int THREAD_LIST_QUERY_TOKEN = 1708;

    private static GetMessageList messageListDbHandler = null;

    /**
     * Monitor for the lazy creation of the shared instance, so concurrent first calls build only
     * one.
     */
    private static Object objectLock = new Object();

    private ThreadListQueryHandler2 mQueryHandler;

    private final static Uri MMSSMS_CONTENT_URI = Uri.parse("content://mms-sms/");
    private final static Uri CONTENT_URI = Uri.withAppendedPath(MMSSMS_CONTENT_URI,
            "conversations");

    private final static Uri ALL_THREADS_URI = CONTENT_URI.buildUpon()
            .appendQueryParameter("simple", "true").build();

    private GetMessageList() {

    }

    private GetMessageList(Context context) {
        mQueryHandler = new ThreadListQueryHandler2(context.getContentResolver());
    }

    /**
     * The first caller's context supplies the content resolver; later calls return that same
     * instance and ignore their context.
     */
    public static GetMessageList getInstance(Context context) {
        synchronized (objectLock) {
            if (messageListDbHandler == null) {
                messageListDbHandler = new GetMessageList(context);
            }
        }
        return messageListDbHandler;
    }

    private void startQueryForAll(ThreadListQueryHandler2 handler, int token,
                                  OnOperatorSessionsListener listener) {
        // Cancelling first drops a query with this token that has not started yet, so only the
        // newest request proceeds.
        handler.cancelOperation(token);
        // The listener lives on the shared handler, so a newer call replaces it even for a query
        // already running.
        handler.setOnListener(listener);
        handler.startQuery(token, null, ALL_THREADS_URI, null, null, null, "date DESC");
    }

    /**
     * SQLite errors while starting the query are only printed; in that case the listener hears
     * nothing.
     */
    public void startAsyncQuerySessions(OnOperatorSessionsListener listener) {
        try {
            startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN, listener);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Callbacks run on the thread of the Looper the handler was created on; it keeps the resolver
     * for recipient lookups and the most recently set listener.
     */
    private final class ThreadListQueryHandler2 extends AsyncQueryHandler {
        private ContentResolver mContentResolver;

        private OnOperatorSessionsListener mListener;

        public ThreadListQueryHandler2(ContentResolver contentResolver) {
            super(contentResolver);
            mContentResolver = contentResolver;
        }

        public OnOperatorSessionsListener getListener() {
            return mListener;
        }

        public void setOnListener(OnOperatorSessionsListener listener) {
            mListener = listener;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case THREAD_LIST_QUERY_TOKEN:
                    List<Session> listSessions = new ArrayList<Session>();
                    // The recipient cache must be initialised with this resolver before the
                    // getAddresses lookups below.
                    RecipientIdCache.init(mContentResolver);
                    try {
                        // The loop ends only when the cursor is null or has no more rows; each
                        // continue re-enters at the moveToNext check, skipping that row.
                        do {
                            if (cursor == null || !cursor.moveToNext()) {
                                break;
                            }
                            String strIds = cursor.getString(cursor.getColumnIndex("recipient_ids"));
                            // Rows with no recipient ids, or whose ids resolve to no addresses,
                            // produce no session.
                            if (TextUtils.isEmpty(strIds)) {
                                continue;
                            }

                            Session currentSmsSession = new Session();
                            List<String> numberList = RecipientIdCache.getAddresses(strIds);
                            if (numberList != null && numberList.size() > 0) {
                                // Only a single-recipient conversation has its number normalised
                                // through getDeletePlus86trim; group conversations keep their
                                // numbers as returned.
                                if (numberList.size() == 1) {
                                    String no86Number = NumberUtil.getDeletePlus86trim(numberList
                                            .get(0));
                                    numberList.clear();
                                    numberList.add(no86Number);
                                }
                                currentSmsSession.setNumberList(numberList);
                            } else {
                                continue;
                            }

                            currentSmsSession.setSessionID(cursor.getString(cursor
                                    .getColumnIndex("_id")));

                            int messageCount = cursor.getInt(cursor.getColumnIndex("message_count"));
                            currentSmsSession.setMessageSum(messageCount);
                            MessageObjectPool.getInstance().compareSetMaxValue(messageCount);

                            int snippetCs = cursor.getInt(cursor.getColumnIndex("snippet_cs"));

                            int isRead = cursor.getInt(cursor.getColumnIndex("read"));
                            currentSmsSession.setRead(isRead);

                            String body = cursor.getString(cursor.getColumnIndex("snippet"));
                            // codeType starts empty, so the equals check below never sees null
                            // when the snippet is blank.
                            String codeType = "";
                            if (!TextUtils.isEmpty(body)) {
                                codeType = TranCharsetUtil.getEncoding(body);
                            }
                            // A snippet detected as ISO-8859-1 is re-encoded in that charset and
                            // decoded as UTF-8.
                            if (codeType.equals("ISO-8859-1")) {
                                body = new String(body.getBytes(codeType), "UTF-8");
                            }

                            // A conversation is dropped only when both hold: a count of 0 with an
                            // empty snippet is skipped, but a count of 0 with text is kept.
                            if (messageCount == 0 && TextUtils.isEmpty(body)) {
                                continue;
                            }

                            currentSmsSession.setSessionBody(body);
                            currentSmsSession.setDraft(false);
                            currentSmsSession.setReaded(true);

                            long smsDate = cursor.getLong(cursor.getColumnIndex("date"));
                            currentSmsSession.setDate(smsDate);

                            currentSmsSession.setSmsSession(true);

                            listSessions.add(currentSmsSession);
                        } while (true);

                        // Status 1 marks a finished pass; the list may be empty when the cursor
                        // was null or had no usable rows.
                        if (mListener != null) {
                            mListener.onGetSessions(listSessions, 1);
                        }

                    } catch (SQLiteAbortException e) {
                        // On abort, the sessions collected so far are delivered with status -1.
                        if (mListener != null) {
                            mListener.onGetSessions(listSessions, -1);
                        }
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } finally {
                        // The cursor is closed and initMessageList is called on every path,
                        // including both caught exceptions.
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();

                        }

                        MessageObjectPool.getInstance().initMessageList();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {

        }
    }
}

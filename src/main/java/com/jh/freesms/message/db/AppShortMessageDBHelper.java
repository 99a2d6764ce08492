/*
 * Opens the app's own SQLite database and, on first creation, builds three tables:
 * appshortmessagetable, sys_send_temp, and file_server_local_path, which pairs a server URL with a
 * local path. Column types come from DBAppropriateType fragments appended to column names.
 * getExcutor lazily wraps one writable database in a DBExcutor that all callers share. exit closes
 * that executor and clears the static state, so the next getExcutor opens a fresh one.
 */
package com.jh.freesms.message.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.jh.persistence.db.DBExcutor;

public class AppShortMessageDBHelper extends SQLiteOpenHelper {

	private static DBExcutor excutor;
	/**
	 * Reassigned to the application context on every getExcutor call and used as the lock for the
	 * first creation.
	 */
	private static Context appContext;

	public AppShortMessageDBHelper(Context context) {
		super(context, AppShortMessageDBConstants.DB_NAME, null,
				AppShortMessageDBConstants.version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each type fragment starts with a space, so a column name plus getVarcharDefine(16)
		// becomes "Cellphone VARCHAR(16)". SQLite does not enforce VARCHAR lengths.
		String str = "CREATE TABLE IF NOT EXISTS "
				+ AppShortMessageDBConstants.appshortmessage_table + "("
				+ AppShortMessageDBConstants._id + " Integer PRIMARY KEY autoincrement , "
				+ AppShortMessageDBConstants.cellphone
				+ DBAppropriateType.getVarcharDefine(16) + ", "
				+ AppShortMessageDBConstants.dateTime
				+ DBAppropriateType.getVarcharDefine(32) + ", "
				+ AppShortMessageDBConstants.messageContent
				+ DBAppropriateType.getVarcharDefine(512) + ", "
				+ AppShortMessageDBConstants.sendType
				+ DBAppropriateType.getIntergerDefine(8) + ", "
				+ AppShortMessageDBConstants.massUnionTag
				+ DBAppropriateType.getIntergerDefine(16) + ", "
				+ AppShortMessageDBConstants.smsState
				+ DBAppropriateType.getIntergerDefine(8) + ", "
				+ AppShortMessageDBConstants.call
				+ DBAppropriateType.getVarcharDefine(1024) + ", "
				+ AppShortMessageDBConstants.sign
				+ DBAppropriateType.getVarcharDefine(1024) + ", "
				+ AppShortMessageDBConstants.contentType
				+ DBAppropriateType.getIntergerDefine(8) + ", " //短信类型
				+ AppShortMessageDBConstants.isRead
				+ DBAppropriateType.getIntergerDefine(8) + ", " //是否已阅读
									// 0：未读
									// 1：已读
				+ AppShortMessageDBConstants.prepare_filed1
				+ DBAppropriateType.getVarcharDefine(16) + ", "
				+ AppShortMessageDBConstants.prepare_filed2
				+ DBAppropriateType.getVarcharDefine(16) + ", "
				+ AppShortMessageDBConstants.prepare_filed3
				+ DBAppropriateType.getVarcharDefine(16) + ", "
				+ AppShortMessageDBConstants.prepare_filed4
				+ DBAppropriateType.getVarcharDefine(16) + ", "
				+ AppShortMessageDBConstants.prepare_filed5
				+ DBAppropriateType.getVarcharDefine(16) + ")";
		db.execSQL(str);
		
		// sys_send_temp adds ThreadId and leaves out MassUnionTag, Call, Sign and ContentType. Its
		// MessageContent is declared 256 instead of 512.
		str = "CREATE TABLE IF NOT EXISTS "
			+ AppShortMessageDBConstants.sys_send_temp + "("
			+ AppShortMessageDBConstants._id + " Integer PRIMARY KEY autoincrement , "
			+AppShortMessageDBConstants.threadId
			+ DBAppropriateType.getVarcharDefine(16) + ", "
			+ AppShortMessageDBConstants.cellphone
			+ DBAppropriateType.getVarcharDefine(16) + ", "
			+ AppShortMessageDBConstants.dateTime
			+ DBAppropriateType.getVarcharDefine(32) + ", "
			+ AppShortMessageDBConstants.messageContent
			+ DBAppropriateType.getVarcharDefine(256) + ", "
			+ AppShortMessageDBConstants.sendType
			+ DBAppropriateType.getIntergerDefine(8) + ", "
			+ AppShortMessageDBConstants.smsState
			+ DBAppropriateType.getIntergerDefine(8) + ", "
			+ AppShortMessageDBConstants.isRead
			+ DBAppropriateType.getIntergerDefine(8) + ", " //是否已阅读
								// 0：未读
								// 1：已读
			+ AppShortMessageDBConstants.prepare_filed1
			+ DBAppropriateType.getVarcharDefine(16) + ", "
			+ AppShortMessageDBConstants.prepare_filed2
			+ DBAppropriateType.getVarcharDefine(16) + ", "
			+ AppShortMessageDBConstants.prepare_filed3
			+ DBAppropriateType.getVarcharDefine(16) + ", "
			+ AppShortMessageDBConstants.prepare_filed4
			+ DBAppropriateType.getVarcharDefine(16) + ", "
			+ AppShortMessageDBConstants.prepare_filed5
			+ DBAppropriateType.getVarcharDefine(16) + ")";
		db.execSQL(str);
		
		// This table has no _id key, only the two path columns.
		str = "CREATE TABLE IF NOT EXISTS "
			+ AppShortMessageDBConstants.file_server_local_path +"("
			+ AppShortMessageDBConstants.serverUrl
			+ DBAppropriateType.getVarcharDefine(256) + ", "
			+AppShortMessageDBConstants.localPath
			+ DBAppropriateType.getVarcharDefine(16) + ")";
		db.execSQL(str);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * After this, getExcutor builds a new helper and database connection.
	 */
	public static void exit() {
		if (appContext != null) {
			appContext = null;
		}
		if (excutor != null) {
			excutor.close();
			excutor = null;
		}
	}

	/**
	 * A non-null executor is returned without locking. Otherwise the null check is repeated inside
	 * the lock, so two first callers create only one executor.
	 */
	public static DBExcutor getExcutor(Context context) {
		appContext = context.getApplicationContext();
		if (AppShortMessageDBHelper.excutor != null) {
			return AppShortMessageDBHelper.excutor;
		} else {
			synchronized (appContext) {
				if (AppShortMessageDBHelper.excutor == null) {
					AppShortMessageDBHelper.excutor = new DBExcutor(
							new AppShortMessageDBHelper(appContext)
									.getWritableDatabase());
				}
				return AppShortMessageDBHelper.excutor;
			}
		}
	}
}

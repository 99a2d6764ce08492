/*
 * Opens free_sms_msg.db at version 1 and, when the file is first created, runs the three CREATE
 * TABLE statements from LocalDBConstants.
 */
package com.jh.freesms.message.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalMsgDBOpenHelper extends SQLiteOpenHelper {

	private static final int NEW_VERSION = 1;
	private static final String DATEBASE_NAME = "free_sms_msg.db";
	
	public LocalMsgDBOpenHelper(Context context) {
		super(context, DATEBASE_NAME, null, NEW_VERSION);
	}

	/**
	 * These statements lack IF NOT EXISTS, so they depend on SQLiteOpenHelper calling onCreate
	 * only for a new database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = LocalDBConstants.CREATE_JOKE_TYPE_TABLE_SQL;
		db.execSQL(sql);
		sql = LocalDBConstants.CREATE_JOKE_ITEM_TABLE_SQL;
		db.execSQL(sql);
		sql = LocalDBConstants.CREATE_TEMPLATE_TABLE_SQL;
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}

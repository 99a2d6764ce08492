/*
 * Opens the local database jhcs.db at version 1 and shares one DBExcutor over its writable
 * connection. The helper creates no tables itself; getExcutor builds the executor lazily and
 * reuses it while its writer is present.
 */
package com.jh.common.collect;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.persistence.db.DBExcutor;

/**
 * 数据库Helper类，数据缓存主要缓存数据采集采集数据<br>
 */
public class DBCollect extends SQLiteOpenHelper {

	/**
	 * 数据库名称
	 */
	public static final String DATABASE_NAME = "jhcs.db";
	/**
	 * 数据库版本
	 */
	public static final int DATABASE_VERSION = 1;

	private static DBExcutor excutor; // 数据库执行者

	/**
	 * 私有构造函数
	 * 
	 * @param context
	 *            上下文对象
	 */
	private DBCollect(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 执行数据库操作<br>
	 * 
	 * @param context
	 *            上下文对象
	 * @return 数据库执行者
	 */
	public static DBExcutor getExcutor(Context context) {
		// Converting to the application context gives every caller the same lock object below.
		context = context.getApplicationContext();
		// Checked again inside the lock so two threads passing the outer check build only one
		// executor; it is rebuilt when the stored one has lost its writer.
		if (excutor == null || excutor.getDbwriter() == null) {
			synchronized (context) {
				if (excutor == null || excutor.getDbwriter() == null) {
					excutor = new DBExcutor(new DBCollect(context).getWritableDatabase());
				}
			}
		}
		return excutor;
	}
}

/*
 * ORMLite SQLite helper that creates the DBCacheEntity table on first open and hands out DAOs. The
 * last DAO it fetched is kept in the shared dao field, which subclasses query through.
 */
package com.jh.common.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class CacheOrmUtil extends OrmLiteSqliteOpenHelper {

	/**
	 * Raising this number makes onUpgrade run, which drops the table and so discards every cached
	 * row.
	 */
	private static final int DATABASE_VERSION = 1;// 数据库的版本
	@SuppressWarnings("rawtypes")
	protected Dao dao = null;// 拿到DAO 做数据库增删改查操作

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param databaseName
	 *            数据库名称
	 * @param factory
	 * @param databaseVersion
	 *            数据库版本
	 */
	private CacheOrmUtil(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {

		super(context, databaseName, factory, databaseVersion);
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param db_name
	 *            设置数据库名字
	 */
	public CacheOrmUtil(Context context,
          
			String db_name) {
		this(context, db_name, null, DATABASE_VERSION);
	}

	/**
	 * 当数据库创建的时候
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Table-creation errors are only printed, which leaves the database without the table.
		try {
			// 根据类在ormlite将类映射到数据库
			TableUtils.createTable(connectionSource,
					DBCacheEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldv, int newv) {
		try {
			// Passing true ignores errors if the table does not exist, so the upgrade still
			// recreates it.
			TableUtils.dropTable(connectionSource, DBCacheEntity.class, true);
			this.onCreate(db, connectionSource);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public Dao getDao4class(Class<?> clazz) {

		try {
			// If getDao fails, the field keeps its previous value, so the result may be an earlier
			// DAO or null.
			dao = this.getDao(clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dao;
	}

	@Override
	public void close() {
		super.close();
		// Clearing the DAO after close means later DaoColumn calls fail inside their catch blocks
		// and return null or false.
		dao = null;
	}
}

/*
 * Binds the helper to one database file, defualt_db.db unless a name is given, and fetches a DAO
 * during construction. Queries, inserts and deletes then go through that DAO, catch every
 * exception and report failure as null or false.
 */
package com.jh.common.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DaoColumn extends CacheOrmUtil{

	// 默认数据库名称
	private static String defualt_db_name = "defualt_db.db";
	/**
	 * 构造函数：使用默认参数
	 */
	public DaoColumn(Context context) {

		super(context, defualt_db_name);
		// getDao4class already assigns dao itself, so this assignment stores the same DAO again.
		dao = this.getDao4class(DBCacheEntity.class);
	}

	/**
	 * 构造函数：自定义传入数据库的名字
	 * 
	 */
	public DaoColumn(Context context, String db_name) {

		super(context, db_name);
		dao = this.getDao4class(DBCacheEntity.class);
	}

	/**
	 * 构造函数：传入自定义的类
	 * 
	 * @param context
	 * @param clazz
	 */
	public DaoColumn(Context context, @SuppressWarnings("rawtypes") Class clazz) {

		super(context, defualt_db_name);
		dao = this.getDao4class(clazz);
	}

	/**
	 * 根据ID查询
	 * 
	 * @param id
	 * @return
	 */
	public DBCacheEntity queryById(String id) {

		DBCacheEntity queryForId = null;
		try {
			// A missing id and a failed query both return null, so callers cannot tell them apart.
			queryForId = (DBCacheEntity) dao.queryForId(id);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return queryForId;
	}
	
	/**
	 * 插入（createOrUpdate：对相同的数据，进行更新）
	 * @param obj
	 * @return
	 */
	public boolean insert(DBCacheEntity obj) {

		try {
			// createOrUpdate makes this an upsert keyed on the entity id.
			dao.createOrUpdate(obj);
			return true;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 根据ID，删除数据
	 * @param id
	 */
	public boolean deleteById(String id){
		try {

			this.dao.deleteById(id);
			return true;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 删除所有
	 * 
	 * @return
	 */
	public synchronized boolean deleteAll() {

		// Skips the DAO and calls SQLite directly; the null where clause removes every row of the
		// table named after DBCacheEntity's simple class name.
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			int delete = db.delete(DBCacheEntity.class.getSimpleName(), null, null);
			// An already empty table returns false, the same result as an error.
			if (delete > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}

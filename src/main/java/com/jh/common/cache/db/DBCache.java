/*
 * Stores string-readable values keyed by id through a DaoColumn. The no-argument constructor
 * leaves that column unset, and only clear and close check for that.
 */
package com.jh.common.cache.db;

import android.content.Context;

public class DBCache{

	private DaoColumn mDaoColumn;
	
	public DBCache(){}
	
	public DBCache(Context context) {
		mDaoColumn = new DaoColumn(context);
	}

	/**
	 * 自定义数据库的名字
	 * @param db_name
	 */
	public DBCache(String db_name, Context context) {
		mDaoColumn = new DaoColumn(context, db_name);
	}

	public boolean hasKey(String key) {
		return mDaoColumn.queryById(key) != null;
	}

	public void saveData(String key, Object value) {
		DBCacheEntity mColumn = new DBCacheEntity();
		mColumn.setId(key);
		mColumn.setValue(value);
		// insert uses createOrUpdate, so saving an existing key replaces its row.
		mDaoColumn.insert(mColumn);
	}

	public void saveData(String key, Object value, boolean overwrite) {
		// With overwrite false, a present key costs one extra query and its row is left unchanged.
		if (overwrite || !hasKey(key)) {
			DBCacheEntity mColumn = new DBCacheEntity();
			mColumn.setId(key);
			mColumn.setValue(value);
			mDaoColumn.insert(mColumn);
		}
	}

	public String getData(String key, Object defValue) {
		DBCacheEntity mColumn = mDaoColumn.queryById(key);
		if (mColumn != null) {
			return mColumn.getValue().toString();
		} else {
			return defValue == null ? null : defValue.toString();
		}
	}

	public Object deleteData(String key) {
		// Returns null whether or not a row was removed, unlike MemoryCache, which returns the old
		// value.
		mDaoColumn.deleteById(key);
		return null;
	}

	public void clear() {
		if (mDaoColumn != null) {
			mDaoColumn.deleteAll();
		}
	}

	public void close() {
		if (mDaoColumn != null) {
			mDaoColumn.close();
		}
	}
}

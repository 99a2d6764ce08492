/*
 * Lazily builds one shared holder for a file, memory and database cache, hands out each cache and
 * clears all three together.
 */
package com.jh.common.cache;

import com.jh.common.app.application.AppSystem;
import com.jh.common.cache.db.DBCache;

public class CacheManager {

	private static CacheManager  instance;
	
	private FileCache fileCache;
	private MemoryCache memoryCache;
	private DBCache dbCache;
	
	private CacheManager() {
		this.fileCache = new FileCache();
		this.memoryCache = new MemoryCache();
		// The application context is read only once, when the first getInstance call builds the
		// instance.
		this.dbCache = new DBCache(AppSystem.getInstance().getContext());
	}
	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public static synchronized CacheManager getInstance() {
		// Because the method is synchronized, concurrent first calls create only one instance.
		if (instance == null) {
			instance = new CacheManager();
		}

		return instance;
	}

	/**
	 * 获取文件缓存
	 * @return
	 */
	public FileCache getFileCache() {
		return this.fileCache;
	}
	/**
	 * 获取内存缓存
	 * @return
	 */
	public MemoryCache getMemoryCache() {
		return this.memoryCache;
	}
	/**
	 * 获得DB缓存
	 * @return
	 */
	public DBCache getDbCache(){
		return this.dbCache;
	}
	/**
	 * 清除缓存
	 */
	public void clearCache() {
		// Clearing runs memory, then file, then database; if one clear throws, the later caches
		// stay filled.
		this.memoryCache.clear();		
		this.fileCache.clear();
		this.dbCache.clear();
	}

}

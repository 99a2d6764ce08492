/*
 * Keeps key-value pairs in a HashMap for the life of the object. Writes and deletes are
 * synchronized, but reads and clear are not, and values are read back as strings.
 */
package com.jh.common.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存缓存
 */
public class MemoryCache {

    private Map<String, Object> cacheMap = new HashMap<String, Object>();

    /**
     * Returns the live map, so changes made through it bypass the synchronized writers.
     */
    public Map<String, Object> getCacheMap() {
        return cacheMap;
    }

    public void setCacheMap(Map<String, Object> cacheMap) {
        if (cacheMap == null)
            throw new IllegalArgumentException("null argument error!");
        this.cacheMap = cacheMap;
    }

    public boolean hasKey(String key) {
        return cacheMap.containsKey(key);
    }

    public synchronized void saveData(String key, Object value) {
        cacheMap.put(key, value);
    }

    public synchronized void saveData(String key, Object value, boolean overwrite) {
        // Without overwrite, an existing key is kept even if its stored value is null.
        if (overwrite || !cacheMap.containsKey(key))
            cacheMap.put(key, value);
    }

    public String getData(String key, Object defValue) {
        Object mObject = cacheMap.get(key);
        // A stored null reads like a missing key. For example, getData("n", 0) returns "0" when
        // "n" is absent, and a stored 5 returns "5".
        if (mObject == null) {
            return defValue == null ? null : defValue.toString();
        } else {
            return mObject.toString();
        }
    }

    public synchronized Object deleteData(String key) {
        return cacheMap.remove(key);
    }

    public void clear() {
        cacheMap.clear();
    }

    public void close() {
        clear();
    }
    
    public int getSize(){
    	return this.cacheMap.size();
    }
}

package com.jh.common.cache.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 数据库缓存的一条记录：键和序列化保存的值
 */
@DatabaseTable(tableName = "DBCacheEntity")
public class DBCacheEntity {

	@DatabaseField(id = true)
	private String id;

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Serializable value;

	public void setId(String id) {
		this.id = id;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * 不可序列化的值按其字符串保存
	 */
	public void setValue(Object value) {
		if (value == null || value instanceof Serializable) {
			this.value = (Serializable) value;
		} else {
			this.value = value.toString();
		}
	}
}

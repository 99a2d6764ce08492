package com.jh.freesms.message.dto;

import java.io.Serializable;

/**
 * 键值对，按 {"Key":..., "Value":...} 传给服务器；K、V 只作标记，键和值都是字符串
 */
public class KeyValuePair<K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Key;
	private String Value;

	public void put(String key, String value) {
		this.Key = key;
		this.Value = value;
	}

	public String getKey() {
		return Key;
	}

	public String getValue() {
		return Value;
	}
}

/*
 * Serializable holder for one key and its list of pairs, filled together by put.
 */
package com.jh.freesms.message.dto;

import java.io.Serializable;
import java.util.List;

public class KeyValuePairMap implements Serializable{
	private String Key;
	/**
	 * Replaces both the key and the value at once; the list reference is kept, not copied.
	 */
	public void put(String key, List<KeyValuePair> list) {
		this.Key = key;
		this.Value = list;
	}

	private List<KeyValuePair> Value;

	public String getKey() {
		return Key;
	}


	public List<KeyValuePair> getValue() {
		return Value;
	}

}

package com.jh.util;

import android.util.Base64;

/**
 * @Description Base64 编码
 */
public class Base64Util {

	/**
	 * 把字节编码为不换行的 Base64 字符串
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}

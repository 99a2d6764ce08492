package com.jh.util;

import java.util.UUID;

/**
 * @Description 生成全局唯一标识
 */
public class GUID {

	/**
	 * @return 随机生成的 GUID 字符串，如 xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx
	 */
	public static String getGUID() {
		return UUID.randomUUID().toString();
	}
}

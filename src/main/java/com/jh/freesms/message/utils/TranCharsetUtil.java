package com.jh.freesms.message.utils;

import java.io.UnsupportedEncodingException;

/**
 * 判断字符串的字符集
 */
public class TranCharsetUtil {

	/** 依次检查的字符集：先中文，ISO-8859-1 只剩下按单字节误解码的文字 */
	private static final String[] CHARSETS = { "GB2312", "ISO-8859-1", "UTF-8" };

	/**
	 * 返回第一个能无损表示该字符串的字符集。
	 * 结果为 "ISO-8859-1" 时，说明字符串是按单字节解码的，可用 new String(str.getBytes("ISO-8859-1"), "UTF-8") 还原
	 * 
	 * @return 字符集名，都不能表示或 str 为 null 时返回空串
	 */
	public static String getEncoding(String str) {
		if (str == null) {
			return "";
		}
		for (String charset : CHARSETS) {
			try {
				if (str.equals(new String(str.getBytes(charset), charset))) {
					return charset;
				}
			} catch (UnsupportedEncodingException e) {
				AppLog.e("TranCharsetUtil", "unsupported charset " + charset);
			}
		}
		return "";
	}
}

package com.jh.freesms.message.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 列表和逗号分隔字符串的转换
 */
public class ListUtil {

	private static final String SEPARATOR = ",";

	/**
	 * 列表为 null 或没有元素
	 */
	public static boolean isEmptyForList(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * 用逗号连接，null 元素记为空串
	 * 
	 * @return 列表为空时返回空串
	 */
	public static String list2String(List<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(SEPARATOR);
				}
				String item = list.get(i);
				if (item != null) {
					sb.append(item);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 按分隔符拆成可修改的列表，保留空项（与 list2String 互逆）
	 * 
	 * @param str 字符串，为空时返回空列表
	 * @param sep 分隔符（按字面匹配）
	 */
	public static List<String> strToList(String str, String sep) {
		List<String> list = new ArrayList<String>();
		if (TextUtils.isEmpty(str)) {
			return list;
		}
		String[] items = str.split(Pattern.quote(sep), -1);
		for (String item : items) {
			list.add(item);
		}
		return list;
	}

	/**
	 * 逗号分隔字符串的第一项
	 * 
	 * @return str 为 null 时返回 null
	 */
	public static String getFirstItem(String str) {
		if (str == null) {
			return null;
		}
		int index = str.indexOf(SEPARATOR);
		return index < 0 ? str : str.substring(0, index);
	}

	/**
	 * 逗号分隔字符串的前 count 项
	 */
	public static List<String> getFirstList(String str, int count) {
		List<String> list = strToList(str, SEPARATOR);
		while (list.size() > count) {
			list.remove(list.size() - 1);
		}
		return list;
	}
}

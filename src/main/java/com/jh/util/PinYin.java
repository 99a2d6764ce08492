package com.jh.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * @Description 汉字转拼音
 */
public class PinYin {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 取得一个汉字的拼音（多音字取第一个读音），不是汉字时返回 null
	 */
	private static String spell(char c) {
		try {
			String[] spells = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (spells != null && spells.length > 0) {
				return spells[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 字符串的拼音：汉字换成小写无声调的拼音，其它字符原样保留
	 * @param src 如 "张三abc"
	 * @return 如 "zhangsanabc"
	 */
	public static String getPinYin(String src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			String spell = spell(c);
			sb.append(spell != null ? spell : String.valueOf(c));
		}
		return sb.toString();
	}

	/**
	 * 姓名的全拼，用作联系人排序和搜索的拼音名
	 * @param name 姓名
	 * @return 全拼，如 "张三" 为 "zhangsan"
	 */
	public static String getFullSpell(String name) {
		if (name == null) {
			return "";
		}
		return getPinYin(name.trim());
	}

	/**
	 * 拼音名的首字母
	 * @param pinyin 拼音名（也可能是系统排序键，以汉字开头）
	 * @return 大写字母 A-Z，其它字符开头时返回 "#"
	 */
	public static String getAlphaFromPinYin(String pinyin) {
		if (pinyin == null || pinyin.trim().length() == 0) {
			return "#";
		}
		char c = pinyin.trim().charAt(0);
		String spell = spell(c);
		if (spell != null && spell.length() > 0) {
			c = spell.charAt(0);
		}
		c = Character.toUpperCase(c);
		if (c >= 'A' && c <= 'Z') {
			return String.valueOf(c);
		}
		return "#";
	}
}

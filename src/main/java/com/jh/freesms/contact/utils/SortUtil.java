package com.jh.freesms.contact.utils;

import com.jh.util.PinYin;

import java.util.Comparator;
import java.util.List;

/**
 * 联系人、群组按拼音排序，字母开头的在前，其它字符开头的排在最后
 */
public class SortUtil {

	private static SortUtil instance;

	private Comparator<Sortable> contactComparator = new Comparator<Sortable>() {
		@Override
		public int compare(Sortable lhs, Sortable rhs) {
			return compareKey(getKey(lhs.getSortKey()), getKey(rhs.getSortKey()));
		}
	};

	/**
	 * 可以按拼音排序的对象
	 */
	public interface Sortable {
		/** 排序用的名称或拼音 */
		public String getSortKey();
	}

	private SortUtil() {
	}

	public static synchronized SortUtil getInstance() {
		if (instance == null) {
			instance = new SortUtil();
		}
		return instance;
	}

	public Comparator<Sortable> getContactComparator() {
		return contactComparator;
	}

	/**
	 * 在已排好序的联系人中找到姓名应插入的位置
	 * 
	 * @param lists 按拼音排好序的联系人
	 * @param name 新联系人的姓名
	 * @return 插入的下标
	 */
	public int getIndexForAdd(List<? extends Sortable> lists, String name) {
		String key = getKey(PinYin.getFullSpell(name));
		for (int i = 0; i < lists.size(); i++) {
			Sortable item = lists.get(i);
			if (item != null && compareKey(getKey(item.getSortKey()), key) > 0) {
				return i;
			}
		}
		return lists.size();
	}

	/**
	 * 排序键统一为大写拼音：系统排序键如 "Zhang 张 San 三" 去掉其中的汉字，
	 * 只有汉字的排序键换成拼音
	 */
	private String getKey(String sortKey) {
		if (sortKey == null) {
			return "";
		}
		String key = sortKey.replaceAll(" ", "");
		if (key.matches(".*[A-Za-z].*") && key.matches(".*[\\u4e00-\\u9fa5].*")) {
			key = key.replaceAll("[\\u4e00-\\u9fa5]", "");
		}
		return PinYin.getPinYin(key).toUpperCase();
	}

	private int compareKey(String lhs, String rhs) {
		boolean lhsAlpha = isAlpha(lhs);
		boolean rhsAlpha = isAlpha(rhs);
		if (lhsAlpha != rhsAlpha) {
			return lhsAlpha ? -1 : 1;
		}
		return lhs.compareTo(rhs);
	}

	private boolean isAlpha(String key) {
		if (key.length() == 0) {
			return false;
		}
		char c = key.charAt(0);
		return c >= 'A' && c <= 'Z';
	}
}

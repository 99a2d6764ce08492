/*
 * Derives suggested forms of address for one contact from a full name and an optional job title.
 * The constructor fills two lookup tables once: an insertion-ordered title table, whose keys are
 * matched as substrings of the title and whose values are appended to the surname, and a table of
 * two-character compound surnames. A surname is the first two characters when they are in that
 * table, and the first character otherwise; the rest is the given name. getTilteNames returns
 * every suggestion, and getNickNameByPosition returns one chosen by a NICK_NAME_FOR_* constant.
 */
package com.jh.freesms.contactmgn.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 获得通信录单个联系人呢称
 */
public class TilteManager {

	/** 默认职务呢称 */
	public static final int NICK_NAME_FOR_DUTY = 0;
	/** 默认小呢称 */
	public static final int NICK_NAME_FOR_LOW_NAME = 1;
	/** 默认老呢称 */
	public static final int NICK_NAME_FOR_LAO_NAME = 2;
	/** 默认名呢称 */
	public static final int NICK_NAME_FOR_NAME = 3;
	/** 职务Map (key=全名 value=针对全名的称呼) */
	private Map<String, String> mapDuty;
	/** 百家姓Map (key=全名 value=姓) */
	private Map<String, String> mapSurname;

	/**
	 * Both tables are filled here because every public method reads them.
	 */
	public TilteManager() {
		makeHashMap();
	}

	/**
	 * 获得所有默认称呼，名字为空不进行任何操作
	 * 
	 * @param name
	 * @param duty
	 */
	public List<String> getTilteNames(String name, String duty) {

		// A null or empty name gives an empty list. Otherwise the list holds, in order, the given
		// name if any, 小 plus surname, 老 plus surname and at most one title form, e.g. 欧阳修 gives
		// [修, 小欧阳, 老欧阳].
		List<String> nickNames = new ArrayList<String>();
		if (!TextUtils.isEmpty(name)) {

			// 姓
			String preNickName = getFirstName(name);

			// 名
			String lastName = name.substring(preNickName.length());
			// The given name is empty when the whole name is the surname, as with 张 or 欧阳, and is
			// then left out.
			if (!TextUtils.isEmpty(lastName)) {
				nickNames.add(lastName);
			}

			// 小XXX
			nickNames.add("小" + preNickName);
			// 老XXX
			nickNames.add("老" + preNickName);

			// 职务称呼，取第一个匹配的职称
			if (!TextUtils.isEmpty(duty)) {
				// Titles are tried in table order and the first key contained in duty wins, so 总,
				// listed first, catches 副总经理: 张三 gives 张总, not 张经理.
				Iterator<String> iterator = mapDuty.keySet().iterator();
				while (iterator.hasNext()) {
					String dutyTmp = iterator.next();
					if (duty.contains(dutyTmp)) {
						nickNames.add(preNickName + mapDuty.get(dutyTmp));
						break;
					}
				}
			}

		}
		return nickNames;
	}

	/**
	 * 百家姓匹配，找到姓，没有直接取第一位
	 * 
	 * @param name 用户姓名
	 * @return 用户的姓
	 */
	private String getFirstName(String name) {

		String sur = name;
		// Only the first two characters are checked against the compound table, and a
		// one-character name is looked up whole. The name must be non-empty, since substring(0, 1)
		// throws on an empty string.
		if (name.length() >= 2) {
			sur = name.substring(0, 2);
		}

		String firstName = mapSurname.get(sur);
		// With no compound match it falls back to one character: 张三 gives 张, while 欧阳修 keeps 欧阳.
		if (firstName == null) {
			firstName = sur.substring(0, 1);
		}

		return firstName;
	}

	/**
	 * 根据位置获取默认呢称 位置为以下几种：NICK_NAME_FOR_DUTY
	 * ，NICK_NAME_FOR_LOW_NAME，NICK_NAME_FOR_LAO_NAME，NICK_NAME_FOR_NAME
	 * 
	 * @param name
	 * @return
	 */
	public String getNickNameByPosition(String name, String duty, int position) {
		// An unknown position, a null or empty name, or no title match returns an empty string,
		// not null.
		String nickName = "";
		String firstName = null;

		switch (position) {

		// 职称
		case NICK_NAME_FOR_DUTY:
			if (!TextUtils.isEmpty(name)) {

				// 姓
				if (name.length() >= 2) {
					firstName = name.substring(0, 2);

					// 判断是否为复姓
					if (!mapSurname.containsKey(firstName)) {
						firstName = name.substring(0, 1);
					}
				} else {
					firstName = name;
				}

				if (!TextUtils.isEmpty(duty)) {
					Iterator<String> iterator = mapDuty.keySet().iterator();
					while (iterator.hasNext()) {
						String dutyTmp = iterator.next();
						if (duty.contains(dutyTmp)) {
							// Same first-match rule as getTilteNames: 李四 with 系统管理员 gives 李工.
							nickName = firstName + mapDuty.get(dutyTmp);
							break;
						}
					}
				}
			}
			break;

		// 小呢称
		case NICK_NAME_FOR_LOW_NAME:
			if (!TextUtils.isEmpty(name)) {
				// 姓
				if (name.length() >= 2) {
					firstName = name.substring(0, 2);
					// 判断是否为复姓
					if (!mapSurname.containsValue(firstName)) {
						firstName = name.substring(0, 1);
					}
				} else {
					firstName = name;
				}

				nickName = "小" + firstName;
			}
			break;

		// 老呢称
		case NICK_NAME_FOR_LAO_NAME:
			if (!TextUtils.isEmpty(name)) {
				// 姓
				if (name.length() >= 2) {
					firstName = name.substring(0, 2);
					if (!mapSurname.containsValue(firstName)) {
						// 判断是否为复姓
						firstName = name.substring(0, 1);
					}
				} else {
					firstName = name;
				}

				nickName = "老" + firstName;
			}
			break;

		// 名
		case NICK_NAME_FOR_NAME:
			if (!TextUtils.isEmpty(name)) {

				// 姓
				if (name.length() >= 2) {

					firstName = name.substring(0, 2);
					if (!mapSurname.containsValue(firstName)) {
						// 判断是否为复姓
						firstName = name.substring(0, 1);
					}
					String lastName = name.substring(firstName.length());
					if (!TextUtils.isEmpty(lastName)) {
						nickName = lastName;
					}
				}
			}
			break;
		}
		return nickName;
	}

	/**
	 * 保存职称，百家姓
	 */
	private void makeHashMap() {

		if (mapDuty == null) {
			// 职称
			mapDuty = new LinkedHashMap<String, String>();
			mapDuty.put("总", "总");
			mapDuty.put("主任", "主任");
			mapDuty.put("院长", "院长");
			mapDuty.put("部长", "部长");
			mapDuty.put("处长", "处长");
			mapDuty.put("科长", "科长");
			mapDuty.put("委员", "委员");
			mapDuty.put("书记", "书记");
			mapDuty.put("经理", "经理");
			mapDuty.put("厂长", "厂长");
			mapDuty.put("组长", "组长");
			mapDuty.put("队长", "队长");
			mapDuty.put("主管", "主管");
			// Values may differ from keys: 工程师 and 系统管理员 both give 工, 董事长 gives 董, and 学生 gives
			// 同学.
			mapDuty.put("工程师", "工");
			mapDuty.put("董事长", "董");
			mapDuty.put("系统管理员", "工");
			mapDuty.put("校长", "校长");
			mapDuty.put("助理", "助理");
			mapDuty.put("老板", "老板");
			mapDuty.put("同学", "同学");
			mapDuty.put("学生", "同学");
			mapDuty.put("老师", "老师");
			mapDuty.put("主席", "主席");
			mapDuty.put("政委", "政委");
			mapDuty.put("主管", "主管");
			mapDuty.put("司机", "司机");
			mapDuty.put("记者", "记者");
			mapDuty.put("行长", "行长");
			mapDuty.put("队长", "队长");
			mapDuty.put("医生", "医生");
			mapDuty.put("顾问", "顾问");
			mapDuty.put("教授", "教授");
			mapDuty.put("站长", "站长");
			mapDuty.put("店长", "店长");
			mapDuty.put("设计师", "设计师");
			mapDuty.put("参谋", "参谋");
			mapDuty.put("科员", "科员");
			mapDuty.put("干事", "干事");
			mapDuty.put("会长", "会长");
			mapDuty.put("秘书", "秘书");
		}

		if (mapSurname == null) {
			// 复姓或百家姓
			mapSurname = new HashMap<String, String>();
			mapSurname.put("欧阳", "欧阳");
			mapSurname.put("太史", "太史");
			mapSurname.put("端木", "端木");
			mapSurname.put("上官", "上官");
			mapSurname.put("司马", "司马");
			mapSurname.put("东方", "东方");
			mapSurname.put("独孤", "独孤");
			mapSurname.put("万俟", "万俟");
			mapSurname.put("闻人", "闻人");
			mapSurname.put("南宫", "南宫");
			mapSurname.put("夏侯", "夏侯");
			mapSurname.put("诸葛", "诸葛");
			mapSurname.put("尉迟", "尉迟");
			mapSurname.put("公羊", "公羊");
			mapSurname.put("赫连", "赫连");
			mapSurname.put("澹台", "澹台");
			mapSurname.put("皇甫", "皇甫");
			mapSurname.put("宗政", "宗政");
			mapSurname.put("皇甫", "皇甫");
			mapSurname.put("濮阳", "濮阳");
			mapSurname.put("太叔", "太叔");
			mapSurname.put("申屠", "申屠");
			mapSurname.put("公孙", "公孙");
			mapSurname.put("慕容", "慕容");
			mapSurname.put("钟离", "钟离");
			mapSurname.put("鲜于", "鲜于");
			mapSurname.put("东郭", "东郭");
			mapSurname.put("南门", "南门");
			mapSurname.put("微生", "微生");
			mapSurname.put("公户", "公户");
			mapSurname.put("公仪", "公仪");
			mapSurname.put("梁丘", "梁丘");
			mapSurname.put("公仲", "公仲");
			mapSurname.put("公门", "公门");
			mapSurname.put("公山", "公山");
			mapSurname.put("公坚", "公坚");
			mapSurname.put("左丘", "左丘");
			mapSurname.put("公伯", "公伯");
			mapSurname.put("公祖", "公祖");
			mapSurname.put("长孙", "长孙");
			mapSurname.put("宇文", "宇文");
			mapSurname.put("司徒", "司徒");
			mapSurname.put("司空", "司空");
			mapSurname.put("拓跋", "拓跋");
			mapSurname.put("轩辕", "轩辕");
			mapSurname.put("令狐", "令狐");
			mapSurname.put("呼延", "呼延");
			mapSurname.put("西门", "西门");
		}
	}
}

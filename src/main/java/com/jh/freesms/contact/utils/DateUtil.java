package com.jh.freesms.contact.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 联系人的最近联系时间段和添加日期
 */
public class DateUtil {

	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * 最近联系的时间段，position 越小越近
	 */
	public enum DateIntervalEnum {
		TODAY(0, "今天"), YESTERDAY(1, "昨天"), WITHIN_A_WEEK(2, "一周内"), WITHIN_A_MONTH(
				3, "一个月内"), WITHIN_THREE_MONTHS(4, "三个月内"), WITHIN_HALF_OF_YEAR(
				5, "半年内"), MORE_THAN_HALF_OF_YEAR(6, "半年以上"), OTHER(7, "其他");

		private int position;
		private String name;

		private DateIntervalEnum(int position, String name) {
			this.position = position;
			this.name = name;
		}

		public int getPosition() {
			return position;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * 根据最后联系时间计算所在的时间段
	 * 
	 * @param time 毫秒
	 */
	public static DateIntervalEnum getIntervalDate(long time) {
		if (time <= 0) {
			// 没有联系过
			return DateIntervalEnum.MORE_THAN_HALF_OF_YEAR;
		}
		long todayStart = getDayStart(System.currentTimeMillis());
		if (time >= todayStart) {
			return DateIntervalEnum.TODAY;
		}
		if (time >= todayStart - DAY) {
			return DateIntervalEnum.YESTERDAY;
		}
		if (time >= todayStart - 6 * DAY) {
			return DateIntervalEnum.WITHIN_A_WEEK;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(todayStart);
		calendar.add(Calendar.MONTH, -1);
		if (time >= calendar.getTimeInMillis()) {
			return DateIntervalEnum.WITHIN_A_MONTH;
		}
		calendar.add(Calendar.MONTH, -2);
		if (time >= calendar.getTimeInMillis()) {
			return DateIntervalEnum.WITHIN_THREE_MONTHS;
		}
		calendar.add(Calendar.MONTH, -3);
		if (time >= calendar.getTimeInMillis()) {
			return DateIntervalEnum.WITHIN_HALF_OF_YEAR;
		}
		return DateIntervalEnum.MORE_THAN_HALF_OF_YEAR;
	}

	/**
	 * 添加时间按天分组的标题
	 * 
	 * @param time 毫秒
	 * @return 如 2013-05-08
	 */
	public static String getTimeForCreateTime(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(new Date(time));
	}

	private static long getDayStart(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}

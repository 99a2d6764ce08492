package com.jh.common.date;

import java.util.Calendar;

/**
 * 日期计算
 */
public class CalendarUtil {

	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	public CalendarUtil() {
	}

	/**
	 * 是否闰年
	 */
	public boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/**
	 * 两个时间相差的天数（按日期算，不计时分秒），time 在 baseTime 之后为正
	 * 
	 * @param time 时间（毫秒）
	 * @param baseTime 基准时间（毫秒）
	 */
	public int getDaysBetweenTime(long time, long baseTime) {
		long day = startOfDay(time);
		long baseDay = startOfDay(baseTime);
		// 四舍五入抵消夏令时造成的一小时误差
		return (int) Math.round((day - baseDay) / (double) ONE_DAY);
	}

	private long startOfDay(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}

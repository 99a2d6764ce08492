/*
 * Formats message timestamps relative to a snapshot of "now" taken by the constructor and
 * refreshed only by getCurrentTime. setOldTime supplies the message time, which otherwise stays at
 * the object's creation time. getShowTime and getShowTimeOld then pick a same-day, yesterday,
 * month/day or year/month/day form. getShowTime compares against the cached today fields.
 * getShowTimeOld compares through the Calendar getters of todayTime and oldTime. The remaining
 * methods pad numbers and format call and voice durations.
 */
package com.jh.freesms.message.utils;

import java.util.Calendar;
import java.util.Date;

public class MessageDateUtils {

	/**
	 * Separator placed between the date part and the time part of every formatted string.
	 */
	public static final String TAB_GE = " ";

	public static final String TAG = "MessageDateUtils";

	// 用于补位不够的位数
	private String addString = "0";
	// 显示: 号
	private String showString = ":";

	// 显示 - 号
	private String line = "-";

	/**
	 * Reused by getShowTimeOld and cleared before each use, so its contents are only valid until
	 * the next call.
	 */
	private StringBuffer buffer = new StringBuffer();

	/**
	 * The message time being formatted; it holds the creation time until setOldTime is called.
	 */
	private Calendar oldTime = Calendar.getInstance();

	/**
	 * 当前时间
	 */
	private Calendar todayTime;

	/**
	 * 当前时间的年
	 */
	private int todayYear;

	/**
	 * 当前时间的月
	 */
	private int todayMonth;

	/**
	 * 当前时间的日，即一个月的第几天
	 */
	private int todayDay;

	/**
	 * 当前时间的小时,即24小时制
	 */
	private int todayHour;

	/**
	 * 当前时间的分
	 */
	private int todayMinute;

	/**
	 * 用于获取系统当前时间
	 */
	public MessageDateUtils() {
		getCurrentTime();
	}

	/**
	 * Reads the clock afresh, ignoring the snapshot; only minutes and seconds are zero-padded, so
	 * month 3, day 7 at 9:05:08 yields "<year>-3-7 9:05:08".
	 */
	public String getRefreshTime() {

		StringBuffer date = new StringBuffer();

		Calendar currentTime = Calendar.getInstance();

		int year = currentTime.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1 for display.
		int month = currentTime.get(Calendar.MONTH) + 1;
		int day = currentTime.get(Calendar.DAY_OF_MONTH);
		int hour = currentTime.get(Calendar.HOUR_OF_DAY);
		int minute = currentTime.get(Calendar.MINUTE);
		int second = currentTime.get(Calendar.SECOND);

		String minuteStr = minute < 10 ? addString + minute : minute + "";
		String secondStr = second < 10 ? addString + second : second + "";

		String time = year + line + month + line + day + TAB_GE + hour
				+ showString + minuteStr + showString + secondStr;

		date.append(time);

		return date.toString();
	}

	/***
	 * 取得当前时间，相当于刷新一次
	 */
	public void getCurrentTime() {
		// The snapshot is not updated automatically, so an instance kept past midnight compares
		// against the old day until this is called again.
		todayTime = Calendar.getInstance();
		todayTime.setTimeInMillis(System.currentTimeMillis());
		// 年的获取
		todayYear = todayTime.get(Calendar.YEAR);
		// 月的获取
		todayMonth = todayTime.get(Calendar.MONTH) + 1;
		// 日的获取
		todayDay = todayTime.get(Calendar.DAY_OF_MONTH);
		// 小时的获取
		todayHour = todayTime.get(Calendar.HOUR_OF_DAY);
		// 分钟的获取
		todayMinute = todayTime.get(Calendar.MINUTE);
	}

	/**
	 * 获得小时：分钟
	 * 
	 * @param hour
	 * @param minute
	 * @return
	 */
	public String getTime(int hour, int minute) {
		// Only the minute is padded: hour 9, minute 5 gives "9:05", while hour 14, minute 30 gives
		// "14:30".
		String date;
		if (minute < 10) {
			date = hour + showString + addString + minute;
		} else {
			date = hour + showString + minute;
		}
		return date;
	}

	/**
	 * Uses the chained Calendar checks: same day shows "H:MM"; same week of the same month shows
	 * "昨天H:MM" when the day number is one less, otherwise "M/D H:MM"; same month or same year
	 * shows "M/D H:MM"; any other year shows "Y/M/D H:MM".
	 */
	public String getShowTimeOld() {

		int oldyear = oldTime.get(Calendar.YEAR);
		int oldmonth = oldTime.get(Calendar.MONTH) + 1;
		int oldday = oldTime.get(Calendar.DAY_OF_MONTH);
		int oldhour = oldTime.get(Calendar.HOUR_OF_DAY);
		int oldminute = oldTime.get(Calendar.MINUTE);
		String date = "";

		this.buffer.delete(0, this.buffer.length());
		this.buffer.append(todayTime.get(Calendar.YEAR)).append("年")
				.append(todayTime.get(Calendar.MONTH)).append("月")
				.append(todayTime.get(Calendar.HOUR_OF_DAY)).append("日")
				.append(todayTime.get(Calendar.HOUR_OF_DAY)).append("时")
				.append(todayTime.get(Calendar.MINUTE)).append("分")
				.append(todayTime.get(Calendar.SECOND)).append("秒");

		if (isCurrentDay()) {
			date = getTime(oldhour, oldminute);
		} else if (isCurrentWeek()) {

			int todayday = todayTime.get(Calendar.DAY_OF_MONTH);
			int oldday1 = oldTime.get(Calendar.DAY_OF_MONTH);

			// No month rollover is needed here because isCurrentWeek already requires the same
			// month and year.
			if ((todayday - 1) == oldday1) {
				this.buffer.delete(0, this.buffer.length());
				date = this.buffer.append("昨天").append(getTime(oldhour, oldminute))
						.toString();
			} else {
				this.buffer.delete(0, this.buffer.length());
				date = this.buffer.append(oldmonth).append("/").append(oldday).append(TAB_GE)
						.append(getTime(oldhour, oldminute)).toString();
			}

		} else if (isCurrentMonth()) {
			this.buffer.delete(0, this.buffer.length());
			date = this.buffer.append(oldmonth).append("/").append(oldday).append(TAB_GE)
					.append(getTime(oldhour, oldminute)).toString();
		} else if (isCurrentYear()) {
			this.buffer.delete(0, this.buffer.length());
			date = this.buffer.append(oldmonth).append("/").append(oldday).append(TAB_GE)
					.append(getTime(oldhour, oldminute)).toString();
		} else {
			this.buffer.delete(0, this.buffer.length());
			date = this.buffer.append(oldyear).append("/").append(oldmonth).append("/")
					.append(oldday).append(TAB_GE).append(getTime(oldhour, oldminute))
					.toString();
		}

		return date;
	}

	/***
	 * 根据本地当前时间判断跟刚来消息时间的比较
	 * <p>
	 * 月 日 时 分
	 * 
	 * @return
	 */
	public String getShowTime() {

		// The year, month and day checks use the cached fields from the last getCurrentTime, while
		// "yesterday" below is computed from the clock at call time.
		StringBuffer sb = new StringBuffer();

		int oldyear = oldTime.get(Calendar.YEAR);
		int oldmonth = oldTime.get(Calendar.MONTH) + 1;
		int oldday = oldTime.get(Calendar.DAY_OF_MONTH);
		int oldhour = oldTime.get(Calendar.HOUR_OF_DAY);
		int oldminute = oldTime.get(Calendar.MINUTE);

		if (isCurrentYear(oldyear)) {
			// 年份相同
			if (isCurrentMonth(oldmonth)) {
				// 月份相同
				if (isCurrentDay(oldday)) {
					// 比较日，如果是同一天只显示时间:分
					sb.append(getTime(oldhour, oldminute));
				} else {

					// 获得今天
					Calendar calendar = Calendar.getInstance();
					// Only yesterday's day-of-month is kept; since month and year already match, a
					// message on day 6 viewed on day 7 reads "昨天" plus its time.
					calendar.setTime(new Date());
					// day - 1，表得是昨天了
					calendar.add(Calendar.DATE, -1);
					int yesterDay = calendar.get(Calendar.DATE);

					// 然后比较日期，只要日期大小一样
					if (yesterDay == oldday) {
						// 在同一月相差一天，就是昨天
						sb.append("昨天");
						sb.append(getTime(oldhour, oldminute));
					} else {
						// 不是昨天，显示 月/日 时间
						sb.append(oldmonth);
						sb.append("/");
						sb.append(oldday);
						sb.append(TAB_GE);

						sb.append(getTime(oldhour, oldminute));
					}

				}

			} else {
				// 月不一样，显示月/日 时间

				sb.append(oldmonth);
				sb.append("/");
				sb.append(oldday);
				sb.append(TAB_GE);

				sb.append(getTime(oldhour, oldminute));

			}
		} else {
			// 年不一样，年/月/日 时间

			sb.append(oldyear);
			sb.append("/");
			sb.append(oldmonth);
			sb.append("/");
			sb.append(oldday);
			sb.append(TAB_GE);

			sb.append(getTime(oldhour, oldminute));
		}

		return sb.toString();
	}

	/***
	 * 根据当前年份和消息传递年份来做对比
	 * 
	 * @return
	 */
	public boolean isCurrentYear() {
		// Calendar years of the snapshot and the message time must be equal.
		boolean flag = false;
		if (todayTime.get(Calendar.YEAR) == oldTime.get(Calendar.YEAR)) {
			flag = true;
		}
		return flag;
	}

	/***
	 * 根据当前年份来和传递的年份做对比
	 * 
	 * @param oldyear
	 * @return
	 */
	public boolean isCurrentYear(int oldyear) {
		return oldyear == todayYear;
	}

	/**
	 * 根据后一条消息的时间和这一条信息的时间来做对比
	 * 
	 * @return boolean
	 */
	public boolean isCurrentMonth() {
		// Both sides use zero-based months, so they compare directly; the same-year check keeps
		// one month of two different years apart.
		boolean flag = false;
		if (todayTime.get(Calendar.MONTH) == oldTime.get(Calendar.MONTH)) {
			flag = true;
		}
		return flag && isCurrentYear();
	}

	/***
	 * 根据比较传递的月份和当前的月份做对比,当这是同年的月时
	 * 
	 * @param oldmonth
	 * @return
	 */
	public boolean isCurrentMonth(int oldmonth) {
		return oldmonth == todayMonth;
	}

	/**
	 * 消息时间和当前日期对比
	 * 
	 * @return
	 */
	public boolean isCurrentDay() {
		// Chains to isCurrentMonth, which chains to isCurrentYear, so true means the same calendar
		// date.
		boolean flag = false;
		if (todayTime.get(Calendar.DATE) == oldTime.get(Calendar.DATE)) {
			flag = true;
		}
		return flag && isCurrentMonth();
	}

	/***
	 * 当这是同一月时候，比较传递过来的日期和今天日期
	 * 
	 * @param oldday
	 * @return
	 */
	public boolean isCurrentDay(int oldday) {
		return oldday == todayDay;
	}

	/***
	 * 判断是否是同一周
	 * 
	 * @return
	 */
	public boolean isCurrentWeek() {
		// WEEK_OF_MONTH depends on the Calendar's first day of week, so the week boundary follows
		// the default locale; the month check makes it false across months.
		boolean flag = false;
		if (todayTime.get(Calendar.WEEK_OF_MONTH) == oldTime
				.get(Calendar.WEEK_OF_MONTH)) {
			flag = true;
		}
		return flag && isCurrentMonth();
	}

	/***
	 * 传递进来的时间点
	 * 
	 * @param time
	 */
	public void setOldTime(long time) {
		// Takes epoch milliseconds and mutates the shared oldTime in place.
		oldTime.setTimeInMillis(time);
	}

	/**
	 * Pads to two digits below 10 only: 7 gives "07", 42 gives "42", and 125 stays "125".
	 */
	public String getTime(long time) {
		String date;
		if (time < 10) {
			date = addString + time;
		} else {
			date = String.valueOf(time);
		}
		return date;
	}

	/**
	 * 获得通话时长
	 * 时、分、秒均显示两位数，如：00:00:09。不够位数的前边补0。
	 * 
	 */
	public String getCallTime(long callTime) {

		// callTime is in seconds. For example, 3725 gives hour 3725/3600 = 1, minute 125/60 = 2
		// and second 5, producing "通话时长01:02:05". 75 takes the middle branch and gives
		// "通话时长00:01:15".
		String date;
		if (callTime == 0) {
			date = "通话时长为00:00:00";

		} else if (callTime / 60 == 0) {
			String second = getTime(callTime);
			date = "通话时长" + "00" + showString + "00" + showString + second;
		} else if (callTime / 3600 == 0) {
			String minute = getTime(callTime / 60);
			String second = getTime(callTime % 60);
			date = "通话时长" + "00" + showString + minute + showString + second;
		} else {
			String hour = getTime(callTime / 3600);
			String minute = getTime(callTime % 3600 / 60);
			String second = getTime(callTime % 3600 % 60);
			date = "通话时长" + hour + showString + minute + showString + second;
		}
		return date;
	}

	/**
	 * 获得语音时长
	 */
	public String getSoundTime(int soundTime) {

		// Caps the displayed length at 60, so 75 shows as 60 followed by the seconds mark.
		String date;
		if (soundTime > 60) {
			date = "60" + MessageConstants.SECOND_UNIT;
		} else {
			date = soundTime + MessageConstants.SECOND_UNIT;
		}
		return date;
	}
}

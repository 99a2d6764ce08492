package com.jh.freesms.message.ui.view;

import android.view.View;

import com.jh.freesms.activity.R;
import com.jh.freesms.message.adapter.WheelAdapter;
import com.jh.freesms.message.listener.OnWheelChangedListener;

import java.util.Calendar;

/**
 * 日期和时间的滚轮选择器 (message_selected_time.xml 中的 timePickerTL)
 * getDate() 返回 "yyyy年MM月dd日"，getTime() 返回 "HH:mm"，
 * 两者相连即 "yyyy年MM月dd日HH:mm"
 */
public class WheelOperator {
	/** 可选的年数 */
	private static final int YEAR_COUNT = 10;

	private WheelView wheelYear;
	private WheelView wheelMonth;
	private WheelView wheelDay;
	private WheelView wheelHour;
	private WheelView wheelMinute;

	private int startYear;

	public WheelOperator(View view) {
		wheelYear = (WheelView) view.findViewById(R.id.wheel_year);
		wheelMonth = (WheelView) view.findViewById(R.id.wheel_month);
		wheelDay = (WheelView) view.findViewById(R.id.wheel_day);
		wheelHour = (WheelView) view.findViewById(R.id.wheel_hour);
		wheelMinute = (WheelView) view.findViewById(R.id.wheel_minute);
	}

	/**
	 * 设置年月日
	 * @param timeMillis 初始时间
	 */
	public void initDateTimePicker(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		calendar.setTimeInMillis(timeMillis);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		startYear = Math.min(year, currentYear);
		int endYear = Math.max(year, currentYear) + YEAR_COUNT;

		wheelYear.setAdapter(new NumericWheelAdapter(startYear, endYear));
		wheelYear.setCyclic(false);
		wheelYear.setLabel("年");
		wheelYear.setCurrentItem(year - startYear);

		wheelMonth.setAdapter(new NumericWheelAdapter(1, 12));
		wheelMonth.setCyclic(true);
		wheelMonth.setLabel("月");
		wheelMonth.setCurrentItem(month);

		wheelDay.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		wheelDay.setCyclic(true);
		wheelDay.setLabel("日");
		wheelDay.setCurrentItem(day - 1);

		// 年或月改变后，日的个数跟着改变
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wheelYear.addChangingListener(listener);
		wheelMonth.addChangingListener(listener);
	}

	/**
	 * 设置时分
	 * @param timeMillis 初始时间
	 */
	public void initHourTimePicker(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);

		wheelHour.setAdapter(new NumericWheelAdapter(0, 23));
		wheelHour.setCyclic(true);
		wheelHour.setLabel("时");
		wheelHour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));

		wheelMinute.setAdapter(new NumericWheelAdapter(0, 59));
		wheelMinute.setCyclic(true);
		wheelMinute.setLabel("分");
		wheelMinute.setCurrentItem(calendar.get(Calendar.MINUTE));
	}

	/**
	 * @return 选中的日期，如 2013年05月08日
	 */
	public String getDate() {
		StringBuilder builder = new StringBuilder();
		builder.append(startYear + wheelYear.getCurrentItem()).append("年")
				.append(twoDigits(wheelMonth.getCurrentItem() + 1)).append("月")
				.append(twoDigits(wheelDay.getCurrentItem() + 1)).append("日");
		return builder.toString();
	}

	/**
	 * @return 选中的时间，如 09:05
	 */
	public String getTime() {
		return twoDigits(wheelHour.getCurrentItem()) + ":" + twoDigits(wheelMinute.getCurrentItem());
	}

	private static String twoDigits(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/**
	 * 按选中的年月重设日的个数
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, startYear + wheelYear.getCurrentItem());
		calendar.set(Calendar.MONTH, wheelMonth.getCurrentItem());
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (wheelDay.getAdapter() == null || wheelDay.getAdapter().getItemsCount() != maxDay) {
			int day = wheelDay.getCurrentItem();
			wheelDay.setAdapter(new NumericWheelAdapter(1, maxDay));
			wheelDay.setCurrentItem(Math.min(day, maxDay - 1));
		}
	}

	/**
	 * 连续整数的滚轮数据，两位数补零
	 */
	private static class NumericWheelAdapter implements WheelAdapter {
		private int minValue;
		private int maxValue;

		NumericWheelAdapter(int minValue, int maxValue) {
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		@Override
		public int getItemsCount() {
			return maxValue - minValue + 1;
		}

		@Override
		public String getItem(int index) {
			if (index < 0 || index >= getItemsCount()) {
				return null;
			}
			return twoDigits(minValue + index);
		}

		@Override
		public int getMaximumLength() {
			return Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length());
		}
	}
}

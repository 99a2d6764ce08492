package com.jh.freesms.message.utils;

import android.widget.Button;

/**
 * 防止按钮被连续点击
 */
public class ButtonLockUtil {

	private static final long LOCK_TIME = 1000;

	/**
	 * 让按钮一秒内不可用，之后恢复
	 */
	public static void lockBtnOneSecond(final Button button) {
		if (button == null) {
			return;
		}
		button.setEnabled(false);
		button.postDelayed(new Runnable() {
			@Override
			public void run() {
				button.setEnabled(true);
			}
		}, LOCK_TIME);
	}
}

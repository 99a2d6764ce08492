/*
 * Static checks of device state: whether an active network is available, whether airplane mode is
 * on, whether the SIM is ready, and whether external storage is mounted. isMobileConnected always
 * returns true without checking anything.
 */
package com.jh.freesms.message.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jh.freesms.activity.FreeSMSApplication;

public class NetWorkUtils {

	/**
	 * 判断网络是否可用
	 * 
	 * @return
	 */
	public static boolean checkNetworkAvailable() {
		boolean enabled = false;
		ConnectivityManager connectivity = (ConnectivityManager) FreeSMSApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			enabled = false;
		} else {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, which counts as
			// unavailable.
			if (info != null && info.isAvailable()) {
				enabled = true;
			}

		}
		return enabled;
	}

	/***
	 * 判断是否为移动网络连接，当前总是返回 true
	 * 
	 * @return
	 */
	public static boolean isMobileConnected() {
		boolean enabled = true;
		return enabled;
	}

	/**
	 * 判断飞行模式是不是开启
	 */
	public static boolean checkFlyMode(Context context) {
		// The setting reads "1" when airplane mode is on; null or any other value returns false.
		if ("1".equals(Settings.System.getString(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON))) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isSimCardStateOK(Context context) {
		boolean isSimOk = false;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts; absent, locked or unknown states return false.
		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			isSimOk = true;
		}
		return isSimOk;
	}

	/**
	 * 判断是否有SD卡
	 * 
	 * @return
	 */
	public static boolean isHasSDCard() {
		boolean flag = false;
		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so read-only media, reported as MEDIA_MOUNTED_READ_ONLY,
		// returns false.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			flag = true;
		}
		return flag;
	}

}

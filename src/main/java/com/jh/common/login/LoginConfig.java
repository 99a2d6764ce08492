package com.jh.common.login;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jh.common.app.application.AppSystem;

/**
 * 登录的配置，来自 manifest 中 application 的 meta-data
 */
public class LoginConfig {

	/** 登录后是否把登录信息共享给其他应用 */
	private static final String META_BROADCAST_AFTER_LOGIN = "JH_LOGIN_BROADCAST";

	/**
	 * @return 登录后是否共享登录信息，没有配置时为 false
	 */
	public static boolean isBroadcastAfterLogin() {
		Context context = AppSystem.getInstance().getContext();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData != null && info.metaData.getBoolean(META_BROADCAST_AFTER_LOGIN, false);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
}

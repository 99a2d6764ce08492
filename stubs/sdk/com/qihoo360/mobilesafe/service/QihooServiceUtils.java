/*
 * Stand-in for the Qihoo 360 Mobile Safe SDK (com.qihoo360.mobilesafe.service), which can't be had here: only
 * the member that com.jh.common.otherapp.App360ShowView calls. The status is read from the PackageManager:
 * whether 360 Mobile Safe is installed, and enabled.
 */
package com.qihoo360.mobilesafe.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 360手机卫士服务的状态
 */
public class QihooServiceUtils {

	private static final String MOBILESAFE_PACKAGENAME = "com.qihoo360.mobilesafe";

	public enum QihooServiceStatus {
		/** 已安装但不能提供服务（被停用） */
		UNSUPPORT,
		/** 未安装 */
		UNINSTALLED,
		/** 已安装，可以提供服务 */
		SUPPORT
	}

	public static QihooServiceStatus getQihooServiceStatus(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(MOBILESAFE_PACKAGENAME, 0);
			return info.enabled ? QihooServiceStatus.SUPPORT : QihooServiceStatus.UNSUPPORT;
		} catch (PackageManager.NameNotFoundException e) {
			return QihooServiceStatus.UNINSTALLED;
		}
	}
}

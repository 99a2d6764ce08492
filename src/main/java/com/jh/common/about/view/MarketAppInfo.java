package com.jh.common.about.view;

import android.graphics.drawable.Drawable;

/**
 * 手机上安装的一个应用市场
 */
public class MarketAppInfo {

	private String AppPackageName;
	private String AppName;
	private Drawable AppImage;

	public void setAppPackageName(String appPackageName) {
		AppPackageName = appPackageName;
	}

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	public Drawable getAppImage() {
		return AppImage;
	}

	public void setAppImage(Drawable appImage) {
		AppImage = appImage;
	}
}

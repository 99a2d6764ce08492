/*
 * Stores the on/off switch for user data collection as a boolean in the app's private shared
 * preferences file, read and written through static methods on an eagerly built singleton.
 */
package com.jh.common.collect;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

/**
 * 数据收集配置
 * 
 * @类名称：CollectConfig
 */

public class CollectConfig {

	private static final String COLLECT_CONFIG = "collect_config";
	private static final String SHERE_FILE_NAME = "common";

	private SharedPreferences sharedPreferences;

	/**
	 * Built when the class loads, so AppSystem must already hold a context before either static
	 * method is first called.
	 */
	private static CollectConfig instance = new CollectConfig();

	private CollectConfig() {
		this.sharedPreferences = AppSystem.getInstance().getContext()
				.getSharedPreferences(SHERE_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 
	 * enableUserDataCollection(启用用户数据收集)
	 * 
	 * @param enable
	 */
	public static void enableUserDataCollection(boolean enable) {
		SharedPreferences.Editor editor = instance.sharedPreferences.edit();
		editor.putBoolean(COLLECT_CONFIG, enable).commit();
	}

	/**
	 * 
	 * isUserDataCollectionEnabled(是否用户数据收集是启用)
	 */
	public static boolean isUserDataCollectionEnabled() {
		// Defaults to true, so collection counts as enabled until it is explicitly turned off.
		return instance.sharedPreferences.getBoolean(COLLECT_CONFIG, true);
	}
}

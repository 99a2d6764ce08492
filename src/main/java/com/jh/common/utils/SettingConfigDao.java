/*
 * Reads and writes small settings through SharedPreferences. The login name, password and remember
 * flag go in the Common file along with per-app praise counts, and per-app install paths and
 * download counts each have their own preference file. The constructor opens the Common file once
 * and keeps a single editor, and every Common setter commits through it immediately. The other
 * setters open their file again on each call.
 */
package com.jh.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**设置配置信息
 */
public class SettingConfigDao {
	public static final String CONFIG_NAME = "Common";
	
	/**
	 * Key names used in the Common file; app praise counts share that file, keyed by app name.
	 */
	static class RememberPass {
		public static final String LOGIN_USERNAME = "LOGIN_USERNAME";
		public static final String LOGIN_PASSWORD = "LOGIN_PASSWORD";
		public static final String REMEMBER_PASS = "REMEMBER_PASS";
	}
	
	private Context context;
	public static final String APP_INSTALL_POSITION = "app_install_position";
	public static final String APP_DOWNLOAD_COUNT = "app_download_count";
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	public SettingConfigDao(Context context){
		this.context = context;
		preferences = this.context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	/**
	 * Get whether or not remember password
	 */
	public boolean getRememberPass() {
		// Defaults to true when the flag has never been saved.
		return preferences.getBoolean(RememberPass.REMEMBER_PASS, true);
	}

	/*Save whether or not remember password.*/
	public void saveLoginName(boolean savePwd) {
		// Despite the method name, this stores the remember-password flag that getRememberPass
		// reads.
		editor.putBoolean(RememberPass.REMEMBER_PASS, savePwd);
		editor.commit();
	}
	
	/**
	 * Set the user name
	 */
	public void setLoginUserName(String userName) {
		editor.putString(RememberPass.LOGIN_USERNAME, userName);
		editor.commit();
	}

	/**
	 * Get the user name used to login
	 *
	 */
	public String getUserName() {
		return preferences
				.getString(RememberPass.LOGIN_USERNAME, "");
	}

	/**
	 * Set password.
	 */
	public void setPassword(String passwrod) {
		editor.putString(RememberPass.LOGIN_PASSWORD, passwrod);
		editor.commit();
	}

	/**
	 * Get the password used for login
	 */
	public String getUserPassword() {
		return preferences.getString(
				RememberPass.LOGIN_PASSWORD, "");
	}
	
	/**
	 * 保存app 名字与点赞数
	 */
	public void setAppPraiseCount(String appName,int count) {
		// The app name is used directly as the key, so it shares the key space with the login
		// entries in the Common file.
		editor.putInt(appName, count);
		editor.commit();
	}
	
	/**
	 * 获取app点赞数
	 */
	public int getAppPraiseCount(String appName) {
		// Returns 0 for an app whose count was never saved.
		return preferences.getInt(appName, 0);
	}
	
	/**
	 * 设置app安装路径
	 */
	public void setAppInstallPath(String appName,String path) {
		SharedPreferences appShare = context.getSharedPreferences(APP_INSTALL_POSITION, Context.MODE_PRIVATE);
		SharedPreferences.Editor appEditor = appShare.edit();
		appEditor.putString(appName, path);
		appEditor.commit();
	}
	
	/**
	 * 获取app安装路径
	 */
	public String getAppInstallPath(String appName) {
		// Returns null when no path was stored for the app.
		return context.getSharedPreferences(APP_INSTALL_POSITION, Context.MODE_PRIVATE).getString(appName, null);
	}
	
	
	/**
	 * 设置app下载次数
	 */
	public void setDownloadCount(String appName,String count) {
		SharedPreferences appShare = context.getSharedPreferences(APP_DOWNLOAD_COUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor appEditor = appShare.edit();
		appEditor.putString(appName, count);
		appEditor.commit();
	}
	
	/**
	 * 获取app下载次数
	 */
	public String getDownloadCount(String appName) {
		return context.getSharedPreferences(APP_DOWNLOAD_COUNT, Context.MODE_PRIVATE).getString(appName, null);
	}
	
	
	/**
	 * 清除下载次数
	 */
	public void clearDownloadCount(){
		// Clears every download count at once, leaving install paths and the Common file
		// untouched.
		SharedPreferences appShare = context.getSharedPreferences(APP_DOWNLOAD_COUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor appEditor = appShare.edit();
		appEditor.clear();
		appEditor.commit();
	}
	
	
	/**
	 * 清除指定名称的SharedPreferences
	 */
	public void clearSharedPreferences(String preferencesName){
		// Removes every key in the named preference file, for example CONFIG_NAME or
		// APP_INSTALL_POSITION.
		SharedPreferences appShare = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor appEditor = appShare.edit();
		appEditor.clear();
		appEditor.commit();
	}
	
}

package com.jh.common.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

/**
 * 登录信息的本地存储：正式账号、匿名账号、会话和登录标记
 * 取值没有时返回 ""
 */
public class SharedPreferencesUtil {

	private static final String FILE_NAME = "JHLogin";
	private static final String ACCOUNT = "account";
	private static final String PASSWORD = "password";
	private static final String SESSION = "session";
	private static final String ANONYMOUS_ACCOUNT = "anonymousAccount";
	private static final String ANONYMOUS_PASSWORD = "anonymousPassword";
	private static final String ANONYMOUS_USER_ID = "anonymousUserId";
	private static final String LOGIN_TAG = "isLogin";
	private static final String APP_USER_BIND = "appUserBind";

	private static SharedPreferencesUtil instance = new SharedPreferencesUtil();

	private SharedPreferencesUtil() {
	}

	public static SharedPreferencesUtil getInstance() {
		return instance;
	}

	private SharedPreferences getPreferences() {
		return AppSystem.getInstance().getContext()
				.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	private String getString(String key) {
		return getPreferences().getString(key, "");
	}

	private void saveString(String key, String value) {
		getPreferences().edit().putString(key, value == null ? "" : value).commit();
	}

	public String getAccount() {
		return getString(ACCOUNT);
	}

	public void saveAccount(String account) {
		saveString(ACCOUNT, account);
	}

	public String getPassword() {
		return getString(PASSWORD);
	}

	public void savePassword(String password) {
		saveString(PASSWORD, password);
	}

	/**
	 * @return 登录服务返回的原始会话
	 */
	public String getSession() {
		return getString(SESSION);
	}

	public void saveSession(String session) {
		saveString(SESSION, session);
	}

	public String getAnonymousRegisterAccout() {
		return getString(ANONYMOUS_ACCOUNT);
	}

	public void saveAnonymousRegisterAccount(String account) {
		saveString(ANONYMOUS_ACCOUNT, account);
	}

	public String getAnonymousRegisterPass() {
		return getString(ANONYMOUS_PASSWORD);
	}

	public void saveAnonymousRegisterPass(String password) {
		saveString(ANONYMOUS_PASSWORD, password);
	}

	public void saveAnonymousUserId(String userId) {
		saveString(ANONYMOUS_USER_ID, userId);
	}

	/**
	 * @return 是否用正式账号登录
	 */
	public boolean isLogin() {
		return getPreferences().getBoolean(LOGIN_TAG, false);
	}

	public void saveLoginTag(boolean isLogin) {
		getPreferences().edit().putBoolean(LOGIN_TAG, isLogin).commit();
	}

	/**
	 * 记录已绑定本应用的用户
	 */
	public void setAppUserBind(String userId) {
		saveString(APP_USER_BIND, userId);
	}

	/**
	 * @return 已绑定本应用的用户，没有时为 ""
	 */
	public String getAppUserBind() {
		return getString(APP_USER_BIND);
	}

	/**
	 * 清除保存的会话
	 */
	public void doClearSession() {
		getPreferences().edit().remove(SESSION).commit();
	}

	/**
	 * 清除保存的正式账号和密码，匿名账号保留
	 */
	public void doClearAccount() {
		getPreferences().edit().remove(ACCOUNT).remove(PASSWORD).commit();
	}
}

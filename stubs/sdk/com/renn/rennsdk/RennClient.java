/*
 * Stand-in for the RenRen SDK (com.renn.rennsdk), which can't be had here: only the members that
 * com.jh.common.share.ShareToRenRen calls. Logging in needs RenRen's authorization server, which can't be
 * reached here, so login() reports a cancelled login to the LoginListener and the client stays logged out.
 */
package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;

/**
 * 人人网客户端：应用信息、登录状态和 RennService
 */
public class RennClient {

	/**
	 * 登录结果的监听器
	 */
	public interface LoginListener {

		void onLoginSuccess();

		void onLoginCanceled();
	}

	private static RennClient instance;

	private Context context;
	private String appId;
	private String apiKey;
	private String secretKey;
	private String scope;
	private String tokenType;
	private LoginListener loginListener;
	private RennService rennService;

	private RennClient(Context context) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		this.rennService = new RennService(this);
	}

	public static synchronized RennClient getInstance(Context context) {
		if (instance == null) {
			instance = new RennClient(context);
		}
		return instance;
	}

	public void init(String appId, String apiKey, String secretKey) {
		this.appId = appId;
		this.apiKey = apiKey;
		this.secretKey = secretKey;
	}

	/**
	 * @param scope 申请的权限，空格分隔
	 */
	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	/**
	 * 这里拿不到人人网的授权，所以总是未登录
	 */
	public boolean isLogin() {
		return false;
	}

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	/**
	 * 登录人人网：没有授权服务器可用，告诉监听器登录已取消
	 */
	public void login(Activity activity) {
		if (loginListener != null) {
			loginListener.onLoginCanceled();
		}
	}

	public RennService getRennService() {
		return rennService;
	}
}

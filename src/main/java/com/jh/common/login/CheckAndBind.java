package com.jh.common.login;

import android.content.Context;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.protocal.CheckAppResultDTO;

/**
 * 登录后校验应用合法性，并把应用绑定到登录的用户
 */
public class CheckAndBind {

	private static CheckAndBind instance = new CheckAndBind();

	/** 最近一次合法性校验的结果，其中的令牌用于下一次校验 */
	private CheckAppResultDTO checkResult;

	private CheckAndBind() {
	}

	public static CheckAndBind getInstance() {
		return instance;
	}

	/**
	 * 校验应用合法性，保存服务返回的结果
	 */
	public synchronized void checkAppLegitimacy() {
		Context context = AppSystem.getInstance().getContext();
		String accessToken = checkResult == null ? null : checkResult.getAccessToken();
		String refreshToken = checkResult == null ? null : checkResult.getRefreshToken();
		CheckAppResultDTO result = ILoginService.getIntance().checkAppLegitimacy(context,
				AppSystem.getInstance().getAppPackageId(), accessToken, refreshToken,
				AppSystem.getInstance().getDeviceNumber());
		if (result != null) {
			checkResult = result;
		}
	}

	/**
	 * 把应用绑定到当前登录的用户，已绑定过的用户不再绑定
	 */
	public void bindUserToApp() {
		String userId = ContextDTO.getUserId();
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		if (userId.equals(SharedPreferencesUtil.getInstance().getAppUserBind())) {
			return;
		}
		ILoginService.getIntance().bindAppToUsers(AppSystem.getInstance().getContext(),
				AppSystem.getInstance().getAppId(), userId);
	}
}

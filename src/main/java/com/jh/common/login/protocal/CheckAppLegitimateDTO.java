package com.jh.common.login.protocal;

/**
 * 校验应用合法性的请求
 */
public class CheckAppLegitimateDTO {

	private String AppPackageId;
	private String AccessToken;
	private String ClientFinger;
	private String RefreshToken;

	public void setAppPackageId(String appPackageId) {
		AppPackageId = appPackageId;
	}

	public void setAccessToken(String accessToken) {
		AccessToken = accessToken;
	}

	public void setClientFinger(String clientFinger) {
		ClientFinger = clientFinger;
	}

	public void setRefreshToken(String refreshToken) {
		RefreshToken = refreshToken;
	}
}

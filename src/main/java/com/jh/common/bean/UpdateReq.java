package com.jh.common.bean;

/**
 * 检测更新的参数：应用id和当前版本
 */
public class UpdateReq {

	private String AppId;
	//当前安装的版本号
	private String Version;
	private String Sign;

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public void setSign(String sign) {
		Sign = sign;
	}
}

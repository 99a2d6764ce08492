package com.jh.common.messagecenter;

import java.io.Serializable;

/**
 * 升级消息，由推送的Json解析而来
 */
public class UpdateMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 应用的包名
	 */
	private String PackageCode;
	private String PackageName;
	private String VersionCode;
	private String Url;
	private String Message;

	public String getPackageCode() {
		return PackageCode;
	}

	public String getPackageName() {
		return PackageName;
	}

	public String getVersionCode() {
		return VersionCode;
	}

	public String getUrl() {
		return Url;
	}

	public String getMessage() {
		return Message;
	}
}

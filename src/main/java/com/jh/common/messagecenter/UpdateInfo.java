/*
 * Holds an update's download address, version number and description as private fields.
 */
package com.jh.common.messagecenter;

public class UpdateInfo {
	/**
	 * 更新地址
	 */
	private String url;
	/**
	 * 版本号
	 */
	private String version;
	
	/**
	 * 描述
	 */
	private String description;
}

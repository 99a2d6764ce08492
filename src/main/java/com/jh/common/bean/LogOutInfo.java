package com.jh.common.bean;

/**
 * 注销服务（Logoff）返回的结果
 */
public class LogOutInfo {

	private boolean IsSuccess;
	private String Message;
}
